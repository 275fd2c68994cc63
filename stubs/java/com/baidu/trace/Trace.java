/*
 * Plain stand-in for the Baidu trace SDK (com.baidu.trace): the tracking server is not rebuilt.
 * One track: the tracking service it belongs to and the entity (vehicle) it follows.
 */
package com.baidu.trace;

public class Trace {

    private final long serviceId;
    private String entityName;
    private final boolean isNeedObjectStorage;

    public Trace(long serviceId, String entityName) {
        this(serviceId, entityName, false);
    }

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.isNeedObjectStorage = isNeedObjectStorage;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public String toString() {
        return "Trace{serviceId=" + serviceId + ", entityName=" + entityName
                + ", isNeedObjectStorage=" + isNeedObjectStorage + "}";
    }
}

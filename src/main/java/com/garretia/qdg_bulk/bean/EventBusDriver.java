/*
 * Holds one raw Class reference, fixed at construction and read through getClazz.
 */
package com.garretia.qdg_bulk.bean;

public class EventBusDriver {

    private Class clazz;

    public EventBusDriver(Class clazz) {
        this.clazz = clazz;
    }

    public Class getClazz() {
        return clazz;
    }
}

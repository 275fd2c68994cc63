/*
 * Serializable station with an id, a name, and a contact name and phone; toString returns only the
 * name.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class DistributionStation implements Serializable {
    public String id;
    public String name;
    public String phone; // 联系人电话
    public String lxr;// 联系人名称

    @Override
    public String toString() {
        return name;
    }
}

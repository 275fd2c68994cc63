/*
 * Pairs an id with a carType; toString returns only carType, so wherever the object is shown as
 * text, that is what appears.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class LogisticsCompany implements Serializable {

    public String id;
    public String carType;

    @Override
    public String toString() {
        return carType;
    }
}

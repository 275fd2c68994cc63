/*
 * Serializable vehicle type with its id; toString returns only the type text.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class CarType implements Serializable {
    public String id;
    public String carType;

    @Override
    public String toString() {
        return carType;
    }
}

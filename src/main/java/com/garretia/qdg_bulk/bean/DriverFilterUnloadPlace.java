/*
 * Serializable unload place tied to a line by id and name; toString returns only the place name.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class DriverFilterUnloadPlace implements Serializable {
    public String id;
    public String line_id;
    public String line_name;
    public String place_name;

    @Override
    public String toString() {
        return place_name;
    }
}

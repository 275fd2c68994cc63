/*
 * Serializable line with an id and a name; toString returns only the line name.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class DriverFilterLine implements Serializable {
    public String id;
    public String line_name;

    @Override
    public String toString() {
        return line_name;
    }
}

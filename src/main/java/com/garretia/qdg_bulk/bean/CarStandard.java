/*
 * Serializable emission standard with its id; toString returns only the standard text, or null
 * when it is unset.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class CarStandard implements Serializable {
    public String id;
    public String emissionStandards;

    @Override
    public String toString() {
        return emissionStandards;
    }
}

/*
 * Serializable holder of four public string fields, with no behavior of its own.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class City implements Serializable{
    public String d1;
    public String d2;
    public String d3;
    public String d4;
}

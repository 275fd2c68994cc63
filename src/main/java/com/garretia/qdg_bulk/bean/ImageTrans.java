/*
 * Holds a single public url String and nothing else, with no checks.
 */
package com.garretia.qdg_bulk.bean;

public class ImageTrans {

    public String url;
}

/*
 * Carries the same flags, message and token as ResponseBean, but no code field, and data is an
 * org.json JSONArray.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

import org.json.JSONArray;

public class ResponseList implements Serializable {
    public boolean success;
    public String message;
    public boolean login;
    public String token;
    public JSONArray data;
}

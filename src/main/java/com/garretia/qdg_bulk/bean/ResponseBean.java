/*
 * Public fields: success and login flags, code, message and token Strings, and data kept as a
 * fastjson JSONObject.
 */
package com.garretia.qdg_bulk.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ResponseBean implements Serializable {
    public boolean success;
    public String code;
    public String message;
    public boolean login;
    public String token;
    public JSONObject data;
}

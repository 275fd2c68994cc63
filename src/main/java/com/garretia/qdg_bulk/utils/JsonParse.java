/*
 * Parses a JSON object text with fastjson and converts the value under one key into a typed list
 * or bean. A missing key, a value of the wrong kind, or a null result from parsing all give an
 * empty list or null.
 */
package com.garretia.qdg_bulk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务器返回的 data 中按键取出列表或对象
 */
public class JsonParse {

    /**
     * 键不存在或不是数组时返回空列表
     */
    public static <T> List<T> getListsFromJson(String json, String key, Class<T> clazz) {
        JSONObject obj = JSON.parseObject(json);
        JSONArray array = obj == null ? null : obj.getJSONArray(key);
        if (array == null) {
            // A new mutable list on each call, so callers can add to it without affecting anything
            // shared.
            return new ArrayList<T>();
        }
        return array.toJavaList(clazz);
    }

    /**
     * 键不存在时返回null
     */
    public static <T> T getBeanFromJson(String json, String key, Class<T> clazz) {
        JSONObject obj = JSON.parseObject(json);
        JSONObject bean = obj == null ? null : obj.getJSONObject(key);
        return bean == null ? null : bean.toJavaObject(clazz);
    }
}

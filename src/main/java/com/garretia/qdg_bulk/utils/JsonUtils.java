/*
 * Converts JSON text into an instance of the given class through fastjson's parseObject.
 */
package com.garretia.qdg_bulk.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 转对象
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}

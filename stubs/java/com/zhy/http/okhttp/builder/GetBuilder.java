/*
 * Small working replacement written for this project for the okhttputils library
 * (com.zhy.http.okhttp): the GET request builder.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Collects a URL, a tag and query parameters. Parameters keep the order they were added in; a
 * null value is sent as the text "null".
 */
public class GetBuilder {

    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Builds the okhttp request. Throws IllegalArgumentException for a URL okhttp can't parse.
     */
    public Request buildRequest() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null");
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addEncodedQueryParameter(encode(entry.getKey()), encode(String.valueOf(entry.getValue())));
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.get().build();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

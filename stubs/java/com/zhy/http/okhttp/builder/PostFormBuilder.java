/*
 * Small working replacement written for this project for the okhttputils library
 * (com.zhy.http.okhttp): the POST form builder.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects a URL, form fields and files. With no file the body is an url-encoded form; with files
 * it is multipart/form-data, fields first. A null field value is sent as the text "null".
 */
public class PostFormBuilder {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    /**
     * Adds a file part: name is the form field, filename the name sent for it, file the content.
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * The request body, not yet wrapped for progress reports.
     */
    public RequestBody buildBody() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (FileInput input : files) {
            if (input.file == null) {
                throw new IllegalArgumentException("file of part " + input.name + " is null");
            }
            String type = URLConnection.guessContentTypeFromName(input.filename);
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse(type != null ? type : "application/octet-stream"), input.file);
            multipart.addFormDataPart(input.name, input.filename, fileBody);
        }
        return multipart.build();
    }

    /**
     * Builds the okhttp request around the given body (the one buildBody made, possibly wrapped).
     */
    public Request buildRequest(RequestBody body) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null");
        }
        return new Request.Builder().url(url).post(body).build();
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}

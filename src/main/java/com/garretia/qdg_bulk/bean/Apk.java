/*
 * Serializable record describing an app update, with every field held as a string.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

/**
 * app更新
 */
public class Apk implements Serializable {
    public String version_code;
    public String download_url;
    public String update_log;
    public String update_time;
}

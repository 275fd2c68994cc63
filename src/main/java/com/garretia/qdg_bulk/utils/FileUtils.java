/*
 * Returns the part of a slash-separated path after its last slash, the whole path when it has no
 * slash, or "" for null.
 */
package com.garretia.qdg_bulk.utils;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 路径中最后一个分隔符之后的文件名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }
}

/*
 * Small working replacement written for this project for the PictureSelector library
 * (com.luck.picture.lib): one picked file.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * A picked image on local storage. This picker does not crop, so isCut is false and the cut path
 * is null.
 */
public class LocalMedia implements Serializable {

    private String path;
    private String cutPath;
    private boolean isCut;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public boolean isCut() {
        return isCut;
    }
}

/*
 * Small working replacement written for this project for the PictureSelector library
 * (com.luck.picture.lib): the kinds of media a gallery may show.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** The intent type for a kind of media. */
    public static String toIntentType(int mimeType) {
        return mimeType == TYPE_IMAGE ? "image/*" : "*/*";
    }
}

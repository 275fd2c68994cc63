/*
 * Small working replacement written for this project for the PictureSelector library
 * (com.luck.picture.lib): its request code.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Request code the app waits for in onActivityResult after opening the gallery. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}

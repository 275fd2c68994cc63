/*
 * Small working replacement written for this project for the banner widget (com.youth.banner):
 * what the banner asks of an image loader.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    /** Shows the image at path (a URL, a resource or whatever the loader understands) in view. */
    void displayImage(Context context, Object path, T view);

    /** The view the banner shows its images in. */
    T createImageView(Context context);
}

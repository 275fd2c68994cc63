/*
 * Loads an image URL into a view with Glide, and opens PictureSelector's gallery limited to one
 * image. The picker's result returns to the calling activity's onActivityResult with request code
 * CHOOSE_REQUEST, so callers must check that code there.
 */
package com.garretia.qdg_bulk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * 图片加载与相册选择
 */
public class PhotoUtils {

    /**
     * 相册选择的请求码，结果在 onActivityResult 中读取
     */
    public static final int CHOOSE_REQUEST = 188;

    public static void glideImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 从相册选择一张图片
     */
    public static void selectPicture(Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(CHOOSE_REQUEST);
    }
}

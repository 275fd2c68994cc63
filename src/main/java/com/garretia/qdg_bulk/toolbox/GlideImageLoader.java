/*
 * Adapts the banner library's ImageLoader contract to PhotoUtils.glideImage, so banner images go
 * through the app's shared loading code.
 */
package com.garretia.qdg_bulk.toolbox;

import android.content.Context;
import android.widget.ImageView;

import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.youth.banner.loader.ImageLoader;

//图片加载工具类，实现加载本地、网络图片的接口
public class GlideImageLoader extends ImageLoader {

    /**
     * 显示图片的方法，在这里调用你选择的图片框架
     * @param context 上下文
     * @param path 图片的路径
     * @param imageView
     */

    @Override
    public void displayImage(final Context context, final Object path, final ImageView imageView) {
        // String.valueOf accepts any path object, so a null path becomes the text "null".
        PhotoUtils.glideImage(context, String.valueOf(path), imageView);
    }
}

/*
 * Decodes images downsampled toward a requested size and writes JPEG thumbnails. loadImgThumbnail
 * reads only the bounds first, picks a power-of-two sample with sampleSize, then decodes.
 * createImageThumbnail uses that result, scales it so its longer side fits, creates the parent
 * folders, and recycles every bitmap it made whether writing succeeds or throws.
 */
package com.garretia.qdg_bulk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class ImageUtils {

    /**
     * 按宽高采样解码图片；无法解码时返回null
     */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // After a bounds-only decode, a missing or non-image file leaves these sizes at or below
        // zero, and that case is reported as null.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, w, h);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * 生成缩略图：长边不超过 size，按 quality 压缩为 JPEG 写入 thumbPath
     */
    public static void createImageThumbnail(Context context, String largeImagePath, String thumbPath,
                                            int size, int quality) throws IOException {
        // The sample loop stops as soon as either side would drop below size, so the longer side
        // can still exceed it. For example, 4000x1000 with size 500 decodes at sample 2 to
        // 2000x500.
        Bitmap src = loadImgThumbnail(largeImagePath, size, size);
        if (src == null) {
            throw new IOException("cannot decode " + largeImagePath);
        }
        int max = Math.max(src.getWidth(), src.getHeight());
        Bitmap thumb = src;
        if (max > size) {
            // Continuing the example: scale 500/2000 = 0.25 gives 500x125. Math.max(1, ...) keeps
            // a very thin side from rounding to 0 pixels, which createScaledBitmap rejects.
            float scale = (float) size / max;
            thumb = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                    Math.max(1, Math.round(src.getHeight() * scale)), true);
        }
        File file = new File(thumbPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot write " + thumbPath);
            }
            out.flush();
        } finally {
            out.close();
            // When no scaling happened, thumb and src are the same bitmap, and this check stops it
            // from being recycled twice.
            if (thumb != src) {
                thumb.recycle();
            }
            src.recycle();
        }
    }

    /**
     * 不小于目标宽高的最大2的幂采样率
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles while both halved sides still reach the request. For 4000x3000 against 500x500:
        // 2000/1500 passes, then 1000/750 passes, then 500/375 fails, so the sample is 4 and the
        // decoded image is 1000x750.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}

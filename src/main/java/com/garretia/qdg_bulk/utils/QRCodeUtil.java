/*
 * Encodes text as a square black-and-white QR bitmap with ZXing and can show it in an ImageView.
 * showThreadImage fixes the pixel size on the caller's thread, encodes on a new thread, then posts
 * the bitmap to the activity's UI thread, the only thread that may touch the view. createQRImage
 * does no view work and can be called from any thread.
 */
package com.garretia.qdg_bulk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

    private static final int DEFAULT_SIZE = 600;

    /**
     * 在子线程生成二维码，再在主线程显示到 imageView；size 不大于0时取 imageView 的宽度
     */
    public static void showThreadImage(final Activity activity, final String content,
                                       final ImageView imageView, int size) {
        // The width is read on the caller's thread before the work starts. A view not yet laid out
        // reports 0, so size 0 with an unmeasured view falls back to DEFAULT_SIZE and gives 600
        // pixels.
        int width = size > 0 ? size : imageView.getWidth();
        final int px = width > 0 ? width : DEFAULT_SIZE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createQRImage(content, px);
                // Empty content or an encoding failure leaves the view unchanged, and nothing
                // reports the failure.
                if (bitmap == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * 生成边长为 size 的黑白二维码；内容为空或编码失败时返回null
     */
    public static Bitmap createQRImage(String content, int size) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is the strongest error correction ZXing offers; it makes a denser code for the
        // same text. MARGIN 1 keeps a one-module quiet zone instead of the wider default.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        // The bitmap takes its size from the matrix ZXing returns, not from the size argument.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major packing puts pixel (x, y) at index y*w+x, the layout setPixels expects
                // with stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 has no alpha and uses half the memory of ARGB_8888, which is enough for two
        // opaque colours.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}

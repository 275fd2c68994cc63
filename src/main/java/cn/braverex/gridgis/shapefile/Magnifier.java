/*
 * Draws a circular loupe over a map view: a snapshot bitmap is scaled around a center point,
 * clipped to a circle, then given a ring and crosshair lines. Callers set the bitmap, center and
 * offset before each draw. The offset moves the loupe away from the center point while the
 * magnified content stays centered on that point.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 放大镜工具
 */
final class Magnifier {
    private int radius = 40;
    private float scale = 1.5f;
    private float baseStroke = 1;
    private float lineWidth;

    private Path clipPath = new Path();
    private Matrix matrix = new Matrix();
    private Paint paint;

    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private int offsetX;
    private int offsetY;

    /**
     * 创建放大镜工具
     *
     * @param multiples 放大倍数
     */
    public Magnifier(float multiples) {
        // multiples scales every size. For 2, the radius becomes 80, the scale becomes 1.5 + 1 =
        // 2.5, and the border and line widths start at 2.
        radius = (int) (radius * multiples);
        scale += multiples - 1;
        baseStroke = multiples;
        lineWidth = multiples;
        // The clip circle is built once in local coordinates with its top-left corner at 0,0, so
        // draw must translate the canvas to place it.
        clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
        matrix.setScale(scale, scale);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * 获取图片
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 设置线宽
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /**
     * 设置中心点
     */
    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * 设置偏移
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 设置位图
     */
    public void setBitmap(Bitmap bp) {
        bitmap = bp;
    }

    /**
     * 绘制放大镜
     */
    public void draw(Canvas canvas) {
        // With no bitmap nothing is drawn, not even the ring.
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(centerX - radius - offsetX, centerY - radius
                - offsetY);
        canvas.clipPath(clipPath);
        // After clipping, this shift moves the bitmap's center point, as scaled by the matrix,
        // onto the circle's center at radius, radius.
        canvas.translate(radius - centerX * scale, radius - centerY * scale);
        canvas.drawBitmap(bitmap, matrix, paint);
        // Restoring drops the clip and translations, so the ring and crosshair below are drawn in
        // view coordinates.
        canvas.restore();

        paint.setColor(0xFFC0C0C0);
        paint.setStrokeWidth(baseStroke + 3);
        canvas.drawCircle(centerX - offsetX, centerY - offsetY, radius, paint);
        paint.setColor(0xFFFF0000);
        paint.setStrokeWidth(lineWidth);

        int count = radius / 2;
        canvas.drawLine(centerX - count - offsetX, centerY - offsetY, centerX
                + count - offsetX, centerY - offsetY, paint);

        canvas.drawLine(centerX - offsetX, centerY - count - offsetY, centerX
                - offsetX, centerY + count - offsetY, paint);
    }
}

/*
 * Draws a ring progress indicator. setPercent clamps the value and asks for a redraw. onDraw sizes
 * everything from the shorter view side and draws a full grey ring, then an orange arc clockwise
 * from the top for the percent, then the rounded percent text in the centre.
 */
package com.garretia.qdg_bulk.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环百分比：灰色底环上按百分比（0-100）画一段弧，中间写百分数
 */
public class CirclePercentView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF8C00"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPercent(float percent) {
        // Clamps out-of-range values, so 130 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the size, for example 20 px on a 200 px view.
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // Strokes straddle the path, so the oval is inset by half the stroke inside the centred
        // square. On a 300x200 view this gives size 200, stroke 20 and an oval from (60,10) to
        // (240,190).
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // -90 degrees starts at twelve o'clock, and the sweep is 3.6 degrees per percent, so 25
        // gives 90 degrees.
        canvas.drawArc(oval, -90, 360 * percent / 100f, false, arcPaint);
        textPaint.setTextSize(size / 4f);
        // Moves the baseline by half of ascent plus descent so the text's vertical centre sits on
        // the ring's centre.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(Math.round(percent) + "%", oval.centerX(), baseline, textPaint);
    }
}

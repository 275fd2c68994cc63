/*
 * Small working replacement written for this project for the CountdownView widget
 * (cn.iwgang.countdownview): shows a remaining time.
 */
package cn.iwgang.countdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time it is given as hh:mm:ss, with the days before it ("2天 03:04:05") when there is
 * at least one day. The caller updates it; it does not count down by itself.
 */
public class CountdownView extends TextView {

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the given number of milliseconds; a negative one shows zero. */
    public void updateShow(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        String time = String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs);
        setText(days > 0 ? days + "天 " + time : time);
    }

    public void allShowZero() {
        updateShow(0);
    }
}

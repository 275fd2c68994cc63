/*
 * Shows at most one overlay view per process: a text label with the app's name, pinned to the
 * middle of the screen's end edge, that brings up the app's launch activity when tapped. A lazily
 * created singleton holds that view, so once a view has been added, later calls return at once.
 * When overlay permission is not granted nothing is shown, and the call can simply be repeated
 * after the user grants it. Both the view and its click handler use the application context, not
 * the caller's.
 */
package com.garretia.qdg_bulk.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 悬浮窗：有悬浮窗权限时在屏幕边上显示一个返回本应用的按钮；没有权限时不显示
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;
    /**
     * Null until a view has been added and never reset here, which limits the process to one add.
     */
    private View floatView;

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void applyOrShowFloatWindow(Context context) {
        final Context app = context.getApplicationContext();
        // Checked before anything is built, so a denied permission costs nothing and a later call
        // can still show the window.
        if (floatView != null || !canDrawOverlays(app)) {
            return;
        }
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        TextView view = new TextView(app);
        view.setText(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC1E88E5);
        view.setPadding(20, 12, 20, 12);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent != null) {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(intent);
                }
            }
        });
        // From API 26 apps may not use TYPE_PHONE and must use TYPE_APPLICATION_OVERLAY.
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(view, params);
        floatView = view;
    }

    private static boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission is granted through the manifest, so a permission
        // check is enough. From 23 on it is a per-app setting the user switches on, read through
        // Settings.canDrawOverlays.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                == PackageManager.PERMISSION_GRANTED;
    }
}

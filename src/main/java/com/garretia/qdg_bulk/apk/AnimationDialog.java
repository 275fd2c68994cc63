/*
 * Builds a title-less dialog whose content is the given layout and whose window uses the platform
 * dialog animation.
 */
package com.garretia.qdg_bulk.apk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 无标题对话框，构造时设置布局，显示和消失时带窗口动画
 */
public class AnimationDialog extends Dialog {

    public AnimationDialog(Context context, int layoutRes) {
        super(context);
        // This must run before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }
}

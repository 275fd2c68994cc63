/*
 * Keeps at most one progress dialog in a static field. show dismisses any earlier dialog before it
 * creates the next, and dismiss closes the dialog and forgets it.
 */
package com.garretia.qdg_bulk.toolbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框，同一时间只显示一个
 */
public class LoadDialog {

    private static ProgressDialog dialog;

    public static void show(Context context, String msg, boolean cancelable) {
        // Nothing is shown for an activity that is already finishing, since its window cannot host
        // a new dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismiss(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of its activity is already gone
            }
        }
        // Cleared whether or not the dialog was showing, so the next show starts from nothing.
        dialog = null;
    }
}

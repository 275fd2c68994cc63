/*
 * Connects AnnouncementActivity's lv_announcement field to the view with that id, and clears the
 * field again on unbind.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.R;

public class AnnouncementActivity_ViewBinding implements Unbinder {
    private AnnouncementActivity target;

    @UiThread
    public AnnouncementActivity_ViewBinding(AnnouncementActivity target) {
        // Uses the window's decor view as the root of the lookup, so the layout must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AnnouncementActivity_ViewBinding(AnnouncementActivity target, View source) {
        this.target = target;

        target.lv_announcement = Utils.findRequiredViewAsType(source, R.id.lv_announcement, "field 'lv_announcement'", XRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnnouncementActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv_announcement = null;
    }
}

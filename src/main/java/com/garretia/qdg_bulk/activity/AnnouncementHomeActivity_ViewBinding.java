/*
 * Connects AnnouncementHomeActivity's title, list and checkbox fields to their views, and routes
 * clicks on btn_confirm to confirm(). unbind clears those fields and removes the click listener
 * again.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class AnnouncementHomeActivity_ViewBinding implements Unbinder {
    private AnnouncementHomeActivity target;

    /**
     * Keeps the confirm button so unbind can remove its listener; the name is the numeric resource
     * id.
     */
    private View view2131296307;

    @UiThread
    public AnnouncementHomeActivity_ViewBinding(AnnouncementHomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AnnouncementHomeActivity_ViewBinding(final AnnouncementHomeActivity target, View source) {
        this.target = target;

        View view;
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mLvMsg = Utils.findRequiredViewAsType(source, R.id.lv_msg, "field 'mLvMsg'", ListView.class);
        target.mCb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'mCb'", CheckBox.class);
        // findRequiredView fails at bind time if the layout lacks btn_confirm, instead of leaving
        // a silent null.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
        view2131296307 = view;
        // ButterKnife's debouncing listener drops extra clicks that arrive in the same frame, so
        // fast double taps call confirm once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.confirm();
            }
        });


    }

    @Override
    @CallSuper
    public void unbind() {
        AnnouncementHomeActivity target = this.target;
        // A second unbind throws, because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mLvMsg = null;
        target.mCb = null;

        // Removing the listener drops the anonymous class's reference to the activity held through
        // the final target parameter.
        view2131296307.setOnClickListener(null);
        view2131296307 = null;


    }
}

/*
 * Fills the three view fields of DriverFragment by looking up their ids in the inflated layout.
 * unbind sets them back to null, and it may be called only once.
 */
package com.garretia.qdg_bulk.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverFragment_ViewBinding implements Unbinder {
    private DriverFragment target;

    @UiThread
    public DriverFragment_ViewBinding(DriverFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is of another type. The
        // quoted field description is used in that error message.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_driver, "field 'mListView'", ListView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_add_driver, "field 'mTextView'", TextView.class);
        target.driver_refresh = Utils.findRequiredViewAsType(source, R.id.driver_refresh, "field 'driver_refresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DriverFragment target = this.target;
        // A second unbind throws; target is nulled first, so this binding cannot clear the
        // fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mTextView = null;
        target.driver_refresh = null;
    }
}

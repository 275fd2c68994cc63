/*
 * Assigns VehicleFragment's list, add-vehicle text and refresh layout from its inflated view,
 * throwing if any of them is missing or of another type. unbind nulls those fields once. No click
 * listeners are attached here, because the fragment sets its own.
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

public class VehicleFragment_ViewBinding implements Unbinder {
    private VehicleFragment target;

    @UiThread
    public VehicleFragment_ViewBinding(VehicleFragment target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_vehicle, "field 'mListView'", ListView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_add_vehicle, "field 'mTextView'", TextView.class);
        target.vehicle_refresh = Utils.findRequiredViewAsType(source, R.id.vehicle_refresh, "field 'vehicle_refresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VehicleFragment target = this.target;
        // A second unbind throws, since target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListView = null;
        target.mTextView = null;
        target.vehicle_refresh = null;
    }
}

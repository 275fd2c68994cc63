/*
 * Looks up the list, the label and the pull-to-refresh layout by id and stores them in the
 * activity's fields, then nulls those fields again on unbind so the views are no longer held.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class VehicleChooseActivity_ViewBinding implements Unbinder {
  private VehicleChooseActivity target;

  @UiThread
  public VehicleChooseActivity_ViewBinding(VehicleChooseActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleChooseActivity_ViewBinding(VehicleChooseActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_vehicle, "field 'mListView'", ListView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_choose_vehicle, "field 'mTextView'", TextView.class);
    target.vehicle_refresh = Utils.findRequiredViewAsType(source, R.id.vehicle_refresh, "field 'vehicle_refresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleChooseActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTextView = null;
    target.vehicle_refresh = null;
  }
}

/*
 * Binds the six widget fields of a vehicle-row holder to views found in an inflated row, and
 * clears them again on unbind. The constructor looks each view up once per holder. unbind can run
 * only once: it drops its reference to the holder, and a second call throws.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class VehicleListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. unbind sets it to null, which marks the binding as
   * spent.
   */
  private VehicleListViewAdapter.ViewHolder target;

  @UiThread
  public VehicleListViewAdapter$ViewHolder_ViewBinding(VehicleListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the row has no view with that id. A layout missing
    // any of these six ids therefore cannot be bound.
    target.tv_car_no = Utils.findRequiredViewAsType(source, R.id.tv_car_no, "field 'tv_car_no'", TextView.class);
    target.tv_car_receive = Utils.findRequiredViewAsType(source, R.id.tv_car_receive, "field 'tv_car_receive'", TextView.class);
    target.tv_car_audit = Utils.findRequiredViewAsType(source, R.id.tv_car_audit, "field 'tv_car_audit'", TextView.class);
    target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tv_edit'", TextView.class);
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    target.cb_default_vehicle = Utils.findRequiredViewAsType(source, R.id.cb_default_vehicle, "field 'cb_default_vehicle'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleListViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding counts as spent even when the holder is
    // reused.
    this.target = null;

    target.tv_car_no = null;
    target.tv_car_receive = null;
    target.tv_car_audit = null;
    target.tv_edit = null;
    target.tv_delete = null;
    target.cb_default_vehicle = null;
  }
}

/*
 * Binds and releases the seven views of a driver list row holder. The constructor finds each view
 * by its resource id inside the row view and stores it in the matching holder field, and it fails
 * if any view is missing or is of another type. unbind clears the holder reference and every
 * field, and it may run only once.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private DriverListViewAdapter.ViewHolder target;

  @UiThread
  public DriverListViewAdapter$ViewHolder_ViewBinding(DriverListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_review_status = Utils.findRequiredViewAsType(source, R.id.tv_review_status, "field 'tv_review_status'", TextView.class);
    target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tv_edit'", TextView.class);
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    target.cb_default_driver = Utils.findRequiredViewAsType(source, R.id.cb_default_driver, "field 'cb_default_driver'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverListViewAdapter.ViewHolder target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_review_status = null;
    target.tv_edit = null;
    target.tv_delete = null;
    target.cb_default_driver = null;
  }
}

/*
 * Connects a DriverEditActivity to its layout's views through ButterKnife's Unbinder contract: the
 * constructor finds each required view by id under a root and assigns it to the matching activity
 * field, and unbind() resets them. A missing view, or one of another class, makes
 * findRequiredViewAsType throw IllegalStateException naming the quoted field. The set covers
 * status and blacklist fields, driver details, validity texts, four image slots, the save button
 * and the default-choice group. No click listeners are attached here, so nothing needs detaching
 * on unbind.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverEditActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as finished.
   */
  private DriverEditActivity target;

  @UiThread
  public DriverEditActivity_ViewBinding(DriverEditActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverEditActivity_ViewBinding(DriverEditActivity target, View source) {
    this.target = target;

    // et_review_status and et_is_black are bound as EditText, the same class as the driver detail
    // fields below.
    target.et_review_status = Utils.findRequiredViewAsType(source, R.id.et_review_status, "field 'et_review_status'", EditText.class);
    target.et_is_black = Utils.findRequiredViewAsType(source, R.id.et_is_black, "field 'et_is_black'", EditText.class);
    target.et_driver_name = Utils.findRequiredViewAsType(source, R.id.et_driver_name, "field 'et_driver_name'", EditText.class);
    target.et_idcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'et_idcard'", EditText.class);
    target.et_driver_phone = Utils.findRequiredViewAsType(source, R.id.et_driver_phone, "field 'et_driver_phone'", EditText.class);
    target.tv_idcard_validity = Utils.findRequiredViewAsType(source, R.id.tv_idcard_validity, "field 'tv_idcard_validity'", TextView.class);
    target.et_driver_license = Utils.findRequiredViewAsType(source, R.id.et_driver_license, "field 'et_driver_license'", EditText.class);
    target.tv_license_validity = Utils.findRequiredViewAsType(source, R.id.tv_license_validity, "field 'tv_license_validity'", TextView.class);
    // Image slots come in FrameLayout and ImageView pairs for the avatar, both ID card sides and
    // the travel license.
    target.fl_driver_avatar = Utils.findRequiredViewAsType(source, R.id.fl_driver_avatar, "field 'fl_driver_avatar'", FrameLayout.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.fl_idcard_front = Utils.findRequiredViewAsType(source, R.id.fl_idcard_front, "field 'fl_idcard_front'", FrameLayout.class);
    target.iv_idcard_front = Utils.findRequiredViewAsType(source, R.id.iv_idcard_front, "field 'iv_idcard_front'", ImageView.class);
    target.fl_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.fl_idcard_opposite, "field 'fl_idcard_opposite'", FrameLayout.class);
    target.iv_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.iv_idcard_opposite, "field 'iv_idcard_opposite'", ImageView.class);
    target.fl_travel_license = Utils.findRequiredViewAsType(source, R.id.fl_travel_license, "field 'fl_travel_license'", FrameLayout.class);
    target.iv_travel_license = Utils.findRequiredViewAsType(source, R.id.iv_travel_license, "field 'iv_travel_license'", ImageView.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", Button.class);
    target.rg_is_default = Utils.findRequiredViewAsType(source, R.id.rg_is_default, "field 'rg_is_default'", RadioGroup.class);
    target.et_driver_password = Utils.findRequiredViewAsType(source, R.id.et_driver_password, "field 'et_driver_password'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the field be cleared first; a repeated call finds null and throws
    // instead of touching the released activity again.
    DriverEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All 19 fields assigned in the constructor are reset, so the activity holds no views once
    // unbound; any field added above needs a line here too.
    target.et_review_status = null;
    target.et_is_black = null;
    target.et_driver_name = null;
    target.et_idcard = null;
    target.et_driver_phone = null;
    target.tv_idcard_validity = null;
    target.et_driver_license = null;
    target.tv_license_validity = null;
    target.fl_driver_avatar = null;
    target.iv_avatar = null;
    target.fl_idcard_front = null;
    target.iv_idcard_front = null;
    target.fl_idcard_opposite = null;
    target.iv_idcard_opposite = null;
    target.fl_travel_license = null;
    target.iv_travel_license = null;
    target.btn_save = null;
    target.rg_is_default = null;
    target.et_driver_password = null;
  }
}

/*
 * Connects a DriverAddActivity to its layout's views through ButterKnife's Unbinder contract. The
 * constructor looks up each required view by resource id under a root view and stores it in the
 * matching activity field, and unbind() later clears all of them. Every lookup uses
 * findRequiredViewAsType, so a view that is absent from the layout, or is of another class, stops
 * binding with an IllegalStateException whose message includes the quoted field description.
 * Binding has to happen after the activity's content view is set, and unbind may run once per
 * instance.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverAddActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields receive the views; unbind sets this to null, which is how a repeated
   * unbind call is detected.
   */
  private DriverAddActivity target;

  @UiThread
  public DriverAddActivity_ViewBinding(DriverAddActivity target) {
    // Searches from the window's decor view, so any view in the window can be found; if
    // setContentView has not run yet, the ids are not found and the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverAddActivity_ViewBinding(DriverAddActivity target, View source) {
    // Kept so unbind can reach the same activity later.
    this.target = target;

    // Only references are stored here; the visibility, text and listeners of these views are left
    // untouched.
    target.oneStepLayout = Utils.findRequiredViewAsType(source, R.id.oneStepLayout, "field 'oneStepLayout'", LinearLayout.class);
    target.twoStepLayout = Utils.findRequiredViewAsType(source, R.id.twoStepLayout, "field 'twoStepLayout'", LinearLayout.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.et_driver_name = Utils.findRequiredViewAsType(source, R.id.et_driver_name, "field 'et_driver_name'", EditText.class);
    target.et_idcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'et_idcard'", EditText.class);
    // tv_driver_name is looked up as an EditText, not a TextView, so the view under that id must
    // be an EditText or a subclass of it for the type check to pass.
    target.tv_driver_name = Utils.findRequiredViewAsType(source, R.id.tv_driver_name, "field 'tv_driver_name'", EditText.class);
    target.et_driver_phone = Utils.findRequiredViewAsType(source, R.id.et_driver_phone, "field 'et_driver_phone'", EditText.class);
    target.tv_driver_idcard = Utils.findRequiredViewAsType(source, R.id.tv_driver_idcard, "field 'tv_driver_idcard'", TextView.class);
    target.tv_idcard_validity = Utils.findRequiredViewAsType(source, R.id.tv_idcard_validity, "field 'tv_idcard_validity'", TextView.class);
    target.et_driver_license = Utils.findRequiredViewAsType(source, R.id.et_driver_license, "field 'et_driver_license'", EditText.class);
    target.tv_license_validity = Utils.findRequiredViewAsType(source, R.id.tv_license_validity, "field 'tv_license_validity'", TextView.class);
    target.btn_add_driver = Utils.findRequiredViewAsType(source, R.id.btn_add_driver, "field 'btn_add_driver'", Button.class);
    target.rg_is_default = Utils.findRequiredViewAsType(source, R.id.rg_is_default, "field 'rg_is_default'", RadioGroup.class);
    // Image slots are bound in pairs of a FrameLayout and an ImageView for the avatar, the ID card
    // front, the ID card opposite side and the travel license.
    target.fl_driver_avatar = Utils.findRequiredViewAsType(source, R.id.fl_driver_avatar, "field 'fl_driver_avatar'", FrameLayout.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.fl_idcard_front = Utils.findRequiredViewAsType(source, R.id.fl_idcard_front, "field 'fl_idcard_front'", FrameLayout.class);
    target.iv_idcard_front = Utils.findRequiredViewAsType(source, R.id.iv_idcard_front, "field 'iv_idcard_front'", ImageView.class);
    target.fl_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.fl_idcard_opposite, "field 'fl_idcard_opposite'", FrameLayout.class);
    target.iv_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.iv_idcard_opposite, "field 'iv_idcard_opposite'", ImageView.class);
    target.fl_travel_license = Utils.findRequiredViewAsType(source, R.id.fl_travel_license, "field 'fl_travel_license'", FrameLayout.class);
    target.iv_travel_license = Utils.findRequiredViewAsType(source, R.id.iv_travel_license, "field 'iv_travel_license'", ImageView.class);
    target.pb_upload_img = Utils.findRequiredViewAsType(source, R.id.pb_upload_img, "field 'pb_upload_img'", ProgressBar.class);
    // A second group pairs a LinearLayout with a TextView for the same four images.
    target.ll_avatar = Utils.findRequiredViewAsType(source, R.id.ll_avatar, "field 'll_avatar'", LinearLayout.class);
    target.tv_avatar = Utils.findRequiredViewAsType(source, R.id.tv_avatar, "field 'tv_avatar'", TextView.class);
    target.ll_idcard_front = Utils.findRequiredViewAsType(source, R.id.ll_idcard_front, "field 'll_idcard_front'", LinearLayout.class);
    target.tv_idcard_front = Utils.findRequiredViewAsType(source, R.id.tv_idcard_front, "field 'tv_idcard_front'", TextView.class);
    target.ll_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.ll_idcard_opposite, "field 'll_idcard_opposite'", LinearLayout.class);
    target.tv_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.tv_idcard_opposite, "field 'tv_idcard_opposite'", TextView.class);
    target.ll_travel_license = Utils.findRequiredViewAsType(source, R.id.ll_travel_license, "field 'll_travel_license'", LinearLayout.class);
    target.tv_travel_license = Utils.findRequiredViewAsType(source, R.id.tv_travel_license, "field 'tv_travel_license'", TextView.class);
    target.et_driver_password = Utils.findRequiredViewAsType(source, R.id.et_driver_password, "field 'et_driver_password'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the per-view nulling below.
    DriverAddActivity target = this.target;
    // A second unbind finds target null and fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views so this object drops its activity reference, which also arms the
    // check above for any repeated call.
    this.target = null;

    // All 31 fields set in the constructor are reset here, so the activity keeps no view
    // references after unbinding; a field added to the constructor needs a matching line here.
    target.oneStepLayout = null;
    target.twoStepLayout = null;
    target.btn_next = null;
    target.et_driver_name = null;
    target.et_idcard = null;
    target.tv_driver_name = null;
    target.et_driver_phone = null;
    target.tv_driver_idcard = null;
    target.tv_idcard_validity = null;
    target.et_driver_license = null;
    target.tv_license_validity = null;
    target.btn_add_driver = null;
    target.rg_is_default = null;
    target.fl_driver_avatar = null;
    target.iv_avatar = null;
    target.fl_idcard_front = null;
    target.iv_idcard_front = null;
    target.fl_idcard_opposite = null;
    target.iv_idcard_opposite = null;
    target.fl_travel_license = null;
    target.iv_travel_license = null;
    target.pb_upload_img = null;
    target.ll_avatar = null;
    target.tv_avatar = null;
    target.ll_idcard_front = null;
    target.tv_idcard_front = null;
    target.ll_idcard_opposite = null;
    target.tv_idcard_opposite = null;
    target.ll_travel_license = null;
    target.tv_travel_license = null;
    target.et_driver_password = null;
  }
}

/*
 * Binds DriverInfoActivity's fourteen view fields to the views with matching ids and later clears
 * them. The one-argument constructor searches the activity's decor view; unbind drops the target
 * and nulls each field, so a binding can be cleared only once.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind, which uses it to detect a repeated call.
   */
  private DriverInfoActivity target;

  @UiThread
  public DriverInfoActivity_ViewBinding(DriverInfoActivity target) {
    // Delegates with the window's whole view tree as the search root, so this form needs the
    // content view already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverInfoActivity_ViewBinding(DriverInfoActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is absent or the view is
    // not of the stated type, so the layout must contain all fourteen views.
    target.tv_review_status = Utils.findRequiredViewAsType(source, R.id.tv_review_status, "field 'tv_review_status'", TextView.class);
    target.tv_is_black = Utils.findRequiredViewAsType(source, R.id.tv_is_black, "field 'tv_is_black'", TextView.class);
    target.rl_review_reason = Utils.findRequiredViewAsType(source, R.id.rl_review_reason, "field 'rl_review_reason'", RelativeLayout.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_idcard = Utils.findRequiredViewAsType(source, R.id.tv_idcard, "field 'tv_idcard'", TextView.class);
    target.tv_idcard_validity = Utils.findRequiredViewAsType(source, R.id.tv_idcard_validity, "field 'tv_idcard_validity'", TextView.class);
    target.tv_license_no = Utils.findRequiredViewAsType(source, R.id.tv_license_no, "field 'tv_license_no'", TextView.class);
    target.tv_license_validity = Utils.findRequiredViewAsType(source, R.id.tv_license_validity, "field 'tv_license_validity'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_idcard_front = Utils.findRequiredViewAsType(source, R.id.iv_idcard_front, "field 'iv_idcard_front'", ImageView.class);
    target.iv_idcard_opposite = Utils.findRequiredViewAsType(source, R.id.iv_idcard_opposite, "field 'iv_idcard_opposite'", ImageView.class);
    target.iv_license = Utils.findRequiredViewAsType(source, R.id.iv_license, "field 'iv_license'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverInfoActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views; activity code that touches them afterwards sees null.
    target.tv_review_status = null;
    target.tv_is_black = null;
    target.rl_review_reason = null;
    target.tv_reason = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_idcard = null;
    target.tv_idcard_validity = null;
    target.tv_license_no = null;
    target.tv_license_validity = null;
    target.iv_avatar = null;
    target.iv_idcard_front = null;
    target.iv_idcard_opposite = null;
    target.iv_license = null;
  }
}

/*
 * Fills the twelve view fields of CarGuaInfoDetailActivity from its layout and nulls them in
 * unbind. No listeners are attached here. The activity adds its own in setClickListeners right
 * after ButterKnife.bind, so those calls depend on this constructor having already filled the
 * image fields.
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

public class CarGuaInfoDetailActivity_ViewBinding implements Unbinder {
  private CarGuaInfoDetailActivity target;

  /**
   * Rooted at the window's decor view, so the content view must be set before binding.
   */
  @UiThread
  public CarGuaInfoDetailActivity_ViewBinding(CarGuaInfoDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarGuaInfoDetailActivity_ViewBinding(CarGuaInfoDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view has another
    // class, so the layout must provide every one of these twelve views.
    target.tv_review_status = Utils.findRequiredViewAsType(source, R.id.tv_review_status, "field 'tv_review_status'", TextView.class);
    target.tv_is_black = Utils.findRequiredViewAsType(source, R.id.tv_is_black, "field 'tv_is_black'", TextView.class);
    target.rl_review_reason = Utils.findRequiredViewAsType(source, R.id.rl_review_reason, "field 'rl_review_reason'", RelativeLayout.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_car_no = Utils.findRequiredViewAsType(source, R.id.tv_car_no, "field 'tv_car_no'", TextView.class);
    target.tv_trailer_load = Utils.findRequiredViewAsType(source, R.id.tv_trailer_load, "field 'tv_trailer_load'", TextView.class);
    target.tv_license_validity = Utils.findRequiredViewAsType(source, R.id.tv_license_validity, "field 'tv_license_validity'", TextView.class);
    target.tv_certificate_no = Utils.findRequiredViewAsType(source, R.id.tv_certificate_no, "field 'tv_certificate_no'", TextView.class);
    target.tv_certificate_validate = Utils.findRequiredViewAsType(source, R.id.tv_certificate_validate, "field 'tv_certificate_validate'", TextView.class);
    target.tv_is_default = Utils.findRequiredViewAsType(source, R.id.tv_is_default, "field 'tv_is_default'", TextView.class);
    // The two image views must be bound here before setClickListeners can attach the activity as
    // their listener.
    target.iv_license = Utils.findRequiredViewAsType(source, R.id.iv_license, "field 'iv_license'", ImageView.class);
    target.iv_certificate = Utils.findRequiredViewAsType(source, R.id.iv_certificate, "field 'iv_certificate'", ImageView.class);
  }

  /**
   * target is cleared before the fields, so a second unbind throws. Afterwards every bound field
   * on the activity is null, so no view code may run on it after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    CarGuaInfoDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_review_status = null;
    target.tv_is_black = null;
    target.rl_review_reason = null;
    target.tv_reason = null;
    target.tv_car_no = null;
    target.tv_trailer_load = null;
    target.tv_license_validity = null;
    target.tv_certificate_no = null;
    target.tv_certificate_validate = null;
    target.tv_is_default = null;
    target.iv_license = null;
    target.iv_certificate = null;
  }
}

/*
 * Fills twenty view fields of CarGuaAddActivity from its layout when the activity binds, and nulls
 * the same twenty in unbind. Only fields are bound: no click listeners are attached here, so any
 * tap handling must be set up by the activity itself after binding. Each lookup checks both
 * presence and type, so the layout and the activity's field declarations have to agree on ids and
 * view classes.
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

public class CarGuaAddActivity_ViewBinding implements Unbinder {
  private CarGuaAddActivity target;

  /**
   * Convenience constructor rooted at the window's decor view, so it only works once the
   * activity's content view is set.
   */
  @UiThread
  public CarGuaAddActivity_ViewBinding(CarGuaAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarGuaAddActivity_ViewBinding(CarGuaAddActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws with the quoted field name when the id is absent
    // from the layout or the view is not of the requested class, so a bad layout fails at bind
    // time rather than on first use.
    target.oneStepLayout = Utils.findRequiredViewAsType(source, R.id.oneStepLLayout, "field 'oneStepLayout'", LinearLayout.class);
    target.et_trailer_no = Utils.findRequiredViewAsType(source, R.id.et_trailer_no, "field 'et_trailer_no'", EditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.twoStepLayout = Utils.findRequiredViewAsType(source, R.id.twoStepLLayout, "field 'twoStepLayout'", LinearLayout.class);
    // tv_trailer_no is requested as an EditText, so the view with this id in the layout must be an
    // EditText and the activity field must accept one.
    target.tv_trailer_no = Utils.findRequiredViewAsType(source, R.id.tv_trailer_no, "field 'tv_trailer_no'", EditText.class);
    target.et_trailer_load = Utils.findRequiredViewAsType(source, R.id.et_trailer_load, "field 'et_trailer_load'", EditText.class);
    target.et_certificate_no = Utils.findRequiredViewAsType(source, R.id.et_certificate_no, "field 'et_certificate_no'", EditText.class);
    // Bound as a RadioGroup, so the layout view with this id must be one.
    target.rg_is_default = Utils.findRequiredViewAsType(source, R.id.rg_is_default, "field 'rg_is_default'", RadioGroup.class);
    target.tv_certificate_validity = Utils.findRequiredViewAsType(source, R.id.tv_certificate_validity, "field 'tv_certificate_validity'", TextView.class);
    target.tv_license_validity = Utils.findRequiredViewAsType(source, R.id.tv_license_validity, "field 'tv_license_validity'", TextView.class);
    target.fl_certificate = Utils.findRequiredViewAsType(source, R.id.fl_certificate, "field 'fl_certificate'", FrameLayout.class);
    target.iv_certificate = Utils.findRequiredViewAsType(source, R.id.iv_certificate, "field 'iv_certificate'", ImageView.class);
    target.fl_license = Utils.findRequiredViewAsType(source, R.id.fl_license, "field 'fl_license'", FrameLayout.class);
    target.iv_license = Utils.findRequiredViewAsType(source, R.id.iv_license, "field 'iv_license'", ImageView.class);
    target.btn_add_trailer = Utils.findRequiredViewAsType(source, R.id.btn_add_trailer, "field 'btn_add_trailer'", Button.class);
    target.pb_upload_img = Utils.findRequiredViewAsType(source, R.id.pb_upload_img, "field 'pb_upload_img'", ProgressBar.class);
    target.ll_certificate_photo = Utils.findRequiredViewAsType(source, R.id.ll_certificate_photo, "field 'll_certificate_photo'", LinearLayout.class);
    target.tv_certificate_photo = Utils.findRequiredViewAsType(source, R.id.tv_certificate_photo, "field 'tv_certificate_photo'", TextView.class);
    target.ll_license_photo = Utils.findRequiredViewAsType(source, R.id.ll_license_photo, "field 'll_license_photo'", LinearLayout.class);
    target.tv_license_photo = Utils.findRequiredViewAsType(source, R.id.tv_license_photo, "field 'tv_license_photo'", TextView.class);
  }

  /**
   * unbind nulls target before touching the fields, so a repeated call throws. The twenty resets
   * below mirror the twenty lookups above one for one, so a field added to the constructor needs a
   * matching null here.
   */
  @Override
  @CallSuper
  public void unbind() {
    CarGuaAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oneStepLayout = null;
    target.et_trailer_no = null;
    target.btn_next = null;
    target.twoStepLayout = null;
    target.tv_trailer_no = null;
    target.et_trailer_load = null;
    target.et_certificate_no = null;
    target.rg_is_default = null;
    target.tv_certificate_validity = null;
    target.tv_license_validity = null;
    target.fl_certificate = null;
    target.iv_certificate = null;
    target.fl_license = null;
    target.iv_license = null;
    target.btn_add_trailer = null;
    target.pb_upload_img = null;
    target.ll_certificate_photo = null;
    target.tv_certificate_photo = null;
    target.ll_license_photo = null;
    target.tv_license_photo = null;
  }
}

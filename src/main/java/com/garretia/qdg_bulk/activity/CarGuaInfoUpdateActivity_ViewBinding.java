/*
 * Looks up fourteen views of a CarGuaInfoUpdateActivity by resource id, stores each one in the
 * activity field of the same name, and clears those fields again on unbind. The one-argument
 * constructor searches the activity window's decor view, and the two-argument constructor searches
 * any root view it is given. Each lookup goes through ButterKnife's required-view helper, so a
 * missing id or a view of the wrong class throws and names the field. unbind may run only once,
 * because it nulls target and a second call throws.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class CarGuaInfoUpdateActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields are filled in; null after unbind, which is how a repeated
   * unbind is detected.
   */
  private CarGuaInfoUpdateActivity target;

  @UiThread
  public CarGuaInfoUpdateActivity_ViewBinding(CarGuaInfoUpdateActivity target) {
    // The decor view is the window's root, so this form only finds the ids after the activity has
    // called setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarGuaInfoUpdateActivity_ViewBinding(CarGuaInfoUpdateActivity target, View source) {
    this.target = target;

    // The quoted description appears in the exception when the id is absent or the view is not an
    // EditText, which makes a layout mismatch fail at bind time rather than later.
    target.et_review_status = Utils.findRequiredViewAsType(source, R.id.et_review_status, "field 'et_review_status'", EditText.class);
    target.ll_review_note = Utils.findRequiredViewAsType(source, R.id.ll_review_note, "field 'll_review_note'", LinearLayout.class);
    target.et_review_note = Utils.findRequiredViewAsType(source, R.id.et_review_note, "field 'et_review_note'", EditText.class);
    target.et_is_black = Utils.findRequiredViewAsType(source, R.id.et_is_black, "field 'et_is_black'", EditText.class);
    target.et_trailer_no = Utils.findRequiredViewAsType(source, R.id.et_trailer_no, "field 'et_trailer_no'", EditText.class);
    target.et_trailer_load = Utils.findRequiredViewAsType(source, R.id.et_trailer_load, "field 'et_trailer_load'", EditText.class);
    target.et_certificate_no = Utils.findRequiredViewAsType(source, R.id.et_certificate_no, "field 'et_certificate_no'", EditText.class);
    target.tv_certificate_validity = Utils.findRequiredViewAsType(source, R.id.tv_certificate_validity, "field 'tv_certificate_validity'", TextView.class);
    target.tv_license_validity = Utils.findRequiredViewAsType(source, R.id.tv_license_validity, "field 'tv_license_validity'", TextView.class);
    target.rg_is_default = Utils.findRequiredViewAsType(source, R.id.rg_is_default, "field 'rg_is_default'", RadioGroup.class);
    target.iv_certificate = Utils.findRequiredViewAsType(source, R.id.iv_certificate, "field 'iv_certificate'", ImageView.class);
    target.fl_certificate = Utils.findRequiredViewAsType(source, R.id.fl_certificate, "field 'fl_certificate'", FrameLayout.class);
    target.iv_license = Utils.findRequiredViewAsType(source, R.id.iv_license, "field 'iv_license'", ImageView.class);
    target.fl_license = Utils.findRequiredViewAsType(source, R.id.fl_license, "field 'fl_license'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarGuaInfoUpdateActivity target = this.target;
    // Rejects a second unbind instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer points at the activity even while the fields below
    // are being reset.
    this.target = null;

    // Nulling every bound field lets the views be released with the activity and makes later use
    // of a field fail as a null reference.
    target.et_review_status = null;
    target.ll_review_note = null;
    target.et_review_note = null;
    target.et_is_black = null;
    target.et_trailer_no = null;
    target.et_trailer_load = null;
    target.et_certificate_no = null;
    target.tv_certificate_validity = null;
    target.tv_license_validity = null;
    target.rg_is_default = null;
    target.iv_certificate = null;
    target.fl_certificate = null;
    target.iv_license = null;
    target.fl_license = null;
  }
}

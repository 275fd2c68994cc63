/*
 * Binds the car-info update screen's views to CarInfoUpdateActivity fields, and later releases
 * them. Construction looks up each layout id under a root view, checks that the view exists and
 * has the expected widget type, and stores it in the matching activity field. unbind clears those
 * same fields and detaches the activity. The two calls must pair: unbind runs after construction
 * and only once, because a second unbind throws.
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
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class CarInfoUpdateActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields get filled. unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private CarInfoUpdateActivity target;

  /**
   * Convenience form for an activity that searches the window's decor view. It must run after the
   * activity's content view is set, or the lookups throw for missing views.
   */
  @UiThread
  public CarInfoUpdateActivity_ViewBinding(CarInfoUpdateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the same bindings can be searched under a view other than the decor
   * view. Every lookup is required: Utils.findRequiredViewAsType throws IllegalStateException
   * naming the quoted field if the id is absent, and also throws if the found view is not an
   * instance of the given class. A layout change that drops or retypes any of these ids therefore
   * fails here rather than later with a null field.
   */
  @UiThread
  public CarInfoUpdateActivity_ViewBinding(CarInfoUpdateActivity target, View source) {
    this.target = target;

    // The assignments run in order, so the first missing or mistyped id aborts construction. The
    // earlier fields are already set at that point and the later ones are left untouched.
    target.et_review_status = Utils.findRequiredViewAsType(source, R.id.et_review_status, "field 'et_review_status'", EditText.class);
    target.ll_review_note = Utils.findRequiredViewAsType(source, R.id.ll_review_note, "field 'll_review_note'", LinearLayout.class);
    target.et_review_note = Utils.findRequiredViewAsType(source, R.id.et_review_note, "field 'et_review_note'", EditText.class);
    target.et_is_black = Utils.findRequiredViewAsType(source, R.id.et_is_black, "field 'et_is_black'", EditText.class);
    target.ll_review_status = Utils.findRequiredViewAsType(source, R.id.ll_review_status, "field 'll_review_status'", LinearLayout.class);
    target.et_audit_status = Utils.findRequiredViewAsType(source, R.id.et_audit_status, "field 'et_audit_status'", EditText.class);
    target.ll_review_reason = Utils.findRequiredViewAsType(source, R.id.ll_review_reason, "field 'll_review_reason'", LinearLayout.class);
    target.et_review_reason = Utils.findRequiredViewAsType(source, R.id.et_review_reason, "field 'et_review_reason'", EditText.class);
    target.carNoInputTxt = Utils.findRequiredViewAsType(source, R.id.car_no_inputTxt, "field 'carNoInputTxt'", EditText.class);
    target.carTelTxt = Utils.findRequiredViewAsType(source, R.id.car_telTxt, "field 'carTelTxt'", EditText.class);
    target.carTypeSpin = Utils.findRequiredViewAsType(source, R.id.carType_spin, "field 'carTypeSpin'", Spinner.class);
    target.spinner_company = Utils.findRequiredViewAsType(source, R.id.spinner_company, "field 'spinner_company'", Spinner.class);
    // This field is named like the spinners but is bound as an EditText, so the view with this id
    // must be an EditText or a subclass of it.
    target.spinner_goods_station = Utils.findRequiredViewAsType(source, R.id.spinner_goods_station, "field 'spinner_goods_station'", EditText.class);
    target.carLoadTxt = Utils.findRequiredViewAsType(source, R.id.car_loadTxt, "field 'carLoadTxt'", EditText.class);
    target.et_zhou_num = Utils.findRequiredViewAsType(source, R.id.et_zhou_num, "field 'et_zhou_num'", EditText.class);
    target.qualificationCertificateDate = Utils.findRequiredViewAsType(source, R.id.qualification_certificate_date, "field 'qualificationCertificateDate'", TextView.class);
    target.ivQualificationCertificate = Utils.findRequiredViewAsType(source, R.id.iv_qualification_certificate, "field 'ivQualificationCertificate'", ImageView.class);
    // Here, and for fl_xsz, ll_ysz and ll_xsz, the field name differs from the layout id. When
    // renaming either side, search by the id rather than by the field name.
    target.fl_ysz = Utils.findRequiredViewAsType(source, R.id.fl_qualification_certificate, "field 'fl_ysz'", FrameLayout.class);
    target.licenseDate = Utils.findRequiredViewAsType(source, R.id.license_date, "field 'licenseDate'", TextView.class);
    target.ivTravelLicense = Utils.findRequiredViewAsType(source, R.id.iv_travel_license, "field 'ivTravelLicense'", ImageView.class);
    target.fl_xsz = Utils.findRequiredViewAsType(source, R.id.fl_travel_license, "field 'fl_xsz'", FrameLayout.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", Button.class);
    target.iv_refresh_cartype = Utils.findRequiredViewAsType(source, R.id.iv_refresh_cartype, "field 'iv_refresh_cartype'", ImageView.class);
    target.pb_car_type = Utils.findRequiredViewAsType(source, R.id.pb_car_type, "field 'pb_car_type'", ProgressBar.class);
    target.iv_refresh_wlgs = Utils.findRequiredViewAsType(source, R.id.iv_refresh_wlgs, "field 'iv_refresh_wlgs'", ImageView.class);
    target.pb_car_wlgs = Utils.findRequiredViewAsType(source, R.id.pb_car_wlgs, "field 'pb_car_wlgs'", ProgressBar.class);
    target.iv_refresh_phz = Utils.findRequiredViewAsType(source, R.id.iv_refresh_phz, "field 'iv_refresh_phz'", ImageView.class);
    target.pb_car_phz = Utils.findRequiredViewAsType(source, R.id.pb_car_phz, "field 'pb_car_phz'", ProgressBar.class);
    target.spinner_energy_type = Utils.findRequiredViewAsType(source, R.id.spinner_energy_type, "field 'spinner_energy_type'", Spinner.class);
    target.iv_refresh_energy_type = Utils.findRequiredViewAsType(source, R.id.iv_refresh_energy_type, "field 'iv_refresh_energy_type'", ImageView.class);
    target.pb_energy_type = Utils.findRequiredViewAsType(source, R.id.pb_energy_type, "field 'pb_energy_type'", ProgressBar.class);
    target.llStandard = Utils.findRequiredViewAsType(source, R.id.ll_standard, "field 'llStandard'", LinearLayout.class);
    target.spinner_standard = Utils.findRequiredViewAsType(source, R.id.spinner_standard, "field 'spinner_standard'", Spinner.class);
    target.iv_refresh_standard = Utils.findRequiredViewAsType(source, R.id.iv_refresh_standard, "field 'iv_refresh_standard'", ImageView.class);
    target.pb_standard = Utils.findRequiredViewAsType(source, R.id.pb_standard, "field 'pb_standard'", ProgressBar.class);
    target.spinner_car_color = Utils.findRequiredViewAsType(source, R.id.spinner_car_color, "field 'spinner_car_color'", Spinner.class);
    target.iv_refresh_car_color = Utils.findRequiredViewAsType(source, R.id.iv_refresh_car_color, "field 'iv_refresh_car_color'", ImageView.class);
    target.pb_car_color = Utils.findRequiredViewAsType(source, R.id.pb_car_color, "field 'pb_car_color'", ProgressBar.class);
    target.ivClhb = Utils.findRequiredViewAsType(source, R.id.iv_clhb, "field 'ivClhb'", ImageView.class);
    target.fl_clhb = Utils.findRequiredViewAsType(source, R.id.fl_clhb, "field 'fl_clhb'", FrameLayout.class);
    target.tvClhbLabel = Utils.findRequiredViewAsType(source, R.id.tv_clhb_label, "field 'tvClhbLabel'", TextView.class);
    target.ll_ysz = Utils.findRequiredViewAsType(source, R.id.ll_qualification_certificate, "field 'll_ysz'", LinearLayout.class);
    target.pb_upload_img = Utils.findRequiredViewAsType(source, R.id.pb_upload_img, "field 'pb_upload_img'", ProgressBar.class);
    target.tv_qualification_certificate = Utils.findRequiredViewAsType(source, R.id.tv_qualification_certificate, "field 'tv_qualification_certificate'", TextView.class);
    target.ll_xsz = Utils.findRequiredViewAsType(source, R.id.ll_travel_license, "field 'll_xsz'", LinearLayout.class);
    target.tv_travel_license = Utils.findRequiredViewAsType(source, R.id.tv_travel_license, "field 'tv_travel_license'", TextView.class);
    target.et_certificate_no = Utils.findRequiredViewAsType(source, R.id.et_certificate_no, "field 'et_certificate_no'", EditText.class);
    // rg_is_default is typed as RadioGroup, so the layout must keep this id on the group itself
    // and not on one of its buttons.
    target.rg_is_default = Utils.findRequiredViewAsType(source, R.id.rg_is_default, "field 'rg_is_default'", RadioGroup.class);
    target.ll_clhb = Utils.findRequiredViewAsType(source, R.id.ll_clhb, "field 'll_clhb'", LinearLayout.class);
    target.tv_clhb = Utils.findRequiredViewAsType(source, R.id.tv_clhb, "field 'tv_clhb'", TextView.class);
  }

  /**
   * Releases the view references so the activity no longer holds widgets after teardown. No
   * listeners were installed by this binding, so only fields are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reads this.target and nulls it before clearing the fields. A second call then sees null and
    // throws instead of silently doing nothing.
    CarInfoUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields the constructor set. A field added to one list must also be added to
    // the other, or it keeps a stale view after unbind.
    target.et_review_status = null;
    target.ll_review_note = null;
    target.et_review_note = null;
    target.et_is_black = null;
    target.ll_review_status = null;
    target.et_audit_status = null;
    target.ll_review_reason = null;
    target.et_review_reason = null;
    target.carNoInputTxt = null;
    target.carTelTxt = null;
    target.carTypeSpin = null;
    target.spinner_company = null;
    target.spinner_goods_station = null;
    target.carLoadTxt = null;
    target.et_zhou_num = null;
    target.qualificationCertificateDate = null;
    target.ivQualificationCertificate = null;
    target.fl_ysz = null;
    target.licenseDate = null;
    target.ivTravelLicense = null;
    target.fl_xsz = null;
    target.btn_save = null;
    target.iv_refresh_cartype = null;
    target.pb_car_type = null;
    target.iv_refresh_wlgs = null;
    target.pb_car_wlgs = null;
    target.iv_refresh_phz = null;
    target.pb_car_phz = null;
    target.spinner_energy_type = null;
    target.iv_refresh_energy_type = null;
    target.pb_energy_type = null;
    target.llStandard = null;
    target.spinner_standard = null;
    target.iv_refresh_standard = null;
    target.pb_standard = null;
    target.spinner_car_color = null;
    target.iv_refresh_car_color = null;
    target.pb_car_color = null;
    target.ivClhb = null;
    target.fl_clhb = null;
    target.tvClhbLabel = null;
    target.ll_ysz = null;
    target.pb_upload_img = null;
    target.tv_qualification_certificate = null;
    target.ll_xsz = null;
    target.tv_travel_license = null;
    target.et_certificate_no = null;
    target.rg_is_default = null;
    target.ll_clhb = null;
    target.tv_clhb = null;
  }
}

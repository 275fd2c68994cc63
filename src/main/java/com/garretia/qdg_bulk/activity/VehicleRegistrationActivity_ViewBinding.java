/*
 * Binds the registration screen's views into the activity's fields and releases them again. The
 * constructor resolves every view by id from the source tree with a required lookup that also
 * checks the type, and unbind clears its own reference to the activity and then nulls each of the
 * same fields. The two methods must stay in step: a field bound in the constructor but left out of
 * unbind keeps its view reachable from the activity after unbind.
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

public class VehicleRegistrationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind; a null value marks the binding as cleared.
   */
  private VehicleRegistrationActivity target;

  @UiThread
  public VehicleRegistrationActivity_ViewBinding(VehicleRegistrationActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run first;
    // otherwise the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleRegistrationActivity_ViewBinding(VehicleRegistrationActivity target, View source) {
    // Each lookup below throws if its id is not found in source or the view has another type, so
    // construction stops at the first missing view.
    this.target = target;

    // The quoted description names the target field and appears in the error message when the
    // lookup fails.
    target.carNoTxt = Utils.findRequiredViewAsType(source, R.id.car_noTxt, "field 'carNoTxt'", EditText.class);
    target.oneStepBtn = Utils.findRequiredViewAsType(source, R.id.oneStepBtn, "field 'oneStepBtn'", Button.class);
    target.oneStepLLayout = Utils.findRequiredViewAsType(source, R.id.oneStepLLayout, "field 'oneStepLLayout'", LinearLayout.class);
    target.carNoInputTxt = Utils.findRequiredViewAsType(source, R.id.car_no_inputTxt, "field 'carNoInputTxt'", EditText.class);
    target.carTelTxt = Utils.findRequiredViewAsType(source, R.id.car_telTxt, "field 'carTelTxt'", EditText.class);
    target.tv_obtain_verification = Utils.findRequiredViewAsType(source, R.id.tv_obtain_verification, "field 'tv_obtain_verification'", TextView.class);
    target.validateCodeTxt = Utils.findRequiredViewAsType(source, R.id.validateCodeTxt, "field 'validateCodeTxt'", EditText.class);
    target.carTypeSpin = Utils.findRequiredViewAsType(source, R.id.carType_spin, "field 'carTypeSpin'", Spinner.class);
    target.spinner_company = Utils.findRequiredViewAsType(source, R.id.spinner_company, "field 'spinner_company'", Spinner.class);
    // The lookup casts to EditText, so the view with this id in the layout must be an EditText or
    // a subclass for binding to succeed.
    target.spinner_goods_station = Utils.findRequiredViewAsType(source, R.id.spinner_goods_station, "field 'spinner_goods_station'", EditText.class);
    target.carLoadTxt = Utils.findRequiredViewAsType(source, R.id.car_loadTxt, "field 'carLoadTxt'", EditText.class);
    target.qualificationCertificateDate = Utils.findRequiredViewAsType(source, R.id.qualification_certificate_date, "field 'qualificationCertificateDate'", TextView.class);
    target.ivQualificationCertificate = Utils.findRequiredViewAsType(source, R.id.iv_qualification_certificate, "field 'ivQualificationCertificate'", ImageView.class);
    // Field and id names differ here: fl_ysz receives fl_qualification_certificate, and the same
    // holds for fl_xsz, ll_ysz and ll_xsz with their ids, so renaming either side needs the
    // pairing kept.
    target.fl_ysz = Utils.findRequiredViewAsType(source, R.id.fl_qualification_certificate, "field 'fl_ysz'", FrameLayout.class);
    target.licenseDate = Utils.findRequiredViewAsType(source, R.id.license_date, "field 'licenseDate'", TextView.class);
    target.ivTravelLicense = Utils.findRequiredViewAsType(source, R.id.iv_travel_license, "field 'ivTravelLicense'", ImageView.class);
    target.fl_xsz = Utils.findRequiredViewAsType(source, R.id.fl_travel_license, "field 'fl_xsz'", FrameLayout.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.registerBtn, "field 'registerBtn'", Button.class);
    target.twoStepLLayout = Utils.findRequiredViewAsType(source, R.id.twoStepLLayout, "field 'twoStepLLayout'", LinearLayout.class);
    // Refresh icons and progress bars are bound with adjacent ids such as iv_refresh_cartype and
    // pb_car_type; each is a separate required lookup, so both must exist in the layout.
    target.iv_refresh_cartype = Utils.findRequiredViewAsType(source, R.id.iv_refresh_cartype, "field 'iv_refresh_cartype'", ImageView.class);
    target.pb_car_type = Utils.findRequiredViewAsType(source, R.id.pb_car_type, "field 'pb_car_type'", ProgressBar.class);
    target.iv_refresh_wlgs = Utils.findRequiredViewAsType(source, R.id.iv_refresh_wlgs, "field 'iv_refresh_wlgs'", ImageView.class);
    target.pb_car_wlgs = Utils.findRequiredViewAsType(source, R.id.pb_car_wlgs, "field 'pb_car_wlgs'", ProgressBar.class);
    target.iv_refresh_phz = Utils.findRequiredViewAsType(source, R.id.iv_refresh_phz, "field 'iv_refresh_phz'", ImageView.class);
    target.pb_car_phz = Utils.findRequiredViewAsType(source, R.id.pb_car_phz, "field 'pb_car_phz'", ProgressBar.class);
    target.ll_ysz = Utils.findRequiredViewAsType(source, R.id.ll_qualification_certificate, "field 'll_ysz'", LinearLayout.class);
    target.pb_upload_img = Utils.findRequiredViewAsType(source, R.id.pb_upload_img, "field 'pb_upload_img'", ProgressBar.class);
    target.tv_qualification_certificate = Utils.findRequiredViewAsType(source, R.id.tv_qualification_certificate, "field 'tv_qualification_certificate'", TextView.class);
    target.ll_xsz = Utils.findRequiredViewAsType(source, R.id.ll_travel_license, "field 'll_xsz'", LinearLayout.class);
    target.tv_travel_license = Utils.findRequiredViewAsType(source, R.id.tv_travel_license, "field 'tv_travel_license'", TextView.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    target.et_zhou_num = Utils.findRequiredViewAsType(source, R.id.et_zhou_num, "field 'et_zhou_num'", EditText.class);
    target.et_certificate_no = Utils.findRequiredViewAsType(source, R.id.et_certificate_no, "field 'et_certificate_no'", EditText.class);
    // Only the RadioGroup is bound; none of its buttons get fields of their own here.
    target.rg_is_default = Utils.findRequiredViewAsType(source, R.id.rg_is_default, "field 'rg_is_default'", RadioGroup.class);
    target.spinner_energy_type = Utils.findRequiredViewAsType(source, R.id.spinner_energy_type, "field 'spinner_energy_type'", Spinner.class);
    target.iv_refresh_energy_type = Utils.findRequiredViewAsType(source, R.id.iv_refresh_energy_type, "field 'iv_refresh_energy_type'", ImageView.class);
    target.pb_energy_type = Utils.findRequiredViewAsType(source, R.id.pb_energy_type, "field 'pb_energy_type'", ProgressBar.class);
    // llStandard is camelCase among snake_case neighbours; both this line and its unbind line must
    // use the exact field name.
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
    target.ll_clhb = Utils.findRequiredViewAsType(source, R.id.ll_clhb, "field 'll_clhb'", LinearLayout.class);
    // Last lookup; the unbind list below follows the same order and ends with the same field,
    // which makes it easy to check the two lists match.
    target.tv_clhb = Utils.findRequiredViewAsType(source, R.id.tv_clhb, "field 'tv_clhb'", TextView.class);
  }

  /**
   * Marked CallSuper, so a subclass overriding unbind must call this version or its fields stay
   * bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    VehicleRegistrationActivity target = this.target;
    // Guards against a second unbind: the first call already nulled target, so calling again
    // throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared through the local copy first so the binding itself stops referencing the activity
    // while the fields are reset.
    this.target = null;

    // Each field assigned in the constructor is set back to null here, one line per view, so the
    // activity no longer holds any of the bound views.
    target.carNoTxt = null;
    target.oneStepBtn = null;
    target.oneStepLLayout = null;
    target.carNoInputTxt = null;
    target.carTelTxt = null;
    target.tv_obtain_verification = null;
    target.validateCodeTxt = null;
    target.carTypeSpin = null;
    target.spinner_company = null;
    target.spinner_goods_station = null;
    target.carLoadTxt = null;
    target.qualificationCertificateDate = null;
    target.ivQualificationCertificate = null;
    target.fl_ysz = null;
    target.licenseDate = null;
    target.ivTravelLicense = null;
    target.fl_xsz = null;
    target.registerBtn = null;
    target.twoStepLLayout = null;
    target.iv_refresh_cartype = null;
    target.pb_car_type = null;
    target.iv_refresh_wlgs = null;
    target.pb_car_wlgs = null;
    target.iv_refresh_phz = null;
    target.pb_car_phz = null;
    target.ll_ysz = null;
    target.pb_upload_img = null;
    target.tv_qualification_certificate = null;
    target.ll_xsz = null;
    target.tv_travel_license = null;
    target.et_pwd = null;
    target.et_zhou_num = null;
    target.et_certificate_no = null;
    target.rg_is_default = null;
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
    target.ll_clhb = null;
    target.tv_clhb = null;
  }
}

/*
 * Binds DriverModifyPhoneActivity's four view fields and routes clicks on the obtain-code text and
 * the confirm button to its onClick. The two clickable views are kept so unbind can detach their
 * listeners, and unbind may run only once.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverModifyPhoneActivity_ViewBinding implements Unbinder {
  private DriverModifyPhoneActivity target;

  private View obtainVerificationView;
  /**
   * The confirm button has no field in the activity, so this reference is the only way unbind can
   * reach it.
   */
  private View confirmView;

  @UiThread
  public DriverModifyPhoneActivity_ViewBinding(DriverModifyPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverModifyPhoneActivity_ViewBinding(final DriverModifyPhoneActivity target, View source) {
    this.target = target;

    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    target.et_driver_phone = Utils.findRequiredViewAsType(source, R.id.et_driver_phone, "field 'et_driver_phone'", EditText.class);
    View view;
    // This view is needed both as a field and as a click source, so it is found once, cast, and
    // given the listener.
    view = Utils.findRequiredView(source, R.id.tv_obtain_verification, "field 'tv_obtain_verification' and method 'onClick'");
    target.tv_obtain_verification = Utils.castView(view, R.id.tv_obtain_verification, "field 'tv_obtain_verification'", TextView.class);
    obtainVerificationView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.validateCodeTxt = Utils.findRequiredViewAsType(source, R.id.validateCodeTxt, "field 'validateCodeTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverModifyPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_hint = null;
    target.et_driver_phone = null;
    target.tv_obtain_verification = null;
    target.validateCodeTxt = null;

    // Removing the listeners stops clicks from reaching the activity after unbinding.
    obtainVerificationView.setOnClickListener(null);
    obtainVerificationView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

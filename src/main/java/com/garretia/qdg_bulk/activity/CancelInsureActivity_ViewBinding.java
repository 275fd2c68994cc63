/*
 * Binds CancelInsureActivity's two input fields and its code TextView from the layout, and routes
 * taps on the code TextView and the confirm button to the activity's click method; unbind reverses
 * all of it.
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

public class CancelInsureActivity_ViewBinding implements Unbinder {
  private CancelInsureActivity target;

  private View obtainVerificationView;
  private View btnConfirmView;

  @UiThread
  public CancelInsureActivity_ViewBinding(CancelInsureActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CancelInsureActivity_ViewBinding(final CancelInsureActivity target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_driver_phone, "field 'etPhone'", EditText.class);
    target.etValidateCode = Utils.findRequiredViewAsType(source, R.id.validateCodeTxt, "field 'etValidateCode'", EditText.class);
    // The description string goes into the exception message raised when the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.tv_obtain_verification, "field 'tv_obtain_verification' and method 'click'");
    target.tv_obtain_verification = Utils.castView(view, R.id.tv_obtain_verification, "field 'tv_obtain_verification'", TextView.class);
    // Both clickable views are kept so unbind can detach their listeners.
    obtainVerificationView = view;
    // DebouncingOnClickListener ignores a tap that follows another too quickly, so one rapid
    // double tap runs click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'click'");
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CancelInsureActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etValidateCode = null;
    target.tv_obtain_verification = null;

    obtainVerificationView.setOnClickListener(null);
    obtainVerificationView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}

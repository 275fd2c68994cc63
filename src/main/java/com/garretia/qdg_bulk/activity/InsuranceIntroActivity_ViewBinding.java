/*
 * Binds the three InsuranceIntroActivity view fields and routes clicks on the confirm and close
 * views to the activity's clickEv; unbind clears the fields and detaches both listeners.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

import uk.co.senab.photoview.PhotoView;

public class InsuranceIntroActivity_ViewBinding implements Unbinder {
  private InsuranceIntroActivity target;

  /**
   * Kept so unbind can remove the click listeners; iv_close has no field on the activity, so this
   * is its only reference.
   */
  private View btnConfirmView;
  private View ivCloseView;

  @UiThread
  public InsuranceIntroActivity_ViewBinding(InsuranceIntroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InsuranceIntroActivity_ViewBinding(final InsuranceIntroActivity target, View source) {
    this.target = target;

    View view;
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", PhotoView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mProgressBar'", ProgressBar.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'clickEv'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    btnConfirmView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not call
    // clickEv twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEv(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickEv'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEv(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceIntroActivity target = this.target;
    // A second unbind throws because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mProgressBar = null;
    target.mBtnConfirm = null;

    // Each listener captures the activity, so removing the listeners stops the views from keeping
    // it reachable.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}

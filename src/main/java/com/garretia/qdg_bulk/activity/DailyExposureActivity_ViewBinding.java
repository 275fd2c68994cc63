/*
 * Connects DailyExposureActivity's six view fields and its confirm handler to the layout, and
 * undoes that on unbind. Each required view is found by id and type-checked. The confirm button
 * and the download text each get a DebouncingOnClickListener that forwards the clicked view to
 * target.confirm. Both clickable views are kept, so unbind can remove their listeners after
 * clearing the activity fields.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DailyExposureActivity_ViewBinding implements Unbinder {
  private DailyExposureActivity target;

  /**
   * Kept only so that unbind can remove the listener installed on this view.
   */
  private View btnConfirmView;

  private View tvDownloadView;

  @UiThread
  public DailyExposureActivity_ViewBinding(DailyExposureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DailyExposureActivity_ViewBinding(final DailyExposureActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'mTvMsg'", TextView.class);
    target.mIvImg1 = Utils.findRequiredViewAsType(source, R.id.iv_img1, "field 'mIvImg1'", ImageView.class);
    target.mIvImg2 = Utils.findRequiredViewAsType(source, R.id.iv_img2, "field 'mIvImg2'", ImageView.class);
    target.mLlImg = Utils.findRequiredViewAsType(source, R.id.ll_img, "field 'mLlImg'", LinearLayout.class);
    target.mCb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'mCb'", CheckBox.class);
    // findRequiredView checks that the view is present but not its type, since only
    // setOnClickListener is needed.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    btnConfirmView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click's handling has
    // settled, so a rapid double tap triggers confirm once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_download, "method 'confirm'");
    tvDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyExposureActivity target = this.target;
    // Nulling target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvMsg = null;
    target.mIvImg1 = null;
    target.mIvImg2 = null;
    target.mLlImg = null;
    target.mCb = null;

    // The listeners are removed because they capture target; leaving them would keep the activity
    // reachable from the views.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    tvDownloadView.setOnClickListener(null);
    tvDownloadView = null;
  }
}

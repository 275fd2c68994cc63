/*
 * Binds DriverDialogActivity's list and refresh views by id under a root view, and routes clicks
 * on iv_close to its clickEv method through a DebouncingOnClickListener. unbind clears the two
 * fields, detaches that listener, and throws if it is called again.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverDialogActivity_ViewBinding implements Unbinder {
  private DriverDialogActivity target;

  /**
   * Kept so unbind can remove the click listener from the close view.
   */
  private View ivCloseView;

  @UiThread
  public DriverDialogActivity_ViewBinding(DriverDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverDialogActivity_ViewBinding(final DriverDialogActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_driver, "field 'mListView'", ListView.class);
    target.driver_refresh = Utils.findRequiredViewAsType(source, R.id.driver_refresh, "field 'driver_refresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickEv'");
    ivCloseView = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable runs, so a
    // quick double tap calls clickEv once.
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
    DriverDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.driver_refresh = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}

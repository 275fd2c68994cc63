/*
 * Wires DriverChooseActivity's list, confirm text and refresh layout to their views by resource
 * ID, and unbind later clears them so the activity's view references can be dropped.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverChooseActivity_ViewBinding implements Unbinder {
  private DriverChooseActivity target;

  @UiThread
  public DriverChooseActivity_ViewBinding(DriverChooseActivity target) {
    // With no root given, the lookup searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverChooseActivity_ViewBinding(DriverChooseActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an ID is missing from the layout or has the wrong view
    // type, and the quoted field name appears in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_driver, "field 'mListView'", ListView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_choose_driver, "field 'mTextView'", TextView.class);
    target.driver_refresh = Utils.findRequiredViewAsType(source, R.id.driver_refresh, "field 'driver_refresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverChooseActivity target = this.target;
    // A binding can be cleared only once, so a second unbind fails rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTextView = null;
    target.driver_refresh = null;
  }
}

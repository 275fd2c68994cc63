/*
 * Looks up the station screen's list, text and swipe-refresh views by id, stores them in the
 * fields of a StationActivity, and nulls those fields again on unbind.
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

public class StationActivity_ViewBinding implements Unbinder {
  private StationActivity target;

  @UiThread
  public StationActivity_ViewBinding(StationActivity target) {
    // The one-argument form searches the window's decor view, so it only finds these views after
    // the activity's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationActivity_ViewBinding(StationActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_station, "field 'mListView'", ListView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_bind_station, "field 'mTextView'", TextView.class);
    target.station_refresh = Utils.findRequiredViewAsType(source, R.id.station_refresh, "field 'station_refresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationActivity target = this.target;
    // A second unbind throws here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTextView = null;
    target.station_refresh = null;
  }
}

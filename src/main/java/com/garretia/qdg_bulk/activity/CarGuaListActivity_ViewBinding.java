/*
 * Binds CarGuaListActivity's six view fields by resource id and routes taps on the empty and
 * failed panels to emptyOrFailedRefresh. The panel click listeners are DebouncingOnClickListener
 * instances, so rapid repeat taps are ignored instead of starting several loads. The two panel
 * views are also kept in this object's own fields, which lets unbind detach their listeners after
 * it has nulled the activity's fields. unbind may run only once, because a second call throws.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class CarGuaListActivity_ViewBinding implements Unbinder {
  private CarGuaListActivity target;

  /**
   * Kept apart from target.rl_trailer_empty because that field is nulled in unbind before the
   * listener is removed.
   */
  private View rlTrailerEmptyView;

  private View rlTrailerFailedView;

  @UiThread
  public CarGuaListActivity_ViewBinding(CarGuaListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarGuaListActivity_ViewBinding(final CarGuaListActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_car_gua, "field 'mListView'", ListView.class);
    target.car_gua_refresh = Utils.findRequiredViewAsType(source, R.id.car_gua_refresh, "field 'car_gua_refresh'", SwipeRefreshLayout.class);
    View view;
    // Looked up as a plain View first so the same instance serves both the field cast and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.rl_trailer_empty, "field 'rl_trailer_empty' and method 'emptyOrFailedRefresh'");
    target.rl_trailer_empty = Utils.castView(view, R.id.rl_trailer_empty, "field 'rl_trailer_empty'", RelativeLayout.class);
    rlTrailerEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyOrFailedRefresh();
      }
    });
    target.tv_list_empty = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tv_list_empty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_trailer_failed, "field 'rl_trailer_failed' and method 'emptyOrFailedRefresh'");
    target.rl_trailer_failed = Utils.castView(view, R.id.rl_trailer_failed, "field 'rl_trailer_failed'", RelativeLayout.class);
    rlTrailerFailedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyOrFailedRefresh();
      }
    });
    target.tv_list_failed = Utils.findRequiredViewAsType(source, R.id.tv_list_failed, "field 'tv_list_failed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarGuaListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.car_gua_refresh = null;
    target.rl_trailer_empty = null;
    target.tv_list_empty = null;
    target.rl_trailer_failed = null;
    target.tv_list_failed = null;

    // Removing the listener stops a later tap from calling emptyOrFailedRefresh on an activity
    // whose fields are already null.
    rlTrailerEmptyView.setOnClickListener(null);
    rlTrailerEmptyView = null;
    rlTrailerFailedView.setOnClickListener(null);
    rlTrailerFailedView = null;
  }
}

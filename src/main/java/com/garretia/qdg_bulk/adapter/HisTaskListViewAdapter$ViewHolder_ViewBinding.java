/*
 * Binds and releases the nine text views of a task history row holder. The constructor finds each
 * view by resource id in the row view and assigns it to its holder field, and it fails if any view
 * is missing or is not a TextView. unbind nulls the holder reference and all nine fields. It may
 * run only once and throws on a second call.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class HisTaskListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It is null after unbind, which is how a repeated unbind is caught.
   */
  private HisTaskListViewAdapter.ViewHolder target;

  @UiThread
  public HisTaskListViewAdapter$ViewHolder_ViewBinding(HisTaskListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup passes a field description that is used in the failure message when the id is
    // absent from the row layout.
    target.tv_load_place = Utils.findRequiredViewAsType(source, R.id.tv_load_place, "field 'tv_load_place'", TextView.class);
    target.tv_delivery_place = Utils.findRequiredViewAsType(source, R.id.tv_delivery_place, "field 'tv_delivery_place'", TextView.class);
    target.tv_tdh = Utils.findRequiredViewAsType(source, R.id.tv_tdh, "field 'tv_tdh'", TextView.class);
    target.tv_publish_person = Utils.findRequiredViewAsType(source, R.id.tv_publish_person, "field 'tv_publish_person'", TextView.class);
    target.tv_goods_name = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tv_goods_name'", TextView.class);
    target.tv_plan_type = Utils.findRequiredViewAsType(source, R.id.tv_plan_type, "field 'tv_plan_type'", TextView.class);
    target.tv_pre_tons = Utils.findRequiredViewAsType(source, R.id.tv_pre_tons, "field 'tv_pre_tons'", TextView.class);
    target.tv_pick_time = Utils.findRequiredViewAsType(source, R.id.tv_pick_time, "field 'tv_pick_time'", TextView.class);
    target.tv_cw_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name, "field 'tv_cw_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HisTaskListViewAdapter.ViewHolder target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_load_place = null;
    target.tv_delivery_place = null;
    target.tv_tdh = null;
    target.tv_publish_person = null;
    target.tv_goods_name = null;
    target.tv_plan_type = null;
    target.tv_pre_tons = null;
    target.tv_pick_time = null;
    target.tv_cw_name = null;
  }
}

/*
 * Binds and releases the row views that PalletListViewAdapter.ViewHolder uses. The constructor
 * finds each view by id inside the inflated row and stores it in the holder's matching field. Each
 * lookup requires the id to exist in the row and to have the expected type. unbind clears every
 * field and may run only once per binding.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.CirclePercentView;

public class PalletListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. It is set to null by unbind, and that null is how a
   * second unbind call is detected.
   */
  private PalletListViewAdapter.ViewHolder target;

  @UiThread
  public PalletListViewAdapter$ViewHolder_ViewBinding(PalletListViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name is only used in the error raised when the id is missing from the row
    // or has a different view type.
    target.tv_load_place = Utils.findRequiredViewAsType(source, R.id.tv_load_place, "field 'tv_load_place'", TextView.class);
    target.tv_load_time = Utils.findRequiredViewAsType(source, R.id.tv_load_time, "field 'tv_load_time'", TextView.class);
    target.tv_delivery_place = Utils.findRequiredViewAsType(source, R.id.tv_delivery_place, "field 'tv_delivery_place'", TextView.class);
    target.tv_delivery_time = Utils.findRequiredViewAsType(source, R.id.tv_delivery_time, "field 'tv_delivery_time'", TextView.class);
    target.tv_publish_person = Utils.findRequiredViewAsType(source, R.id.tv_publish_person, "field 'tv_publish_person'", TextView.class);
    target.tv_goods_name = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tv_goods_name'", TextView.class);
    target.tv_plan_type = Utils.findRequiredViewAsType(source, R.id.tv_plan_type, "field 'tv_plan_type'", TextView.class);
    target.tv_goods_price = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tv_goods_price'", TextView.class);
    target.tv_surplus = Utils.findRequiredViewAsType(source, R.id.tv_surplus, "field 'tv_surplus'", TextView.class);
    target.circlePercentView = Utils.findRequiredViewAsType(source, R.id.circlePercentView, "field 'circlePercentView'", CirclePercentView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PalletListViewAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a failure below cannot leave
    // this binding able to unbind again.
    this.target = null;

    // Nulling each field drops the holder's references to the row's views, so the holder no longer
    // keeps that layout alive.
    target.tv_load_place = null;
    target.tv_load_time = null;
    target.tv_delivery_place = null;
    target.tv_delivery_time = null;
    target.tv_publish_person = null;
    target.tv_goods_name = null;
    target.tv_plan_type = null;
    target.tv_goods_price = null;
    target.tv_surplus = null;
    target.circlePercentView = null;
  }
}

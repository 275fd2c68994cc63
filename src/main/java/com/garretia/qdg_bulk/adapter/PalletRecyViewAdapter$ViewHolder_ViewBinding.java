/*
 * Binds and releases the row views that PalletRecyViewAdapter.ViewHolder uses. This layout has the
 * same ten views as the ListView row, plus a reset-time text and container, a countdown view and
 * two cargo-location labels. The constructor finds each view by id inside the row and assigns it
 * to the holder field. Each lookup requires the id to exist and to have the expected type. unbind
 * nulls all fifteen fields and may run only once.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.CirclePercentView;

public class PalletRecyViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null after unbind, which marks this binding as released.
   */
  private PalletRecyViewAdapter.ViewHolder target;

  @UiThread
  public PalletRecyViewAdapter$ViewHolder_ViewBinding(PalletRecyViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name appears only in the error raised when the id is absent or has another
    // view type.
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
    target.tv_reset_time = Utils.findRequiredViewAsType(source, R.id.tv_reset_time, "field 'tv_reset_time'", TextView.class);
    target.ll_reset_time = Utils.findRequiredViewAsType(source, R.id.ll_reset_time, "field 'll_reset_time'", LinearLayout.class);
    // The field name and the id differ here: countdownView is bound from cv_countdownView, so
    // renaming one does not rename the other.
    target.countdownView = Utils.findRequiredViewAsType(source, R.id.cv_countdownView, "field 'countdownView'", CountdownView.class);
    target.tv_cw_name_0 = Utils.findRequiredViewAsType(source, R.id.tv_cw_name_0, "field 'tv_cw_name_0'", TextView.class);
    target.tv_cw_name_1 = Utils.findRequiredViewAsType(source, R.id.tv_cw_name_1, "field 'tv_cw_name_1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PalletRecyViewAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binding cannot release the holder again.
    this.target = null;

    // Nulling each field drops the holder's references to the row's views, including the countdown
    // view.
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
    target.tv_reset_time = null;
    target.ll_reset_time = null;
    target.countdownView = null;
    target.tv_cw_name_0 = null;
    target.tv_cw_name_1 = null;
  }
}

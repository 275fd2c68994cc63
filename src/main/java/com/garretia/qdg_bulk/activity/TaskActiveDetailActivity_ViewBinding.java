/*
 * Binds the task detail screen's text views to the fields of a TaskActiveDetailActivity by
 * resource id, and clears them again on unbind. Every lookup is required, so the constructor
 * succeeds only if the layout contains each id with a TextView. unbind drops the activity
 * reference, nulls every field set here, and can run only once. A view added to the activity's
 * bound fields needs both a lookup here and a reset in unbind.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class TaskActiveDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields were filled; unbind sets it to null, and that is how a second unbind is
   * detected.
   */
  private TaskActiveDetailActivity target;

  @UiThread
  public TaskActiveDetailActivity_ViewBinding(TaskActiveDetailActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set, as
    // onCreate does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskActiveDetailActivity_ViewBinding(TaskActiveDetailActivity target, View source) {
    this.target = target;

    target.tv_load_place = Utils.findRequiredViewAsType(source, R.id.tv_load_place, "field 'tv_load_place'", TextView.class);
    target.tv_delivery_place = Utils.findRequiredViewAsType(source, R.id.tv_delivery_place, "field 'tv_delivery_place'", TextView.class);
    target.tv_order_status = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tv_order_status'", TextView.class);
    target.tv_goods_name = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tv_goods_name'", TextView.class);
    target.tv_tdh = Utils.findRequiredViewAsType(source, R.id.tv_tdh, "field 'tv_tdh'", TextView.class);
    target.tv_lxh = Utils.findRequiredViewAsType(source, R.id.tv_lxh, "field 'tv_lxh'", TextView.class);
    target.tv_grab_single_time = Utils.findRequiredViewAsType(source, R.id.tv_grab_single_time, "field 'tv_grab_single_time'", TextView.class);
    target.tv_pick_time = Utils.findRequiredViewAsType(source, R.id.tv_pick_time, "field 'tv_pick_time'", TextView.class);
    target.tv_task_releaseman = Utils.findRequiredViewAsType(source, R.id.tv_task_releaseman, "field 'tv_task_releaseman'", TextView.class);
    target.tv_task_phone = Utils.findRequiredViewAsType(source, R.id.tv_task_phone, "field 'tv_task_phone'", TextView.class);
    target.tv_shipper_name = Utils.findRequiredViewAsType(source, R.id.tv_shipper_name, "field 'tv_shipper_name'", TextView.class);
    target.tv_set_owner = Utils.findRequiredViewAsType(source, R.id.tv_set_owner, "field 'tv_set_owner'", TextView.class);
    target.tv_get_owner = Utils.findRequiredViewAsType(source, R.id.tv_get_owner, "field 'tv_get_owner'", TextView.class);
    target.tv_confirm_status = Utils.findRequiredViewAsType(source, R.id.tv_confirm_status, "field 'tv_confirm_status'", TextView.class);
    target.tv_confirm_time = Utils.findRequiredViewAsType(source, R.id.tv_confirm_time, "field 'tv_confirm_time'", TextView.class);
    target.tv_if_print = Utils.findRequiredViewAsType(source, R.id.tv_if_print, "field 'tv_if_print'", TextView.class);
    target.tv_print_person = Utils.findRequiredViewAsType(source, R.id.tv_print_person, "field 'tv_print_person'", TextView.class);
    target.tv_car_random = Utils.findRequiredViewAsType(source, R.id.tv_car_random, "field 'tv_car_random'", TextView.class);
    target.tv_car_no = Utils.findRequiredViewAsType(source, R.id.tv_car_no, "field 'tv_car_no'", TextView.class);
    target.tv_ship_name = Utils.findRequiredViewAsType(source, R.id.tv_ship_name, "field 'tv_ship_name'", TextView.class);
    // Field and resource id names differ here and for the two new-location views below; tv_settle,
    // for example, is looked up under tv_balance_money, so renaming either side needs the matching
    // change.
    target.tv_settle = Utils.findRequiredViewAsType(source, R.id.tv_balance_money, "field 'tv_settle'", TextView.class);
    target.tv_pre_tons = Utils.findRequiredViewAsType(source, R.id.tv_pre_tons, "field 'tv_pre_tons'", TextView.class);
    target.tv_note = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tv_note'", TextView.class);
    target.tv_cw_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name, "field 'tv_cw_name'", TextView.class);
    target.tv_task_type = Utils.findRequiredViewAsType(source, R.id.tv_task_type, "field 'tv_task_type'", TextView.class);
    target.tv_driver = Utils.findRequiredViewAsType(source, R.id.tv_driver, "field 'tv_driver'", TextView.class);
    target.tv_car_note = Utils.findRequiredViewAsType(source, R.id.tv_car_note, "field 'tv_car_note'", TextView.class);
    target.tv_new_cw_tag = Utils.findRequiredViewAsType(source, R.id.tv_new_cw, "field 'tv_new_cw_tag'", TextView.class);
    target.tv_cw_new_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name_new, "field 'tv_cw_new_name'", TextView.class);
    target.tv_tare_weight = Utils.findRequiredViewAsType(source, R.id.tv_tare_weight, "field 'tv_tare_weight'", TextView.class);
    target.tv_gross_weight = Utils.findRequiredViewAsType(source, R.id.tv_gross_weight, "field 'tv_gross_weight'", TextView.class);
    target.tv_net_weight = Utils.findRequiredViewAsType(source, R.id.tv_net_weight, "field 'tv_net_weight'", TextView.class);
    target.tv_tare_time = Utils.findRequiredViewAsType(source, R.id.tv_tare_time, "field 'tv_tare_time'", TextView.class);
    target.tv_gross_time = Utils.findRequiredViewAsType(source, R.id.tv_gross_time, "field 'tv_gross_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskActiveDetailActivity target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are reset, so the guard above trips on any later call.
    this.target = null;

    // Each view reference is released, so the activity no longer keeps its view tree reachable
    // through these fields.
    target.tv_load_place = null;
    target.tv_delivery_place = null;
    target.tv_order_status = null;
    target.tv_goods_name = null;
    target.tv_tdh = null;
    target.tv_lxh = null;
    target.tv_grab_single_time = null;
    target.tv_pick_time = null;
    target.tv_task_releaseman = null;
    target.tv_task_phone = null;
    target.tv_shipper_name = null;
    target.tv_set_owner = null;
    target.tv_get_owner = null;
    target.tv_confirm_status = null;
    target.tv_confirm_time = null;
    target.tv_if_print = null;
    target.tv_print_person = null;
    target.tv_car_random = null;
    target.tv_car_no = null;
    target.tv_ship_name = null;
    target.tv_settle = null;
    target.tv_pre_tons = null;
    target.tv_note = null;
    target.tv_cw_name = null;
    target.tv_task_type = null;
    target.tv_driver = null;
    target.tv_car_note = null;
    target.tv_new_cw_tag = null;
    target.tv_cw_new_name = null;
    target.tv_tare_weight = null;
    target.tv_gross_weight = null;
    target.tv_net_weight = null;
    target.tv_tare_time = null;
    target.tv_gross_time = null;
  }
}

/*
 * Binds the view fields of a DriverHomePage to views found under a root View, and clears them
 * again on unbind. The constructor looks up every view by id and casts it to the field's type, so
 * construction fails at once if a required view is absent or of another class. unbind drops the
 * target reference first and then nulls each field the constructor set, so afterwards the fragment
 * holds no views and a second unbind throws.
 */
package com.garretia.qdg_bulk.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.CircleImageView;

/**
 * Implements ButterKnife's Unbinder, whose unbind may be called only once per instance.
 */
public class DriverHomePage_ViewBinding implements Unbinder{
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private DriverHomePage target;

  @UiThread
  public DriverHomePage_ViewBinding(DriverHomePage target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, both when the
    // id is not found under source and when the view is not of the given class.
    target.tv_driver_name = Utils.findRequiredViewAsType(source, R.id.tv_driver_name, "field 'tv_driver_name'", TextView.class);
    target.tv_driver_phone = Utils.findRequiredViewAsType(source, R.id.tv_driver_phone, "field 'tv_driver_phone'", TextView.class);
    // The avatar must be a CircleImageView in the layout, not a plain ImageView, or the lookup
    // throws.
    target.civ_driver_avatar = Utils.findRequiredViewAsType(source, R.id.civ_driver_avatar, "field 'civ_driver_avatar'", CircleImageView.class);
    target.tv_load_place = Utils.findRequiredViewAsType(source, R.id.tv_load_place, "field 'tv_load_place'", TextView.class);
    target.tv_delivery_place = Utils.findRequiredViewAsType(source, R.id.tv_delivery_place, "field 'tv_delivery_place'", TextView.class);
    target.tv_confirm_status = Utils.findRequiredViewAsType(source, R.id.tv_confirm_status, "field 'tv_confirm_status'", TextView.class);
    target.tv_pick_time = Utils.findRequiredViewAsType(source, R.id.tv_pick_time, "field 'tv_pick_time'", TextView.class);
    target.tv_publish_person = Utils.findRequiredViewAsType(source, R.id.tv_publish_person, "field 'tv_publish_person'", TextView.class);
    target.tv_goods_name = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tv_goods_name'", TextView.class);
    target.tv_pre_tons_label = Utils.findRequiredViewAsType(source, R.id.tv_pre_tons_label, "field 'tv_pre_tons_label'", TextView.class);
    target.tv_pre_tons = Utils.findRequiredViewAsType(source, R.id.tv_pre_tons, "field 'tv_pre_tons'", TextView.class);
    target.tv_driver_operation = Utils.findRequiredViewAsType(source, R.id.tv_driver_operation, "field 'tv_driver_operation'", TextView.class);
    target.ll_home_task = Utils.findRequiredViewAsType(source, R.id.ll_home_task, "field 'll_home_task'", LinearLayout.class);

    // Empty, failure and history views are bound along with the task card; this binding sets no
    // visibility on any of them.
    target.rl_homepage_empty = Utils.findRequiredViewAsType(source, R.id.rl_homepage_empty, "field 'rl_homepage_empty'", RelativeLayout.class);
    target.rl_homepage_fail = Utils.findRequiredViewAsType(source, R.id.rl_homepage_fail, "field 'rl_homepage_fail'", RelativeLayout.class);
    target.tv_history_taskNum = Utils.findRequiredViewAsType(source, R.id.tv_history_taskNum, "field 'tv_history_taskNum'", TextView.class);
    // Field and id names differ here: tv_car_info_fail takes view tv_user_info_fail, so renaming
    // either the field or the layout id means updating this line.
    target.tv_car_info_fail = Utils.findRequiredViewAsType(source, R.id.tv_user_info_fail, "field 'tv_car_info_fail'", TextView.class);

    target.tv_car_no = Utils.findRequiredViewAsType(source, R.id.tv_car_no, "field 'tv_car_no'", TextView.class);
    target.tv_car_phone = Utils.findRequiredViewAsType(source, R.id.tv_car_phone, "field 'tv_car_phone'", TextView.class);
    target.tv_car_load_num = Utils.findRequiredViewAsType(source, R.id.tv_car_load_num, "field 'tv_car_load_num'", TextView.class);
    target.tv_car_type = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tv_car_type'", TextView.class);
    target.tv_cw_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name, "field 'tv_cw_name'", TextView.class);
    target.tv_car_note = Utils.findRequiredViewAsType(source, R.id.tv_car_note, "field 'tv_car_note'", TextView.class);
    // Same for tv_cw_tag, bound to view tv_new_cw, and on the next line tv_cw_new_name, bound to
    // view tv_cw_name_new.
    target.tv_cw_tag = Utils.findRequiredViewAsType(source, R.id.tv_new_cw, "field 'tv_cw_tag'", TextView.class);
    target.tv_cw_new_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name_new, "field 'tv_cw_new_name'", TextView.class);
    target.tv_lookup_qrcode = Utils.findRequiredViewAsType(source, R.id.tv_lookup_qrcode, "field 'tv_lookup_qrcode'", TextView.class);
    target.tv_tare_weight = Utils.findRequiredViewAsType(source, R.id.tv_tare_weight, "field 'tv_tare_weight'", TextView.class);
    target.tv_gross_weight = Utils.findRequiredViewAsType(source, R.id.tv_gross_weight, "field 'tv_gross_weight'", TextView.class);
    target.tv_net_weight = Utils.findRequiredViewAsType(source, R.id.tv_net_weight, "field 'tv_net_weight'", TextView.class);
    target.tv_tare_time = Utils.findRequiredViewAsType(source, R.id.tv_tare_time, "field 'tv_tare_time'", TextView.class);
    target.tv_gross_time = Utils.findRequiredViewAsType(source, R.id.tv_gross_time, "field 'tv_gross_time'", TextView.class);
    target.tv_notice_msg = Utils.findRequiredViewAsType(source, R.id.tv_notice_msg, "field 'tv_notice_msg'", TextView.class);
    target.tv_default_driver_empty = Utils.findRequiredViewAsType(source, R.id.tv_default_driver_empty, "field 'tv_default_driver_empty'", TextView.class);
    target.ll_default_driver_empty = Utils.findRequiredViewAsType(source, R.id.ll_default_driver_empty, "field 'll_default_driver_empty'", LinearLayout.class);
    target.ll_exit_default_driver = Utils.findRequiredViewAsType(source, R.id.ll_exit_default_driver, "field 'll_exit_default_driver'", LinearLayout.class);
    // Bound as a SwipeRefreshLayout; no refresh listener is attached here.
    target.homepage_refresh = Utils.findRequiredViewAsType(source, R.id.homepage_refresh, "field 'homepage_refresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local so the field can be cleared before the views are released.
    DriverHomePage target = this.target;
    // A second unbind finds target already null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field here is what lets the check above catch any later call.
    this.target = null;

    // Each field set in the constructor is nulled, so the fragment keeps no references to the old
    // views; a field added to the constructor must also be cleared here.
    target.tv_driver_name = null;
    target.tv_driver_phone = null;
    target.civ_driver_avatar = null;
    target.tv_load_place = null;
    target.tv_delivery_place = null;
    target.tv_confirm_status = null;
    target.tv_pick_time = null;
    target.tv_publish_person = null;
    target.tv_goods_name = null;
    target.tv_pre_tons_label = null;
    target.tv_pre_tons = null;
    target.tv_driver_operation = null;
    target.ll_home_task = null;
    target.rl_homepage_empty = null;
    target.rl_homepage_fail = null;
    target.tv_history_taskNum = null;
    target.tv_car_info_fail = null;

    target.tv_car_no = null;
    target.tv_car_phone = null;
    target.tv_car_load_num = null;
    target.tv_car_type = null;
    target.tv_cw_name = null;
    target.tv_car_note = null;
    target.tv_cw_tag = null;
    target.tv_cw_new_name = null;
    target.tv_lookup_qrcode = null;

    target.tv_tare_weight = null;
    target.tv_gross_weight = null;
    target.tv_net_weight = null;
    target.tv_tare_time = null;
    target.tv_gross_time = null;
    target.tv_notice_msg = null;

    target.tv_default_driver_empty = null;
    target.ll_default_driver_empty = null;
    target.ll_exit_default_driver = null;
    target.homepage_refresh = null;
  }
}

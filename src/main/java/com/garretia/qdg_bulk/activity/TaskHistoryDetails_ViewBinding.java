/*
 * Connects TaskHistoryDetails' annotated fields to views in its layout and disconnects them again.
 * ButterKnife.bind(activity) finds this class by name and calls the one-argument constructor,
 * which searches the window decor view. The two-argument constructor looks up each id, checks its
 * type and stores it in the matching activity field. unbind sets every field back to null once,
 * and a second call throws. The fields set here must stay in step with the @BindView fields and
 * ids in the activity.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class TaskHistoryDetails_ViewBinding implements Unbinder {
    /**
     * Points to the bound activity until unbind, and its being null is what marks the bindings as
     * already cleared.
     */
    private TaskHistoryDetails target;

    @UiThread
    public TaskHistoryDetails_ViewBinding(TaskHistoryDetails target) {
        // Using the decor view as the root makes the search cover everything set by
        // setContentView, so this constructor must run after the layout is inflated.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TaskHistoryDetails_ViewBinding(TaskHistoryDetails target, View source) {
        // Each findRequiredViewAsType call throws IllegalStateException when the id is missing
        // from the source tree or the view is of another class. The quoted field name goes into
        // that message, so one missing view stops the whole binding.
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
        // The field tv_settle is filled from R.id.tv_balance_money, matching the activity's
        // @BindView on that field.
        target.tv_settle = Utils.findRequiredViewAsType(source, R.id.tv_balance_money, "field 'tv_settle'", TextView.class);
        target.tv_pre_tons = Utils.findRequiredViewAsType(source, R.id.tv_pre_tons, "field 'tv_pre_tons'", TextView.class);
        target.tv_note = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tv_note'", TextView.class);
        target.tv_mt_bang = Utils.findRequiredViewAsType(source, R.id.tv_mt_bang, "field 'tv_mt_bang'", TextView.class);
        target.tv_reach_weight = Utils.findRequiredViewAsType(source, R.id.tv_reach_weight, "field 'tv_reach_weight'", TextView.class);
        target.tv_gross_weight = Utils.findRequiredViewAsType(source, R.id.tv_gross_weight, "field 'tv_gross_weight'", TextView.class);
        target.tv_tare_weight = Utils.findRequiredViewAsType(source, R.id.tv_tare_weight, "field 'tv_tare_weight'", TextView.class);
        target.tv_tare_time = Utils.findRequiredViewAsType(source, R.id.tv_tare_time, "field 'tv_tare_time'", TextView.class);
        target.tv_gross_time = Utils.findRequiredViewAsType(source, R.id.tv_gross_time, "field 'tv_gross_time'", TextView.class);
        target.tv_bangdan = Utils.findRequiredViewAsType(source, R.id.tv_bangdan, "field 'tv_bangdan'", TextView.class);
        target.iv_bangdan = Utils.findRequiredViewAsType(source, R.id.iv_bangdan, "field 'iv_bangdan'", ImageView.class);
        target.tv_cw_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name, "field 'tv_cw_name'", TextView.class);
        target.tv_place_label = Utils.findRequiredViewAsType(source, R.id.tv_place_label, "field 'tv_place_label'", TextView.class);
        target.iv_qr_code = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'iv_qr_code'", ImageView.class);

        target.rl_qr_code = Utils.findRequiredViewAsType(source, R.id.rl_qr_code, "field 'rl_qr_code'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local first so this.target can be cleared before the fields
        // are, which makes any later unbind fail at the null check.
        TaskHistoryDetails target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field drops this object's hold on the views so they can be collected with
        // the window; a field added to the activity needs its own line both here and in the
        // constructor.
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
        target.tv_mt_bang = null;
        target.tv_reach_weight = null;
        target.tv_gross_weight = null;
        target.tv_tare_weight = null;
        target.tv_tare_time = null;
        target.tv_gross_time = null;
        target.tv_bangdan = null;
        target.iv_bangdan = null;
        target.tv_cw_name = null;
        target.tv_place_label = null;
        target.iv_qr_code = null;
        target.rl_qr_code = null;
    }
}

/*
 * Wires a DriverTaskDetails screen to its layout. The constructor looks up each required view by
 * id under a source view and stores it in the matching field of the target. unbind later clears
 * those fields and the stored target. The one-argument constructor searches the activity window's
 * decor view, so it must run after the activity's content view is set. Construction comes before
 * unbind, and unbind may run once per instance.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class DriverTaskDetails_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; it is null afterwards, which is how unbind detects
   * a second call.
   */
  private DriverTaskDetails target;

  @UiThread
  public DriverTaskDetails_ViewBinding(DriverTaskDetails target) {
    // Delegates with the whole window hierarchy as the search root, so every id below must exist
    // somewhere in the activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverTaskDetails_ViewBinding(DriverTaskDetails target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted text names the field in that error. Lookups run in order, so a failure leaves the
    // earlier fields already assigned.
    target.tvLoadPlace = Utils.findRequiredViewAsType(source, R.id.tv_load_place, "field 'tvLoadPlace'", TextView.class);
    target.tvLoadTime = Utils.findRequiredViewAsType(source, R.id.tv_load_time, "field 'tvLoadTime'", TextView.class);
    target.tvDeliveryPlace = Utils.findRequiredViewAsType(source, R.id.tv_delivery_place, "field 'tvDeliveryPlace'", TextView.class);
    target.tvDeliveryTime = Utils.findRequiredViewAsType(source, R.id.tv_delivery_time, "field 'tvDeliveryTime'", TextView.class);
    target.tvGrabSingleBegintime = Utils.findRequiredViewAsType(source, R.id.tv_grab_single_begintime, "field 'tvGrabSingleBegintime'", TextView.class);
    target.tvGrabSingleEndtime = Utils.findRequiredViewAsType(source, R.id.tv_grab_single_endtime, "field 'tvGrabSingleEndtime'", TextView.class);
    target.tvTaskReleaseman = Utils.findRequiredViewAsType(source, R.id.tv_task_releaseman, "field 'tvTaskReleaseman'", TextView.class);
    target.tvTaskPhone = Utils.findRequiredViewAsType(source, R.id.tv_task_phone, "field 'tvTaskPhone'", TextView.class);
    target.tvTaskNum = Utils.findRequiredViewAsType(source, R.id.tv_task_num, "field 'tvTaskNum'", TextView.class);
    target.tvArticleName = Utils.findRequiredViewAsType(source, R.id.tv_article_name, "field 'tvArticleName'", TextView.class);
    target.tvTaskType = Utils.findRequiredViewAsType(source, R.id.tv_task_type, "field 'tvTaskType'", TextView.class);
    target.tvTaskTotal = Utils.findRequiredViewAsType(source, R.id.tv_task_total, "field 'tvTaskTotal'", TextView.class);
    target.tvTaskAllowance = Utils.findRequiredViewAsType(source, R.id.tv_task_allowance, "field 'tvTaskAllowance'", TextView.class);
    target.tvTaskNote = Utils.findRequiredViewAsType(source, R.id.tv_task_note, "field 'tvTaskNote'", TextView.class);
    target.tvBalanceType = Utils.findRequiredViewAsType(source, R.id.tv_balance_type, "field 'tvBalanceType'", TextView.class);
    target.tvBalanceMoney = Utils.findRequiredViewAsType(source, R.id.tv_balance_money, "field 'tvBalanceMoney'", TextView.class);
    target.tvBalanceNote = Utils.findRequiredViewAsType(source, R.id.tv_balance_note, "field 'tvBalanceNote'", TextView.class);
    target.editLoadNum = Utils.findRequiredViewAsType(source, R.id.edit_load_num, "field 'editLoadNum'", EditText.class);
    target.etPickGoods = Utils.findRequiredViewAsType(source, R.id.et_pick_goods, "field 'etPickGoods'", EditText.class);
    target.layPickGoods = Utils.findRequiredViewAsType(source, R.id.lay_pick_goods, "field 'layPickGoods'", LinearLayout.class);
    target.etDriverChoose = Utils.findRequiredViewAsType(source, R.id.et_driver_choose, "field 'etDriverChoose'", EditText.class);
    target.layDriverChoose = Utils.findRequiredViewAsType(source, R.id.lay_driver_choose, "field 'layDriverChoose'", LinearLayout.class);
    // The grab button is bound as a TextView, so the layout view may be any TextView subclass,
    // including a Button.
    target.btnGrabSingle = Utils.findRequiredViewAsType(source, R.id.btn_grab_single, "field 'btnGrabSingle'", TextView.class);
    target.tv_cw_name = Utils.findRequiredViewAsType(source, R.id.tv_cw_name, "field 'tv_cw_name'", TextView.class);
    target.ll_load_ton = Utils.findRequiredViewAsType(source, R.id.ll_load_ton, "field 'll_load_ton'", LinearLayout.class);
    target.et_load_ton = Utils.findRequiredViewAsType(source, R.id.et_load_ton, "field 'et_load_ton'", EditText.class);
    target.ll_zhou_num = Utils.findRequiredViewAsType(source, R.id.ll_zhou_num, "field 'll_zhou_num'", LinearLayout.class);
    target.et_zhou_num = Utils.findRequiredViewAsType(source, R.id.et_zhou_num, "field 'et_zhou_num'", EditText.class);
    target.ll_load_num = Utils.findRequiredViewAsType(source, R.id.ll_load_num, "field 'll_load_num'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverTaskDetails target = this.target;
    // A second unbind reaches this throw because the first call nulled the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the view fields, so the check above still fires if a later step throws.
    this.target = null;

    // Nulling each field drops the activity's references to its views; any use of these fields
    // after unbind sees null.
    target.tvLoadPlace = null;
    target.tvLoadTime = null;
    target.tvDeliveryPlace = null;
    target.tvDeliveryTime = null;
    target.tvGrabSingleBegintime = null;
    target.tvGrabSingleEndtime = null;
    target.tvTaskReleaseman = null;
    target.tvTaskPhone = null;
    target.tvTaskNum = null;
    target.tvArticleName = null;
    target.tvTaskType = null;
    target.tvTaskTotal = null;
    target.tvTaskAllowance = null;
    target.tvTaskNote = null;
    target.tvBalanceType = null;
    target.tvBalanceMoney = null;
    target.tvBalanceNote = null;
    target.editLoadNum = null;
    target.etPickGoods = null;
    target.layPickGoods = null;
    target.etDriverChoose = null;
    target.layDriverChoose = null;
    target.btnGrabSingle = null;
    target.tv_cw_name = null;
    target.ll_load_ton = null;
    target.et_load_ton = null;
    target.ll_zhou_num = null;
    target.et_zhou_num = null;
    target.ll_load_num = null;
  }
}

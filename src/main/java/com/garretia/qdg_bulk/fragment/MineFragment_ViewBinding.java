/*
 * Connects MineFragment's view fields to the views of an inflated layout and clears them again.
 * The constructor looks up each id in source, checks its type and stores the view on the target.
 * It also attaches a click listener to tv_insurance that calls insuranceManage. unbind reverses
 * every step and may run only once.
 */
package com.garretia.qdg_bulk.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.CircleImageView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private MineFragment target;

  /**
   * Kept so unbind can remove the listener set on this view.
   */
  private View tvInsurance;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the quoted field when the id is missing from
    // source or the view has another type.
    target.ivDriverPhoto = Utils.findRequiredViewAsType(source, R.id.iv_driver_photo, "field 'ivDriverPhoto'", CircleImageView.class);
    target.tvDriverName = Utils.findRequiredViewAsType(source, R.id.tv_driver_name, "field 'tvDriverName'", TextView.class);
    target.tvDriverPhone = Utils.findRequiredViewAsType(source, R.id.tv_driver_phone, "field 'tvDriverPhone'", TextView.class);
    target.layHistoryTask = Utils.findRequiredViewAsType(source, R.id.lay_history_task, "field 'layHistoryTask'", TextView.class);
    target.layVersionUpdate = Utils.findRequiredViewAsType(source, R.id.lay_version_update, "field 'layVersionUpdate'", LinearLayout.class);
    target.layHdPhone = Utils.findRequiredViewAsType(source, R.id.lay_hd_phone, "field 'layHdPhone'", LinearLayout.class);
    target.layDjkPhone = Utils.findRequiredViewAsType(source, R.id.lay_djk_phone, "field 'layDjkPhone'", LinearLayout.class);
    target.layDjkPhoneCoke = Utils.findRequiredViewAsType(source, R.id.lay_djk_phone_coke, "field 'layDjkPhoneCoke'", LinearLayout.class);
    target.layDjkPhoneShip = Utils.findRequiredViewAsType(source, R.id.lay_djk_phone_ship, "field 'layDjkPhoneShip'", LinearLayout.class);
    target.layLogOff = Utils.findRequiredViewAsType(source, R.id.lay_log_off, "field 'layLogOff'", LinearLayout.class);
    target.tv_default_driver_empty = Utils.findRequiredViewAsType(source, R.id.tv_default_driver_empty, "field 'tv_default_driver_empty'", TextView.class);
    target.ll_default_driver = Utils.findRequiredViewAsType(source, R.id.ll_default_driver, "field 'll_default_driver'", LinearLayout.class);
    target.ll_driver_update = Utils.findRequiredViewAsType(source, R.id.ll_driver_update, "field 'll_driver_update'", LinearLayout.class);
    target.ll_car_bind = Utils.findRequiredViewAsType(source, R.id.ll_car_bind, "field 'll_car_bind'", LinearLayout.class);
    target.ll_notice = Utils.findRequiredViewAsType(source, R.id.ll_notice, "field 'll_notice'", LinearLayout.class);
    target.tv_binding = Utils.findRequiredViewAsType(source, R.id.tv_binding, "field 'tv_binding'", TextView.class);
    target.tv_version_name = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tv_version_name'", TextView.class);
    target.ll_trailer_manage = Utils.findRequiredViewAsType(source, R.id.ll_trailer_manage, "field 'll_trailer_manage'", LinearLayout.class);
    // findRequiredView checks only that the view is present; the description names the method the
    // view is bound for.
    view = Utils.findRequiredView(source, R.id.tv_insurance, "method 'insuranceManage'");
    tvInsurance = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap opens InsuranceIntroActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insuranceManage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even while the fragment object lives on.
    target.ivDriverPhoto = null;
    target.tvDriverName = null;
    target.tvDriverPhone = null;
    target.layHistoryTask = null;
    target.layVersionUpdate = null;
    target.layHdPhone = null;
    target.layDjkPhone = null;
    target.layDjkPhoneCoke = null;
    target.layDjkPhoneShip = null;
    target.layLogOff = null;
    target.tv_default_driver_empty = null;
    target.ll_default_driver = null;
    target.ll_driver_update = null;
    target.ll_car_bind = null;
    target.ll_notice = null;
    target.tv_binding = null;
    target.tv_version_name = null;
    target.ll_trailer_manage = null;

    // Removing the listener drops the anonymous class's reference to the fragment held by the
    // view.
    tvInsurance.setOnClickListener(null);
    tvInsurance = null;
  }
}

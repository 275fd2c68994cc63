/*
 * Fills the five view fields of a ChooseDriverAdapter.ViewHolder from one inflated row layout, and
 * unbind nulls them again. It is reached through ButterKnife.bind(this, view) in the holder's
 * constructor, once for each inflated row.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class ChooseDriverAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChooseDriverAdapter.ViewHolder target;

  @UiThread
  public ChooseDriverAdapter$ViewHolder_ViewBinding(ChooseDriverAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required, so a row layout missing any of these IDs fails when the holder is
    // built and not later during binding.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_review_status = Utils.findRequiredViewAsType(source, R.id.tv_review_status, "field 'tv_review_status'", TextView.class);
    target.rb_choose_driver = Utils.findRequiredViewAsType(source, R.id.rb_choose_driver, "field 'rb_choose_driver'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseDriverAdapter.ViewHolder target = this.target;
    // The stored target is cleared first, so a repeated unbind throws instead of nulling a
    // holder's fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_review_status = null;
    target.rb_choose_driver = null;
  }
}

/*
 * Binds and releases the close icon and the text view of an option row holder. The constructor
 * finds both views by id and fails if either is missing or of the wrong type. unbind clears them
 * and the holder reference, and it throws if called twice.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class OptionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OptionsAdapter.ViewHolder target;

  @UiThread
  public OptionsAdapter$ViewHolder_ViewBinding(OptionsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.closeImageView = Utils.findRequiredViewAsType(source, R.id.closeImageView, "field 'closeImageView'", ImageView.class);
    target.itemTxt = Utils.findRequiredViewAsType(source, R.id.itemTxt, "field 'itemTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OptionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail.
    this.target = null;

    target.closeImageView = null;
    target.itemTxt = null;
  }
}

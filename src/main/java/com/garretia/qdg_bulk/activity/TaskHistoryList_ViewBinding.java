/*
 * Connects TaskHistoryList's annotated fields to views found under a root view, and routes clicks
 * on the empty and failure panels to emptyOrFailedRefresh. The constructor looks up each required
 * id and fails at once if a view is missing or has the wrong type. unbind nulls those fields,
 * detaches both click listeners, and refuses a second call.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.R;

public class TaskHistoryList_ViewBinding implements Unbinder {
  private TaskHistoryList target;

  /**
   * Kept so unbind can still remove the click listeners after the target's own fields have been
   * nulled.
   */
  private View rlHistoryEmptyView;
  private View rlHistoryFailView;

  @UiThread
  public TaskHistoryList_ViewBinding(TaskHistoryList target) {
    // Searches the window's decor view, so the activity must call setContentView before binding,
    // as TaskHistoryList does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskHistoryList_ViewBinding(final TaskHistoryList target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_histask_list, "field 'mListView'", XRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl_history_empty, "field 'rl_history_empty' and method 'emptyOrFailedRefresh'");
    target.rl_history_empty = Utils.castView(view, R.id.rl_history_empty, "field 'rl_history_empty'", RelativeLayout.class);
    rlHistoryEmptyView = view;
    // Both panels share one handler. The debouncing listener ignores repeat taps that arrive
    // before the first one is handled, so a double tap does not start two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyOrFailedRefresh();
      }
    });
    target.tv_list_empty = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tv_list_empty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_history_fail, "field 'rl_history_fail' and method 'emptyOrFailedRefresh'");
    target.rl_history_fail = Utils.castView(view, R.id.rl_history_fail, "field 'rl_history_fail'", RelativeLayout.class);
    rlHistoryFailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyOrFailedRefresh();
      }
    });
    target.tv_list_failed = Utils.findRequiredViewAsType(source, R.id.tv_list_failed, "field 'tv_list_failed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskHistoryList target = this.target;
    // Clearing target first makes any second unbind call fail here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.rl_history_empty = null;
    target.tv_list_empty = null;
    target.rl_history_fail = null;
    target.tv_list_failed = null;

    rlHistoryEmptyView.setOnClickListener(null);
    rlHistoryEmptyView = null;
    rlHistoryFailView.setOnClickListener(null);
    rlHistoryFailView = null;
  }
}

/*
 * Connects a PalletFragment to its inflated layout and later disconnects it. The constructor looks
 * up each required view by id and casts it into the matching fragment field. It gives the empty
 * panel and the failure panel a click handler that calls the fragment's emptyOrFailedRefresh.
 * unbind reverses all of this once, clearing the fields and both listeners.
 */
package com.garretia.qdg_bulk.fragment;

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

public class PalletFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value means the bindings have already been cleared.
     */
    private PalletFragment target;

    /**
     * These keep the two clickable panels so unbind can still remove their listeners after it has
     * nulled the fragment's fields.
     */
    private View view2131296644;
    private View view2131296645;

    @UiThread
    public PalletFragment_ViewBinding(final PalletFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is not found under source; the description string
        // only feeds that error message.
        view = Utils.findRequiredView(source, R.id.lv_pallet, "field 'mListView'");
        target.mListView = Utils.castView(view, R.id.lv_pallet, "field 'mListView'", XRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.rl_pallet_empty, "field 'rl_pallet_empty' and method 'emptyOrFailedRefresh'");
        target.rl_pallet_empty = Utils.castView(view, R.id.rl_pallet_empty, "field 'rl_pallet_empty'", RelativeLayout.class);
        view2131296644 = view;
        // The debouncing listener drops further clicks until the main thread has handled the
        // current one, so a double tap starts a single refresh.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.emptyOrFailedRefresh();
            }
        });
        target.tv_list_empty = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tv_list_empty'", TextView.class);
        // The failure panel uses the same refresh handler as the empty panel, so a tap on either
        // state retries the load.
        view = Utils.findRequiredView(source, R.id.rl_pallet_fail, "field 'rl_pallet_fail' and method 'emptyOrFailedRefresh'");
        target.rl_pallet_fail = Utils.castView(view, R.id.rl_pallet_fail, "field 'rl_pallet_fail'", RelativeLayout.class);
        view2131296645 = view;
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
        PalletFragment target = this.target;
        // A second unbind call fails at once instead of acting on a null target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListView = null;
        target.rl_pallet_empty = null;
        target.tv_list_empty = null;
        target.rl_pallet_fail = null;
        target.tv_list_failed = null;

        // Detaching the listeners drops the anonymous handlers' reference to the fragment.
        view2131296644.setOnClickListener(null);
        view2131296644 = null;
        view2131296645.setOnClickListener(null);
        view2131296645 = null;
    }
}

/*
 * Connects RetrieveAccountActivity's four view fields and its two button clicks to views found by
 * id in a root view, and undoes all of it on unbind. Both buttons send clicks to the activity's
 * single onClick, and the activity tells them apart by view id. The button views are kept in
 * fields only so that unbind can remove their listeners.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class RetrieveAccountActivity_ViewBinding implements Unbinder {
    private RetrieveAccountActivity target;

    /**
     * References to the two clickable views, held until unbind detaches their listeners.
     */
    private View btnNextView;
    private View btnCopyView;

    @UiThread
    public RetrieveAccountActivity_ViewBinding( RetrieveAccountActivity target) {
        // Uses the window's decor view as the root for lookups, so the layout must be set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RetrieveAccountActivity_ViewBinding( final RetrieveAccountActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if an id is missing or a view has a different type, so a layout
        // mismatch shows up when binding.
        target.et_idcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'et_idcard'", EditText.class);
        target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
        target.llRetrieveAccount = Utils.findRequiredViewAsType(source, R.id.ll_retrieve_account, "field 'llRetrieveAccount'", LinearLayout.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
        btnNextView = view;
        // ButterKnife's debouncing listener drops extra clicks that arrive before the next frame,
        // which keeps a double tap on "next" from starting two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClick'");
        btnCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RetrieveAccountActivity target = this.target;
        // Calling unbind twice throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_idcard = null;
        target.tv_phone = null;
        target.llRetrieveAccount = null;
        target.tvHint = null;

        // Removing the listeners drops their references to the activity along with the view
        // fields.
        btnNextView.setOnClickListener(null);
        btnNextView = null;
        btnCopyView.setOnClickListener(null);
        btnCopyView = null;
    }
}

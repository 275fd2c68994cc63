/*
 * Binds the three views of ModifyPwdActivity to its fields by looking up their ids in a root view,
 * and clears those fields again on unbind. Each lookup is required, so a missing id or a wrong
 * view type fails during binding, not later.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class ModifyPwdActivity_ViewBinding implements Unbinder {
    private ModifyPwdActivity target;

    @UiThread
    public ModifyPwdActivity_ViewBinding( ModifyPwdActivity target) {
        // With no root view given, the activity window's decor view is searched, so setContentView
        // must already have been called.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModifyPwdActivity_ViewBinding( ModifyPwdActivity target, View source) {
        this.target = target;

        target.carNoTxt = Utils.findRequiredViewAsType(source, R.id.car_noTxt, "field 'carNoTxt'", EditText.class);
        target.btn_modify_pwd = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_modify_pwd'", Button.class);
        target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifyPwdActivity target = this.target;
        // A second unbind throws, because target is set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.carNoTxt = null;
        target.btn_modify_pwd = null;
        target.et_pwd = null;
    }
}

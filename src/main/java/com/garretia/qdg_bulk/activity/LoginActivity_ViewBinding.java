/*
 * ButterKnife view binding for LoginActivity. The constructor finds each view the activity
 * declares by id under the source view, stores it in the matching activity field, and attaches
 * toOther to the other_role view through a debouncing click listener. unbind then clears the
 * fields and that listener, and it may only be called once.
 */
package com.garretia.qdg_bulk.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * The other_role view is kept so that unbind can remove its click listener.
   */
  private View view2131296580;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Without an explicit source, the views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the view is missing or is not of
    // the expected type.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.loginEditAccount = Utils.findRequiredViewAsType(source, R.id.login_edit_account, "field 'loginEditAccount'", EditText.class);
    target.loginEditPwd = Utils.findRequiredViewAsType(source, R.id.login_edit_pwd, "field 'loginEditPwd'", EditText.class);
    target.loginRemember = Utils.findRequiredViewAsType(source, R.id.Login_Remember, "field 'loginRemember'", CheckBox.class);
    target.loginBtnLogin = Utils.findRequiredViewAsType(source, R.id.login_btn_login, "field 'loginBtnLogin'", Button.class);
    target.loginTvRegister = Utils.findRequiredViewAsType(source, R.id.login_tv_register, "field 'loginTvRegister'", Button.class);
    target.btn_modify_pwd = Utils.findRequiredViewAsType(source, R.id.btn_modify_pwd, "field 'btn_modify_pwd'", Button.class);
    target.btn_retrieve_account = Utils.findRequiredViewAsType(source, R.id.btn_retrieve_account, "field 'btn_retrieve_account'", Button.class);
    target.iv_remember_user = Utils.findRequiredViewAsType(source, R.id.iv_remember_user, "field 'iv_remember_user'", ImageView.class);
    target.tv_hot_line = Utils.findRequiredViewAsType(source, R.id.tv_hot_line, "field 'tv_hot_line'", TextView.class);
    view = Utils.findRequiredView(source, R.id.other_role, "method 'toOther'");
    view2131296580 = view;
    // The debouncing listener ignores clicks that come in too close to the previous one, so
    // toOther does not open the web view twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toOther();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.loginEditAccount = null;
    target.loginEditPwd = null;
    target.loginRemember = null;
    target.loginBtnLogin = null;
    target.loginTvRegister = null;
    target.btn_modify_pwd = null;
    target.btn_retrieve_account = null;
    target.iv_remember_user = null;
    target.tv_hot_line = null;

    // Clearing the listener removes the listener's reference to the activity that the bound view
    // still holds.
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
  }
}

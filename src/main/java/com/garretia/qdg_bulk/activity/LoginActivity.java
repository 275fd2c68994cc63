/*
 * Runs the login screen: it loads saved User rows from the local database, then either logs in at
 * once as the row marked isLogin or waits for a phone number and password, posts them to the login
 * endpoint and routes by the reply. A normal success leaves only that account marked as logged in,
 * stores the returned token in shared preferences, sets the application's current user and opens
 * vehicle selection; reply code "2" opens driver registration instead. A dropdown of saved
 * accounts is built the first time the window gains focus, and the adapter reports picks and
 * deletions back through handleMessage. When no automatic login happens, the screen also asks the
 * server for a newer build and starts the banner.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.OptionsAdapter;
import com.garretia.qdg_bulk.apk.ApkDownloadHandler;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.Announcement;
import com.garretia.qdg_bulk.bean.Apk;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.User;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.GlideImageLoader;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.FloatWindowManager;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PackageUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.garretia.qdg_bulk.webview.WebViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.login_edit_account)
    EditText loginEditAccount;
    @BindView(R.id.login_edit_pwd)
    EditText loginEditPwd;
    @BindView(R.id.Login_Remember)
    CheckBox loginRemember;
    @BindView(R.id.login_btn_login)
    Button loginBtnLogin;
    @BindView(R.id.login_tv_register)
    Button loginTvRegister;
    @BindView(R.id.btn_modify_pwd)
    Button btn_modify_pwd;
    @BindView(R.id.btn_retrieve_account)
    Button btn_retrieve_account;
    @BindView(R.id.iv_remember_user)
    ImageView iv_remember_user;
    @BindView(R.id.tv_hot_line)
    TextView tv_hot_line;
    /**
     * Snapshot of every saved User row, read once in onCreate; it feeds both the automatic login
     * loop and the saved-account dropdown, and it is not reloaded after a login or a deletion.
     */
    private List<User> userList;
    private PopupWindow selectPopupWindow;
    private ListView userListView;
    private OptionsAdapter optionsAdapter;
    /**
     * Handler created in initWidget with this activity as its callback, so the messages the
     * adapter sends arrive in handleMessage.
     */
    Handler handler_select;
    /**
     * Becomes true once initWidget has built the dropdown; the dropdown button does nothing until
     * then.
     */
    private boolean isInit;
    /**
     * Width of the account field, read once the layout has been measured, and used as the first
     * width of the popup.
     */
    private int pwidth;
    /**
     * Image addresses handed to the banner in initBanner, one page per entry.
     */
    private String[] imageUrls = {
            "http://image.baidu.com/search/down?tn=download&word=download&ie=utf8&fr=detail&url=https%3A%2F%2Ftimgsa.baidu.com%2Ftimg%3Fimage%26quality%3D80%26size%3Db9999_10000%26sec%3D1493182030103%26di%3Dd176c8b336d37346175704e15edea8b6%26imgtype%3D0%26src%3Dhttp%253A%252F%252Fwww.acnnewswire.com%252Ftopimg%252FLow_Qingdao20140605.jpg&thumburl=https%3A%2F%2Fss3.bdstatic.com%2F70cFv8Sh_Q1YnxGkpoWK1HF6hhy%2Fit%2Fu%3D4250775643%2C2389352730%26fm%3D23%26gp%3D0.jpg"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        setActionBar("用户登录", true);
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        loginBtnLogin.setOnClickListener(this);
        loginTvRegister.setOnClickListener(this);
        iv_remember_user.setOnClickListener(this);
        btn_modify_pwd.setOnClickListener(this);
        btn_retrieve_account.setOnClickListener(this);
        // Reads all saved accounts before the branch below, because automatic login needs them and
        // the dropdown is built from the same list later.
        userList = new Select().from(User.class).execute();
        // The starting intent decides the mode: without "auto" set to true the form is only
        // prefilled, and no saved account is logged in.
        boolean isAuto = getIntent().getBooleanExtra("auto", false);
        if (!isAuto) {
            // Prefills the account field from the "car_no" extra that the starting intent may
            // carry.
            loginEditAccount.setText(getIntent().getStringExtra("car_no"));
            /*悬浮窗方法*/
            FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
            /*悬浮窗方法*/
            checkAppVersion();
            initBanner();
            return;
        }
        // Uses the first saved row whose isLogin flag is set; after a successful login userLogin
        // clears that flag on every other row, so at most one row normally has it.
        for (int i = 0; i < userList.size(); i++) {
            final User u = userList.get(i);
            if (userList.get(i).isLogin) {
                loginEditAccount.setText(u.user_name);
                loginEditPwd.setText(u.password);
                // Puts the cursor at the end of the restored account text.
                setSelection(loginEditAccount.getText());
                loginRemember.setChecked(u.remember);
                // Logs in with the stored credentials and returns, so neither the version check
                // nor the banner runs on this path.
                userLogin(u.user_name, u.password, isAuto);
                return;
            }
        }
        // Reached in automatic mode when no row is marked as logged in; the screen then behaves
        // like a manual start, except that the form is not prefilled.
        checkAppVersion();
        initBanner();
    }

    /**
     * Opens the web view for other roles, passing the page through the "url" bundle key that
     * WebViewActivity reads.
     */
    @OnClick(R.id.other_role)
    protected void toOther() {
        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://www.harbor-portal.example/web/roadh5/index.html#/login");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        String loginName = "";
        String loginPwd = "";
        switch (v.getId()) {
            case R.id.btn_modify_pwd:
                // The password change page also opens in WebViewActivity, with its address given
                // under the same "url" key.
                Intent intent_pwd = new Intent(LoginActivity.this, WebViewActivity.class);
                Bundle bundle_pwd = new Bundle();
                bundle_pwd.putString("url", "https://www.harbor-portal.example/h5/index.html#/forgetPass");// 加载修改密码URL
                intent_pwd.putExtras(bundle_pwd);
                startActivity(intent_pwd);
                break;
            case R.id.btn_retrieve_account:
                startActivity(new Intent(LoginActivity.this, RetrieveAccountActivity.class));
                break;
            case R.id.iv_remember_user:
                // The popup exists only after initWidget has run, so a tap before the window first
                // gains focus is ignored; the width is synced again because the field may have
                // been resized since the popup was built.
                if (selectPopupWindow != null && isInit) {
                    selectPopupWindow.setWidth(loginEditAccount.getWidth());
                    selectPopupWindow.showAsDropDown(loginEditAccount, 0, -3);
                }
                break;
            case R.id.login_btn_login:
                loginName = loginEditAccount.getText().toString();
                loginPwd = loginEditPwd.getText().toString();
                // Blank input is rejected before the format check, so the phone number message
                // only appears for text that was actually typed.
                if (StringUtils.isEmpty(loginName) || StringUtils.isEmpty(loginPwd)) {
                    UIHelp.showMessage(LoginActivity.this, "手机号或密码不能为空");
                    return;
                }
                if (!StringUtils.isMobile(loginName)) {
                    UIHelp.showMessage(LoginActivity.this, "请输入正确的手机号");
                    return;
                }
                userLogin(loginName, loginPwd, false);
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(LoginActivity.this, DriverAddActivity.class));
                break;
            case R.id.tv_hot_line:

                // ACTION_CALL needs CALL_PHONE, so the number dialog opens at once when the
                // permission is held, or after the user grants it; when it is denied, only a log
                // line is written.
                if (PermissionsUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                    //已经拥有相应的权限
                    showConsultingPhone();
                } else {
                    PermissionsUtil.requestPermission(LoginActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限", "用户同意了权限哦~~~");
                            showConsultingPhone();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限", "用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CALL_PHONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog with one radio button per hot line, the first checked by default, and on
     * "call now" dials the chosen number directly.
     */
    private void showConsultingPhone() {
        View view = LayoutInflater.from(this).inflate(R.layout.djk_zxrx_layout, null);
        final RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_djk);
        RadioButton rb_1 = (RadioButton) group.getChildAt(0);
        rb_1.setChecked(true);
        AlertDialog builder = new AlertDialog.Builder(this)
                .setMessage("联系电话\n")
                .setView(view)
                .setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Any state other than the first button checked dials the second number;
                        // the dashes are removed from the stored string before it is put into the
                        // tel: URI.
                        if (((RadioButton) (group.getChildAt(0))).isChecked()) {
                            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.djk_tel1).replace("-", "")));
                        } else {
                            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.djk_tel2).replace("-", "")));
                        }
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();

    }


    // 用户登录
    private void userLogin(String loginName, String loginPwd, final boolean isAuto) {
        ((CookieJarImpl) OkHttpUtils.getInstance().getOkHttpClient().cookieJar()).getCookieStore().removeAll();
        // The cookie store has just been emptied, so no cookie from an earlier session goes with
        // this request. The dialog cannot be cancelled, and the button stays disabled so a second
        // login cannot start while this one is pending; every reply path below re-enables it.
        LoadDialog.show(this, "正在登录...", false);
        loginBtnLogin.setEnabled(false);
        OkHttpUtils
                .post()
                .url(QDG_url.user_login)
                .addParams("user_loginname", loginName)
                .addParams("user_password", loginPwd)
                .build()
                .execute(new StringCallback() {
                    // A network failure or a failed request ends here: the dialog is closed, a
                    // generic network message is shown and the form is usable again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(LoginActivity.this);
                        DebugUtil.error("userLogin", "onError: " + e.getMessage());
                        UIHelp.showMessage(LoginActivity.this, getString(R.string.network_error));
                        loginBtnLogin.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject json_obj;
                        ResponseBean responseBean;
                        // the body carries the session token, so only its size is logged
                        DebugUtil.error("userLogin", "onResponse: " + (response == null ? 0 : response.length()) + " chars");
                        // A body that is not a JSON object, or that does not map onto
                        // ResponseBean, is reported as a data error and nothing is saved.
                        try {
                            json_obj = JSON.parseObject(response);
                            responseBean = JSON.toJavaObject(json_obj, ResponseBean.class);
                        } catch (Exception e) {
                            LoadDialog.dismiss(LoginActivity.this);
                            UIHelp.showMessage(LoginActivity.this, "返回数据异常，请检查网络设置");
                            loginBtnLogin.setEnabled(true);
                            return;
                        }
                        // A reply without data takes the outer else branch, even when success is
                        // true.
                        if (responseBean != null && responseBean.data != null) {
                            if (responseBean.success) {
                                // Code "2" means the account still needs driver registration: the
                                // returned data becomes a DriverInfo for DriverAddActivity, and
                                // this screen stays open with no token stored.
                                if ("2".equals(responseBean.code)) {
                                    DriverInfo driverInfo = JsonUtils.fromJson(responseBean.data.toString(), DriverInfo.class);
                                    Intent intent = new Intent(LoginActivity.this, DriverAddActivity.class);
                                    intent.putExtra("driver", driverInfo);
                                    startActivity(intent);
                                } else {
                                    // Any other success code carries the user record; if it cannot
                                    // be parsed, the login still goes on to store the token and
                                    // open vehicle selection, and the current user is left
                                    // unchanged.
                                    User user = JsonUtils.fromJson(responseBean.data.toString(), User.class);
                                    if (user != null) {
                                        // Only this account stays logged in, so the next start logs in as it
                                        // and not as an earlier one.
                                        new Update(User.class).set("isLogin=?", 0).where("user_id<>?", user.user_id).execute();
                                        // A returning account keeps its stored row and has only
                                        // these columns rewritten, with the password saved as
                                        // typed and the vehicle number reset to empty.
                                        if (new Select().from(User.class).where("user_id=?", user.user_id).exists()) {
                                            DebugUtil.error("remember", "" + loginRemember.isChecked());
                                            new Update(User.class)
                                                    .set("remember=?,isLogin=?,password=?,car_no=?", loginRemember.isChecked() ? 1 : 0, 1, loginPwd, "")
                                                    .where("user_id=?", user.user_id)
                                                    .execute();
                                            // The row is read back so the current user holds the
                                            // stored values; if the read finds nothing, the parsed
                                            // reply object is used instead.
                                            List<User> userList = new Select().from(User.class).where("user_id=?", user.user_id).execute();
                                            if (userList != null && userList.size() > 0) {
                                                user = userList.get(0);
                                            }
                                        } else {
                                            // For a first login the parsed object gets the typed
                                            // name and password, the checkbox state and an empty
                                            // vehicle number, and is then saved as a new row.
                                            user.user_name = loginName;
                                            user.remember = loginRemember.isChecked();
                                            user.password = loginPwd;
                                            user.isLogin = true;
                                            user.carNo = "";
                                            user.save();
                                        }
                                        BulkApplication.getInstance().setCurrentUser(user);
                                    }

                                    /*登陆成功后选择是否开启推送*/
                                    if (JPushInterface.isPushStopped(getApplicationContext())) {
                                        // Push delivery is resumed only when it had been stopped,
                                        // so a login never turns it off.
                                        JPushInterface.resumePush(getApplicationContext());
                                    }
                                    /*登陆成功后选择是否开启推送*/

                                    SharedPreferences.Editor editor = BulkApplication.getInstance().trackConf.edit();
                                    // The token goes into the application's tracking preferences
                                    // under "token"; apply writes it asynchronously.
                                    editor.putString("token", StringUtils.valueOf(responseBean.token));
                                    editor.apply();
                                    // Vehicle selection is told whether this login was automatic
                                    // and is opened in "choose" mode.
                                    Intent intent = new Intent(LoginActivity.this, VehicleChooseActivity.class);
                                    intent.putExtra("isAutoLogin", isAuto);
                                    intent.putExtra("choose_type", "choose");
                                    startActivity(intent);
                                    // The login screen is closed, so Back from vehicle selection
                                    // does not return to it.
                                    finish();
                                }
                                // Reached after both success branches; the dialog is closed here
                                // even though the screen may already be finishing.
                                LoadDialog.dismiss(LoginActivity.this);
                                loginBtnLogin.setEnabled(true);
                            } else {
                                LoadDialog.dismiss(LoginActivity.this);
                                UIHelp.showMessage(LoginActivity.this, responseBean.message);
                                loginBtnLogin.setEnabled(true);
                            }
                        } else {
                            LoadDialog.dismiss(LoginActivity.this);
                            // A reply with no data shows the server message only when it reports
                            // failure; a successful reply without data just restores the form.
                            if (responseBean != null && !responseBean.success) {
                                UIHelp.showMessage(LoginActivity.this, responseBean.message);
                            }
                            loginBtnLogin.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Receives the adapter's messages: what 1 fills the form from the entry at "selIndex", and
     * what 2 deletes the entry at "delIndex". Any other value is ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle;
        int index;
        User user;
        switch (msg.what) {
            case 1:
                bundle = msg.getData();
                index = bundle.getInt("selIndex");
                user = optionsAdapter.getItem(index);
                loginEditAccount.setText(user.user_name);
                // The password is restored only for accounts saved with remember set; otherwise
                // the field is cleared, so an old password never stays filled in beside another
                // account.
                if (user.remember) {
                    loginEditPwd.setText(user.password);
                } else {
                    loginEditPwd.setText("");
                }
                setSelection(loginEditAccount.getText());
                loginRemember.setChecked(user.remember);
                // Closing the popup after a pick means the next tap on the dropdown button shows
                // the list again from scratch.
                selectPopupWindow.dismiss();
                break;
            case 2:
                bundle = msg.getData();
                index = bundle.getInt("delIndex");
                // The entry is read before it is removed, because the same index then points to
                // the next entry or to none.
                user = optionsAdapter.getItem(index);
                optionsAdapter.removeItem(index);
                // The popup closes once the last entry is gone, so an empty list is never left on
                // screen.
                if (optionsAdapter.isEmpty()) {
                    selectPopupWindow.dismiss();
                }
                // The database row is deleted by user_id, so any other rows with the same id go as
                // well; the userList snapshot still contains the entry.
                new Delete().from(User.class).where("user_id =?", user.user_id).execute();
                break;
            default:
                break;
        }
        // Returning false reports the message as not consumed.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loop body runs once: isInit is set at once, so later focus changes leave the
        // dropdown as it is.
        while (!isInit) {
            initWidget();
            isInit = true;
        }
    }

    /**
     * Runs on the first window focus, when the layout has been measured; a width read in onCreate
     * would still be zero.
     */
    private void initWidget() {
        handler_select = new Handler(this);
        pwidth = loginEditAccount.getWidth();
        initPopWindow();
    }

    private void initPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.base_options, null);
        userListView = (ListView) view.findViewById(R.id.user_list);
        // The adapter gets handler_select, which is how taps on its rows reach handleMessage.
        optionsAdapter = new OptionsAdapter(this, handler_select);
        userListView.setAdapter(optionsAdapter);
        // Fills the list from the snapshot read in onCreate.
        optionsAdapter.addAllItem(userList);
        // The final true makes the popup focusable, so it takes touch and key events while it is
        // shown.
        selectPopupWindow = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        selectPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Outside touches dismiss the popup; the empty ColorDrawable set next is the background
        // PopupWindow needs for that to work.
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    // 检测更新
    private void checkAppVersion() {
        // Fetches the server's version list and compares its first entry with the installed
        // version code. Each path that does not show the update dialog calls
        // applyOrShowFloatWindow instead.
        OkHttpUtils.get().url(QDG_url.appGetVersion).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("checkAppVersion", "onError: " + e.getMessage());
                /*悬浮窗方法*/
                FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                /*悬浮窗方法*/
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject json_obj;
                ResponseBean responseBean;
                DebugUtil.error("checkAppVersion", "onResponse: " + response);
                try {
                    json_obj = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(json_obj, ResponseBean.class);
                } catch (Exception e) {
                               /*悬浮窗方法*/
                    FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                    /*悬浮窗方法*/
                    return;
                }
                if (responseBean != null && responseBean.data != null) {
                    if (responseBean.success) {
                        // The versions are read from the "versionCol" array of the data; only its
                        // first element is used.
                        List<Apk> apkList = JsonParse.getListsFromJson(responseBean.data.toString(), "versionCol", Apk.class);
                        if (apkList.size() <= 0) {

                            /*悬浮窗方法*/
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                            /*悬浮窗方法*/
                            return;
                        }
                        final Apk apk = apkList.get(0);
                        if (apk == null) {
                         /*悬浮窗方法*/
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                            /*悬浮窗方法*/
                            return;
                        }
                        // If the installed version code cannot be read, it defaults to 1 and the
                        // comparison still runs, so any server version above 1 prompts an update.
                        int app_version = 1;
                        try {
                            app_version = PackageUtils.getVersionCode(LoginActivity.this, getPackageName());
                        } catch (Exception e) {
                    /*悬浮窗方法*/
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                        }
                        // For example, a server version_code of "12" against installed version 11
                        // shows the dialog, while "11" or lower only shows the float window.
                        if (Long.parseLong(apk.version_code) <= app_version) {
                            /*悬浮窗方法*/
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                            /*悬浮窗方法*/
                            return;
                        }
                        // The dialog shows the server's update log and has only a download button.
                        SweetAlertDialog sweetAlertDialog = (SweetAlertDialog) new SweetAlertDialog(
                                LoginActivity.this)
                                .setTitleText("发现新版本")
                                .setContentText(apk.update_log)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The download uses the address from the same version
                                        // entry the dialog describes.
                                        new ApkDownloadHandler(LoginActivity.this, apk.download_url).startDownload();
                                    }
                                }).setConfirmText("立即下载");
                        // The dialog cannot be cancelled, so the user can only start the download.
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    } else {
                    		/*悬浮窗方法*/
                        FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                        	/*悬浮窗方法*/
                    }
                } else {
                    	/*悬浮窗方法*/
                    FloatWindowManager.getInstance().applyOrShowFloatWindow(LoginActivity.this);
                    	/*悬浮窗方法*/
                }
            }
        });
    }

    /**
     * Moves the cursor to the end of the text; a null Editable is ignored.
     */
    private void setSelection(Editable etext) {
        if (etext != null) {
            Selection.setSelection(etext, etext.length());
        }
    }

    /**
     * Starts the login banner with the images from imageUrls, switching page every 2500 ms and
     * loading images through GlideImageLoader.
     */
    private void initBanner() {
        Banner banner = (Banner) findViewById(R.id.banner_login);
        banner.setDelayTime(2500);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, imageUrls);
        //设置图片加载器
        banner.setImages(list)
                .setImageLoader(new GlideImageLoader())
                .start();
        // Taps on banner pages are accepted but do nothing.
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
    }

    // 每日泄密场景
    private void getDailyExposure() {
        // Fetches today's exposure entries and opens DailyExposureActivity with the first one;
        // failed requests, bad JSON, unsuccessful replies and empty lists all end without opening
        // anything.
        OkHttpUtils.get().url(QDG_url.appGetDailyExposure).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getDailyExposure", "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject json_obj;
                ResponseBean responseBean;
                try {
                    json_obj = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(json_obj, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (responseBean != null && responseBean.data != null) {
                    if (responseBean.success) {
                        // The entries are read from the "DailyRevelationsCol" array of the data
                        // and passed on under the "announcement_exposure" key.
                        List<Announcement> announcementList = JsonParse.getListsFromJson(responseBean.data.toString(), "DailyRevelationsCol", Announcement.class);
                        if (announcementList.size() <= 0) {
                            return;
                        }
                        Announcement announcement = announcementList.get(0);
                        Intent intent = new Intent(LoginActivity.this, DailyExposureActivity.class);
                        intent.putExtra("announcement_exposure", announcement);
                        startActivity(intent);
                    }
                }
            }
        });
    }
}

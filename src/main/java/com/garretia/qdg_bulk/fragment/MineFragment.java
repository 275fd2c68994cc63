/*
 * Builds the driver's profile page. onCreateView inflates the layout, binds its views through
 * ButterKnife, routes the clicks of eleven rows into the single onClick switch and shows the app
 * version. A click either opens another activity, opens a call dialog once the CALL_PHONE
 * permission is held or granted, or sends the logoff request, whose reply can clear the session
 * and return to LoginActivity. The activity kept in onAttach is the context for the intents,
 * dialogs, image loads and messages here, so it must be set before the view is built. The fragment
 * joins the default EventBus in onCreateView and leaves it in onDestroy.
 */
package com.garretia.qdg_bulk.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.AnnouncementActivity;
import com.garretia.qdg_bulk.activity.CarGuaListActivity;
import com.garretia.qdg_bulk.activity.DriverEditActivity;
import com.garretia.qdg_bulk.activity.InsuranceIntroActivity;
import com.garretia.qdg_bulk.activity.LoginActivity;
import com.garretia.qdg_bulk.activity.TaskHistoryList;
import com.garretia.qdg_bulk.activity.VehicleChooseActivity;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.baidu.TraceService2;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.Driver;
import com.garretia.qdg_bulk.toolbox.CircleImageView;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity stored by onAttach and used as the context for intents, dialogs, Glide and
     * toast messages throughout the fragment.
     */
    private Activity mActivity;
    /**
     * These fields are filled in by MineFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView. Each id must exist in mine_fragment_layout with the declared view type or
     * binding fails, and unbind sets all of them back to null.
     */
    @BindView(R.id.iv_driver_photo) CircleImageView ivDriverPhoto;
    @BindView(R.id.tv_driver_name) TextView tvDriverName;
    @BindView(R.id.tv_driver_phone) TextView tvDriverPhone;
    @BindView(R.id.lay_history_task) TextView layHistoryTask;
    @BindView(R.id.lay_version_update) LinearLayout layVersionUpdate;
    @BindView(R.id.lay_hd_phone) LinearLayout layHdPhone;
    @BindView(R.id.lay_djk_phone) LinearLayout layDjkPhone;
    @BindView(R.id.lay_djk_phone_coke) LinearLayout layDjkPhoneCoke;
    @BindView(R.id.lay_djk_phone_ship) LinearLayout layDjkPhoneShip;
    @BindView(R.id.lay_log_off) LinearLayout layLogOff;
    @BindView(R.id.tv_default_driver_empty) TextView tv_default_driver_empty;
    @BindView(R.id.ll_default_driver) LinearLayout ll_default_driver;
    @BindView(R.id.ll_driver_update) LinearLayout ll_driver_update;
    @BindView(R.id.ll_car_bind) LinearLayout ll_car_bind;
    @BindView(R.id.ll_notice) LinearLayout ll_notice;
    @BindView(R.id.tv_binding) TextView tv_binding;
    @BindView(R.id.tv_version_name) TextView tv_version_name;
    @BindView(R.id.ll_trailer_manage) LinearLayout ll_trailer_manage;

    /**
     * Creates the fragment without an arguments Bundle, so nothing has to be restored from
     * getArguments.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // This is the Activity overload; it runs before onCreateView, which relies on mActivity
        // already being set.
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mine_fragment_layout, container, false);
        // Binding has to come first, because the setOnClickListener calls below use the bound
        // fields and would hit null without it.
        ButterKnife.bind(this, view);
        // All these rows share this fragment as their listener, and onClick tells them apart by
        // view id. tv_insurance is instead wired by the binding class to insuranceManage.
        layHistoryTask.setOnClickListener(this);
        layVersionUpdate.setOnClickListener(this);
        layDjkPhone.setOnClickListener(this);
        layDjkPhoneCoke.setOnClickListener(this);
        layDjkPhoneShip.setOnClickListener(this);
        layHdPhone.setOnClickListener(this);
        layLogOff.setOnClickListener(this);
        ll_driver_update.setOnClickListener(this);
        ll_car_bind.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        ll_trailer_manage.setOnClickListener(this);

        //自己注册eventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

         // Read from the package manager each time the view is created; see getVersion for the
         // format.
         tv_version_name.setText(getVersion(mActivity));

        return view;
    }

    /**
     * Loads every Driver row from the ActiveAndroid table and lets getBindDriver pick the one for
     * the current user. With a match, the driver block shows name, phone and the photo Glide loads
     * from real_head_photo. Otherwise the block is hidden, the empty text is shown and the photo
     * is reset to the default icon, so a previous driver's picture does not stay.
     */
    private void setDefaultDriver() {
        List<Driver> driverList = new Select().from(Driver.class).execute();
        Driver driver = getBindDriver(driverList);
        if (driver != null) {
            ll_default_driver.setVisibility(View.VISIBLE);
            tv_default_driver_empty.setVisibility(View.GONE);
            tvDriverName.setText(driver.driver);
            tvDriverPhone.setText(driver.phone);
            Glide.with(mActivity).load(driver.real_head_photo).into(ivDriverPhoto);
        } else {
            ll_default_driver.setVisibility(View.GONE);
            tv_default_driver_empty.setVisibility(View.VISIBLE);
            ivDriverPhoto.setImageResource(R.mipmap.driver_icon);
        }
    }

    /**
     * 获取当前车辆对应的司机
     * @return 返回当前车辆对应的司机
     */
    public Driver getBindDriver(List<Driver> driverList) {

        // A row matches when its car_id equals the current user's user_id.
        Driver currentDriver = null;
        // A null list ends the search silently and returns null. A row whose check throws, such
        // as one with a null car_id or when no current user is set, is skipped.
        try {
            // The loop does not break, so when several rows match, the last one in list order
            // wins. For example, rows with car_id 3, 5, 5 and user_id 5 return the third row. With
            // no match or an empty list the result stays null.
            for (int i = 0; i < driverList.size(); i++) {
                try {
                    if (driverList.get(i).car_id
                            .equals(BulkApplication.getInstance().getCurrentUser().user_id)) {
                        currentDriver = driverList.get(i);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return currentDriver;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked row; an id without a case does nothing.
        switch (v.getId()) {
            case R.id.lay_history_task://历史订单
                Intent intent = new Intent(mActivity, TaskHistoryList.class);
                mActivity.startActivity(intent);
                break;
            case R.id.lay_version_update://版本更新
                // Only shows a fixed message; no request is made.
                UIHelp.showMessage(mActivity, "当前是最新版本！");
                break;
            case R.id.lay_hd_phone://致电黄岛
                // "android.intent.action.CALL" dials at once and needs CALL_PHONE at runtime, so
                // the dialog opens only when the permission is held or has just been granted. On
                // denial only a log line is written and the user sees nothing.
                if (PermissionsUtil.hasPermission(mActivity, Manifest.permission.CALL_PHONE)) {
                    DebugUtil.error("电话所需权限","有权限哦~~~");
                    showHuangdaoPhone();
                } else {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户同意了权限哦~~~");
                            showHuangdaoPhone();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.lay_djk_phone://致电董矿公司
                // Same permission gate as the Huangdao case, leading to the dialog with several
                // numbers to choose from.
                if (PermissionsUtil.hasPermission(mActivity, Manifest.permission.CALL_PHONE)) {
                    DebugUtil.error("电话所需权限","有权限哦~~~");
                    showDongjiakouPhone();
                } else {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户同意了权限哦~~~");
                            showDongjiakouPhone();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.lay_djk_phone_coke://致电董分公司（焦炭）
                // Same permission gate, leading to the coke hotline dialog.
                if (PermissionsUtil.hasPermission(mActivity, Manifest.permission.CALL_PHONE)) {
                    DebugUtil.error("电话所需权限","有权限哦~~~");
                    showDfCokePhone();
                } else {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户同意了权限哦~~~");
                            showDfCokePhone();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.lay_djk_phone_ship://致电董分公司（船舶）
                // Same permission gate, leading to the ship hotline dialog.
                if (PermissionsUtil.hasPermission(mActivity, Manifest.permission.CALL_PHONE)) {
                    DebugUtil.error("电话所需权限","有权限哦~~~");
                    showDfShipPhone();
                } else {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户同意了权限哦~~~");
                            showDfShipPhone();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            DebugUtil.error("电话所需权限","用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.lay_log_off://用户注销
                userLogoff();
                break;
            case R.id.ll_notice://通知公告
                startActivity(new Intent(mActivity, AnnouncementActivity.class));
                break;

            case R.id.ll_trailer_manage://挂车管理
                startActivity(new Intent(mActivity, CarGuaListActivity.class));
                break;
            case R.id.ll_car_bind://车辆绑定
                // Passes choose_type with the value "change" as the only extra;
                // VehicleChooseActivity reads it.
                Intent i = new Intent(mActivity, VehicleChooseActivity.class);
                i.putExtra("choose_type", "change");
                startActivity(i);
                break;
            case R.id.ll_driver_update://司机信息修改
                startActivity(new Intent(mActivity, DriverEditActivity.class));
                break;

        }
    }

    /**
     * Shows a dialog holding the radio group from djk_zxrx_layout and dials the chosen number. The
     * code expects RadioButton children at positions 0 to 2 and maps any other state to djk_tel4.
     */
    private void showDongjiakouPhone() {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.djk_zxrx_layout, null);
        final RadioGroup rg_djk = (RadioGroup) view.findViewById(R.id.rg_djk);
        ((RadioButton) rg_djk.getChildAt(0)).setChecked(true);
        // With setCancelable(false), neither back nor a tap outside closes the dialog; only the
        // two buttons do.
        new AlertDialog.Builder(mActivity).setMessage("董矿公司散货（矿石）咨询热线\n").setView(view)
                .setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (((RadioButton) rg_djk.getChildAt(0)).isChecked()) {
                            // Dashes are stripped so the tel: URI carries only the digits; for
                            // example, a stored "123-4567" becomes tel:1234567. The fallback
                            // branch below uses djk_tel4 as stored, with no stripping.
                            intent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + getString(R.string.djk_tel1)
                                            .replace("-", "")));
                        } else if (((RadioButton) rg_djk.getChildAt(1)).isChecked()) {
                            intent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + getString(R.string.djk_tel2)
                                            .replace("-", "")));
                        } else if (((RadioButton) rg_djk.getChildAt(2)).isChecked()) {
                            intent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + getString(R.string.djk_tel3)
                                            .replace("-", "")));
                        } else {
                            intent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + getString(R.string.djk_tel4)));
                        }
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    private void showHuangdaoPhone() {
        // Single-number variant: the message shows hd_tel as stored, while the dialed URI uses it
        // with dashes removed.
        new AlertDialog.Builder(mActivity).setMessage(
                "黄岛散货（矿石）咨询热线\n\n" + getString(R.string.hd_tel))
                .setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + getString(R.string.hd_tel)
                                        .replace("-", "")));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    private void showDfCokePhone() {
        // Same pattern as the Huangdao dialog, using df_coke_tel.
        new AlertDialog.Builder(mActivity).setMessage(
                "董分公司散货（焦炭）咨询热线\n\n" + getString(R.string.df_coke_tel))
                .setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + getString(R.string.df_coke_tel)
                                        .replace("-", "")));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    private void showDfShipPhone() {
        // Same pattern as the Huangdao dialog, using df_ship_tel.
        new AlertDialog.Builder(mActivity).setMessage(
                "董分公司散货（船舶）咨询热线\n\n" + getString(R.string.df_ship_tel))
                .setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + getString(R.string.df_ship_tel)
                                        .replace("-", "")));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    private void userLogoff() {
        // The loading dialog cannot be cancelled by the user; both callbacks dismiss it first, so
        // it never outlives the request.
        LoadDialog.show(mActivity, "正在退出...", false);
        OkHttpUtils.get()
                .url(QDG_url.logoff)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("userLogoff", "onError: " + e.getMessage());
                        UIHelp.showMessage(mActivity, "操作失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("userLogoff", "onResponse: " + response);
                        ResponseBean responseBean;
                        try {
                            // A body that is not JSON, or that does not fit ResponseBean, ends
                            // here with a message; a null result returns without any message.
                            responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (responseBean == null) {
                            return;
                        }
                        // The session is kept only when the server reports failure while the user
                        // is still logged in; success, or any reply with login false, takes the
                        // local logoff path. For example, success=false and login=true shows the
                        // message and stops, while success=false and login=false still logs off.
                        if (!responseBean.success && responseBean.login) {
                            UIHelp.showMessage(mActivity, responseBean.message);
                        } else {
                            //停止百度轨迹
                            Intent intent = new Intent(mActivity, TraceService2.class);
                            intent.putExtra("isStart", false);
                            mActivity.startService(intent);

                            // Steps run in this order: stop tracing, clear the session in
                            // BulkApplication, show the server message, open LoginActivity, then
                            // finish the activities AppManager tracks.
                            BulkApplication.getInstance().userLogoff();
                            UIHelp.showMessage(mActivity, responseBean.message);
                            Intent intent2 = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent2);
                            //退出所有的activity
                            AppManager.getAppManager().finishAllActivity();
                        }
                    }
                });
    }

    /**
     * Bound through MineFragment_ViewBinding with a debouncing listener rather than through
     * onClick.
     */
    @OnClick(R.id.tv_insurance)
    public void insuranceManage() {
        startActivity(new Intent(mActivity, InsuranceIntroActivity.class));
    }

    /**
     * 获取版本名称
     */
    public static String getVersion(Context context) {
        // Prefixes versionName with "V", so "1.2" becomes "V1.2"; if the package lookup fails, the
        // label is the empty string.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Sticky main-thread subscriber: on register, EventBus delivers the latest sticky DriverInfo
     * at once, and later posts arrive on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateDefaultDriver(DriverInfo driverInfo) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //fragment销毁，注销eventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

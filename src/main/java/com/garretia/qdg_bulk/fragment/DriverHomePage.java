/*
 * Drives a driver's home tab. It fetches the active bulk tasks for the current user's car, renders
 * the first one and loads the car's details. It lets the driver cancel that task, finish it, or
 * photograph and upload a pound slip before completing it. Every HTTP callback parses the reply
 * into a ResponseBean; when its login flag is false, it opens LoginActivity and finishes all
 * activities. State passes between steps through fields: driverTasks holds the fetched list, the
 * operation button's text picks what a tap does, and mImage, mImageFile and poundImgUrl carry a
 * photo from the camera through upload to the completion request.
 */
package com.garretia.qdg_bulk.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.LoginActivity;
import com.garretia.qdg_bulk.activity.QRCodeActivity;
import com.garretia.qdg_bulk.activity.TaskActiveDetailActivity;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.BulkDriverTask;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.EventBusPageToMain;
import com.garretia.qdg_bulk.bean.EventBusPallet;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.Driver;
import com.garretia.qdg_bulk.toolbox.CircleImageView;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.GlideImageLoader;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.FileUtils;
import com.garretia.qdg_bulk.utils.ImageUtils;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.garretia.qdg_bulk.utils.TimeUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps for the task card, the operation button, the QR code link and the pound-slip area
 * of the completion dialog, dispatching on view id in onClick. Sticky EventBus subscriptions make
 * it reload the task when an EventBusPallet is posted, including one posted before this fragment
 * registered.
 */
public class DriverHomePage extends Fragment implements View.OnClickListener {


    /**
     * Pull-to-refresh container. Its listener is installed in onResume and calls
     * getCurrentTask(true), whose callbacks stop the spinner when the reply or the error arrives.
     */
    @BindView(R.id.homepage_refresh)
    SwipeRefreshLayout homepage_refresh;

    @BindView(R.id.tv_cw_name)
    TextView tv_cw_name;

    @BindView(R.id.tv_cw_name_new)
    TextView tv_cw_new_name;

    @BindView(R.id.tv_new_cw)
    TextView tv_cw_tag;

    @BindView(R.id.tv_car_note)
    TextView tv_car_note;

    @BindView(R.id.tv_gross_weight)
    TextView tv_gross_weight;

    @BindView(R.id.tv_net_weight)
    TextView tv_net_weight;

    @BindView(R.id.tv_tare_weight)
    TextView tv_tare_weight;

    @BindView(R.id.tv_notice_msg)
    TextView tv_notice_msg;

    @BindView(R.id.tv_driver_phone)
    TextView tv_driver_phone;

    @BindView(R.id.tv_driver_name)
    TextView tv_driver_name;

    @BindView(R.id.civ_driver_avatar)
    CircleImageView civ_driver_avatar;

    @BindView(R.id.tv_tare_time)
    TextView tv_tare_time;

    @BindView(R.id.tv_gross_time)
    TextView tv_gross_time;


    @BindView(R.id.tv_car_no)
    TextView tv_car_no;

    @BindView(R.id.tv_car_phone)
    TextView tv_car_phone;

    @BindView(R.id.tv_car_type)
    TextView tv_car_type;

    @BindView(R.id.tv_car_load_num)
    TextView tv_car_load_num;

    /**
     * Holds the car lookup failure text. initCarInfo hides it only after a car record has been
     * parsed.
     */
    @BindView(R.id.tv_user_info_fail)
    TextView tv_car_info_fail;

    @BindView(R.id.tv_publish_person)
    TextView tv_publish_person;

    @BindView(R.id.tv_load_place)
    TextView tv_load_place;

    @BindView(R.id.tv_delivery_place)
    TextView tv_delivery_place;

    @BindView(R.id.tv_pre_tons)
    TextView tv_pre_tons;

    @BindView(R.id.tv_pre_tons_label)
    TextView tv_pre_tons_label;

    @BindView(R.id.tv_goods_name)
    TextView tv_goods_name;

    @BindView(R.id.tv_pick_time)
    TextView tv_pick_time;

    @BindView(R.id.tv_confirm_status)
    TextView tv_confirm_status;

    /**
     * Its label is both display and state. loadCurrentTask sets it to delete_task, upload_pound or
     * finish_bill, and onClick compares the text with those string resources to choose between
     * cancelling and opening the completion dialog.
     */
    @BindView(R.id.tv_driver_operation)
    TextView tv_driver_operation;

    /**
     * Made visible by loadCurrentTask only for certain mt_code and plan_type combinations. A tap
     * opens QRCodeActivity with qrcodeMsg.
     */
    @BindView(R.id.tv_lookup_qrcode)
    TextView tv_lookup_qrcode;

    /**
     * Exactly one of the empty, fail and task layouts is made visible at a time, either by
     * getCurrentTask's error path or by loadCurrentTask.
     */
    @BindView(R.id.rl_homepage_empty)
    RelativeLayout rl_homepage_empty;

    @BindView(R.id.rl_homepage_fail)
    RelativeLayout rl_homepage_fail;

    @BindView(R.id.tv_history_taskNum)
    TextView tv_history_taskNum;

    @BindView(R.id.ll_default_driver_empty)
    LinearLayout ll_default_driver_empty;

    @BindView(R.id.ll_exit_default_driver)
    LinearLayout ll_exit_default_driver;

    @BindView(R.id.tv_default_driver_empty)
    TextView tv_default_driver_empty;

    @BindView(R.id.ll_home_task)
    LinearLayout ll_home_task;

    // 数据源
    private List<BulkDriverTask> driverTasks;

    /**
     * Text handed to QRCodeActivity. loadCurrentTask builds it from tdh, the storage location and
     * car_no joined by plus signs; it stays null until a task has loaded.
     */
    private String qrcodeMsg;

    /**
     * Banner image addresses, copied into a list by initBanner before the banner starts.
     */
    private String[] imageUrls = new String[]{"http://images.example/ad/1467700219642.jpg",
            "http://images.example/ad/1467700248961.jpg",
            "http://images.example/ad/1467700288331.jpg"};

    /**
     * Host activity captured in onAttach, which runs before onCreateView. Every toast, dialog,
     * Intent and Glide call in this class goes through it.
     */
    private Activity mActivity;

    /**
     * Set to true once initCarInfo has parsed a car record. onResume and pull-to-refresh call
     * initCarInfo again only while it is false; refresh also re-runs the lookup when the user's
     * car number differs from the one shown.
     */
    private boolean isCarSuccess;

    //填单加载部分
    ProgressBar pb_upload_img;
    /**
     * These views are looked up from the completion dialog each time showDialog runs, so after a
     * second dialog they point at the newest one. The upload callbacks update whatever they point
     * to when progress or the reply arrives.
     */
    private FrameLayout fl_bangdan;
    TextView tv_bangdan;
    LinearLayout ll_bangdan;
    private ImageView iv_bangdan;
    /**
     * Absolute path the camera is told to write to. takePicture sets it before launching the
     * camera; onActivityResult reads it, and the upload uses it as the part's file name.
     */
    private String mImage;
    /**
     * Path of the compressed copy under the thumb folder, derived in onActivityResult from the
     * name in mImage.
     */
    private String mImageThumbnail;
    /**
     * The file that was actually uploaded; non-null means a photo was taken for the current
     * dialog. It is cleared together with poundImgUrl on cancel and after a successful submit, so
     * a later dialog starts without one.
     */
    private File mImageFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come before getCurrentTask, whose callbacks write to the bound views.
        ButterKnife.bind(this, view);

        initBanner(view);

        // The list is created before the first request, because the reply handler clears and
        // refills it in place.
        driverTasks = new ArrayList<>();
        // The first load passes false, so a non-cancelable LoadDialog shows progress instead of
        // the swipe spinner.
        getCurrentTask(false);

        // onCreateView can run again when the view is rebuilt while the fragment object lives on.
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    /**
     * 设置默认司机信息
     */
    private void setDefaultDriver() {
        List<Driver> driverList = new Select().from(Driver.class).execute();
        Driver bindDriver = getBindDriver(driverList);
        if (bindDriver != null) {
            tv_default_driver_empty.setVisibility(View.GONE);
            ll_exit_default_driver.setVisibility(View.VISIBLE);
            tv_driver_name.setText(bindDriver.driver);
            tv_driver_phone.setText(bindDriver.phone);
            Glide.with(mActivity).load(bindDriver.real_head_photo).into(civ_driver_avatar);
            getDriverHisTask(bindDriver);//获取该司机的历史任务数量
        } else {
            tv_default_driver_empty.setVisibility(View.VISIBLE);
            ll_exit_default_driver.setVisibility(View.GONE);
            civ_driver_avatar.setImageResource(R.mipmap.driver_icon);
        }
    }

    /**
     * 判断该车是否绑定司机
     *
     * @param driverList 返回查询的本地数据库数据
     * @return 返回绑定后的默认司机实体类
     */
    public Driver getBindDriver(List<Driver> driverList) {
        // The last driver whose car_id equals the current user's user_id wins. A row whose check
        // throws (a null car_id, or no current user) is skipped; a null list shows a toast and
        // returns null, the same as having no match.
        Driver bindDriver = null;
        try {
            for (int i = 0; i < driverList.size(); i++) {
                try {
                    if (driverList.get(i).car_id.equals(BulkApplication.getInstance().getCurrentUser().user_id)) {
                        bindDriver = driverList.get(i);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            UIHelp.showMessage(mActivity, "获取默认司机失败！");
        }
        return bindDriver;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because onAttach(Activity) is used, mActivity is already set before onCreateView starts
        // the first request.
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on every resume; setting it again replaces the previous one rather
        // than adding another.
        homepage_refresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        homepage_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the task and also retries the car lookup if it has not
                // yet succeeded.
                getCurrentTask(true);
                if (!isCarSuccess) {
                    initCarInfo();
                }
            }
        });
        if (!isCarSuccess) {
            initCarInfo();
        }
    }

    /**
     * 获取当前任务
     *
     * @param isRefresh 是下拉刷新
     */

    private void getCurrentTask(final boolean isRefresh) {
        // isRefresh decides who shows progress: false shows the blocking LoadDialog, while true
        // relies on the swipe spinner. The flag also chooses how errors are shown below.
        if (!isRefresh) {
            LoadDialog.show(mActivity, "", false);
        }
        // Only the first page is requested. beginRow is 0 * pageSize + 1, so with a pageSize of 10
        // it is 1, and only the first task of the reply is ever shown.
        OkHttpUtils
                .get()
                .url(QDG_url.appCarGetCurrentTask)
                .addParams("carNo", BulkApplication.getInstance().getCurrentUser().carNo)
                .addParams("pageNo", 1 + "")
                .addParams("beginRow", 0 * BulkApplication.getInstance().pageSize + 1 + "")
                .addParams("pageSize", BulkApplication.getInstance().pageSize + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("getCurrentTask", "onError: " + e.getMessage());
                        LoadDialog.dismiss(mActivity);
                        // An error during an active pull refresh keeps the previous content and
                        // only shows a toast. Any other error replaces the page with the fail
                        // layout and disables the operation button. That includes a refresh
                        // started from code while the spinner is idle, such as the one after
                        // cancelTask.
                        if (isRefresh && homepage_refresh.isRefreshing()) {
                            homepage_refresh.setRefreshing(false);
                            UIHelp.showMessage(mActivity, "刷新失败");

                        } else {
                            tv_driver_operation.setEnabled(false);

                            rl_homepage_fail.setVisibility(View.VISIBLE);
                            ll_home_task.setVisibility(View.GONE);
                            rl_homepage_empty.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("getCurrentTask", "onResponse: " + response);
                        LoadDialog.dismiss(mActivity);
                        if (isRefresh && homepage_refresh.isRefreshing()) {
                            homepage_refresh.setRefreshing(false);
                        }

                        ResponseBean bean;
                        // A reply that is not JSON or does not map to ResponseBean ends here with
                        // a toast and leaves the page unchanged.
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            return;
                        }

                        // A false login flag ends the session: the login screen opens and
                        // AppManager finishes every activity, so nothing after this point touches
                        // the views.
                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }

                        if (bean.success) {
                            if (bean.data == null) {
                                UIHelp.showMessage(mActivity, "返回数据异常！");
                                return;
                            }
                            // data is turned back into a string so JsonParse can pull out the list
                            // stored under the taskCol key.
                            String dataString = bean.data.toString();
                            // The old list is cleared only after a good reply. A failed or
                            // unsuccessful request keeps the previous tasks in place.
                            driverTasks.clear();
                            // 解析data数据
                            List<BulkDriverTask> driverTaskList = JsonParse.getListsFromJson(dataString, "taskCol", BulkDriverTask.class);
                            driverTasks.addAll(driverTaskList);
                            loadCurrentTask();
                        } else {
                            // An unsuccessful reply only shows the server message; the list and
                            // layouts keep their previous state.
                            UIHelp.showMessage(mActivity, bean.message);
                        }
                    }
                });
    }

    private void loadCurrentTask() {
        // An empty list shows the empty layout and stops. Otherwise the task layout is shown and
        // filled from the first element only.
        int driverTaskSize = driverTasks.size();
        if (driverTaskSize == 0) {
            rl_homepage_empty.setVisibility(View.VISIBLE);
            ll_home_task.setVisibility(View.GONE);
            rl_homepage_fail.setVisibility(View.GONE);
            return;
        }
        rl_homepage_empty.setVisibility(View.GONE);
        rl_homepage_fail.setVisibility(View.GONE);
        ll_home_task.setVisibility(View.VISIBLE);

        // Every view below shows only this first task. The cancel, completion, detail and skin
        // treatment actions also act on element 0.
        BulkDriverTask driverTask = driverTasks.get(0);
        // Because && binds tighter than ||, the QR link shows for the first mt_code value whatever
        // plan_type is, and for the second value only when plan_type is "1".
        if ("董分公司".equals(driverTask.mt_code) || "董矿公司".equals(driverTask.mt_code) && "1".equals(driverTask.plan_type)) {
            tv_lookup_qrcode.setVisibility(View.VISIBLE);
        } else {
            tv_lookup_qrcode.setVisibility(View.GONE);
        }
        // plan_type "0" shows mt_code as the loading place and unload_place as the destination;
        // any other value swaps them. For example, plan_type "1" with mt_code A and unload_place B
        // shows B as loading and A as delivery.
        if ("0".equals(driverTask.plan_type)) {
            tv_load_place.setText(driverTask.mt_code);
            tv_delivery_place.setText(driverTask.unload_place);
        } else {
            tv_load_place.setText(driverTask.unload_place);
            tv_delivery_place.setText(driverTask.mt_code);
        }

        // Only if_confirm values "0" and "1" are handled. For any other value, the status text and
        // the button keep whatever the previously rendered task set.
        if ("0".equals(driverTask.if_confirm)) { // 未审核
            tv_confirm_status.setText("未审核");
            tv_confirm_status.setTextColor(Color.parseColor("#ffff0000"));
            // An unreviewed task can only be deleted, so the button reads delete_task and onClick
            // opens the cancel confirmation for it.
            tv_driver_operation.setEnabled(true);
            tv_driver_operation.setText(mActivity.getString(R.string.delete_task));
            tv_driver_operation.setBackgroundResource(R.drawable.textview_bg_red_selector);
            tv_driver_operation.setVisibility(View.VISIBLE);
        } else if ("1".equals(driverTask.if_confirm)) { // 已审核
            // A reviewed task hides the button only when plan_type and if_upload are both "1"; in
            // every other case the button is shown.
            tv_driver_operation.setVisibility(("1".equals(driverTask.plan_type) && "1".equals(driverTask.if_upload)) ? View.GONE : View.VISIBLE);
            if ("0".equals(driverTask.if_print)) { // 未出单
                tv_confirm_status.setText("未出单");
                tv_confirm_status.setTextColor(Color.parseColor("#ffff0000"));
                // Before printing, plan_type "0" gets a disabled button. For example, if_confirm
                // "1", if_print "0" and plan_type "0" give a red 未出单 and a visible but disabled
                // finish_bill button. plan_type "1" gives an enabled upload_pound button instead.
                tv_driver_operation.setEnabled(!"0".equals(driverTask.plan_type));
                tv_driver_operation.setText("1".equals(driverTask.plan_type) ? mActivity.getString(R.string.upload_pound) : mActivity.getString(R.string.finish_bill));
                tv_driver_operation.setBackgroundResource(R.drawable.textview_bg_selector);
            } else if ("1".equals(driverTask.if_print)) { // 已出单
                tv_confirm_status.setText("已出单");
                tv_confirm_status.setTextColor(Color.parseColor("#ff3bd58d"));
                tv_driver_operation.setEnabled(true);
                tv_driver_operation.setText("1".equals(driverTask.plan_type) ? mActivity.getString(R.string.upload_pound) : mActivity.getString(R.string.finish_bill));
                tv_driver_operation.setBackgroundResource(R.drawable.textview_bg_selector);

            }
        }
        tv_pick_time.setText(driverTask.pick_time);
        tv_publish_person.setText(driverTask.send_corp);
        tv_goods_name.setText(driverTask.cargoname);
        // One specific mt_code value switches the label from 预提吨数 to 载重吨数; every other value keeps
        // the default label.
        tv_pre_tons_label.setText("前港".equals(driverTask.mt_code) ? "载重吨数：" : "预提吨数：");
        // plan_ton gets the 吨 suffix only when present. An empty value clears the text instead of
        // showing the unit alone.
        if (StringUtils.isNotEmpty(driverTask.plan_ton)) {
            tv_pre_tons.setText(driverTask.plan_ton + "吨");
        } else {
            tv_pre_tons.setText("");
        }
        tv_cw_name.setText(StringUtils.valueOf(driverTask.cargoloccode));
        tv_car_note.setText(StringUtils.valueOf(driverTask.print_note));
        // The new-location tag and name appear only when new_cargoloccode is set. The original
        // location in tv_cw_name stays visible either way.
        if (StringUtils.isNotEmpty(driverTask.new_cargoloccode)) {
            tv_cw_tag.setVisibility(View.VISIBLE);
            tv_cw_new_name.setText(driverTask.new_cargoloccode);
        } else {
            tv_cw_tag.setVisibility(View.GONE);
            tv_cw_new_name.setText("");
        }
        tv_tare_weight.setText(StringUtils.valueOf(driverTask.tare_weight));
        tv_gross_weight.setText(StringUtils.valueOf(driverTask.gross_weight));
        tv_net_weight.setText(StringUtils.valueOf(driverTask.net_weight));
        String tareTime = TimeUtil.substringTime(driverTask.tare_time, false);
        tv_tare_time.setText(tareTime);
        String grossTime = TimeUtil.substringTime(driverTask.gross_time, false);
        tv_gross_time.setText(grossTime);
        tv_notice_msg.setText(StringUtils.valueOf(driverTask.khinfo));
        // Click listeners are attached only here, after a task has rendered. The task card, the
        // operation button and the QR link do nothing until the first successful load.
        tv_driver_operation.setOnClickListener(this);
        ll_home_task.setOnClickListener(this);
        tv_lookup_qrcode.setOnClickListener(this);

        // qrcodeMsg prefers the newer storage location. With tdh T1, cargoloccode A3, an empty
        // new_cargoloccode and car_no C9, it becomes T1+A3+C9; with new_cargoloccode B5, it
        // becomes T1+B5+C9.
        String cwName = StringUtils.isEmpty(driverTask.new_cargoloccode) ? driverTask.cargoloccode : driverTask.new_cargoloccode;
        StringBuffer stringBuffer = new StringBuffer(driverTask.tdh).append("+").append(cwName).append("+").append(driverTask.car_no);
        qrcodeMsg = stringBuffer.toString();
        DebugUtil.error("qrcodeMsg", qrcodeMsg + "");
    }

    /**
     * 获取司机历史任务数量
     */
    private void getDriverHisTask(Driver driver) {
        OkHttpUtils
                .get()
                .url(QDG_url.appAllTaskNum)
                .addParams("driver_id", driver.driver_id + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("getDriverHisTask", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("getDriverHisTask", "onResponse: " + response);
                        ResponseBean bean;
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            return;
                        }
                        if (bean == null) {
                            return;
                        }

                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }

                        if (bean.success) {
                            if (bean.data == null) {
                                return;
                            }
                            String dataString = bean.data.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(dataString);
                                String taskNum = jsonObject.optString("taskNum");
                                tv_history_taskNum.setText(taskNum);
                            } catch (JSONException e) {
                                DebugUtil.error("JSONException", "JSON解析异常");
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_driver_operation: // 取消订单、完成装车、完成卸车
                // The label set by loadCurrentTask, not the task fields, selects the action here.
                // The string resources compared below must therefore match the ones set there.
                final String driverOperation = tv_driver_operation.getText().toString();
                if (getString(R.string.delete_task).equals(driverOperation)) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("请确认是否需要取消该订单？")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                    // Confirming turns the same alert into a non-cancelable
                                    // progress view. cancelTask later switches it to a success or
                                    // an error state.
                                    sweetAlertDialog.setTitleText("正在取消...")
                                            .showCancelButton(false)
                                            .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                    sweetAlertDialog.setCancelable(false);
                                    // 取消任务
                                    cancelTask(sweetAlertDialog);
                                }
                            })
                            .setCancelText("不取消")
                            .show();
                } else if (getString(R.string.upload_pound).equals(driverOperation) || getString(R.string.finish_bill).equals(driverOperation)) {
                    // Both labels open the same completion dialog for the first task; showDialog
                    // adapts its fields to plan_type.
                    BulkDriverTask bulkDriverTask = driverTasks.get(0);
                    showDialog(bulkDriverTask);
                }
                break;
            case R.id.ll_default_driver_empty:
                // 通知主页面切换页签
                EventBus.getDefault().post(new EventBusPageToMain(2));
                break;
            case R.id.ll_home_task:
                // The whole first task is passed as an extra, so BulkDriverTask must be one of the
                // Serializable or Parcelable types putExtra accepts.
                Intent intent = new Intent(mActivity, TaskActiveDetailActivity.class);
                intent.putExtra("task_detail", driverTasks.get(0));
                startActivity(intent);
                break;
            case R.id.tv_lookup_qrcode:
                Intent intent1 = new Intent(mActivity, QRCodeActivity.class);
                intent1.putExtra("qrcode_content", qrcodeMsg);
                startActivity(intent1);
                break;
            case R.id.fl_bangdan:
                // The camera permission is checked first. When it is missing, takePicture runs
                // only from the grant callback; a denial is only logged and leaves the dialog as
                // it was.
                if (!PermissionsUtil.hasPermission(mActivity, Manifest.permission.CAMERA)) {//判断是否被授权
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            //用户授予了权限,请执行
                            DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                            takePicture();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            //用户拒绝了权限
                            DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    //用户之前已经允许了权限,请执行

                    DebugUtil.error("拍照所需权限", "有权限哦~~~");
                    takePicture();
                }
                break;

        }
    }


    private void cancelTask(final SweetAlertDialog sweetAlertDialog) {
        // Deletes the first task by its id. The alert passed in has already been switched to
        // progress by onClick.
        OkHttpUtils
                .get()
                .url(QDG_url.appDeleteBill)
                .addParams("bill_id", driverTasks.get(0).id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("cancelTask", "onError: " + e.getMessage());
                        // A network error turns the same alert into an error state whose confirm
                        // only closes it. The task list is left unchanged.
                        sweetAlertDialog.setTitleText(mActivity.getString(R.string.network_error))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("cancelTask", "onResponse: " + response);
                        ResponseBean bean;
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(mActivity, "返回数据异常");
                            return;
                        }

                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }

                        if (bean.success) {
                            // On success the list is reloaded with isRefresh true, so no
                            // LoadDialog covers the success alert. The server message becomes the
                            // alert title.
                            getCurrentTask(true);
                            sweetAlertDialog.setTitleText(bean.message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        } else {
                            sweetAlertDialog.setTitleText(bean.message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    }
                });
    }

    /**
     * 显示完成任务对话框
     */
    private void showDialog(final BulkDriverTask bulkDriverTask) {
        // The layout is inflated fresh on every call, so its inputs start empty. The pound-slip
        // views are also stored in fields so the camera and upload callbacks can reach them.
        View view = View.inflate(mActivity, R.layout.complete_task_dialog, null);
        final EditText reach_weightTxt = (EditText) view.findViewById(R.id.reach_weightTxt);//到达净重EditText
        final EditText et_shortfall = (EditText) view.findViewById(R.id.et_shortfall);//亏重EditText
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_shortfall);
        final TextView tv_place_label = (TextView) view.findViewById(R.id.tv_place_label);
        RadioGroup rg_skin_treatment = (RadioGroup) view.findViewById(R.id.rg_skin_treatment);

        fl_bangdan = (FrameLayout) view.findViewById(R.id.fl_bangdan);
        iv_bangdan = (ImageView) view.findViewById(R.id.iv_bangdan);
        ll_bangdan = (LinearLayout) view.findViewById(R.id.ll_bangdan);
        tv_bangdan = (TextView) view.findViewById(R.id.tv_bangdan);
        pb_upload_img = (ProgressBar) view.findViewById(R.id.pb_upload_img);

        // Taps on the pound-slip area go to onClick's fl_bangdan case, which checks the camera
        // permission before calling takePicture.
        fl_bangdan.setOnClickListener(this);


        if ("0".equals(bulkDriverTask.plan_type)) { // 卸货，需填写 亏重、净重
            tv_place_label.setText("卸货地净重");
            reach_weightTxt.setHint("卸货地净重");
            layout.setVisibility(View.VISIBLE);
            // The 扒载/回皮 radio group appears only for unloading. skinTreatment still installs its
            // listener at the end of this method for both plan types.
            rg_skin_treatment.setVisibility(View.VISIBLE);
        } else if ("1".equals(bulkDriverTask.plan_type)) { // 装货，只需填写 净重
            tv_place_label.setText("装货地净重");
            reach_weightTxt.setHint("装货地净重");
            layout.setVisibility(View.GONE);
            rg_skin_treatment.setVisibility(View.GONE);
        }
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling discards the photo and the uploaded slip address, so the next
                        // dialog cannot submit a slip taken for this one.
                        poundImgUrl = null;
                        mImageFile = null;
                    }
                })
                .setCancelable(false)
                .show();

        // 直接设置按钮监听，点击后对话框不会自动关闭
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only after show(). That is why the dialog is shown first
        // and its positive listener replaced afterwards.
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _v) {
                    final String goToTargetPlaceWeight = reach_weightTxt.getText().toString();
                    // A weight that is empty or exactly "0" is refused. Other text such as "0.0"
                    // passes, since only string equality is checked.
                    if (StringUtils.isEmpty(goToTargetPlaceWeight) || "0".equals(goToTargetPlaceWeight)) {
                        UIHelp.showMessage(mActivity, "请填写" + tv_place_label.getText());
                    } else {
                        String shortfallStr = et_shortfall.getText().toString();
                        // Shortfall is required only when plan_type is "0". For example, plan_type
                        // "0" with an empty shortfall shows 请填写亏吨, while plan_type "1" skips that
                        // check.
                        if (!"0".equals(bulkDriverTask.plan_type) || !StringUtils.isEmpty(shortfallStr)) {
                            if ("1".equals(bulkDriverTask.plan_type)) { //装货
                                // Loading needs both a photo file and the address returned by its
                                // upload. A photo whose upload failed or has not replied yet
                                // leaves poundImgUrl empty and asks for another upload.
                                if (mImageFile == null) {
                                    UIHelp.showMessage(mActivity, "请上传磅单");
                                    return;
                                }
                                if (StringUtils.isEmpty(poundImgUrl)) {
                                    UIHelp.showMessage(mActivity, "请重新上传磅单");
                                    return;
                                }
                            }
                            String appUrl = "";
                            // upload_url is sent for both plan types and holds whatever
                            // poundImgUrl is at that moment, which for unloading may be null.
                            final Map<String, String> paramsMap = new HashMap<>();
                            paramsMap.put("id", driverTasks.get(0).id);
                            paramsMap.put("reach_weight", goToTargetPlaceWeight);
                            paramsMap.put("upload_url", poundImgUrl);
                            // plan_type "0" submits to appEndTask with short_fall added; plan_type
                            // "1" submits to appShiRuUpload without it.
                            if ("0".equals(bulkDriverTask.plan_type)) {
                                appUrl = QDG_url.appEndTask;
                                paramsMap.put("short_fall", shortfallStr);
                            } else if ("1".equals(bulkDriverTask.plan_type)) {
                                appUrl = QDG_url.appShiRuUpload;
                            }

                            // The dialog stays open until clickCompleteSend sees a successful
                            // reply.
                            clickCompleteSend(dialog, appUrl, paramsMap);

                        } else {
                            UIHelp.showMessage(mActivity, "请填写亏吨");
                        }
                    }
                }
            });
        }
        // The radio listener is installed for both plan types, but for loading the group is
        // hidden, so it cannot fire.
        skinTreatment(rg_skin_treatment, dialog);
    }

    private void skinTreatment(final RadioGroup rg_skin_treatment, final AlertDialog dialog) {
        rg_skin_treatment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int rb_id) {
                // Only the first radio button starts the confirmation. The listener also fires on
                // clearCheck, but then no child is checked and nothing happens.
                RadioButton rb_hit = (RadioButton) radioGroup.getChildAt(0);
                if (rb_hit.isChecked()) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
                    // The alert is non-cancelable, so the driver must choose confirm or cancel,
                    // and the radio state is updated to match the choice.
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog
                            .setCancelText("取消")
                            .setTitleText("确认要进行扒载/回皮处理吗？")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    skinTreatmentRequest(dialog, sDialog, rg_skin_treatment);
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Cancelling unchecks the group, so the checked state shows
                                    // nothing that was not sent.
                                    rg_skin_treatment.clearCheck();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void skinTreatmentRequest(final AlertDialog dialog, final SweetAlertDialog sweetAlertDialog, final RadioGroup rg_skin_treatment) {
        // Both listeners are removed while the request is in progress, so further taps cannot send
        // it again.
        sweetAlertDialog.setTitleText("正在提交...")
                .showCancelButton(false)
                .setConfirmClickListener(null)
                .setCancelClickListener(null)
                .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);

        OkHttpUtils
                .get()
                .url(QDG_url.skinTreatment)
                .addParams("id", driverTasks.get(0).id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("skinTreatmentRequest", "onError: " + e.getMessage());
                        // On a network error, confirm closes the alert and unchecks the group,
                        // leaving the completion dialog open for another attempt.
                        sweetAlertDialog.setTitleText(mActivity.getString(R.string.network_error))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        rg_skin_treatment.clearCheck();
                                    }
                                })
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("skinTreatmentRequest", "onResponse: " + response);
                        ResponseBean bean;
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            // A reply that cannot be parsed closes the alert, but the radio button
                            // stays checked.
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }

                        if (bean == null) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(mActivity, "返回数据异常");
                            return;
                        }
                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }

                        if (bean.success) {
                            // Confirming success closes both the alert and the completion dialog,
                            // reloads the task and clears the pound-slip state, the same as a
                            // completed submit.
                            sweetAlertDialog.setTitleText(bean.message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            dialog.dismiss();
                                            getCurrentTask(true);
                                            poundImgUrl = null;
                                            mImageFile = null;
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        } else {
                            sweetAlertDialog.setTitleText(bean.message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            rg_skin_treatment.clearCheck();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    }
                });
    }


    private void clickCompleteSend(final AlertDialog dialog, String url, final Map<String, String> params) {
        // A blocking loader covers the request; both callbacks dismiss it first.
        LoadDialog.show(mActivity, "正在提交...", false);
        OkHttpUtils
                .get()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("clickCompleteSend", "onError: " + e.getMessage());
                        // On a network error the dialog stays open with the entered values, so the
                        // driver can press confirm again.
                        UIHelp.showMessage(mActivity, mActivity.getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("clickCompleteSend", "onResponse: " + response);
                        ResponseBean bean;
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            return;
                        }
                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }
                        // Only success closes the dialog, reloads the task and clears the photo
                        // state. A refused submit keeps everything so the driver can correct and
                        // resend; the server message is shown in both cases.
                        if (bean.success) {
                            dialog.dismiss();
                            getCurrentTask(true);
                            poundImgUrl = null;
                            mImageFile = null;
                        }
                        UIHelp.showMessage(mActivity, bean.message);
                    }
                });
    }

    /**
     * 初始化车辆信息
     */
    private void initCarInfo() {
        // Looks up the car by the current user's carNo. Its result decides isCarSuccess, which
        // onResume and pull-to-refresh check before retrying.
        OkHttpUtils
                .get()
                .url(QDG_url.car_ifExist)
                .addParams("car_no", BulkApplication.getInstance().getCurrentUser().carNo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("initCarInfo", "onError: " + e.getMessage());
                        tv_car_info_fail.setText("获取车辆信息失败！");
                        isCarSuccess = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("initCarInfo", "onResponse: " + response);

                        ResponseBean bean;
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            tv_car_info_fail.setText("获取车辆信息失败！");
                            isCarSuccess = false;
                            return;
                        }
                        // A null bean marks failure without changing the failure text. A reply
                        // with success true falls through all branches and leaves isCarSuccess
                        // unchanged.
                        if (bean == null) {
                            isCarSuccess = false;
                            return;
                        }
                        // 车辆存在时接口返回 success 为 false，车辆信息在 data 中
                        if (!bean.success) {
                            if (bean.data == null) {
                                tv_car_info_fail.setText("获取车辆信息失败！");
                                isCarSuccess = false;
                                return;
                            }
                            String dataString = bean.data.toString();
                            List<Car> cars = JsonParse.getListsFromJson(dataString, "trailCol", Car.class);
                            // Only the first parsed car is shown. An empty trailCol list counts as
                            // a failure, so the lookup is retried later.
                            if (cars.size() > 0) {
                                tv_car_info_fail.setVisibility(View.GONE);
                                Car car = cars.get(0);
                                tv_car_no.setText(StringUtils.valueOf(car.car_no));
                                tv_car_phone.setText(StringUtils.valueOf(car.car_tel));
                                // car_load gets the 吨 suffix only when present; otherwise the load
                                // text keeps its previous value.
                                if (StringUtils.isNotEmpty(car.car_load)) {
                                    tv_car_load_num.setText(StringUtils.valueOf(car.car_load) + "吨");
                                }
                                tv_car_type.setText(StringUtils.valueOf(car.car_type_name));
                                isCarSuccess = true;
                            } else {
                                isCarSuccess = false;
                                tv_car_info_fail.setText("获取车辆信息失败！");
                            }
                        }
                    }
                });
    }

    private void initBanner(View view) {
        // The banner cycles through imageUrls every 2500 ms and loads each image with
        // GlideImageLoader. Taps are received, but the click listener does nothing.
        Banner banner = (Banner) view.findViewById(R.id.banner);
        //设置图片轮播间隔时间
        banner.setDelayTime(2500);
        List<String> list = new ArrayList();
        Collections.addAll(list, imageUrls);
        banner.setImages(list)
                .setImageLoader(new GlideImageLoader())
                .start();
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refresh(EventBusPallet eventBusPallet) {
        // The subscription is sticky, so an EventBusPallet posted before registration is delivered
        // as soon as onCreateView registers. That triggers a second task load right after the
        // first.
        if (eventBusPallet != null) {
            getCurrentTask(false);
            // 更新车辆信息
            String carText = StringUtils.valueOf(tv_car_no.getText().toString());
            String userCarNo = BulkApplication.getInstance().getCurrentUser().carNo;
            if (!carText.equals(userCarNo)) {
                initCarInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the guarded register in onCreateView, so the subscription
        // lasts across view rebuilds and ends with the fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateDefaultDriver(DriverInfo driverInfo) {
    }

    public void takePicture() {
        String savePath = "";
        // Photos are saved under qdg_bulk/camera on external storage. Without mounted storage,
        // savePath stays empty and the method stops with a toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/camera/";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        if (TextUtils.isEmpty(savePath)) {
            UIHelp.showMessage(mActivity, "无法保存照片，请检查SD卡是否挂载");
            return;
        }

        // The yyyyMMddHHmmss pattern gives 14 digits, so the file name is app_name followed by
        // those digits and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = getString(R.string.app_name) + timeStamp + ".jpg";
        File out = new File(savePath, fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mActivity, "com.garretia.qdg_bulk.fileprovider", out);
        } else {
            uri = Uri.fromFile(out);
        }

        // The path is kept because the camera writes to the given Uri, and onActivityResult reads
        // the photo back from this path rather than from the returned Intent.
        mImage = savePath + fileName;//该照片的绝对路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Started with request code 1, which onActivityResult does not check.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the camera, ends here and leaves
        // the earlier photo state as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Decoding and compressing run on a plain background thread, and the upload is started
        // from that thread.
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!StringUtils.isEmpty(mImage)) {//判断返回的路径不为空的情况下
                    // The decoded bitmap acts as a gate. A missing path or an undecodable file
                    // gives null, and nothing below runs, so no upload starts.
                    bitmap = ImageUtils.loadImgThumbnail(mImage, 500, 300);//压缩图像
                }
                if (bitmap != null) {
                    String fileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/thumb/";
                    File folder = new File(fileFolder);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String fileNameSrc = FileUtils.getFileName(mImage);
                    String thumbPath = fileFolder + fileNameSrc;
                    // A photo whose name already starts with thumb_ and exists in the thumb folder
                    // is uploaded as is. Otherwise, a source named P.jpg targets
                    // thumb/thumb_P.jpg, which is reused when present and created from mImage when
                    // not.
                    if (fileNameSrc.startsWith("thumb_") && new File(thumbPath).exists()) {
                        mImageThumbnail = thumbPath;
                        mImageFile = new File(mImageThumbnail);
                        getImageBangdanUploadUrl(mImageFile);
                    } else {
                        String fileName = "thumb_" + fileNameSrc;
                        mImageThumbnail = fileFolder + fileName;
                        if (new File(mImageThumbnail).exists()) {
                            mImageFile = new File(mImageThumbnail);
                            getImageBangdanUploadUrl(mImageFile);
                        } else {
                            try {
                                ImageUtils.createImageThumbnail(mActivity, mImage, mImageThumbnail, 800, 80);
                                mImageFile = new File(mImageThumbnail);
                                getImageBangdanUploadUrl(mImageFile);
                            } catch (IOException e) {
                                // If compressing fails, mImageFile is not updated and no upload
                                // starts; only a log entry records it.
                                DebugUtil.error("压缩图片", "" + e.getMessage());
                            }
                        }
                    }
                }
            }
        }.start();
    }

    protected void getImageBangdanUploadUrl(File imgFile) {
        // Posts the compressed file as the multipart field file with type ysbd. The part's file
        // name is the full original path in mImage, not the thumbnail's name.
        OkHttpUtils.post().url(QDG_url.uploadImg).addParams("type", "ysbd").addFile("file", mImage, imgFile).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_Bangdan_error", "" + e.toString());
                UIHelp.showMessage(mActivity, "上传失败！");
                handleUploadProgress(fl_bangdan, ll_bangdan, tv_bangdan, false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Each progress tick disables the pound-slip area and shows the bar. progress runs
                // from 0 to 1, so a value of 0.42 sets the bar to 42.
                handleUploadProgress(fl_bangdan, ll_bangdan, tv_bangdan, true);
                pb_upload_img.setProgress((int) (100 * progress));
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("upload_Bangdan", "" + response);
                handleUploadProgress(fl_bangdan, ll_bangdan, tv_bangdan, false); //上传完成之后才允许再次点击上传
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(mActivity, "上传失败！");
                    return;
                }
                // Without data, no address is stored, so submitting a loading task still asks for
                // the slip to be uploaded again.
                if (bean == null || bean.data == null) {
                    UIHelp.showMessage(mActivity, "上传失败！");
                    return;
                }
                if (StringUtils.isNotEmpty(bean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(bean.data.toString(), ImageTrans.class);
                    // The returned url becomes poundImgUrl, which showDialog's confirm requires
                    // for plan_type "1" and sends as upload_url. The image is also loaded into the
                    // dialog as a preview.
                    poundImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(mActivity, poundImgUrl, iv_bangdan);
                }
                UIHelp.showMessage(mActivity, bean.message + "");
            }
        });
    }

    /**
     * Server address of the last uploaded pound slip. It is null until an upload succeeds and is
     * reset on cancel or after a successful submit.
     */
    private String poundImgUrl;

    /**
     * 根据上传状态切换进度条和提示文字的显示
     *
     * @param fl          磅单点击区域
     * @param llProgress  进度条布局
     * @param tv_progress 提示文字
     * @param isLoading   是否正在上传
     */
    private void handleUploadProgress(FrameLayout fl, LinearLayout llProgress, TextView tv_progress, boolean isLoading) {
        // Disabling the frame while loading blocks a second camera launch until the upload ends.
        // The progress layout and the hint text are always shown opposite each other.
        fl.setEnabled(!isLoading);
        llProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        tv_progress.setVisibility(isLoading ? View.GONE : View.VISIBLE);

    }
}

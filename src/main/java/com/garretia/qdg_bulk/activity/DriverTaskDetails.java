/*
 * Shows one grab-order task passed in the launching Intent and submits the signed-in driver's grab
 * for it. onCreate binds the views and fills them from the task in initData, and only then wires
 * the click handlers, so the phone row's visibility reflects the loaded number. initData also
 * starts background requests: one for the bound driver record and, for one special place, one for
 * the car's last load weight and axle count. Their results land in fields and inputs that the grab
 * click reads later. The grab click checks whichever input rows are visible, then either submits
 * at once or first asks the server whether the goods are under control. The reply decides between
 * a success, a station-maintenance or an error dialog.
 */
package com.garretia.qdg_bulk.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.DriverTask;
import com.garretia.qdg_bulk.bean.EventBusPallet;
import com.garretia.qdg_bulk.bean.GrabValue;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.garretia.qdg_bulk.utils.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener, and onClick dispatches on the view id for the grab button, phone
 * number, pickup date and vehicle field.
 */
public class DriverTaskDetails extends BaseActivity implements View.OnClickListener{
    /**
     * These fields are bound to layout views by ButterKnife.bind in onCreate, so they are null
     * before that call.
     */
    @BindView(R.id.tv_load_place)
    TextView tvLoadPlace;
    @BindView(R.id.tv_load_time)
    TextView tvLoadTime;
    @BindView(R.id.tv_delivery_place)
    TextView tvDeliveryPlace;
    @BindView(R.id.tv_delivery_time)
    TextView tvDeliveryTime;
    @BindView(R.id.tv_grab_single_begintime)
    TextView tvGrabSingleBegintime;
    @BindView(R.id.tv_grab_single_endtime)
    TextView tvGrabSingleEndtime;
    @BindView(R.id.tv_task_releaseman)
    TextView tvTaskReleaseman;
    @BindView(R.id.tv_task_phone)
    TextView tvTaskPhone;
    @BindView(R.id.tv_task_num)
    TextView tvTaskNum;
    @BindView(R.id.tv_task_type)
    TextView tvTaskType;
    @BindView(R.id.tv_article_name)
    TextView tvArticleName;
    @BindView(R.id.tv_task_total)
    TextView tvTaskTotal;
    @BindView(R.id.tv_task_allowance)
    TextView tvTaskAllowance;
    @BindView(R.id.tv_task_note)
    TextView tvTaskNote;
    @BindView(R.id.tv_balance_type)
    TextView tvBalanceType;
    @BindView(R.id.tv_balance_money)
    TextView tvBalanceMoney;
    @BindView(R.id.tv_balance_note)
    TextView tvBalanceNote;
    @BindView(R.id.btn_grab_single)
    TextView btnGrabSingle;
    @BindView(R.id.et_pick_goods)
    EditText etPickGoods;
    @BindView(R.id.lay_pick_goods)
    LinearLayout layPickGoods;
    @BindView(R.id.et_driver_choose)
    EditText etDriverChoose;
    @BindView(R.id.lay_driver_choose)
    LinearLayout layDriverChoose;
    @BindView(R.id.tv_cw_name)
    TextView tv_cw_name;
    /**
     * The axle-count, load-weight and plan-tonnage rows are shown or hidden in initData according
     * to the task's place, and onClick checks only the rows that are visible.
     */
    @BindView(R.id.ll_zhou_num)
    LinearLayout ll_zhou_num;//轴数
    @BindView(R.id.et_zhou_num)
    EditText et_zhou_num;//轴数
    @BindView(R.id.ll_load_ton)
    LinearLayout ll_load_ton;//载重
    @BindView(R.id.et_load_ton)
    EditText et_load_ton;//载重
    @BindView(R.id.ll_load_num)
    LinearLayout ll_load_num;//配载吨数
    @BindView(R.id.edit_load_num)
    EditText editLoadNum;//配载吨数

    /**
     * Shared alert for grab results. Each use resets its title, buttons and listener and switches
     * its type with changeAlertType before showing it.
     */
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Set from the Intent extra in initData. If the extra is absent it is null, and initData
     * returns before filling any view.
     */
    private DriverTask taskInfo;//抢单任务
    /**
     * Car whose number is sent with the grab. It starts as the current user's car and is replaced
     * by the vehicle chooser's result.
     */
    private Car mCar;//选择的车牌
    /**
     * Filled asynchronously by getBindDriver and null until a successful reply arrives. grabSingle
     * refuses to submit while it is null.
     */
    private DriverInfo mDriverInfo; //绑定司机信息

    /**
     * Matched in onActivityResult to pick up the chosen vehicle.
     */
    public static final int REQUEST_CHOOSE_DRIVER_CODE = 4; // 请求-选择车牌

    /**
     * initData sets at most one of these three flags, because the later two are tested only when
     * the first place check fails.
     */
    private boolean isQg = false;//任务装卸地是否为前港
    private boolean isDf = false;//任务装卸地是否为董分公司
    private boolean isDk = false;//任务装卸地是否为董矿公司

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_task_details);
        ButterKnife.bind(this);
        setActionBar("抢单任务详情");
        // The dialog is not cancelable, so the user must use its buttons, whose listeners may
        // finish this screen or open another one.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setCancelable(false);

        // A failure while filling the views shows a message instead of crashing, and the click
        // listeners are still attached afterwards.
        try {
            initData();
        } catch (Exception e) {
            UIHelp.showMessage(this, "数据加载异常！");
        }
        // Runs after initData because the phone check reads the text that initData put in the
        // phone view.
        setOnClickListeners();
    }

    //设置点击事件
    private void setOnClickListeners() {
        btnGrabSingle.setOnClickListener(this);
        etPickGoods.setOnClickListener(this);
        // The phone view is clickable and visible only when it holds a number. An empty number
        // makes it invisible, though it still takes up its space.
        if(StringUtils.isNotEmpty(tvTaskPhone.getText().toString())){
            tvTaskPhone.setOnClickListener(this);
            tvTaskPhone.setVisibility(View.VISIBLE);
        }else{
            tvTaskPhone.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_grab_single://抢单
                // Stays 0 when the plan-tonnage row is hidden, and grabSingle then sends an empty
                // plan_ton.
                double planTon = 0.0;//配载吨数
                if(ll_load_num.getVisibility() == View.VISIBLE) {
                    if (StringUtils.isEmpty(editLoadNum.getText().toString())) {
                        UIHelp.showMessage(DriverTaskDetails.this, "请输入配载吨数");
                        return;
                    }

                    // Text that cannot be parsed becomes 0 and is rejected by the check below. For
                    // example, "abc" gives 0 and the greater-than-0 message, while "12.5" passes.
                    try {
                        planTon = Double.parseDouble(editLoadNum.getText().toString());
                    } catch (NumberFormatException e) {
                        planTon = 0.0;
                    }
                    if (planTon <= 0) {
                        UIHelp.showMessage(DriverTaskDetails.this, "配载吨数必须大于0");
                        return;
                    }

                    // The upper bound applies only to ton units. With 10 tons left, 12 is
                    // rejected; for other units any positive amount passes.
                    if ("吨".equals(taskInfo.getTask_unit()) && planTon > taskInfo.getTask_rest()){
                        UIHelp.showMessage(DriverTaskDetails.this, "配载吨数不能大于余量");
                        return;
                    }
                }

                if(ll_load_ton.getVisibility() == View.VISIBLE) {
                    if (StringUtils.isEmpty(et_load_ton.getText().toString())) {
                        UIHelp.showMessage(DriverTaskDetails.this, "请输入载重吨");
                        return;
                    }
                    double loadTon;
                    try {
                        loadTon = Double.parseDouble(et_load_ton.getText().toString());
                    } catch (NumberFormatException e) {
                        loadTon = 0.0;
                    }
                    if (loadTon <= 0) {
                        UIHelp.showMessage(DriverTaskDetails.this, "载重吨必须大于0");
                        return;
                    }
                }
                if(ll_zhou_num.getVisibility() == View.VISIBLE) {
                    if (StringUtils.isEmpty(et_zhou_num.getText().toString())) {
                        UIHelp.showMessage(DriverTaskDetails.this, "请输入车辆轴数");
                        return;
                    }
                    // Converted with StringUtils.toInt, and any value below 1 is refused.
                    if (StringUtils.toInt(et_zhou_num.getText().toString()) < 1) {
                        UIHelp.showMessage(DriverTaskDetails.this, "车辆轴数不能小于1");
                        return;
                    }
                }

                // The vehicle number comes from the current user or from the chooser. Without one,
                // the message sends the user to switch vehicles elsewhere in the app.
                if(StringUtils.isEmpty(etDriverChoose.getText().toString())){
                    UIHelp.showMessage(DriverTaskDetails.this, "请先在<我的-切换车辆>中选择车辆");
                    return;
                }

                // Tasks at the three special places go through the goods-control check first; all
                // other tasks submit directly.
                if(isQg||isDf||isDk){
                    grabSingleIfKh(planTon);
                }else{
                    grabSingle(planTon);
                }
                break;
            case R.id.tv_task_phone://拨打电话
                // Opens the dialer with the number filled in rather than placing the call itself.
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tvTaskPhone.getText().toString())));
                break;
            case R.id.et_pick_goods://提货日期
                showDialog();
                break;
            case R.id.et_driver_choose://选择车辆
                // The chooser's result comes back through onActivityResult under
                // REQUEST_CHOOSE_DRIVER_CODE, where it replaces mCar.
                Intent intent = new Intent(this, VehicleChooseActivity.class);
                intent.putExtra("choose_type", "grabOrder");
                startActivityForResult(intent, REQUEST_CHOOSE_DRIVER_CODE);
                break;
        }
    }

    /**
     * 检查是否控货，控货时询问是否继续抢单或提示无法抢单
     */
    private void grabSingleIfKh(final double planTon){
        // The loader stays up during the check. It is dismissed before any dialog is shown, but
        // left showing when the flow goes straight to grabSingle, which shows it again and
        // dismisses it on its own reply.
        LoadDialog.show(this, "正在提交...", false);
        OkHttpUtils.get()
                .url(QDG_url.checkIfKh)
                .addParams("task_id", taskInfo.getTask_id() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(DriverTaskDetails.this);
                        DebugUtil.error("grabSingleIfKh", "onError: " +e.getMessage());
                        UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("grabSingleIfKh", "onResponse: " +response);

                        ResponseBean responseBean;
                        try {
                            responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        }catch (Exception e){
                            UIHelp.showMessage(DriverTaskDetails.this, "返回数据异常，请检查网络设置");
                            LoadDialog.dismiss(DriverTaskDetails.this);
                            return;
                        }

                        if(responseBean == null) {
                            LoadDialog.dismiss(DriverTaskDetails.this);
                            return;
                        }

                        // Success here means the goods are under control, not that a grab
                        // happened. When isQg or isDk is set, the user may confirm and go on; when
                        // only isDf is set, the grab is refused outright.
                        if(responseBean.success){//控货中  询问是否继续抢单或提示无法抢单
                            LoadDialog.dismiss(DriverTaskDetails.this);
                            // A local dialog shadows the shared field, so this warning does not
                            // change the alert used for grab results.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DriverTaskDetails.this, SweetAlertDialog.WARNING_TYPE);
                            sweetAlertDialog.setCancelable(false);
                            if (isQg||isDk) {
                                sweetAlertDialog.setTitleText(responseBean.message + ", 是否继续抢单？")
                                        .setConfirmText("是")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                // The final planTon captured from the outer call
                                                // reaches the grab unchanged.
                                                grabSingle(planTon);
                                            }
                                        })
                                        .setCancelText("否").show();
                            }else {
                                sweetAlertDialog.setTitleText("控货中, 无法抢单").setConfirmText("确定").showCancelButton(false).show();
                            }
                        } else {//直接抢单
                            grabSingle(planTon);
                        }
                    }
                });
    }

    /**
     * 抢单接口
     */
    private void grabSingle(final double planTon) {
        // This point can be reached straight after the control check with its loader still
        // showing, so the loader is dismissed before the message.
        if(mDriverInfo == null){
            LoadDialog.dismiss(DriverTaskDetails.this);
            UIHelp.showMessage(DriverTaskDetails.this, "司机信息未加载，请稍后重试");
            return;
        }
        LoadDialog.show(this, "正在提交...", false);
        // Sends the driver record, task, car and pickup date. plan_ton is blank when planTon is 0,
        // so 12.5 is sent as "12.5" and 0 as "". zhou_num and car_load pass through
        // StringUtils.valueOf and are sent even when their rows are hidden.
        OkHttpUtils.get()
                .url(QDG_url.appDriverGrabSingle)
                .addParams("id", mDriverInfo.getId() + "")
                .addParams("driver", mDriverInfo.getDriver())
                .addParams("phone", mDriverInfo.getPhone())
                .addParams("personid", mDriverInfo.getPersonid())
                .addParams("task_id", taskInfo.getTask_id() + "")
                .addParams("car_no", mCar.car_no)
                .addParams("pick_time", etPickGoods.getText().toString())
                .addParams("plan_ton",  planTon > 0 ? planTon +"" : "")
                .addParams("zhou_num", StringUtils.valueOf(et_zhou_num.getText().toString()))
                .addParams("car_load", StringUtils.valueOf(et_load_ton.getText().toString()))
                .build()
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(DriverTaskDetails.this);
                DebugUtil.error("grabSingle", "onError: " +e.getMessage());
                UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(DriverTaskDetails.this);
                DebugUtil.error("grabSingle", "onResponse: " +response);

                ResponseBean responseBean;
                try {
                    responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                }catch (Exception e){
                    UIHelp.showMessage(DriverTaskDetails.this, "返回数据异常，请检查网络设置");
                    return;
                }

                if(responseBean == null) return;

                // An expired login opens the login screen and asks AppManager to finish all
                // activities.
                if(!responseBean.login){//登录超时
                    UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverTaskDetails.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }

                if(responseBean.success){
                    handleSuccess(responseBean);
                }else if("0".equals(responseBean.code)){//需要维护站点
                    showModifyStationDialog(responseBean.message);
                }else{
                    sweetAlertDialog.setTitleText(responseBean.message)
                            .setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .showCancelButton(false)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.show();
                }
            }
        });
    }

    /**
     * Turns the shared alert into a success dialog. Confirming posts a sticky EventBusPallet,
     * which EventBus keeps for subscribers that register later, and then closes this screen.
     */
    private void handleSuccess(ResponseBean responseBean){
        sweetAlertDialog.setTitleText(responseBean.message)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        EventBus.getDefault().postSticky(new EventBusPallet()); //抢单成功 通知刷新
                        DriverTaskDetails.this.finish();
                    }
                })
                .showCancelButton(false)
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.show();
    }

    /**
     * Offers a shortcut to StationActivity. The cancel button gets no listener here, and this
     * screen stays open for another attempt.
     */
    private void showModifyStationDialog(String message){
        sweetAlertDialog.setTitleText(message)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent = new Intent(DriverTaskDetails.this, StationActivity.class);
                        startActivity(intent);
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmText("去维护")
                .setCancelText("取消")
                .showCancelButton(true)
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.show();
    }

    //数据加载
    private void initData() {
        // Everything below reads taskInfo, so a missing extra leaves the screen with only its
        // layout defaults.
        taskInfo = (DriverTask) getIntent().getSerializableExtra("task_detail");
        if(taskInfo == null) return;
        tvLoadPlace.setText(taskInfo.getLoad_place());
        // The load and arrival windows are each shown as start "至" end, after TimeUtil trims the
        // raw times.
        String timeStart = TimeUtil.substringTime(taskInfo.getLoad_time1(), false);
        String timeEnd = TimeUtil.substringTime(taskInfo.getLoad_time2(), false);
        tvLoadTime.setText(timeStart + " 至 " + timeEnd);
        tvDeliveryPlace.setText(taskInfo.getUnload_place());
        String timeEnd1 = TimeUtil.substringTime(taskInfo.getArrive_time1(), false);
        String timeEnd2 = TimeUtil.substringTime(taskInfo.getArrive_time2(), false);
        tvDeliveryTime.setText(timeEnd1 + " 至 " + timeEnd2);

        tvGrabSingleBegintime.setText(taskInfo.getStart_time());
        tvGrabSingleEndtime.setText(taskInfo.getEnd_time());

        tvTaskReleaseman.setText(taskInfo.getSend_corp());
        tvTaskPhone.setText(taskInfo.getSend_corp_tel());
        tvTaskNum.setText(taskInfo.getTdh());
        tvArticleName.setText(taskInfo.getCargoname());

        // Plan types 0 and 1 choose the label; any other value leaves the type view unchanged.
        if ("0".equals(taskInfo.getPlan_type())){//0-市提  1-市入
            tvTaskType.setText("市提");
        } else if ("1".equals(taskInfo.getPlan_type())){
            tvTaskType.setText("市入");
        }

        // Ton amounts keep their decimals. Other units are truncated by the int cast, so 12.7
        // shows as 12 followed by the unit.
        if("吨".equals(taskInfo.getTask_unit())){
            tvTaskTotal.setText(taskInfo.getTask_number() + taskInfo.getTask_unit());
            tvTaskAllowance.setText(taskInfo.getTask_rest() + taskInfo.getTask_unit());
        }else{
            int task_number = (int) taskInfo.getTask_number();//非吨单位时不带小数点
            tvTaskTotal.setText(task_number + taskInfo.getTask_unit());
            int task_rest = (int)taskInfo.getTask_rest();
            tvTaskAllowance.setText(task_rest + taskInfo.getTask_unit());
        }

        tvTaskNote.setText(taskInfo.getNote());

        tvBalanceType.setText(taskInfo.getSettle_type());
        tvBalanceMoney.setText(taskInfo.getSettle() + "元/吨");
        tvBalanceNote.setText(taskInfo.getSettle_note());

        tv_cw_name.setText(StringUtils.valueOf(taskInfo.cargoloccode));

        // The driver request runs in the background and its reply may arrive after the user taps
        // grab. grabSingle covers that case with its null check.
        getBindDriver();
        mCar = new Car();
        // The default vehicle is the current user's car number, which getLastValue also queries.
        mCar.car_no = BulkApplication.getInstance().getCurrentUser().carNo;
        etDriverChoose.setText(mCar.car_no);

        // The pickup date defaults to today, in the same yyyy-MM-dd form that the date picker
        // writes.
        SimpleDateFormat timeDialog = new SimpleDateFormat("yyyy-MM-dd");//显示当天日期
        etPickGoods.setText(timeDialog.format(new Date(System.currentTimeMillis())));

        // The remaining amount is checked before the deadline. With nothing left, the button shows
        // the zero-remaining text even while the window is open; otherwise it is enabled only
        // while the end time is not past.
        long endTime = TimeUtil.date2Millis(taskInfo.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
        long sysTime = System.currentTimeMillis();//系统当前时间
        if(taskInfo.getTask_rest() <= 0) {
            btnGrabSingle.setEnabled(false);
            btnGrabSingle.setText("余量为0，不可抢单");
        } else {
            if(endTime < sysTime) {
                btnGrabSingle.setEnabled(false);
                btnGrabSingle.setText("抢单结束");
            } else {
                btnGrabSingle.setEnabled(true);
                // The two full-width spaces pad the label.
                btnGrabSingle.setText("抢\u3000\u3000单");
            }
        }

        // The place checked depends on the plan type: type 1 matches the unload place and type 0
        // the load place. This first place asks for load weight and axle count instead of plan
        // tonnage, and prefetches their last values.
        if(("1".equals(taskInfo.getPlan_type()) && "前港".equals(taskInfo.getUnload_place())) ||
                ("0".equals(taskInfo.getPlan_type()) && "前港".equals(taskInfo.getLoad_place()))){ //前港
            isQg = true;
            ll_load_ton.setVisibility(View.VISIBLE);
            ll_zhou_num.setVisibility(View.VISIBLE);
            ll_load_num.setVisibility(View.GONE);
            getLastValue();
        }else{
            if(("1".equals(taskInfo.getPlan_type()) && "董分公司".equals(taskInfo.getUnload_place())) ||
                    ("0".equals(taskInfo.getPlan_type()) && "董分公司".equals(taskInfo.getLoad_place()))){ //董分公司
                isDf = true;
            }else if(("1".equals(taskInfo.getPlan_type()) && "董矿公司".equals(taskInfo.getUnload_place())) ||
                    ("0".equals(taskInfo.getPlan_type()) && "董矿公司".equals(taskInfo.getLoad_place()))){ //董矿公司
                isDk = true;
            }
            // The other two special places, and every ordinary task, ask for plan tonnage instead.
            ll_zhou_num.setVisibility(View.GONE);
            ll_load_ton.setVisibility(View.GONE);
            ll_load_num.setVisibility(View.VISIBLE);
        }
    }

    //获取上次的抢单轴数、载重吨
    private void getLastValue() {
        // The loader shows during the prefetch. A parse failure or an unsuccessful reply leaves
        // the inputs blank for the user to fill.
        LoadDialog.show(this, "",false);
        OkHttpUtils.get()
                .url(QDG_url.getLastValue)
                .addParams("carNo", BulkApplication.getInstance().getCurrentUser().carNo)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(DriverTaskDetails.this);
                DebugUtil.error("getLastValue", "onError: " +e.getMessage());
                UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(DriverTaskDetails.this);
                DebugUtil.error("getLastValue", "onResponse: " +response);

                ResponseBean responseBean;
                try {
                    responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                } catch (Exception e) {
                    return;
                }

                if(responseBean == null) return;

                if(!responseBean.login){//登录超时
                    UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverTaskDetails.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }

                if(responseBean.success) {
                    if(responseBean.data != null){
                        // data is serialized again and mapped to GrabValue. Its last load weight
                        // and axle count fill the inputs, which the user can still edit.
                        GrabValue grabValue = JsonUtils.fromJson(responseBean.data.toJSONString(), GrabValue.class);
                        if(grabValue == null) return;

                        et_load_ton.setText(StringUtils.valueOf(grabValue.lastCarLoad));
                        et_zhou_num.setText(StringUtils.valueOf(grabValue.lastZhouNum));
                    }
                }
            }
        });
    }

    //获取绑定司机信息
    private void getBindDriver(){
        // No loader is shown here. A network error only shows a message and leaves mDriverInfo
        // null.
        OkHttpUtils.get().url(QDG_url.getDriverInfo).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                ResponseBean responseBean;
                try {
                    responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                }catch (Exception e) {
                    return;
                }

                if(responseBean == null) return;
                if(!responseBean.login){//登录超时
                    UIHelp.showMessage(DriverTaskDetails.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverTaskDetails.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                // A successful reply without a driverCol object still sets an empty DriverInfo.
                // grabSingle's null check then passes, and the request carries that object's
                // default field values.
                if(responseBean.success && responseBean.data != null){
                    JSONObject driverCol = responseBean.data.getJSONObject("driverCol");
                    DriverInfo driverInfo = driverCol != null ? JsonUtils.fromJson(driverCol.toJSONString(), DriverInfo.class) : null;
                    if(driverInfo != null){
                        mDriverInfo = driverInfo;
                    }else{
                        mDriverInfo = new DriverInfo();
                    }
                }
            }
        });
    }

    // 日期选择器
    private void showDialog() {
        // The picker opens on today's date. The null listener means the date is read only when the
        // positive button is pressed.
        final Calendar ca = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null,
                ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // DatePicker months are zero-based, so 1 is added and single digits are
                        // padded. Month index 2 and day 5 give "-03-05" after the year.
                        etPickGoods.setText(year + "-" + ((month + 1 < 10) ? ("0" + (month + 1)) : (month + 1)) + "-" + (day < 10 ? "0" + day : day));
                    }
                });

        // Cancel does nothing, and the previous date stays in the field.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        datePickerDialog.show();
    }

    // 接收Activity的返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHOOSE_DRIVER_CODE: // 选择车辆
                // Leaving the chooser without returning data keeps mCar as it was. The result code
                // itself is not examined.
                if (data == null)
                    return;
                Car car = (Car) data.getSerializableExtra("choose_vehicle");
                mCar = car;
                // The chosen car replaces the default, and its number is shown in the vehicle
                // field.
                etDriverChoose.setText(mCar.car_no);
                break;

            default:
                break;
        }
    }
}

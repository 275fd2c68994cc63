/*
 * Lets the driver pick a car from a server-supplied list, then acts according to the "choose_type"
 * extra: it either hands the car back to the caller or binds it to the account. getVehicleList
 * fills mCarList and resets the static selectionPosition, item taps set selectionPosition, and the
 * confirm button reads it. In grab mode the car is returned with result code 300. In choose or
 * change mode, bindVehicle calls the server and then updates the push alias, the stored user row
 * and the in-memory user. It then opens MainActivity or posts a sticky event, starts the tracking
 * services and finishes. An empty list sends the driver to vehicle registration, and a 668 result
 * from there triggers a reload.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.query.Update;
import com.alibaba.fastjson.JSON;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.ChooseVehicleAdapter;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.baidu.TraceService2;
import com.garretia.qdg_bulk.baidu.location.LocationService;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.EventBusPallet;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.User;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class VehicleChooseActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.lv_vehicle)
    ListView mListView;
    @BindView(R.id.tv_choose_vehicle)
    TextView mTextView;
    @BindView(R.id.vehicle_refresh)
    SwipeRefreshLayout vehicle_refresh;

    /**
     * Replaced wholesale on each successful load; selectionPosition indexes into it.
     */
    private List<Car> mCarList;
    private ChooseVehicleAdapter adapter;
    /**
     * Read once from the launching intent. It decides the title, whether the current car can be
     * tapped, and what the confirm button does.
     */
    private String chooseType;

    public static final String CHOOSE_TYPE = "choose_type";//选车类型
    public static final String CHOOSE_TYPE_CHOOSE = "choose";//选车
    public static final String CHOOSE_TYPE_GRAB = "grabOrder";//抢单选车
    public static final String CHOOSE_TYPE_CHANGE = "change";//切换车辆
    /**
     * Index into mCarList of the tapped car, or -1 for no choice. Because it is static, it is
     * cleared on every list reload and in onDestroy so that no later screen inherits a stale
     * index.
     */
    public static int selectionPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_choose);
        chooseType = getIntent().getStringExtra(CHOOSE_TYPE);
        if (CHOOSE_TYPE_CHANGE.equals(chooseType)) {
            setActionBar("切换车辆");
        } else {
            setActionBar("选择车辆");
        }
        ButterKnife.bind(this);
        mCarList = new ArrayList<>();
        adapter = new ChooseVehicleAdapter(mCarList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside grab mode, tapping the car already bound to the user is ignored so it
                // cannot be re-bound. In grab mode every car stays selectable.
                if (!CHOOSE_TYPE_GRAB.equals(chooseType) && adapter.getItem(position).car_no.equals(BulkApplication.getInstance().getCurrentUser().carNo)) {//非抢单，且为当前车辆
                    return;
                }
                selectionPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        getVehicleList(false);
        mTextView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is reinstalled on each resume; a pull runs getVehicleList(true), which
        // skips the blocking dialog.
        vehicle_refresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);//设置刷新时的动画的颜色
        vehicle_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVehicleList(true);
            }
        });
    }

    /**
     * 获取车辆列表
     *
     * @param isRefreshOrMore 是否为下拉刷新
     */
    private void getVehicleList(final boolean isRefreshOrMore) {
        // Only the first load and the reload after registration show the modal dialog.
        if (!isRefreshOrMore) {
            LoadDialog.show(this, "", false);
        }
        OkHttpUtils.get().url(QDG_url.chooseVehicleList)
                .addParams("driver_id", BulkApplication.getInstance().getCurrentUser().user_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(VehicleChooseActivity.this);
                        // A failed pull must stop the spinner itself, or it would keep spinning.
                        if (isRefreshOrMore) {
                            UIHelp.showMessage(VehicleChooseActivity.this, "刷新失败");
                            vehicle_refresh.setRefreshing(false);
                        } else {
                            UIHelp.showMessage(VehicleChooseActivity.this, getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Spinner or dialog is cleared before parsing, so none of the early
                        // returns below leave the UI stuck loading.
                        if (isRefreshOrMore) {//刷新完成
                            vehicle_refresh.setRefreshing(false);
                        } else {
                            LoadDialog.dismiss(VehicleChooseActivity.this);
                        }
                        ResponseBean responseBean;
                        try {
                            responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(VehicleChooseActivity.this, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (responseBean == null) {
                            return;
                        }
                        if (!responseBean.login) {//登陆超时，跳转登录页面
                            UIHelp.showMessage(VehicleChooseActivity.this, getString(R.string.login_timeout));
                            Intent intent = new Intent(VehicleChooseActivity.this, LoginActivity.class);
                            startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }
                        if (responseBean.success) {
                            if (responseBean.data == null) {
                                return;
                            }
                            String json = responseBean.data.toString();
                            // The selection is cleared along with the list because an old index
                            // could now point to a different car or lie past the end.
                            mCarList.clear();
                            selectionPosition = -1;
                            mCarList.addAll(JsonParse.getListsFromJson(json, "carNoList", Car.class));
                            adapter.notifyDataSetChanged();
                            // No cars means the driver must register one first. Request code 666
                            // pairs with the 668 result checked in onActivityResult, which reloads
                            // this list.
                            if (mCarList.size() == 0) {
                                Intent intent = new Intent(VehicleChooseActivity.this, VehicleRegistrationActivity.class);
                                intent.putExtra("isFromChoose", true);
                                startActivityForResult(intent, 666);
                            }
                        } else {
                            UIHelp.showMessage(VehicleChooseActivity.this, responseBean.message);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_vehicle:
                // Guards the mCarList lookup below; -1 means nothing has been tapped since the
                // last reload.
                if (selectionPosition == -1) {
                    UIHelp.showMessage(this, "请选择车辆");
                    return;
                }
                final Car car = mCarList.get(selectionPosition);
                // Only the three known types act; any other value leaves the screen open and does
                // nothing.
                switch (chooseType) {
                    case CHOOSE_TYPE_GRAB:
                        Intent intent = new Intent();
                        intent.putExtra("choose_vehicle", car);
                        // Result code 300 with extra "choose_vehicle" carries the chosen car back
                        // to the grab-order caller without binding it.
                        setResult(300, intent);
                        finish();
                        break;
                    case CHOOSE_TYPE_CHOOSE:
                    case CHOOSE_TYPE_CHANGE:
                        bindVehicle(car);
                        break;
                }
                break;
        }
    }

    /**
     * 车辆绑定
     *
     * @param selCar：选择的车辆
     */
    private void bindVehicle(final Car selCar) {
        LoadDialog.show(this, "", false);
        OkHttpUtils.get().url(QDG_url.bindVehicle)
                .addParams("car_id", selCar.id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(VehicleChooseActivity.this);
                        UIHelp.showMessage(VehicleChooseActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(VehicleChooseActivity.this);
                        ResponseBean responseBean;
                        try {
                            responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(VehicleChooseActivity.this, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (responseBean == null) {
                            return;
                        }
                        if (!responseBean.login) {//登陆超时，跳转登录页面
                            UIHelp.showMessage(VehicleChooseActivity.this, getString(R.string.login_timeout));
                            Intent intent = new Intent(VehicleChooseActivity.this, LoginActivity.class);
                            startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }
                        if (responseBean.success) {//选车成功
                            // The plate becomes the push alias, so pushes addressed to this car
                            // reach this device.
                            JPushInterface.setAlias(getApplicationContext(), selCar.car_no, null);//将车牌号更新为极光推送Alias
                            User user = BulkApplication.getInstance().getCurrentUser();
                            // The new plate is saved to the local User row for this user_id and
                            // mirrored in the in-memory user. startTraceService reads that
                            // in-memory user, so this update must come first.
                            new Update(User.class)
                                    .set("car_no=?", selCar.car_no)
                                    .where("user_id=?", user.user_id)
                                    .execute();//将登录用户数据库中的车牌进行更新
                            user.carNo=selCar.car_no;
                            BulkApplication.getInstance().setCurrentUser(user);
                            // First-time choice continues into MainActivity and passes isAutoLogin
                            // through, defaulting to true. A change instead posts a sticky event,
                            // so subscribers that register later still receive it.
                            if (chooseType.equals(CHOOSE_TYPE_CHOOSE)) {
                                Intent intent = new Intent(VehicleChooseActivity.this, MainActivity.class);
                                intent.putExtra("isAutoLogin", getIntent().getBooleanExtra("isAutoLogin", true));
                                startActivity(intent);
                            }else {
                                /*发送粘性事件*/
                                EventBus.getDefault().postSticky(new EventBusPallet());
                            }
                            startTraceService();//开启上传行车轨迹的定位服务
                            finish();
                        } else {
                            UIHelp.showMessage(VehicleChooseActivity.this, StringUtils.valueOf(responseBean.message));
                        }
                    }
                });
    }

    /**
     * 启动轨迹上传后台服务（包括百度鹰眼与自己平台）
     */
    private void startTraceService() {
        User user = BulkApplication.getInstance().getCurrentUser();
        // Without a user and a plate there is nothing to track, so neither service starts.
        if (user == null || StringUtils.isEmpty(user.carNo))
            return;
        /*百度鹰眼轨迹服务*/
        final Intent traceService = new Intent(VehicleChooseActivity.this, TraceService2.class);
        traceService.putExtra("isStart", true);
        traceService.putExtra("carNo", user.carNo);

        /*自己平台轨迹上传服务，使用百度定位SDK*/
        final Intent locService = new Intent(VehicleChooseActivity.this, LocationService.class);
        locService.putExtra("isStart", true);

        // Both services start only when all four permissions are held or granted. On denial the
        // attempt is only logged and nothing is started.
        final String[] allPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionsUtil.hasPermission(this, allPermission)) {
            DebugUtil.error("鹰眼所需权限", "有权限哦~~~");
            startService(traceService);
            startService(locService);
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    DebugUtil.error("鹰眼请求权限", "用户同意了权限哦~~~");
                    startService(traceService);
                    startService(locService);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    DebugUtil.error("鹰眼请求权限", "用户拒绝了权限哦~~~");
                }
            }, allPermission);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 666 request answered with 668 triggers a reload; other results are ignored.
        if (requestCode == 666 && resultCode == 668) {
            getVehicleList(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static so the next instance starts with no car selected.
        selectionPosition = -1;
    }
}

/*
 * Hosts the four-tab main screen and chains the startup pop-ups and location reporting around it.
 * A ViewPager holds DriverHomePage, PalletFragment, VehicleFragment and MineFragment, and a
 * RadioGroup in the same order mirrors it; each listener drives the other, so swipes, taps and
 * EventBusPageToMain events stay in step while the action bar follows the page. onCreate starts
 * getDailyExposure, which either opens the exposure screen or falls through to getAnnouncement; a
 * later "is_read_exposure" string event resumes that chain. When launched with isAutoLogin set, it
 * also checks the server version and either offers a download or requests the float window.
 * EventBus registration spans onCreate to onDestroy, and each EventBusLocation received in that
 * time is uploaded.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.MainViewPagerAdapter;
import com.garretia.qdg_bulk.apk.ApkDownloadHandler;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.baidu.TraceService2;
import com.garretia.qdg_bulk.baidu.location.LocationService;
import com.garretia.qdg_bulk.bean.Announcement;
import com.garretia.qdg_bulk.bean.Apk;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.EventBusLocation;
import com.garretia.qdg_bulk.bean.EventBusPageToMain;
import com.garretia.qdg_bulk.bean.EventBusPalletFilter;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.User;
import com.garretia.qdg_bulk.fragment.DriverHomePage;
import com.garretia.qdg_bulk.fragment.MineFragment;
import com.garretia.qdg_bulk.fragment.PalletFragment;
import com.garretia.qdg_bulk.fragment.VehicleFragment;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.FloatWindowManager;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PackageUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseActivity, whose setActionBar and rightImgButton are used here to retitle the bar and
 * show or hide the right button per page.
 */
public class MainActivity extends BaseActivity {

    /**
     * Page host; its item index is the tab index, matching the child order of mRadioGroup.
     */
    private ViewPager mViewPager;
    /**
     * Tab bar; child i must be a RadioButton for page i, since both listeners cast getChildAt by
     * position.
     */
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Title for page 0, the first page shown; ViewPager does not call onPageSelected for the
        // initial page, so the title is set here instead.
        setActionBar(getString(R.string.app_name), true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mViewPager = findViewById(R.id.viewPager_main);
        mRadioGroup = findViewById(R.id.rg_main);

        MainViewPagerAdapter adapter = new MainViewPagerAdapter(getSupportFragmentManager(),getData());
        mViewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every other page attached around any current one.
        // For example, from page 0, pages 1 to 3 stay alive, so no fragment is torn down when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(3);

        // The radio listener is attached only after button 0 is checked inside
        // setRadioGroupListener, so that initial check does not move the pager.
        setViewPagerListener();
        setRadioGroupListener();

        // The version check runs only for automatic login; otherwise the float window that
        // checkAppVersion requests is never asked for from here.
        if(getIntent().getBooleanExtra("isAutoLogin", false)){
            checkAppVersion();
        }

        // Starts the pop-up chain: exposure first, then announcements.
        getDailyExposure();

        // Guarded because EventBus throws if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Starts TraceService2 and LocationService, both flagged isStart, once the location,
     * phone-state and storage permissions are held. It returns early when there is no current user
     * or its carNo is empty, since TraceService2 is given carNo as an extra. Missing permissions
     * are requested through PermissionsUtil; on grant both services start, and a denial is only
     * logged.
     */
    private void startTraceService() {
        final User user = BulkApplication.getInstance().getCurrentUser();
        if (user == null || StringUtils.isEmpty(user.carNo)) {
            return;
        }
        final Intent service = new Intent(this, TraceService2.class);
        service.putExtra("isStart", true);
        service.putExtra("carNo", user.carNo);
        final Intent locService = new Intent(this, LocationService.class);
        locService.putExtra("isStart", true);
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionsUtil.hasPermission(this, permissions)) {
            DebugUtil.error("鹰眼所需权限", "有权限哦~~~");
            startService(service);
            startService(locService);
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {

                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    DebugUtil.error("鹰眼请求权限", "用户同意了权限哦~~~");
                    startService(service);
                    startService(locService);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    DebugUtil.error("鹰眼请求权限", "用户拒绝了权限哦~~~");
                }
            }, permissions);
        }
    }

    /**
     * List order defines page indexes 0 to 3, which the switch in onPageSelected, the RadioGroup
     * child order and EventBusPageToMain.position all rely on.
     */
    private List<Fragment> getData() {
        List<Fragment> list = new ArrayList<>();

        DriverHomePage driverHomePage = new DriverHomePage();
        PalletFragment palletFragment = new PalletFragment();
        VehicleFragment vehicleFragment = new VehicleFragment();
        MineFragment mineFragment = new MineFragment();

        list.add(driverHomePage);
        list.add(palletFragment);
        list.add(vehicleFragment);
        list.add(mineFragment);

        return list;
    }

    /**
     * Checks the first tab before attaching the listener, so this initial check reaches no
     * listener and the pager stays on page 0.
     */
    private void setRadioGroupListener() {
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Scans every child rather than mapping checkedId, so the page index is the
                // checked button's position. For example, checking the third button shows page 2
                // without animation. A check made from onPageSelected comes back here with that
                // page already current.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (((RadioButton) group.getChildAt(i)).isChecked()) {
                        mViewPager.setCurrentItem(i, false);
                    }
                }
            }
        });
    }

    //跳转到指定页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toMain(EventBusPageToMain event){
        // Smooth-scrolls to event.position; the resulting onPageSelected checks the matching tab
        // and retitles the bar. A null event is ignored.
        if(event != null)
            mViewPager.setCurrentItem(event.position, true);
    }

    /**
     * Keeps the tab bar and the action bar in step with the page, whatever moved it: a swipe, a
     * tab tap or toMain.
     */
    private void setViewPagerListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //代码改变viewpager滑动，也能改变RadioButton的选中状态
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);

                //同时设置actionBar title
                switch (position) {
                    // Page 0 restores the app-name title and hides the right button, which only
                    // page 1 uses.
                    case 0:
                        setActionBar(getString(R.string.app_name), true);
                        if (rightImgButton != null) {
                            rightImgButton.setVisibility(View.GONE);
                        }
                        break;
                    // Page 1 shows the right button and binds its click to post a new
                    // EventBusPalletFilter to any subscriber. setOnClickListener replaces the
                    // earlier listener, so repeated visits do not stack handlers.
                    case 1:
                        setActionBar("货盘", true);
                        if (rightImgButton != null) {
                            rightImgButton.setVisibility(View.VISIBLE);
                            rightImgButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventBus.getDefault().post(new EventBusPalletFilter());
                                }
                            });
                        }
                        break;
                    // Pages 2 and 3 only retitle and hide the button, so the page 1 filter button
                    // does not stay visible after leaving it.
                    case 2:
                        setActionBar("车辆", true);
                        if (rightImgButton != null) {
                            rightImgButton.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        setActionBar("我的", true);
                        if (rightImgButton != null) {
                            rightImgButton.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches the newest published version and compares its version_code with the installed one.
     * If the server's code is higher, a non-cancellable dialog offers the download through
     * ApkDownloadHandler. In the remaining outcomes (network error, parse failure, unsuccessful or
     * data-less response, empty list, null first entry, or a code not higher) the float window is
     * requested through FloatWindowManager instead.
     */
    private void checkAppVersion(){
        OkHttpUtils.get().url(QDG_url.appGetVersion).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("checkAppVersion", "onError: " + e.getMessage());
                //显示悬浮窗
                FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("checkAppVersion", "onResponse: " + response);
                ResponseBean responseBean = null;
                try {
                    JSONObject jsobject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsobject, ResponseBean.class);
                }catch (Exception e){
                    //显示悬浮窗
                    FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                    return;
                }
                if(responseBean != null && responseBean.data != null){
                    if(responseBean.success){
                        // Only the first entry of versionCol is considered.
                        List<Apk> apkList = JsonParse.getListsFromJson(responseBean.data.toString(), "versionCol", Apk.class);
                        if(apkList != null && apkList.size() > 0){
                            final Apk apk = apkList.get(0);
                            if(apk == null) {
                                //显示悬浮窗
                                FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                                return;
                            }
                            //取得当前版本的code
                            String packageName = getPackageName();
                            // Falls back to 1 if PackageUtils throws; in that case the float
                            // window is requested and the comparison still runs against 1, so any
                            // server code above 1 also raises the update dialog.
                            int versionCode = 1;
                            try {
                                versionCode = PackageUtils.getVersionCode(MainActivity.this, packageName);
                            } catch (Exception e){
                                //显示悬浮窗
                                FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                            }
                            // version_code arrives as a string and is parsed as a long. For
                            // example, a server value of "25" against installed 24 shows the
                            // dialog, while 24 against 24 requests the float window.
                            if(Long.parseLong(apk.version_code) > versionCode){
                                //当前版本code小于请求结果最新版本code
                                SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(MainActivity.this)
                                        .setTitleText("发现新版本")
                                        .setContentText(apk.update_log)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                new ApkDownloadHandler(MainActivity.this, apk.download_url).startDownload();
                                            }
                                        })
                                        .setConfirmText("立即下载");
                                // Back presses do not close the dialog, so it stays up until its
                                // confirm button is used.
                                mSweetAlertDialog.setCancelable(false);
                                mSweetAlertDialog.show();
                            }else {
                                //显示悬浮窗
                                FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                            }
                        }else {
                            //没有任何返回的版本
                            //显示悬浮窗
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                        }
                    }else {
                        //显示悬浮窗
                        FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                    }
                }else {
                    //显示悬浮窗
                    FloatWindowManager.getInstance().applyOrShowFloatWindow(MainActivity.this);
                }
            }
        });
    }

    //获取车号和车载信息
    private void getVehicleInfo(){
        // Asks the server for the vehicle's zhou_num and car_load state. A response with success
        // false and data present opens showDialog, prefilled from the Car in data. Success true,
        // missing data, a parse failure or a network error all continue with getDailyExposure
        // instead.
        OkHttpUtils.get().url(QDG_url.checkCarZhouNum).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("checkCarZhouNum", "onError: " + e.getMessage());
                //网络错误
                getDailyExposure();
            }

            @Override
            public void onResponse(String response, int id) {
                ResponseBean responseBean = null;
                try {
                    JSONObject jsobject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsobject, ResponseBean.class);
                }catch (Exception e){
                    //数据解析异常
                    getDailyExposure();
                    return;
                }
                if(responseBean != null && responseBean.data != null){
                    // The sense is inverted: an unsuccessful response with data is what brings up
                    // the form.
                    if(!responseBean.success){
                        //返回数据，弹窗让填写车号和车载
                        Car car = JsonUtils.fromJson(responseBean.data.toString(), Car.class);
                        showDialog(car);
                    }else {
                        //显示每日曝光
                        getDailyExposure();
                    }
                }else {
                    //不返回数据，显示每日曝光
                    getDailyExposure();
                }
            }
        });
    }

    //车辆轴数和车载信息填写得弹窗
    private void showDialog(Car car) {
        // Builds the form from dialog_modify_car; when car is non-null, its zhou_num and car_load
        // prefill the two fields and the cursor moves to the end of et_zhou_num.
        View layout = View.inflate(this, R.layout.dialog_modify_car, null);
        final EditText et_zhou_num = layout.findViewById(R.id.et_zhou_num);
        final EditText car_loadTxt = layout.findViewById(R.id.car_loadTxt);

        if(car != null) {
            et_zhou_num.setText(StringUtils.valueOf(car.zhou_num));
            car_loadTxt.setText(StringUtils.valueOf(car.car_load));
            Selection.setSelection(et_zhou_num.getText(), et_zhou_num.getText()
                    .length());
        }

        // The positive button gets a null listener here and a real one below, because a builder
        // button closes the dialog after any click. This way an empty field keeps the form open,
        // and only a successful clickSave dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
                .setPositiveButton("保存", null).setNegativeButton("取消", null).setCancelable(false).show();
        // getButton returns the button only after show(), which is why the builder chain ends in
        // show().
        Button acceptButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(acceptButton != null){
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are checked only for emptiness; the text is sent exactly as
                    // typed.
                    String num = et_zhou_num.getText().toString();
                    if (StringUtils.isEmpty(num)) {
                        UIHelp.showMessage(MainActivity.this, "请填写车辆轴数");
                        return;
                    }
                    String load = car_loadTxt.getText().toString();
                    if (StringUtils.isEmpty(load)) {
                        UIHelp.showMessage(MainActivity.this, "请填写配载吨");
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("zhou_num", num);
                    map.put("car_load", load);
                    clickSave(dialog, map);
                }
            });
        }
    }

    //保存车辆轴数和车载信息点击
    private void clickSave(final AlertDialog dialog, Map<String, String> map) {
        // Non-cancellable progress dialog; both callbacks dismiss it first, so it never outlives
        // the request.
        LoadDialog.show(this, "正在提交...", false);//显示dialog，点击外部不可取消
        // zhou_num and car_load travel as query parameters of a GET request.
        OkHttpUtils.get().url(QDG_url.updateCarZHouNum).params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(MainActivity.this);
                DebugUtil.error("clickSave", "onError: " + e.getMessage());
                UIHelp.showMessage(MainActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(MainActivity.this);
                DebugUtil.error("clickSave", "onResponse: " + response);
                ResponseBean responseBean = null;
                try {
                    JSONObject jsobject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsobject, ResponseBean.class);
                }catch (Exception e){
                    UIHelp.showMessage(MainActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }
                // If parsing yields no bean, nothing more happens and the form stays open.
                if (responseBean == null)   return;
                // A false login flag shows the timeout message, starts LoginActivity and finishes
                // every activity tracked by AppManager.
                if(!responseBean.login){
                    //非法登录
                    UIHelp.showMessage(MainActivity.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                }else {
                    // Only success closes the form and resumes the chain with getDailyExposure.
                    // The server message is shown either way, so a rejected save leaves the form
                    // open with the reason.
                    if(responseBean.success) {
                        //保存成功
                        dialog.dismiss();
                        getDailyExposure();
                    }
                    UIHelp.showMessage(MainActivity.this, responseBean.message);
                }
            }
        });
    }

    //每日曝光
    private void getDailyExposure(){
        //获取每日曝光数据
        OkHttpUtils.get().url(QDG_url.appGetDailyExposure).build().execute(new StringCallback() {
            // Any failure of the exposure request (a network error here, or a parse failure,
            // unsuccessful response or missing data below) hands over to getAnnouncement, so
            // announcements can still appear without an exposure.
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getDailyExposure", "onError: " + e.getMessage());
                //网络错误
                getAnnouncement();
            }

            @Override
            public void onResponse(String response, int id) {
                ResponseBean responseBean = null;
                try {
                    JSONObject jsobject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsobject, ResponseBean.class);
                }catch (Exception e){
                    //数据解析异常
                    getAnnouncement();
                    return;
                }
                if(responseBean != null && responseBean.data != null){
                    if(responseBean.success){
                        //返回数据，弹出每日曝光
                        List<Announcement> announcementList = JsonParse.getListsFromJson(responseBean.data.toString(), "DailyRevelationsCol", Announcement.class);
                        // Only the first DailyRevelationsCol entry is shown; an empty list skips
                        // straight to announcements.
                        if(announcementList.size() <= 0){
                            getAnnouncement();
                            return;
                        }
                        Announcement announcement = announcementList.get(0);
                        //进入曝光页
                        Intent intent2Exposure = new Intent(MainActivity.this, DailyExposureActivity.class);
                        // Passed as an extra, so Announcement must be Serializable or Parcelable.
                        // The chain pauses here and continues only when an "is_read_exposure"
                        // string event reaches msgFromExposure.
                        intent2Exposure.putExtra("announcement_exposure",announcement);
                        startActivity(intent2Exposure);
                    }else {
                        //不返回数据，显示公告
                        getAnnouncement();
                    }
                }else {
                    //不返回数据，显示公告
                    getAnnouncement();
                }
            }
        });
    }

    //信息报送
    private void getAnnouncement(){
        //获取信息报送数据
        OkHttpUtils.get().url(QDG_url.appGetAnnouncement).build().execute(new StringCallback() {
            // Last link of the chain: failures are only logged, and nothing further is opened.
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getAnnouncement", "onError: " + e.getMessage());
                //网络错误
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("getAnnouncement", "onResponse: " + response);
                ResponseBean responseBean = null;
                try {
                    JSONObject jsobject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsobject, ResponseBean.class);
                }catch (Exception e){
                    //数据解析异常
                    return;
                }
                if(responseBean != null && responseBean.data != null){
                    if(responseBean.success){
                        // The raw data string, not the parsed list, goes to
                        // AnnouncementHomeActivity under the same announcement_exposure key used
                        // for the exposure screen. The list is parsed here only to skip the screen
                        // when AnnouncementCol is empty.
                        String assembly = responseBean.data.toString();
                        List<Announcement> announcementList = JsonParse.getListsFromJson(assembly, "AnnouncementCol", Announcement.class);
                        if(announcementList.size() <= 0){
                            return;
                        }
                        //进入公告页
                        Intent intent2Exposure = new Intent(MainActivity.this, AnnouncementHomeActivity.class);
                        intent2Exposure.putExtra("announcement_exposure",assembly);
                        startActivity(intent2Exposure);
                    }
                }
            }
        });
    }

    /**
     * Receives every String posted on EventBus; "is_read_exposure" advances the pop-up chain to
     * announcements, and any string other than the two compared here is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgFromExposure(String msg){
        if ("is_read_exposure".equals(msg)){
            getAnnouncement();
        }else if ("is_read_announcement".equals(msg)){

        }
    }

    /**
     * Each EventBusLocation delivered on the main thread triggers one upload. An exception while
     * building the request, for example when no current user is set, is printed and that location
     * is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLoc(EventBusLocation eventBusLocation) {
        if(eventBusLocation != null){
            try {
                uploadLoc(eventBusLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks LocationService to stop by starting it with isStart false, then removes the EventBus
     * subscriptions so that no events reach the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent serviceIntent = new Intent(this, LocationService.class);//停止定位服务
        serviceIntent.putExtra("isStart",false);
        startService(serviceIntent);

        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Sends one point as GET parameters: lon, lat and speed from the event, cph from the current
     * user's carNo, and method saveGpsData. The response and any error are only logged, and a
     * failed upload is not retried.
     */
    private void uploadLoc(EventBusLocation eventBusLocation) {
        OkHttpUtils.get().url("https://tracking.example/app/msgForAndroid.do").addParams("method", "saveGpsData")
                .addParams("lon", String.valueOf(eventBusLocation.longitude))
                .addParams("lat", String.valueOf(eventBusLocation.latitude))
                .addParams("speed", String.valueOf(eventBusLocation.speed))
                .addParams("cph", BulkApplication.getInstance().getCurrentUser().carNo)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.e("uploadLoc", e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.e("uploadLoc", "" + response);
            }
        });
    }

}

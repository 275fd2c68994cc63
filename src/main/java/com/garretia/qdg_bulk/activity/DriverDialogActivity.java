/*
 * Shows the driver list returned by the appGetNoSyncDriverList endpoint for relation_type 1 in a
 * centered, dialog-sized window. onCreate sizes the window and creates the driverInfos list that
 * it shares with DriverListViewAdapter. It then loads the list once behind a loading dialog and
 * wires swipe-to-refresh and an EventBus subscription to reload it. Each successful response
 * replaces the list contents in place and notifies the adapter, and an empty result closes the
 * activity. The back key is swallowed, and an expired login sends the user to LoginActivity.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.DriverListViewAdapter;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriverDialogActivity extends BaseActivity {
    @BindView(R.id.lv_driver)
    ListView mListView;
    @BindView(R.id.driver_refresh)
    SwipeRefreshLayout driver_refresh;
    /**
     * Single list instance shared with the adapter; it is cleared and refilled, never replaced, so
     * the adapter keeps seeing the current data.
     */
    private List<DriverInfo> driverInfos;
    private DriverListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_dialog);
        // Binding must follow setContentView so the bound ids exist in the window.
        ButterKnife.bind(this);

        setWindowAttr();
        // Touches outside the shrunken window do not close it.
        setFinishOnTouchOutside(false);

        driverInfos = new ArrayList<>();

        adapter = new DriverListViewAdapter(this, true, driverInfos);
        mListView.setAdapter(adapter);
        // The first load passes false, so a loading dialog covers the screen until the response or
        // the error arrives.
        getDriverList(false);

        driver_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDriverList(true);
            }
        });

        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @OnClick({R.id.iv_close})
    public void clickEv(View view){
        switch (view.getId()){
            case R.id.iv_close: finish(); break;
        }
    }

    /**
     * 司机列表信息
     *
     * @param isRefreshOrMore
     */
    private void getDriverList(final boolean isRefreshOrMore) {
        // isRefreshOrMore is true for swipe-to-refresh, where the SwipeRefreshLayout spinner
        // already shows progress, so no loading dialog is opened in that case.
        if(!isRefreshOrMore) LoadDialog.show(this, "", false);
        OkHttpUtils.get().url(QDG_url.appGetNoSyncDriverList).addParams("relation_type",""+ 1).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The dialog is dismissed in both modes; in refresh mode the spinner must also be
                // stopped, or it keeps spinning after the failure.
                LoadDialog.dismiss(DriverDialogActivity.this);
                DebugUtil.error("getDriverList", "onError: " + e.getMessage());
                if(isRefreshOrMore){
                    UIHelp.showMessage(DriverDialogActivity.this, "刷新失败");
                    driver_refresh.setRefreshing(false);
                }else UIHelp.showMessage(DriverDialogActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // The dialog and the spinner are cleared before parsing, so every early return
                // below still leaves the screen usable.
                LoadDialog.dismiss(DriverDialogActivity.this);
                DebugUtil.error("getDriverList", "onResponse: " + response);
                if(isRefreshOrMore){
                    driver_refresh.setRefreshing(false);
                }
                ResponseBean bean;
                try {
                    // A body that fastjson cannot parse is reported as a data error, and the list
                    // is left unchanged.
                    bean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(DriverDialogActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }
                // A null bean is ignored without a message, and the current list stays as it is.
                if (bean == null) return;

                // login is checked before success: a timed-out session opens LoginActivity and
                // then finishes the activities tracked by AppManager.
                if (!bean.login) {
                    UIHelp.showMessage(DriverDialogActivity.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverDialogActivity.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }

                if (bean.success) {
                    if (bean.data == null) return;
                    // The data object is turned back into JSON text, and its driverCol array is
                    // parsed into DriverInfo objects.
                    String d = bean.data.toString();
                    // clear followed by addAll keeps the list instance the adapter holds.
                    driverInfos.clear();
                    driverInfos.addAll(JsonParse.getListsFromJson(d, "driverCol", DriverInfo.class));
                    adapter.notifyDataSetChanged();

                    // With no drivers left to choose from, the window closes itself; this also
                    // happens after a refresh that returns no drivers.
                    if(driverInfos.size() == 0){
                        finish();
                    }
                } else UIHelp.showMessage(DriverDialogActivity.this, bean.message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back does not dismiss this window.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread, so the reload can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(EventBusDriver castDriver){
        if(castDriver == null) return;
        if(castDriver.getClazz() == null) return;
        // Events are addressed by class: only an event whose clazz has this activity's class name
        // triggers a reload, shown with the loading dialog as on first open.
        if(getClass().getName().equals(castDriver.getClazz().getName())){
            getDriverList(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so EventBus no longer holds the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 设置宽高
     */
    private void setWindowAttr() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a 1080x1920 display gives a 972x1440 window.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        lp.height = (int) (display.getHeight() * 0.75); // 设置高度
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }
}

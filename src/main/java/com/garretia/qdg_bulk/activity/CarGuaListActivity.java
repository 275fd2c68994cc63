/*
 * Shows the trailer list from the server in a pull-to-refresh ListView, with separate panels for
 * an empty list and a failed load. onCreate binds the views, hands carInfos to the adapter, starts
 * the first load and registers with EventBus; onDestroy unregisters. getCarGuaList is the single
 * loading path: its flag chooses between the blocking dialog with panels reset (first load, panel
 * tap, EventBus event) and the swipe indicator (pull-to-refresh). A successful reply replaces the
 * contents of carInfos in place and notifies the adapter, while a reply with login false opens
 * LoginActivity and calls finishAllActivity. Tapping a row opens the detail screen with that Car,
 * and the action-bar text opens the add screen.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.CarGuaListViewAdapter;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.EventBusCarGua;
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

/**
 * Description: 挂车管理列表
 */

public class CarGuaListActivity extends BaseActivity {

    @BindView(R.id.lv_car_gua)
    ListView mListView;
    @BindView(R.id.car_gua_refresh)
    SwipeRefreshLayout car_gua_refresh;
    @BindView(R.id.rl_trailer_empty)
    RelativeLayout rl_trailer_empty;
    @BindView(R.id.tv_list_empty)
    TextView tv_list_empty;
    @BindView(R.id.rl_trailer_failed)
    RelativeLayout rl_trailer_failed;
    @BindView(R.id.tv_list_failed)
    TextView tv_list_failed;

    /**
     * Passed to the adapter in onCreate and only changed in place with clear and addAll followed
     * by notifyDataSetChanged.
     */
    private List<Car> carInfos;
    private CarGuaListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_gua_list);
        setActionBar("挂车管理");
        // Must follow setContentView so the annotated views exist; every later use of mListView or
        // the panels depends on it.
        ButterKnife.bind(this);
        carInfos = new ArrayList<>();
        adapter = new CarGuaListViewAdapter(CarGuaListActivity.this, carInfos);
        mListView.setAdapter(adapter);
        // First load goes through the non-refresh path, so the dialog is shown and both panels
        // start hidden.
        getCarGuaList(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CarGuaListActivity.this, CarGuaInfoDetailActivity.class);
                // Position i indexes carInfos directly, so the adapter must show carInfos in the
                // same order with no header rows.
                intent.putExtra("car_detail", carInfos.get(i));
                startActivity(intent);
            }
        });
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // onCreate registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置刷新标志的颜色
        car_gua_refresh.setColorSchemeColors(
                getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        // Set on every resume, but each call replaces the previous listener, so refreshes are not
        // duplicated.
        car_gua_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCarGuaList(true);
            }
        });
        // rightTextView comes from BaseActivity and may be absent, hence the null check before
        // showing the add action.
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("添加");
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CarGuaListActivity.this, CarGuaAddActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * isRefreshOrMore is true only for pull-to-refresh; false means a full load with the dialog
     * and panel handling.
     */
    private void getCarGuaList(final boolean isRefreshOrMore) {
        if (!isRefreshOrMore) {
            LoadDialog.show(this, "", false);
            // Hidden up front so a panel left from an earlier empty or failed result does not
            // cover the list during the new load.
            rl_trailer_empty.setVisibility(View.GONE);
            rl_trailer_failed.setVisibility(View.GONE);
        }

        OkHttpUtils.get().url(QDG_url.appDbcCarTrailerList).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Called on both paths, including refresh where no dialog was shown.
                LoadDialog.dismiss(CarGuaListActivity.this);
                DebugUtil.error("getCarGuaList", "onError: " + e.getMessage());
                // A failed refresh keeps the rows already shown and only stops the spinner; a
                // failed first load shows the failed panel, and tapping it retries through
                // emptyOrFailedRefresh.
                if (isRefreshOrMore) {
                    UIHelp.showMessage(CarGuaListActivity.this, "刷新失败");
                    car_gua_refresh.setRefreshing(false);
                } else {
                    rl_trailer_failed.setVisibility(View.VISIBLE);
                    tv_list_failed.setText(getString(R.string.network_error).concat("，可点击重试"));
                }
            }

            @Override
            public void onResponse(String s, int i) {
                LoadDialog.dismiss(CarGuaListActivity.this);
                DebugUtil.error("getCarGuaList", "onResponse: " + s);
                // The spinner is stopped before parsing so every early return below still leaves
                // it stopped.
                if (isRefreshOrMore) {
                    car_gua_refresh.setRefreshing(false);
                }
                ResponseBean responseBean;
                // Any parse exception shows a message and returns, leaving carInfos and the panels
                // unchanged.
                try {
                    JSONObject jsObject = JSON.parseObject(s);
                    responseBean = JSON.toJavaObject(jsObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(CarGuaListActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }

                if (responseBean == null) {
                    UIHelp.showMessage(CarGuaListActivity.this, "返回数据异常");
                    return;
                }

                // Checked before success, so an expired session leaves this screen even if success
                // is also set.
                if (!responseBean.login) {
                    UIHelp.showMessage(CarGuaListActivity.this, getString(R.string.login_timeout));
                    // 启动登录界面
                    Intent intent = new Intent(CarGuaListActivity.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }

                if (responseBean.success) {
                    // A successful reply without data returns without clearing the list or
                    // changing the panels.
                    if (responseBean.data == null) {
                        return;
                    }
                    String json = responseBean.data.toString();
                    carInfos.clear();
                    // Rows are read from the "trailCol" array inside data; the old rows were
                    // cleared just before, so the list holds only this reply.
                    List<Car> cars = JsonParse.getListsFromJson(json, "trailCol", Car.class);
                    carInfos.addAll(cars);
                    adapter.notifyDataSetChanged();
                    // Shows the empty panel when no rows came back, and hides it otherwise.
                    if (carInfos.size() == 0) {
                        rl_trailer_empty.setVisibility(View.VISIBLE);
                        tv_list_empty.setText("暂无挂车，可点击刷新");
                    } else {
                        rl_trailer_empty.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the server's message is shown and the current rows stay as they
                    // were.
                    UIHelp.showMessage(CarGuaListActivity.this, responseBean.message);
                }
            }
        });
    }

    /**
     * Both panels route here, and each tap runs a full load with the dialog.
     */
    @OnClick({R.id.rl_trailer_failed, R.id.rl_trailer_empty})
    public void emptyOrFailedRefresh() {
        getCarGuaList(false);
    }

    /**
     * Delivered on the main thread, so it can touch views directly; the event's contents are not
     * read, and any non-null event triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(EventBusCarGua car) {
        if (car != null) {
            getCarGuaList(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so EventBus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}

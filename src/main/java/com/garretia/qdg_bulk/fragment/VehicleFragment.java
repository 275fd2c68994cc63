/*
 * Lists the user's vehicles from a server endpoint and opens the registration screen when the add
 * text is tapped. getVehicleList fetches the list in three cases: the first time the page becomes
 * visible, on pull-to-refresh, and when an EventBus message names this class. It parses the
 * response and sends the user back to the login screen if the session has expired. On success it
 * replaces the contents of the car list that backs the adapter. isLoad records whether a load has
 * succeeded, so the page does not reload each time it becomes visible again.
 */
package com.garretia.qdg_bulk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.LoginActivity;
import com.garretia.qdg_bulk.activity.VehicleRegistrationActivity;
import com.garretia.qdg_bulk.adapter.VehicleListViewAdapter;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ResponseBean;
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

public class VehicleFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.lv_vehicle)
    ListView mListView;
    @BindView(R.id.tv_add_vehicle)
    TextView mTextView;
    @BindView(R.id.vehicle_refresh)
    SwipeRefreshLayout vehicle_refresh;
    private Activity mActivity;
    /**
     * Created once and reused when the view is rebuilt; the adapter receives this same object, so
     * loads change its contents rather than reassign it.
     */
    private List<Car> mCarList;
    private VehicleListViewAdapter adapter;
    /**
     * Set true after a successful load that returned data. Reset to false when a non-refresh load
     * fails, so the next time the page becomes visible it tries again.
     */
    private boolean isLoad;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        vehicle_refresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        // The listener is set on every resume; a swipe reloads in refresh mode, which skips the
        // blocking loading dialog.
        vehicle_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVehicleList(true);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        // Falls back to getActivity when onAttach has not stored an activity.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mCarList == null)
            mCarList = new ArrayList<>();
        adapter = new VehicleListViewAdapter(mActivity, mCarList);
        mListView.setAdapter(adapter);
        mTextView.setOnClickListener(this);
        // onCreateView can run again when the view is rebuilt, so this check prevents a second
        // registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches only the first time the page becomes visible, or again after a failed
        // non-refresh load.
        if (isVisibleToUser && !isLoad) {
            getVehicleList(false);
        }
    }

    /**
     * isRefreshOrMore true means the swipe gesture made the call: no loading dialog is shown, the
     * spinner is stopped when the call returns, and a failure shows a refresh-failed message.
     * False shows the modal dialog and, on failure, a network-error message.
     */
    private void getVehicleList(final boolean isRefreshOrMore) {
        if (isRefreshOrMore == false) {
            LoadDialog.show(mActivity, "", false);
        }
        OkHttpUtils.get()
                .url(QDG_url.appGetVehicleList)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(mActivity);
                        if (isRefreshOrMore) {
                            UIHelp.showMessage(mActivity, "刷新失败");
                            vehicle_refresh.setRefreshing(false);
                        } else {
                            isLoad = false;
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(mActivity);
                        if (isRefreshOrMore) {
                            vehicle_refresh.setRefreshing(false);
                        }
                        // A body that does not parse into a ResponseBean shows an error message
                        // and stops, leaving the current list and isLoad unchanged.
                        ResponseBean bean = null;
                        try {
                            bean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }

                        if (bean == null)
                            return;
                        // Login is checked before success: an expired session opens LoginActivity
                        // and asks AppManager to finish all activities.
                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }
                        if (bean.success) {
                            // A success without data changes nothing, including isLoad.
                            if (bean.data == null)
                                return;
                            isLoad = true;
                            // data is turned back into a JSON string, and its "list" entry is read
                            // as Car objects.
                            String listJson = bean.data.toString();
                            mCarList.clear();
                            mCarList.addAll(JsonParse.getListsFromJson(listJson, "list", Car.class));
                            adapter.notifyDataSetChanged();
                            // An empty result still counts as loaded, so isLoad stays true and a
                            // no-data message is shown.
                            if (mCarList.isEmpty()) {
                                UIHelp.showMessage(mActivity, mActivity.getString(R.string.no_data));
                            }
                        } else {
                            // A server-side failure shows the server's message and leaves the list
                            // and isLoad unchanged.
                            UIHelp.showMessage(mActivity, bean.message);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mActivity, VehicleRegistrationActivity.class);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(EventBusDriver driver) {
        if (driver != null && driver.getClazz() != null) {
            // Events are addressed by class: only a driver whose class name equals this fragment's
            // triggers a reload, and it uses the non-refresh mode with the dialog.
            if (this.getClass().getName().equals(driver.getClazz().getName())) {
                getVehicleList(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView, so a destroyed fragment stops receiving
        // refresh events.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the user's drivers in a list, with pull-to-refresh, a tap to open one driver's details and
 * a button to open the add-driver screen. All loading goes through getDriverList: it sends a GET
 * with relation_type=1, parses the reply into a ResponseBean and refills driverInfos in place, and
 * the adapter reads from that same list. The first load runs when the fragment becomes visible and
 * isLoad is still false. Later loads come from a swipe or from an EventBusDriver event that names
 * this class. A logged-out reply sends the user to the login screen and finishes all activities.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.DriverAddActivity;
import com.garretia.qdg_bulk.activity.DriverInfoActivity;
import com.garretia.qdg_bulk.activity.LoginActivity;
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

public class DriverFragment extends Fragment implements View.OnClickListener{
    /**
     * Set true only after a successful reply with non-null data. It is reset to false when an
     * initial (dialog) load fails, so the next visibility change tries again.
     */
    private boolean isLoad;
    /**
     * Captured in onAttach; onCreateView falls back to getActivity() if it is still null.
     */
    private Activity mActivity;

    public static DriverFragment newInstance(){
        return new DriverFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swipe refreshes pass true, so no blocking dialog is shown, and the callbacks turn off
        // the spinner themselves.
        driver_refresh.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE);
        driver_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDriverList(true);
            }
        });
    }

    @BindView(R.id.lv_driver)
    ListView mListView;
    @BindView(R.id.tv_add_driver)
    TextView mTextView;
    @BindView(R.id.driver_refresh)
    SwipeRefreshLayout driver_refresh;
    /**
     * The same instance is given to the adapter, so it is only changed in place (clear/addAll) and
     * never reassigned.
     */
    private List<DriverInfo> driverInfos;
    private DriverListViewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driver_fragment_layout,container,false);
        ButterKnife.bind(this,view);
        mActivity = mActivity==null?getActivity():mActivity;
        // An existing list is kept when the view is recreated, so earlier entries are shown again
        // until a reload.
        if(driverInfos==null)
            driverInfos = new ArrayList<>();
        adapter = new DriverListViewAdapter(mActivity,driverInfos);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(mActivity, DriverInfoActivity.class);
                // Position indexes driverInfos directly because the adapter is backed by that same
                // list.
                intent.putExtra("driver_info",driverInfos.get(position));
                mActivity.startActivity(intent);
            }
        });
        mTextView.setOnClickListener(this);
        // The guard prevents double registration when onCreateView runs again on the same
        // instance, since unregistering happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy load: the fetch runs only when the fragment becomes visible and no successful load
        // has happened yet.
        if(isVisibleToUser){
            if(!isLoad){
                getDriverList(false);
            }
        }
    }

    /**
     * true means a swipe refresh: no dialog, a "refresh failed" toast and the spinner stopped on
     * error. false shows a modal dialog and clears isLoad on error.
     */
    private void getDriverList(final boolean isRefreshOrMore){
        if(!isRefreshOrMore){
            LoadDialog.show(mActivity,"",false);
        }
        OkHttpUtils.get().url(QDG_url.appGetDriverList)
                .addParams("relation_type","1").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(mActivity);
                DebugUtil.error("getDriverList","onError: "+e.getMessage());
                if(isRefreshOrMore){
                    UIHelp.showMessage(mActivity,"刷新失败");
                    driver_refresh.setRefreshing(false);
                }else{
                    // Clearing the flag lets the next setUserVisibleHint(true) retry the first
                    // load.
                    isLoad = false;
                    UIHelp.showMessage(mActivity,mActivity.getString(R.string.network_error));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(mActivity);
                DebugUtil.error("getDriverList","onResponse: "+response);
                // The spinner is stopped before parsing, so it ends even if the body is malformed.
                if(isRefreshOrMore)driver_refresh.setRefreshing(false);
                ResponseBean bean;
                try{
                    // On a parse failure the list is left unchanged and only a toast is shown.
                    bean = JSON.toJavaObject(JSON.parseObject(response),ResponseBean.class);
                }catch(Exception e){
                    UIHelp.showMessage(mActivity,"返回数据异常，请检查网络设置");
                    return;
                }
                if(bean==null)return;
                // A logged-out reply is handled before success is checked, so no data is applied
                // in that case.
                if (!bean.login) {
                    UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    // The login screen is started first, then the AppManager finishes the existing
                    // activities.
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                if (bean.success) {
                    if(bean.data==null)return;
                    isLoad = true;
                    // The data is turned back into JSON text so JsonParse can read the array under
                    // the "driverCol" key as DriverInfo items.
                    String dataJson=bean.data.toString();
                    // The list is replaced in full rather than appended, so a refresh never
                    // duplicates entries.
                    driverInfos.clear();
                    driverInfos.addAll(JsonParse.getListsFromJson(dataJson, "driverCol", DriverInfo.class));
                    adapter.notifyDataSetChanged();
                    // A successful but empty reply leaves the list empty and shows the no-data
                    // message.
                    if(driverInfos.size()==0)
                        UIHelp.showMessage(mActivity,mActivity.getString(R.string.no_data));
                }else{
                    // When success is false the server's message is shown and the current list
                    // stays on screen.
                    UIHelp.showMessage(mActivity,bean.message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(mActivity,DriverAddActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(EventBusDriver eventBusDriver){
        if(eventBusDriver==null)return;
        if(eventBusDriver.getClazz()==null)return;
        if(getClass().getName().equals(eventBusDriver.getClazz().getName())){
            getDriverList(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }
}

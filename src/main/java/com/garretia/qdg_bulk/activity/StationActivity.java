/*
 * Lists the distribution stations and lets the user pick one and bind to it. The list is fetched
 * on create and again on swipe-to-refresh. A tap on a row stores its index in the static
 * selectionPosition and redraws the adapter. The bind button sends the chosen station's id and
 * name, and the screen closes on success. selectionPosition is reset to -1 whenever the list is
 * reloaded and when the activity is destroyed, so a stale index never points into a new list.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.BindStationAdapter;
import com.garretia.qdg_bulk.bean.DistributionStation;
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

public class StationActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.station_refresh)
    SwipeRefreshLayout station_refresh;
    @BindView(R.id.lv_station)
    ListView mListView;
    @BindView(R.id.tv_bind_station)
    TextView mTextView;

    /**
     * The adapter holds this same list instance, so the list is changed in place with clear and
     * addAll, not replaced.
     */
    private List<DistributionStation>  stations;
    private BindStationAdapter adapter;
    /**
     * Static, so it is shared across instances, and -1 means nothing is selected.
     */
    public static int selectionPosition=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        ButterKnife.bind(this);
        stations=new ArrayList<>();
        adapter=new BindStationAdapter(stations);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectionPosition=position;
                // Redraws the list so the adapter can mark the selected row.
                adapter.notifyDataSetChanged();
            }
        });
        // The first load passes false, so no refresh spinner is stopped and a failure shows the
        // general network error.
        getStationList(false);
        mTextView.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        station_refresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        // The refresh listener is set again on each resume. A pull reloads the list with the
        // refresh flag set.
        station_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStationList(true);
            }
        });
    }
    /**
     * The flag is true for a swipe refresh and false for the first load. It decides the error
     * message and whether the refresh spinner is stopped.
     */
    private void getStationList(final boolean IsRefreshOrMore) {
        LoadDialog.show(this,"",false);
        OkHttpUtils.get().url(QDG_url.appGetAllStation).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getStationList", "onError: " + e.getMessage());
                LoadDialog.dismiss(StationActivity.this);
                if (IsRefreshOrMore){
                    UIHelp.showMessage(StationActivity.this,"刷新失败");
                    station_refresh.setRefreshing(false);
                }else{
                    UIHelp.showMessage(StationActivity.this,getString(R.string.network_error));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("getStationList", "onResponse: " + response);
                LoadDialog.dismiss(StationActivity.this);
                // The spinner is stopped before parsing so that it also stops when the reply is
                // bad.
                if (IsRefreshOrMore) {
                    station_refresh.setRefreshing(false);
                }
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(StationActivity.this,"返回数据异常，请检查网络设置");
                    return;
                }
                if (responseBean == null) {
                    return;
                }
                if(responseBean.success){
                    // A successful reply with no data leaves the current list and selection as
                    // they are.
                    if (null == responseBean.data) {
                        return;
                    }
                    String str = responseBean.data.toString();
                    // The selection is cleared before the list is replaced, so an old index cannot
                    // point at a different station.
                    selectionPosition=-1;
                    stations.clear();
                    // Station objects are read from the "stationCol" array inside the data object.
                    stations.addAll(JsonParse.getListsFromJson(str,"stationCol",DistributionStation.class));
                    adapter.notifyDataSetChanged();
                    // An empty result still clears the list and then shows the no-data message.
                    if (stations.size() == 0) {
                        UIHelp.showMessage(StationActivity.this, getString(R.string.no_data));
                    }
                }else{
                    UIHelp.showMessage(StationActivity.this, responseBean.message);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_bind_station){
         // The bind button does nothing but warn until a row has been tapped.
         if(selectionPosition==-1){
             UIHelp.showMessage(this,"请选择配货站");
             return;
         }
            bindStation();
        }
    }
    private void bindStation(){
        LoadDialog.show(this,"正在绑定...",false);
        // Reads the station by the stored index. This is valid because every reload of the list
        // resets the index to -1.
        OkHttpUtils.get().url(QDG_url.appUpdateStation)
                .addParams("station_id",stations.get(selectionPosition).id)
                .addParams("station_name",stations.get(selectionPosition).name)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("bindStation", "onError: " + e.getMessage());
                LoadDialog.dismiss(StationActivity.this);
                UIHelp.showMessage(StationActivity.this,getString(R.string.network_error));
            }
            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("bindStation", "onResponse: " + response);
                LoadDialog.dismiss(StationActivity.this);
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(StationActivity.this,"返回数据异常，请检查网络设置");
                    return;
                }
                if (responseBean == null) {
                    return;
                }
                // A reply whose login flag is false shows the timeout message, opens LoginActivity
                // and has AppManager finish the activities, and the success check is skipped.
                if (!responseBean.login) {
                    UIHelp.showMessage(StationActivity.this,getString(R.string.login_timeout));
                    Intent intent = new Intent(StationActivity.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                // On success the screen finishes, and the server's message is shown whether or not
                // the call succeeded.
                if (responseBean.success) {
                    finish();
                }
                UIHelp.showMessage(StationActivity.this, responseBean.message);
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Resets the shared selection so the next StationActivity starts with nothing selected.
       selectionPosition=-1;
    }
}

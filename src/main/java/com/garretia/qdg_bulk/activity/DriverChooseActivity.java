/*
 * Shows a list of drivers fetched from the server and lets the user pick one, which is returned to
 * the calling screen. onCreate binds the views, gives the adapter the same list that the network
 * callback later fills in place, and starts the first load behind a loading dialog; a swipe down
 * reloads without the dialog. The chosen row index lives in the static selectionPosition, which
 * ChooseDriverAdapter reads to check one radio button. That index is reset on each successful load
 * and in onDestroy. The confirm button returns the chosen DriverInfo under "choose_driver" with
 * result code 300.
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
import com.garretia.qdg_bulk.adapter.ChooseDriverAdapter;
import com.garretia.qdg_bulk.bean.DriverInfo;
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

public class DriverChooseActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.lv_driver) ListView mListView;
    @BindView(R.id.tv_choose_driver) TextView mTextView;
    @BindView(R.id.driver_refresh) SwipeRefreshLayout driver_refresh;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter drawing the old one.
     */
    private List<DriverInfo> driverInfos;
    private ChooseDriverAdapter adapter;
    /**
     * This is an index into driverInfos, where -1 means nothing is chosen. It is static so the
     * adapter can read it without a reference to the activity.
     */
    public static int selectionPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_choose);
        setActionBar("选择司机");
        // Binding has to come after setContentView so the annotated views exist before mListView
        // is used below.
        ButterKnife.bind(this);
        driverInfos = new ArrayList<>();
        adapter = new ChooseDriverAdapter(driverInfos);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row is redrawn so that the radio button of the previous choice is
                // unchecked and only row i stays checked.
                selectionPosition = i;
                adapter.notifyDataSetChanged();
            }
        });
        getDriverList(false);
        mTextView.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The refresh listener is set on every resume; a pull calls getDriverList(true), which
        // skips the modal dialog.
        driver_refresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        driver_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDriverList(true);
            }
        });

    }

    private void getDriverList(final boolean isRefreshOrMore){
        // Only the first load blocks the screen with a dialog, while a refresh relies on the swipe
        // spinner.
        if(!isRefreshOrMore){
            LoadDialog.show(this,"",false);
        }
        OkHttpUtils.get().url(QDG_url.appGetDriverList)
                .addParams("relation_type","1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getDriverList","onError: "+e.getMessage());
                // The dialog is dismissed on both paths, so a failed refresh also clears any
                // dialog still left open.
                LoadDialog.dismiss(DriverChooseActivity.this);
                if(isRefreshOrMore){
                    UIHelp.showMessage(DriverChooseActivity.this,"刷新失败");
                    driver_refresh.setRefreshing(false);
                }else {
                    UIHelp.showMessage(DriverChooseActivity.this, getString(R.string.network_error));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("getDriverList","onResponse: "+response);
                if(isRefreshOrMore){
                    driver_refresh.setRefreshing(false);
                }else {
                    LoadDialog.dismiss(DriverChooseActivity.this);
                }
                // If the JSON cannot be parsed, a message is shown and the list stays as it was.
                ResponseBean bean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(DriverChooseActivity.this,"返回数据异常，请检查网络设置");
                    return;
                }
                if (bean == null){
                    return;
                }else if (bean.login != true) {
                    UIHelp.showMessage(DriverChooseActivity.this,getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverChooseActivity.this,LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                }else {
                    if (bean.success == true){
                        if(bean.data == null){
                            return;
                        }
                        String data = bean.data.toString();
                        // The choice is reset before the list is replaced, because an old index
                        // can point past the new list. For example, index 5 against 3 new drivers
                        // would make get(5) throw on confirm.
                        selectionPosition = -1;
                        driverInfos.clear();
                        // The drivers are read from the "driverCol" array inside the response's
                        // data object.
                        driverInfos.addAll(JsonParse.getListsFromJson(data,"driverCol",DriverInfo.class));
                        adapter.notifyDataSetChanged();
                        if(driverInfos.size() == 0){
                            UIHelp.showMessage(DriverChooseActivity.this,getString(R.string.no_data));
                        }
                    }else {
                        UIHelp.showMessage(DriverChooseActivity.this,bean.message);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_choose_driver:
                // With nothing chosen, the user is only prompted and the screen stays open.
                if (selectionPosition == -1) {
                    UIHelp.showMessage(this,"请选择司机");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("choose_driver", driverInfos.get(selectionPosition));
                    setResult(300, intent);
                    finish();
                }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static index outlives this activity, so without this reset the next opening would
        // show a stale check.
        selectionPosition = -1;
    }
}

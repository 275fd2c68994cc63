/*
 * Shows the driver's past tasks in a paged pull-to-refresh list that is fetched from the server
 * one page at a time. onCreate connects the adapter to driverTasks and starts the first load
 * behind a blocking dialog. Pull-to-refresh resets pageNo to 1 and load-more increments it, and
 * both then call getHisTaskList(true). The response callback either replaces the rows (page 1) or
 * appends them, and shows the empty panel when there are no rows at all. When a paged request
 * yields nothing usable, undoLoadMoreStep rolls pageNo back so the next load-more asks for the
 * same page again.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.HisTaskListViewAdapter;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.BulkDriverTask;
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

public class TaskHistoryList extends BaseActivity {

    @BindView(R.id.lv_histask_list)
    XRecyclerView mListView;
    @BindView(R.id.rl_history_empty)
    RelativeLayout rl_history_empty;
    @BindView(R.id.tv_list_empty)
    TextView tv_list_empty;
    @BindView(R.id.rl_history_fail)
    RelativeLayout rl_history_fail;
    @BindView(R.id.tv_list_failed)
    TextView tv_list_failed;
    /**
     * Filled in place (cleared or appended) and never reassigned, with notifyDataSetChanged called
     * after each fill; item clicks read from this same list.
     */
    private List<BulkDriverTask> driverTasks;
    private HisTaskListViewAdapter mAdapter;
    /**
     * 1-based number of the page being requested. Load-more raises it before the request is sent,
     * and it is lowered again if that request fails or returns nothing usable.
     */
    private int pageNo=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history_list);
        setActionBar("历史任务");
        ButterKnife.bind(this);
        driverTasks = new ArrayList<>();
        mAdapter = new HisTaskListViewAdapter(driverTasks);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(mAdapter);
        getHisTaskList(false);
        mAdapter.setOnItemClickListener(new HisTaskListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TaskHistoryList.this, TaskHistoryDetails.class);
                // Adapter positions run one ahead of driverTasks, so position 1 opens
                // driverTasks.get(0).
                intent.putExtra("task_detail",driverTasks.get(position-1));
                startActivity(intent);
            }
        });
        mListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the response handler clear the old rows instead of
                // appending to them.
                pageNo=1;
                getHisTaskList(true);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the server receives the next page; onError or
                // undoLoadMoreStep reverts it on failure.
                pageNo++;
                getHisTaskList(true);
            }
        });
    }

    /**
     * 从网络获取历史任务列表
     * @param isRefreshOrMore:刷新或加载更多
     */
    public void getHisTaskList(final boolean isRefreshOrMore) {
        // Only the initial load and the panel-tap retry block the screen with a dialog; pull
        // gestures rely on the list's own indicator.
        if (!isRefreshOrMore) {
            LoadDialog.show(this, "", false);
        }
        // Both status panels are hidden before every request, so a stale empty or failure message
        // never stays over fresh results.
        rl_history_empty.setVisibility(View.GONE);
        rl_history_fail.setVisibility(View.GONE);
        mListView.reset();
        // beginRow is the 1-based index of the first row of the page, e.g. pageNo 3 with pageSize
        // 10 gives (3-1)*10+1 = 21.
        OkHttpUtils.get().url(QDG_url.appGetCarHisTask)
                .addParams("pageNo", pageNo + "")
                .addParams("beginRow", ((pageNo - 1) * BulkApplication.getInstance().pageSize + 1) + "")
                .addParams("pageSize", BulkApplication.getInstance().pageSize + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(TaskHistoryList.this);
                        DebugUtil.error("getHisTaskList", "onError: " + e.getMessage());
                        // A failed pull gesture keeps the rows already shown, stops the indicator
                        // and undoes the page step. A failed blocking load instead shows the
                        // tappable failure panel.
                        if (isRefreshOrMore) {
                            mListView.refreshComplete();
                            if (pageNo > 1)
                                pageNo--;
                            UIHelp.showMessage(TaskHistoryList.this, getString(R.string.network_error));
                        }else {
                            rl_history_fail.setVisibility(View.VISIBLE);
                            tv_list_failed.setText("加载失败，可点击刷新");
                            rl_history_empty.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(TaskHistoryList.this);
                        DebugUtil.e("getHisTaskList", "onResponse: " + response);
                        if (isRefreshOrMore) {//刷新完成
                            mListView.refreshComplete();
                        }
                        ResponseBean responseBean;
                        try {
                            // Malformed or non-JSON bodies throw here and are reported as a data
                            // error, with the page step undone.
                            responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(TaskHistoryList.this, "返回数据异常，请检查网络设置");
                            undoLoadMoreStep(isRefreshOrMore);
                            return;
                        }
                        if (responseBean == null) {
                            undoLoadMoreStep(isRefreshOrMore);
                            return;
                        }
                        // A false login flag means the session is gone: the app opens the login
                        // screen and closes every activity held by AppManager.
                        if (!responseBean.login) {//登陆超时，跳转登录页面
                            UIHelp.showMessage(TaskHistoryList.this, getString(R.string.login_timeout));
                            Intent intent = new Intent(TaskHistoryList.this, LoginActivity.class);
                            startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                            return;
                        }
                        if (responseBean.success) {
                            if (responseBean.data == null) {
                                undoLoadMoreStep(isRefreshOrMore);
                                return;
                            }
                            String data = responseBean.data.toString();
                            // Page 1 replaces the whole list, which covers both the first load and
                            // a refresh.
                            if (pageNo==1){
                                driverTasks.clear();
                            }
                            int befAddSize=driverTasks.size();
                            driverTasks.addAll(JsonParse.getListsFromJson(data, "taskCol", BulkDriverTask.class));
                            mAdapter.notifyDataSetChanged();
                            // Number of rows this page contributed, used below to detect the last
                            // page.
                            int afterAddSize=driverTasks.size()-befAddSize; //添加后的新增数目
                            // The empty panel appears only when the list holds nothing after the
                            // merge, so an empty later page still keeps the earlier rows visible.
                            if ((driverTasks.size()==0)) {//没有任务
                                rl_history_empty.setVisibility(View.VISIBLE);
                                tv_list_empty.setText("暂无任务，可点击刷新");
                                rl_history_fail.setVisibility(View.GONE);
                            }else {
                                // A short page means the server has no more rows, e.g. pageSize 10
                                // with 4 new rows disables load-more.
                                if ((afterAddSize<BulkApplication.getInstance().pageSize)){//没有更多内容，隐藏加载更多
                                    mListView.noMoreLoading();
                                }
                            }
                        } else {
                            undoLoadMoreStep(isRefreshOrMore);
                        }
                    }
                });
    }

    /**
     * Reverts the load-more increment, but only for pull/load-more requests and never below page
     * 1. A refresh at page 1 is therefore left unchanged.
     */
    private void undoLoadMoreStep(boolean isRefreshOrMore) {
        if (isRefreshOrMore && pageNo > 1)
            pageNo--;
    }

    /**
     * 加载失败或空界面，点击可重新加载
     */
    @OnClick({R.id.rl_history_fail,R.id.rl_history_empty})
    public void emptyOrFailedRefresh(){
        // Retries with the blocking dialog, using whatever pageNo currently holds.
        getHisTaskList(false);
    }

}

/*
 * Shows announcements in a scrolling list. onCreate binds the view, creates one list that it
 * shares with the adapter, and starts a single GET to appGetAnnouncement. The response is parsed
 * into a ResponseBean. The AnnouncementCol array in its data is appended to the shared list, and
 * the adapter is then told to redraw.
 */
package com.garretia.qdg_bulk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.AnnouncementAdapter;
import com.garretia.qdg_bulk.bean.Announcement;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 通告Activity
 */
public class AnnouncementActivity extends BaseActivity {

    /**
     * Filled in by ButterKnife.bind from the generated AnnouncementActivity_ViewBinding; it is
     * null before that call.
     */
    @BindView(R.id.lv_announcement)
    XRecyclerView lv_announcement;

    /**
     * The adapter holds this same list instance. It must be changed in place, not reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<Announcement> announcements;
    private AnnouncementAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        setActionBar("公告信息");
        // Must follow setContentView, because the binding looks up lv_announcement in the view
        // tree that call creates.
        ButterKnife.bind(this);
        announcements = new ArrayList<>();
        adapter = new AnnouncementAdapter(announcements);
        lv_announcement.setLayoutManager(new LinearLayoutManager(this));
        lv_announcement.setAdapter(adapter);
        adapter.setOnItemClickListener(new AnnouncementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        lv_announcement.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
        // Runs once per onCreate, so a recreated activity starts again from an empty list and
        // fetches again.
        getAnnouncement();
    }

    /**
     * Network failures are only logged, so the list simply stays empty. A response that is not
     * valid JSON shows a message. A response that reports failure, or has no data, leaves the list
     * unchanged.
     */
    private void getAnnouncement() {
        OkHttpUtils.get().url(QDG_url.appGetAnnouncement).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getAnnouncement", "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("getAnnouncement", "onResponse: " + response);
                ResponseBean rb;
                try {
                    // Both parsing steps sit in the try because malformed or non-object JSON
                    // throws here.
                    rb = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(AnnouncementActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }
                if (rb != null && rb.data != null) {
                    if (rb.success) {
                        // Reads only the AnnouncementCol array inside data; other fields in data
                        // are ignored.
                        List<Announcement> announcementList = JsonParse.getListsFromJson(rb.data.toString(),
                                "AnnouncementCol", Announcement.class);
                        // A null or empty result returns before notifying the adapter, since
                        // nothing would change.
                        if (announcementList == null || announcementList.size() <= 0) {
                            return;
                        }
                        announcements.addAll(announcementList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}

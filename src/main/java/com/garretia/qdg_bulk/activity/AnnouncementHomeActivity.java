/*
 * Shows announcements in a dialog-sized window that the user cannot dismiss until every item is
 * checked. The announcement JSON comes in through the intent. It is read twice: the
 * AnnouncementCol list goes to the adapter, and the top-level object supplies the title. Tapping a
 * row toggles its isChecked flag. Confirm posts READED_MSG on EventBus, then fetches appCarInfo.
 * Every outcome of that request finishes this activity, but only a returned car opens
 * CarInfoUpdateActivity first.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.AnnouncementHomeAdapter;
import com.garretia.qdg_bulk.bean.Announcement;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

//首页公告展示
public class AnnouncementHomeActivity extends BaseActivity {
    /**
     * Posted as a plain String event, so EventBus delivers it to subscribers whose parameter type
     * is String.
     */
    public static final String READED_MSG = "is_read_announcement";

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.lv_msg)
    ListView mLvMsg;
    @BindView(R.id.cb)
    CheckBox mCb;

    /**
     * The adapter holds this same list. Row taps flip the flags in place, and confirm reads those
     * same objects.
     */
    private List<Announcement> mAnnouncements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_home);
        ButterKnife.bind(this);
        setWindowAttr();
        // Together with the back key being consumed in onKeyDown, this keeps the window open until
        // confirm runs.
        setFinishOnTouchOutside(false);

        String json = getIntent().getStringExtra("announcement_exposure");
        // The same extra is parsed twice: here for the AnnouncementCol array, and below for the
        // top-level totalTitle.
        mAnnouncements = JsonParse.getListsFromJson(json, "AnnouncementCol", Announcement.class);
        Announcement announcement = JsonUtils.fromJson(json, Announcement.class);
        if (announcement != null) {
            mTvTitle.setText(StringUtils.valueOf(announcement.totalTitle));
        }

        final AnnouncementHomeAdapter adapter = new AnnouncementHomeAdapter(this, mAnnouncements);
        mLvMsg.setAdapter(adapter);
        mLvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag on the model and redraws the whole list, so the shown check state
                // follows the model.
                boolean isChecked = mAnnouncements.get(position).isChecked;
                mAnnouncements.get(position).isChecked = !isChecked;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setWindowAttr() {
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sizes the window from the display. For example, a 1080×1920 display gives 972×1440, and
        // the window is centered below.
        p.width = (int) (d.getWidth() * 0.9);
        p.height = (int) (d.getHeight() * 0.75);
        p.alpha = 1.0f;      //设置本身透明度
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);
    }


    @OnClick(R.id.btn_confirm)
    public void confirm() {
        // Any unchecked item stops confirm with a prompt. An empty list passes straight through.
        for (Announcement a : mAnnouncements) {
            if (!a.isChecked) {
                UIHelp.showMessage(this, "请仔细阅读并勾选每一条");
                return;
            }
        }
        //已阅读
        EventBus.getDefault().post(READED_MSG);
        //初始化车辆信息
        initCarInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the window cannot be closed that way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取车辆初始信息，有车辆时打开车辆信息更新页面
     */
    private void initCarInfo() {
        LoadDialog.show(this, "", false);
        OkHttpUtils.get().url(QDG_url.appCarInfo)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The loading dialog is dismissed on both error and response before finishing, so
                // it does not outlive the activity.
                LoadDialog.dismiss(AnnouncementHomeActivity.this);
                DebugUtil.error("initCarInfo", "onError: " + e.getMessage());
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(AnnouncementHomeActivity.this);
                DebugUtil.error("initCarInfo", "onResponse: " + response);
                ResponseBean rb;
                try {
                    rb = JSON.toJavaObject(JSON.parseObject(response),
                            ResponseBean.class);
                } catch (Exception e) {
                    finish();
                    return;
                }
                if (rb != null) {
                    if (rb.success) {
                        if (rb.data == null) {
                            finish();
                            return;
                        }
                        // Reads the car object from data. For putExtra to accept it, Car must be
                        // Serializable or Parcelable.
                        Car car = JsonParse.getBeanFromJson(rb.data.toString(),
                                "car", Car.class);
                        if (car != null) {
                            Intent intent = new Intent(AnnouncementHomeActivity.this, CarInfoUpdateActivity.class);
                            intent.putExtra("car_detail", car);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

        });


    }
}

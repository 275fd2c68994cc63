/*
 * Shows an announcement in a centered, dialog-style window that the user must acknowledge.
 * onCreate reads the Announcement passed under the "announcement_exposure" extra, fills in the
 * title and a scrollable message, and shows the image row only when at least one picture URL is
 * present. The confirm button posts READED_MSG on the default EventBus and finishes only when the
 * checkbox is ticked; the download link opens a fixed web page. Back presses and outside touches
 * are both blocked, and confirm is the only place the code calls finish.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.Announcement;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.ChangeTextViewColor;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 每日曝光页面
 */
public class DailyExposureActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_msg)
    TextView mTvMsg;
    @BindView(R.id.iv_img1)
    ImageView mIvImg1;
    @BindView(R.id.iv_img2)
    ImageView mIvImg2;
    @BindView(R.id.ll_img)
    LinearLayout mLlImg;
    @BindView(R.id.cb)
    CheckBox mCb;

    /**
     * Posted as a plain String event, so subscribers must take a String parameter and compare it
     * against this constant to react.
     */
    public static final String READED_MSG = "is_read_exposure";//曝光文件是否已读

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_exposure_layout);
        ButterKnife.bind(this);
        // Runs after setContentView and ButterKnife.bind, so the window already has its layout
        // when it is resized.
        setWindowAttr();

        //dialog外部不可触
        setFinishOnTouchOutside(false);

        //设置文内容内部滚动
        mTvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Hidden up front, so the image row stays gone when there is no announcement or when it
        // has no picture URLs.
        mLlImg.setVisibility(View.GONE);
        // If the extra is missing, the title and message keep whatever the layout defines.
        Announcement bigAnnouncement = (Announcement) getIntent().getSerializableExtra("announcement_exposure");
        if (null != bigAnnouncement) {
            mTvTitle.setText(StringUtils.valueOf(bigAnnouncement.title));
            if (StringUtils.isNotEmpty(bigAnnouncement.msg_text)) {
                // Passes the message, the marker phrase and red to ChangeTextViewColor. Any
                // exception falls back to the unmodified message, so a formatting problem never
                // leaves the message blank.
                try {
                    String marker = "点击下方链接";
                    final ChangeTextViewColor changeTextView = new ChangeTextViewColor(StringUtils.valueOf(bigAnnouncement.msg_text), marker, Color.RED);
                    mTvMsg.setText(changeTextView.fillColor().getResult());
                } catch (Exception e) {
                    mTvMsg.setText(StringUtils.valueOf(bigAnnouncement.msg_text));
                }
            }

            //有图显示，没图不显示
            // 有两张图
            if (StringUtils.isNotEmpty(bigAnnouncement.pic_url1) && StringUtils.isNotEmpty(bigAnnouncement.pic_url2)) {
                // With both URLs set, each loads into its own view. With only one URL, whichever
                // it is goes into mIvImg1 through PhotoUtils.glideImage, and mIvImg2 stays empty.
                mLlImg.setVisibility(View.VISIBLE);
                //glide加载图片
                Glide.with(this).load(bigAnnouncement.pic_url1).into(mIvImg1);
                Glide.with(this).load(bigAnnouncement.pic_url2).into(mIvImg2);

            } else if (StringUtils.isNotEmpty(bigAnnouncement.pic_url1)) {
                // 有一张图
                mLlImg.setVisibility(View.VISIBLE);
                PhotoUtils.glideImage(this, bigAnnouncement.pic_url1, mIvImg1);
            } else if (StringUtils.isNotEmpty(bigAnnouncement.pic_url2)) {
                // 有一张图
                mLlImg.setVisibility(View.VISIBLE);
                // Only the second URL is set here, yet it is shown in mIvImg1, so a single image
                // always occupies the first slot.
                PhotoUtils.glideImage(this, bigAnnouncement.pic_url2, mIvImg1);
            }
        }

    }

    /**
     * Sizes the window to 90% of the display width, fully opaque and centered; the height is left
     * as the layout sets it. For example, a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972.
     */
    private void setWindowAttr() {
        WindowManager manager = getWindowManager();
        Display defaultDisplay = manager.getDefaultDisplay();
        final Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.9);
        layoutParams.alpha = 1F;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Both views route to this method and are told apart by their id.
     */
    @OnClick({R.id.btn_confirm, R.id.tv_download})
    public void confirm(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // If the checkbox is not ticked, the screen stays open and only shows a prompt.
                if (mCb.isChecked()) {
                    // 发送事件
                    EventBus.getDefault().post(READED_MSG);
                    finish();
                } else {
                    UIHelp.showMessage(this, "请仔细阅读并勾选");
                }
                break;
            case R.id.tv_download:
                // Opens the fixed download page in whatever app handles ACTION_VIEW for that URL.
                // FLAG_ACTIVITY_NEW_TASK lets that app start in its own task.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String xyaddress = "https://files.cargo-app.example/wlds-common/transport/resources/html/new_app_download.html";
                intent.setData(Uri.parse(xyaddress));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that back cannot close the screen. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

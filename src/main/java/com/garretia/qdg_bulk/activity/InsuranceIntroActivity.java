/*
 * Shows an insurance workflow image in a dialog-sized window and lets the user download a PDF
 * manual into the public Downloads folder. onCreate sizes the window, blocks dismissal by outside
 * touch and loads the image with Glide. Glide's listener hides the progress bar on success or
 * failure and picks a scale type from the image and view proportions. The confirm button disables
 * itself and starts the download, and the download callbacks re-enable it. The close button
 * cancels any download by its tag and finishes. The back key is swallowed, so the close button is
 * the exit handled here.
 */
package com.garretia.qdg_bulk.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;

/**
 * 货运险业务说明
 */

public class InsuranceIntroActivity extends BaseActivity {

    @BindView(R.id.photo_view) PhotoView mPhotoView;
    @BindView(R.id.loading) ProgressBar mProgressBar;
    @BindView(R.id.btn_confirm) Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurace_intro);
        ButterKnife.bind(this);

        setWindowAttr();
        setFinishOnTouchOutside(false);
        mProgressBar.setClickable(false);

        String url = "https://files.cargo-docs.example/wlds-common/download/word/流程图.png";
        Glide.with(this).load(url).transition(DrawableTransitionOptions.withCrossFade(700)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                UIHelp.showMessage(InsuranceIntroActivity.this, "资源加载异常");
                mProgressBar.setVisibility(View.GONE);
                // Returning false lets Glide continue its normal failure handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mProgressBar.setVisibility(View.GONE);
                // Compares aspect ratios by cross-multiplying in long, so large sizes cannot
                // overflow int. Example: a 1000×3000 image in a 900×1200 view gives 3000·900 =
                // 2,700,000 > 1200·1000 = 1,200,000, so the image, taller than the view's shape,
                // is cropped to fill; otherwise it is fitted whole.
                if ((long) resource.getIntrinsicHeight() * mPhotoView.getWidth() > (long) mPhotoView.getHeight() * resource.getIntrinsicWidth()) {
                    mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                return false;
            }
        }).into(mPhotoView);
    }

    @OnClick({R.id.btn_confirm,R.id.iv_close})
    public void clickEv(View v){
        switch (v.getId()){
            case R.id.iv_close:
                // Uses the same tag that downloadFile attaches to its request, so an in-flight
                // download is cancelled before the screen closes.
                OkHttpUtils.getInstance().cancelTag("downloadFile");
                finish();
                break;
            case R.id.btn_confirm:
                // Stays disabled until a download callback or the catch below re-enables it, which
                // keeps a second download from starting.
                mBtnConfirm.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
                // The catch covers only failures raised while building and starting the request;
                // network errors arrive later in onError.
                try {
                    downloadFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelp.showMessage(this, "下载异常");
                    mProgressBar.setVisibility(View.GONE);
                    mBtnConfirm.setEnabled(true);
                }
                break;
        }
    }

    private void downloadFile() {
        String downloadUrl = "https://files.cargo-docs.example/wlds-common/download/word/干散货APP货运险服务-用户操作手册.pdf";
        int lastIndex = downloadUrl.lastIndexOf("/");
        // substring starts at the last slash, so fileName is the final path segment including its
        // leading '/'.
        String fileName = downloadUrl.substring(lastIndex);
        RequestCall call = OkHttpUtils.get().tag("downloadFile").url(downloadUrl).build();
        String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        call.execute(new FileCallBack(downloadDir,fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                UIHelp.showMessage(InsuranceIntroActivity.this, "下载失败");
                mProgressBar.setVisibility(View.GONE);
                mBtnConfirm.setEnabled(true);
            }

            @Override
            public void onResponse(File response, int id) {
                mProgressBar.setVisibility(View.GONE);
                mBtnConfirm.setEnabled(true);
                UIHelp.showMessageLong(InsuranceIntroActivity.this, "文件保存至 手机存储/" + Environment.DIRECTORY_DOWNLOADS + "/" + response.getName());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consuming back means the user must use the close button to leave this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For example, a 1080×1920 display gives a 972×1440 window, centred by the gravity set below.
     */
    private void setWindowAttr() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //窗口宽为屏幕的0.9，高为屏幕的0.75
        params.width   = (int)(display.getWidth() * 0.9);
        params.height  = (int)(display.getHeight() * 0.75);
        params.alpha   = 1f; //设置透明度
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
    }
}

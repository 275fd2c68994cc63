/*
 * Shows a centered, dialog-like screen where the typed policyholder phone must match the phone of
 * the task passed in the intent before a verification code is requested or submitted. Both buttons
 * go through click, which validates the phone and then either starts the 60-second countdown or
 * shows the submitting dialog. Both CountDown instances drive the same code TextView and write the
 * remaining time into restTime. onDestroy saves that time as an absolute deadline in the
 * "restTime" preferences, and onCreate resumes from it, so the wait carries over when the screen
 * is closed and reopened.
 */
package com.garretia.qdg_bulk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.BulkDriverTask;
import com.garretia.qdg_bulk.toolbox.CountDown;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.StringUtils;

/**
 * 注销保单
 */

public class CancelInsureActivity extends BaseActivity {
    @BindView(R.id.et_driver_phone)
    EditText etPhone;
    @BindView(R.id.validateCodeTxt)
    EditText etValidateCode;
    @BindView(R.id.tv_obtain_verification)
    TextView tv_obtain_verification;
    private SharedPreferences mPreferences;
    /**
     * Exists only when a saved deadline was still in the future at creation; it finishes that
     * earlier wait.
     */
    private CountDown countDownRest;
    /**
     * Milliseconds left, as last reported by whichever countdown is ticking; only onDestroy reads
     * it.
     */
    private long restTime;
    private CountDown countDown;
    private BulkDriverTask mDriverTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_insure);
        ButterKnife.bind(this);
        setWindowAttr();
        mPreferences = getSharedPreferences("restTime", 0);
        // The stored value is an absolute epoch-millisecond deadline. With nothing stored, the
        // default 0 makes this negative, so nothing is resumed. Example: a deadline 25,000 ms
        // ahead gives time = 25000, passed below as 25.
        long time = mPreferences.getLong("time", 0) - System.currentTimeMillis();
        if (time > 0) {
            countDownRest = new CountDown(tv_obtain_verification, time / 1000, 1, new CountDown.OnRestMillListener() {
                @Override
                public void onTick(long millUntilFinished) {
                    restTime = millUntilFinished;
                }
            });
            countDownRest.start();
        }
        // Built here but started only in obtainCaptcha, when the code is requested.
        countDown = new CountDown(tv_obtain_verification, 60, 1, new CountDown.OnRestMillListener() {
            @Override
            public void onTick(long millUntilFinished) {
                restTime = millUntilFinished;
            }
        });
        // click compares the typed phone against this task's phone field.
        mDriverTask = (BulkDriverTask) getIntent().getSerializableExtra("task_detail");
    }

    private void setWindowAttr() {
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Example: a 1080-pixel-wide display gives a 972-pixel-wide window.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        p.alpha = 1.0f; // 设置透明度
        getWindow().setAttributes(p); // 设置生效
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false); // 点击窗口外不关闭
        getWindow().getDecorView().setBackgroundResource(R.drawable.linearlayout_shape);// 设置背景色
    }

    @OnClick({R.id.btn_confirm, R.id.tv_obtain_verification})
    public void click(View view) {
        String phone = etPhone.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            UIHelp.showMessage(this, "请输入投保人手机号");
            return;
        }
        // Spaces are stripped after the empty check, so "138 0000 0000" is checked as
        // "13800000000" by the format and match steps.
        phone = phone.replaceAll(" ", "");
        if (!StringUtils.isMobile(phone)) {
            UIHelp.showMessage(this, "手机号格式不正确");
            return;
        }
        if (!StringUtils.valueOf(phone).equals(mDriverTask.phone)) {
            UIHelp.showMessage(this, "投保人手机号输入不正确");
            return;
        }
        switch (view.getId()) {
            case R.id.btn_confirm:
                String validateCode = etValidateCode.getText().toString();
                if (StringUtils.isEmpty(validateCode)) {
                    UIHelp.showMessage(this, "请输入验证码");
                    return;
                }
                checkCaptcha(phone, validateCode);
                break;
            case R.id.tv_obtain_verification:
                obtainCaptcha(phone);
                break;
        }
    }

    private void obtainCaptcha(String phone) {
        countDown.start();
    }

    private void checkPolicyHolder(String phone, String validateCode) {

    }

    private void checkCaptcha(String phone, String validateCode) {
        LoadDialog.show(this, "正在提交...", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A deadline is saved only when more than 5 seconds remain. Example: 12,000 ms left
            // stores now + 12,000, while 4,000 ms left stores nothing.
            if (restTime > 5000) {
                mPreferences.edit().putLong("time", (System.currentTimeMillis() + restTime)).apply();
            }
            if (countDown != null) {
                countDown.cancel();
            }
            if (countDownRest != null) {
                countDownRest.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

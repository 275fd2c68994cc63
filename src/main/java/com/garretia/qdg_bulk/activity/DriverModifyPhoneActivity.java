/*
 * Lets a user replace an account's phone number after confirming an SMS code. onCreate reads the
 * old phone, an optional preset new phone and an ID number from the Intent; obtainSmsCode asks the
 * server to send a code and stores the code returned in the response as the tag of
 * validateCodeTxt. On confirm, the entered code must equal that tag before saveModify posts the
 * old phone, new phone and ID number; a success reply closes the screen, and a reply whose login
 * flag is false sends the user to LoginActivity and finishes all activities.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.CountDown;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_hint) TextView tv_hint;
    @BindView(R.id.et_driver_phone) EditText et_driver_phone;
    @BindView(R.id.tv_obtain_verification) TextView tv_obtain_verification;
    @BindView(R.id.validateCodeTxt) EditText validateCodeTxt;

    /**
     * Old phone and ID number are kept from the Intent so saveModify can send them with the new
     * number.
     */
    private String oldPhone;
    private String idCard;
    private CountDown countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_modify_phone);
        setActionBar("修改手机号");
        ButterKnife.bind(this);

        oldPhone = getIntent().getStringExtra("oldPhone");
        String newPhone = getIntent().getStringExtra("newPhone");
        idCard = getIntent().getStringExtra("idCard");

        // The old number is passed through StringUtils.mobilePhone before being shown in the hint.
        tv_hint.setText(String.format("*原手机号为：%s，如有疑问，请联系客服电话：0000-00000000", StringUtils.mobilePhone(oldPhone)));
        et_driver_phone.setText(newPhone);

        // A preset new number cannot be edited; without one the field stays editable.
        if (StringUtils.isNotEmpty(newPhone)) {
            et_driver_phone.setEnabled(false);
        }
        // Moves the cursor to the end of any preset text.
        Selection.setSelection(et_driver_phone.getText(), et_driver_phone.length());

        countDown = new CountDown(tv_obtain_verification, 60L, 1L);

        et_driver_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the number reaches 11 characters while a code is typed, both the typed code
                // and the stored server code are cleared, so a code obtained for an earlier number
                // no longer matches: the tag becomes "" and any non-empty entry fails the check in
                // onClick. The clearing happens only when the code box is non-empty.
                if (s.length() == 11
                        && StringUtils.isNotEmpty(validateCodeTxt.getText().toString())) {
                    validateCodeTxt.setText("");
                    validateCodeTxt.setTag("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick({R.id.tv_obtain_verification, R.id.btn_confirm})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_obtain_verification:
                obtainSmsCode();
                break;
            case R.id.btn_confirm:
                String phone = et_driver_phone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    UIHelp.showMessage(this, "请输入新手机号");
                    return;
                }
                // Spaces are stripped before the format check, and the stripped number is what
                // gets sent.
                phone = phone.replaceAll(" ", "");
                if (!StringUtils.isMobile(phone)) {
                    UIHelp.showMessage(this, "新手机号格式不正确");
                    return;
                }
                String code = validateCodeTxt.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    UIHelp.showMessage(this, "请输入验证码");
                    return;
                }
                // The tag is null until a send succeeds with a code in its data, and "" after the
                // number is edited, so the entry is accepted only when it equals the last code
                // received.
                Object sentCode = validateCodeTxt.getTag();
                if (sentCode == null || !code.equals(sentCode.toString())) {
                    UIHelp.showMessage(this, "验证码不正确");
                    return;
                }
                saveModify(oldPhone, phone, idCard);
                break;
        }

    }

    private void saveModify(String oldPhone, String phone, String idCard) {
        // The dialog is dismissed at the start of both callbacks, whatever the outcome.
        LoadDialog.show(this, "正在提交...", false);

        OkHttpUtils.post().url(QDG_url.updatePhone)
                .addParams("phone", phone)
                .addParams("oldPhone", oldPhone)
                .addParams("idNumber", idCard.toUpperCase())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(DriverModifyPhoneActivity.this);
                UIHelp.showMessage(DriverModifyPhoneActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(DriverModifyPhoneActivity.this);
                ResponseBean es;
                try {
                    es = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(DriverModifyPhoneActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }

                if (es == null)
                    return;

                // A false login flag is checked before success, so an expired session never closes
                // this screen through the success path.
                if (!es.login) {
                    UIHelp.showMessage(DriverModifyPhoneActivity.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverModifyPhoneActivity.this, LoginActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                // On success the screen finishes, and the server's message is shown in both cases.
                if (es.success) {
                    finish();
                }
                UIHelp.showMessage(DriverModifyPhoneActivity.this, es.message);
            }
        });
    }

    private void obtainSmsCode() {
        String phone = et_driver_phone.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            UIHelp.showMessage(this, "新手机号不能为空");
            return;
        }
        phone = phone.replaceAll(" ", "");
        if (!StringUtils.isMobile(phone)) {
            UIHelp.showMessage(this, "新手机号格式不正确");
            return;
        }
        // The countdown starts before the request, so it runs even if sending fails.
        countDown.start();
        OkHttpUtils.get()
                .url(QDG_url.appSendSmsCode)
                .addParams("phone", phone)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(DriverModifyPhoneActivity.this);
                DebugUtil.error("obtainSmsCode", "onError: " + e.getMessage());
                UIHelp.showMessage(DriverModifyPhoneActivity.this, "验证码发送失败！");
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(DriverModifyPhoneActivity.this);
                // the response carries the verification code, so its body is not logged
                DebugUtil.error("obtainSmsCode", "onResponse");
                ResponseBean es;
                try {
                    es = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(DriverModifyPhoneActivity.this, "验证码发送失败！");
                    return;
                }
                // Without a data payload no message is shown and the tag keeps its previous value.
                if (es == null || es.data == null)
                    return;

                if (es.success) {
                    // data is turned into text and parsed as a JSON object; a missing
                    // verificationCode stores "" and a parse failure leaves the tag as it was.
                    if (StringUtils.isNotEmpty(es.data.toString())) {
                        try {
                            JSONObject jsonObject = new JSONObject(es.data.toString());
                            validateCodeTxt.setTag(jsonObject.optString("verificationCode"));
                        } catch (JSONException ignored) {
                        }
                    }
                }
                UIHelp.showMessage(DriverModifyPhoneActivity.this, es.message);

            }
        });
    }
}

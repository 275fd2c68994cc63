/*
 * Looks up the login phone number linked to an ID card number. The user enters the number, which
 * is checked for presence and format, and a GET request returns the phone, which is then shown
 * with a copy button. Before each request the result panel and hint are hidden, and they are shown
 * again only when the reply holds a non-empty phone.
 */
package com.garretia.qdg_bulk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class RetrieveAccountActivity extends BaseActivity {

    @BindView(R.id.et_idcard)
    EditText et_idcard;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.ll_retrieve_account)
    LinearLayout llRetrieveAccount;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_account);
        ButterKnife.bind(this);
        setActionBar("找回账号");
    }
    /**
     * Handles both buttons through one method, and ButterKnife wires it to them.
     */
    @OnClick({R.id.btn_next,R.id.btn_copy})
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // An empty field is reported before the format check, so each case gets its own
            // message.
            if (StringUtils.isEmpty(et_idcard.getText().toString())) {
                UIHelp.showMessage(this, "请输入身份证号");
                return;
            }
            if (!StringUtils.isIDCard(et_idcard.getText().toString())) {
                UIHelp.showMessage(this, "身份证号格式不正确");
                return;
            }
            retrieveAccount();
        }else if(v.getId() == R.id.btn_copy){
            // Copies whatever text the phone view currently holds.
            StringUtils.copyStr(this,tv_phone.getText().toString());
        }
    }
    private void retrieveAccount() {
        // Hides the earlier result while the new lookup runs, so a failed or empty lookup never
        // leaves an old phone number on screen.
        llRetrieveAccount.setVisibility(View.INVISIBLE);
        tvHint.setVisibility(View.INVISIBLE);
        LoadDialog.show(this, "", false);
        // Sends the ID number as the person_id query parameter.
        OkHttpUtils.get().url(QDG_url.retrieveAccount).addParams("person_id", et_idcard.getText().toString()).build().execute(new StringCallback() {
            @Override
            public void onError( Call call,  Exception e, int id) {
                LoadDialog.dismiss(RetrieveAccountActivity.this);
                UIHelp.showMessage(RetrieveAccountActivity.this,getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(RetrieveAccountActivity.this);
                ResponseBean responseBean;
                try {
                    // Errors from parsing show a network-settings message. A null result gets a
                    // separate message below.
                    responseBean = JSON.parseObject(response, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(RetrieveAccountActivity.this,"返回数据异常，请检查网络设置");
                    return;
                }

                if (responseBean == null) {
                    UIHelp.showMessage(RetrieveAccountActivity.this,"返回数据异常");
                    return;
                }

                if (responseBean.success) {
                    // A successful reply with no data, or with an empty "phone" field, falls
                    // through to the not-found message and does not show the panel.
                    if(responseBean.data!=null){
                        String phone=responseBean.data.getString("phone");
                        if(StringUtils.isNotEmpty(phone)){
                            llRetrieveAccount.setVisibility(View.VISIBLE);
                            tvHint.setVisibility(View.VISIBLE);
                            tv_phone.setText(phone);
                            return;
                        }
                    }
                    UIHelp.showMessage(RetrieveAccountActivity.this, "未查到该身份证号的登录账号");
                }else{
                    // On failure the server's own message is shown.
                    UIHelp.showMessage(RetrieveAccountActivity.this, responseBean.message);
                }
            }
        });
    }
}

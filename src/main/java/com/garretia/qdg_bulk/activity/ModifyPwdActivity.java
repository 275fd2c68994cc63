/*
 * Lets the user set a new password for a vehicle by entering a plate number and a password, then
 * posting both to the password-change endpoint. Tapping the plate field opens InputCodeActivity,
 * and the returned code fills the field through onActivityResult. The save button checks that both
 * fields are filled before calling requestSend. requestSend shows a loading dialog, parses the
 * reply into a ResponseBean and closes the screen on success.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.InputCodeActivity;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ModifyPwdActivity extends BaseActivity {
    /**
     * Request code for the plate-entry screen; onActivityResult acts only on results that arrive
     * with this code.
     */
    public static final int REQUEST_CODE_INPUT = 10;

    @BindView(R.id.car_noTxt)EditText carNoTxt;
    @BindView(R.id.et_pwd) EditText et_pwd;
    @BindView(R.id.btn_save) Button btn_modify_pwd;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        setActionBar("修改密码");
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Keeps spaces out of the password field as the user types or pastes.
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
              // Only the first space is removed per call, but editing the Editable inside
              // afterTextChanged fires the watcher again, so every space goes: "a b c" becomes "ab
              // c", then "abc".
              if (s.toString().contains(" ")) {
                  int index = s.toString().indexOf(" ");
                  s.delete(index, index + 1);
              }
            }
        });
        btn_modify_pwd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Checks run in order, plate before password, and each failure shows its own
                // message and returns before any request is sent.
                if (StringUtils.isEmpty(carNoTxt.getText().toString())){
                    UIHelp.showMessage(ModifyPwdActivity.this,"车牌号不能为空");
                    return;
                }

                String pwd=et_pwd.getText().toString();
                if (StringUtils.isEmpty(pwd)){
                    UIHelp.showMessage(ModifyPwdActivity.this,"请输入密码");
                    return;
                }
                requestSend(pwd);
            }
        });

        carNoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current plate text as "code" so the input screen can start from it,
                // along with the strict input type and the colour-selection flag.
                Intent intent = new Intent(ModifyPwdActivity.this, InputCodeActivity.class);
                intent.putExtra("type", InputCodeActivity.TYPE_STRICT);
                intent.putExtra("selectColor",true);
                intent.putExtra("code", carNoTxt.getText().toString());
                startActivityForResult(intent,REQUEST_CODE_INPUT);
            }
        });
    }

    private void requestSend(String pwd) {
        // The dialog must be dismissed by whichever callback runs, so each callback dismisses it
        // first.
        LoadDialog.show(this, "正在修改...", false);
        // Sends car_no and password as form parameters; the plate is read again from the field
        // here, not passed in.
        OkHttpUtils.post().url(QDG_url.modifyPwd)
                .addParams("car_no", carNoTxt.getText().toString())
                .addParams("password", pwd)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(ModifyPwdActivity.this);
                DebugUtil.error("requestSend", "onError: " + e.getMessage());
                UIHelp.showMessage(ModifyPwdActivity.this,getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(ModifyPwdActivity.this);
                DebugUtil.error("requestSend", "onResponse: "+response);
                ResponseBean responseBean;
                // A reply that fastjson cannot parse into a ResponseBean shows an error message
                // and stops.
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(ModifyPwdActivity.this,"返回数据异常，请检查网络设置");
                    return;
                }

                // A null bean, for example from a reply whose body parses to null, ends the
                // callback with no message.
                if (responseBean == null) {
                    return;
                }

                // On success the screen finishes, but the server's message is shown in both the
                // success and the failure case.
                if (responseBean.success) {
                    finish();
                }
                UIHelp.showMessage(ModifyPwdActivity.this, responseBean.message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_INPUT:
                // Cancelled results and results with no Intent leave the plate field unchanged.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }

                // The chosen plate comes back under the same "code" key that was used to send the
                // initial value.
                String number = data.getStringExtra("code");
                carNoTxt.setText(number);
                break;
            default:
                break;
        }
    }
}

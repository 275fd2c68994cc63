/*
 * Lets the signed-in driver view and edit their own record. getDriver fetches the record from the
 * server, and loadData copies it into the form. Each of four photo slots runs a chain: permission
 * check, camera capture, a thumbnail built on a background thread, then an upload whose callback
 * stores the returned URL in that slot's field. On save, onClick checks the form and calls
 * saveDriver, which posts every field and falls back to the fetched record's photo URLs for slots
 * that were never re-shot. Shared state ties the steps together: imgNum says which slot the next
 * capture belongs to, and mImage holds its file path.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LimitInputTextWatcher;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.FileUtils;
import com.garretia.qdg_bulk.utils.ImageUtils;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 保存司机信息
 */
public class DriverEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The audit and lock fields are filled only by loadData for display; saving never reads them
     * back.
     */
    @BindView(R.id.et_review_status)
    EditText et_review_status;
    @BindView(R.id.et_is_black)
    EditText et_is_black;
    /**
     * The first child means "default" and is sent as "1"; the second child is sent as "0".
     * loadData uses the same mapping in reverse.
     */
    @BindView(R.id.rg_is_default)
    RadioGroup rg_is_default;
    @BindView(R.id.et_driver_name)
    EditText et_driver_name;
    @BindView(R.id.et_driver_phone)
    EditText et_driver_phone;
    @BindView(R.id.et_idcard)
    EditText et_idcard;
    @BindView(R.id.tv_idcard_validity)
    TextView tv_idcard_validity;
    @BindView(R.id.et_driver_license)
    EditText et_driver_license;
    @BindView(R.id.tv_license_validity)
    TextView tv_license_validity;
    /**
     * An empty password leaves ifEditPwd false, but the field's text is still posted as-is in
     * saveDriver.
     */
    @BindView(R.id.et_driver_password)
    EditText et_driver_password;
    @BindView(R.id.btn_save)
    Button btn_save;

    /**
     * Each of these four frames starts a capture for photo slot 1 to 4, in the order avatar, ID
     * front, ID back, license.
     */
    @BindView(R.id.fl_driver_avatar)
    FrameLayout fl_driver_avatar;
    @BindView(R.id.fl_idcard_front)
    FrameLayout fl_idcard_front;
    @BindView(R.id.fl_idcard_opposite)
    FrameLayout fl_idcard_opposite;
    @BindView(R.id.fl_travel_license)
    FrameLayout fl_travel_license;

    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.iv_idcard_front)
    ImageView iv_idcard_front;
    @BindView(R.id.iv_idcard_opposite)
    ImageView iv_idcard_opposite;
    @BindView(R.id.iv_travel_license)
    ImageView iv_travel_license;

    /**
     * Stays null until getDriver gets a successful reply, so a save tapped before then stops with
     * the network-error message. After a successful reply with no driver record, this holds an
     * empty object instead.
     */
    DriverInfo driverInfo;
    private boolean ifEditPwd;//密码是否被修改过
    /**
     * Photo slot (1 to 4) for the capture in progress. onActivityResult reads it to choose which
     * file field and upload method to use.
     */
    private int imgNum;
    /**
     * Server URLs returned by the uploads. Each stays null until its upload answers with data, and
     * saveDriver fills any that are empty from driverInfo.
     */
    private String avatarImgUrl, idcardFrontImgUrl, idcardOppositeImgUrl, licenseImgUrl;
    /**
     * mImage is the full-size capture path set by takePicture. mImageThumbnail is the derived path
     * under the thumb directory that actually gets uploaded.
     */
    private String mImageThumbnail, mImage;
    /**
     * A slot's file is set as soon as its thumbnail is ready, before the upload finishes. A
     * non-null file with a null URL therefore means that upload has not succeeded, and onClick
     * blocks saving in that case.
     */
    private File mImageFile1, mImageFile2, mImageFile3, mImageFile4;

    /**
     * Views are bound before any listener is attached. The driver record is then requested
     * asynchronously, so the form starts empty and fills in when the reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_edit);
        setActionBar("司机信息维护");
        ButterKnife.bind(this);
        btn_save.setOnClickListener(this);
        tv_idcard_validity.setOnClickListener(this);
        tv_license_validity.setOnClickListener(this);
        fl_driver_avatar.setOnClickListener(this);
        fl_idcard_front.setOnClickListener(this);
        fl_idcard_opposite.setOnClickListener(this);
        fl_travel_license.setOnClickListener(this);
        et_driver_name.addTextChangedListener(new LimitInputTextWatcher(et_driver_name));
        getDriver();
        initRightActionBar();
    }

    /**
     * rightTextView comes from the base activity and may be absent. When present, its clicks take
     * the same save branch in onClick as btn_save.
     */
    private void initRightActionBar() {
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("保存");
            rightTextView.setOnClickListener(this);
        }
    }

    /**
     * Fetches the current driver's record with a modal loading dialog. Every reply path dismisses
     * the dialog first. Only a successful reply with a driverCol object fills the form.
     */
    private void getDriver() {
        LoadDialog.show(this, "", false);
        OkHttpUtils.get().url(QDG_url.getDriverInfo).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(DriverEditActivity.this);
                UIHelp.showMessage(DriverEditActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(DriverEditActivity.this);
                ResponseBean myResponse;
                // A body that is not valid JSON is ignored without a message, which leaves
                // driverInfo null.
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    myResponse = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return; //json解析异常
                }
                if (myResponse == null) {
                    return; //返回数据为空
                }
                // An expired session opens the login screen and closes every open activity, so
                // this screen does not stay behind it.
                if (!myResponse.login) {
                    UIHelp.showMessage(DriverEditActivity.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverEditActivity.this, LoginActivity.class);
                    startActivity(intent);
                    //返回前清除缓存内所有 activit
                    AppManager.getAppManager().finishAllActivity();
                    return; // 登陆失败
                }
                // An unsuccessful reply shows nothing and leaves driverInfo null.
                if (myResponse.success) {
                    if (myResponse.data == null) {
                        return; // 缺少必要字段
                    }
                    // The record sits under data.driverCol. It is re-serialised and parsed into
                    // DriverInfo.
                    JSONObject driverCol = myResponse.data.getJSONObject("driverCol");
                    driverInfo = driverCol != null ? JsonUtils.fromJson(driverCol.toJSONString(), DriverInfo.class) : null;
                    if (driverInfo != null) {
                        loadData();
                    } else {
                        // No record on the server: an empty DriverInfo lets the form be saved as a
                        // new entry instead of failing the null check in onClick.
                        driverInfo = new DriverInfo();
                    }
                }
            }
        });
    }

    /**
     * Copies driverInfo into the views. Status codes are turned into Chinese labels, and the four
     * stored photo URLs are loaded into their image views.
     */
    private void loadData() {
        // Audit code "0" is pending, "1" approved (green), "2" rejected (red). Any other value
        // leaves the field's text and colour unchanged.
        if ("0".equals(driverInfo.getIf_audit())) {
            et_review_status.setText("未审核");
        } else if ("1".equals(driverInfo.getIf_audit())) {
            et_review_status.setText("审核通过");
            et_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
        } else if ("2".equals(driverInfo.getIf_audit())) {
            et_review_status.setText("审核拒绝");
            et_review_status.setTextColor(Color.parseColor("#ffff0000"));
        }

        // Lock code "0" shows "no" and "1" shows "yes"; other values leave the field blank.
        if ("0".equals(driverInfo.getIf_lock())) {
            et_is_black.setText("否");
        } else if ("1".equals(driverInfo.getIf_lock())) {
            et_is_black.setText("是");
        }

        if (StringUtils.isNotEmpty(driverInfo.getDriver())) {
            et_driver_name.setText(driverInfo.getDriver());
            // Moves the cursor to the end of the loaded name, so typing appends rather than
            // inserts at the start.
            Selection.setSelection(et_driver_name.getText(), et_driver_name.getText().length());
        }
        et_driver_phone.setText(driverInfo.getPhone());
        et_idcard.setText(driverInfo.getPersonid());
        tv_idcard_validity.setText(driverInfo.getFirst_time());
        et_driver_license.setText(driverInfo.getCertificate_no());
        tv_license_validity.setText(driverInfo.getValid_time());
        // "1" checks the first radio child and "0" the second. saveDriver maps the checked child
        // back the same way.
        if ("0".equals(driverInfo.getIf_default())) {
            ((RadioButton) rg_is_default.getChildAt(1)).setChecked(true);
        } else if ("1".equals(driverInfo.getIf_default())) {
            ((RadioButton) rg_is_default.getChildAt(0)).setChecked(true);
        }
        // Shows the photos already on the server. These URLs are also saveDriver's fallbacks when
        // a slot is not re-uploaded.
        PhotoUtils.glideImage(this, driverInfo.real_head_photo, iv_avatar);
        PhotoUtils.glideImage(this, driverInfo.personid_photo_url, iv_idcard_front);
        PhotoUtils.glideImage(this, driverInfo.personid_back_url, iv_idcard_opposite);
        PhotoUtils.glideImage(this, driverInfo.certificate_photo_url, iv_travel_license);
    }

    /**
     * Routes clicks: both save controls share the validation branch, the four frames start
     * captures for slots 1 to 4, and the two date fields open a date picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Validation stops at the first failing check, shows its message and returns, so at
            // most one message appears per tap.
            case R.id.btn_save:
            case R.id.rightTextView: //保存
                //检测空
                if (StringUtils.isEmpty(et_driver_name.getText().toString())) {
                    UIHelp.showMessage(this, "请输入司机姓名");
                    return;
                }
                String phoneTemp = et_driver_phone.getText().toString();
                if (StringUtils.isEmpty(phoneTemp)) {
                    UIHelp.showMessage(this, "请输入司机电话");
                    return;
                }
                // Spaces are stripped before isMobile. The same stripped value is what saveDriver
                // sends.
                final String phone = phoneTemp.replaceAll(" ", "");
                if (!StringUtils.isMobile(phone)) {
                    UIHelp.showMessage(this, "手机号格式不正确");
                    return;
                }
                if (StringUtils.isEmpty(et_idcard.getText().toString())) {
                    UIHelp.showMessage(this, "请输入身份证号");
                    return;
                }
                // The format check runs on the raw text. The uppercasing of a lowercase "x"
                // happens later, in saveDriver.
                if (!StringUtils.isIDCard(et_idcard.getText().toString())) {
                    UIHelp.showMessage(this, "身份证号格式不正确");
                    return;
                }
                if (StringUtils.isEmpty(tv_idcard_validity.getText().toString())) {
                    UIHelp.showMessage(this, "请选择身份证有效期");
                    return;
                }
                if (StringUtils.isEmpty(et_driver_license.getText().toString())) {
                    UIHelp.showMessage(this, "请输入司机驾驶证号");
                    return;
                }
                if (StringUtils.isEmpty(tv_license_validity.getText().toString())) {
                    UIHelp.showMessage(this, "请选择驾驶证有效期");
                    return;
                }
                //已拍照但照片未上传成功
                if (mImageFile1 != null && avatarImgUrl == null) {
                    UIHelp.showMessage(this, "请重新上传真实头像");
                    return;
                }
                if (mImageFile2 != null && idcardFrontImgUrl == null) {
                    UIHelp.showMessage(this, "请重新上传身份证正面照");
                    return;
                }
                if (mImageFile3 != null && idcardOppositeImgUrl == null) {
                    UIHelp.showMessage(this, "请重新上传身份证反面照");
                    return;
                }
                if (mImageFile4 != null && licenseImgUrl == null) {
                    UIHelp.showMessage(this, "请重新上传驾驶证照片");
                    return;
                }
                // Reached when getDriver's request failed or its reply was rejected.
                if (driverInfo == null) {
                    UIHelp.showMessage(this, getString(R.string.network_error));
                    return;
                }
                // An already approved driver ("1") must confirm first, since saving sends the
                // record back for review. Other audit states save straight away.
                if ("1".equals(driverInfo.getIf_audit())) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("修改后需要重新审核，确认修改吗？")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    saveDriver(phone);
                                    sweetAlertDialog.dismiss();
                                }
                            }).setCancelText("取消").show();
                } else {
                    saveDriver(phone);
                }
                break;
            // The slot number passed here is what onActivityResult later uses to route the
            // thumbnail.
            case R.id.fl_driver_avatar:
                requestCameraPermission(1);//真实头像
                break;
            case R.id.fl_idcard_front:
                requestCameraPermission(2);//身份证正面照
                break;
            case R.id.fl_idcard_opposite:
                requestCameraPermission(3);//身份证反面照
                break;
            case R.id.fl_travel_license:
                requestCameraPermission(4);//驾驶证照片
                break;
            // Both validity fields reuse one picker, which writes the chosen date straight into
            // the tapped view.
            case R.id.tv_idcard_validity:
                showDialog(tv_idcard_validity);
                break;
            case R.id.tv_license_validity:
                showDialog(tv_license_validity);
                break;
            default:
                break;
        }
    }

    /**
     * Camera and both storage permissions must all be held. Otherwise the grantor library prompts,
     * and the capture starts only from the granted callback. A denial is only logged.
     */
    private void requestCameraPermission(final int imgNo) {
        // 缺少权限时, 进入权限配置页面
        if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DebugUtil.error("拍照所需权限", "有权限哦~~~");
            // imgNum is assigned after the camera intent is launched. This still works because
            // onActivityResult is delivered only after the user returns from the camera.
            takePicture();
            imgNum = imgNo;
        } else {
            // The permission dialog's result arrives asynchronously, so imgNo is captured as a
            // final parameter for use in the listener.
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                            takePicture();
                            imgNum = imgNo;
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                        }
                    }, Manifest.permission.CAMERA
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 保存司机信息
     */
    private void saveDriver(final String phone) {
        // Builds and posts the full driver record. Photo URLs fall back to the fetched record when
        // no new upload exists. A successful save closes the screen, and code 603 offers a
        // phone-change flow.
        LoadDialog.show(this, "正在提交...", false);
        // The fallbacks are written into the fields themselves. A later save in the same session
        // therefore sees them as already filled.
        if (StringUtils.isEmpty(idcardFrontImgUrl)) {
            idcardFrontImgUrl = driverInfo.personid_photo_url;
        }
        if (StringUtils.isEmpty(idcardOppositeImgUrl)) {
            idcardOppositeImgUrl = driverInfo.personid_back_url;
        }
        if (StringUtils.isEmpty(avatarImgUrl)) {
            avatarImgUrl = driverInfo.real_head_photo;
        }
        if (StringUtils.isEmpty(licenseImgUrl)) {
            licenseImgUrl = driverInfo.certificate_photo_url;
        }
        // Only a lowercase "x" triggers uppercasing, and the whole number is uppercased. For
        // example, a number ending "12x" is sent as ending "12X".
        String idCardTemp = et_idcard.getText().toString();//新身份证号
        if(idCardTemp.contains("x")) {
            idCardTemp = idCardTemp.toUpperCase();
        }
        // The fallback to the stored ID only applies if the field is empty, which onClick's checks
        // already rule out on that path.
        if(StringUtils.isEmpty(idCardTemp)) {
            idCardTemp = driverInfo.getPersonid();
        }
        final String finalIdCard = idCardTemp;
        // Recorded before the request so the success callback can tell whether other screens must
        // be told the password changed.
        ifEditPwd = StringUtils.isNotEmpty(et_driver_password.getText().toString());
        String phoneTemp = phone;
        if(StringUtils.isEmpty(phone))phoneTemp = driverInfo.getPhone();
        // relation_type is always "1". if_default is "1" only when the first radio child is
        // checked. The driver name is trimmed and has every inner space removed.
        OkHttpUtils.post().url(QDG_url.appUpdateDryDriver)
                .addParams("id", driverInfo.getId() + "")
                .addParams("driver", et_driver_name.getText().toString().trim().replaceAll(" ", ""))
                .addParams("person_id", finalIdCard)
                .addParams("first_time", tv_idcard_validity.getText().toString())
                .addParams("certificate_no", et_driver_license.getText().toString())
                .addParams("valid_time", tv_license_validity.getText().toString())
                .addParams("if_default", rg_is_default.getCheckedRadioButtonId() == rg_is_default.getChildAt(0).getId() ? "1" : "0")
                .addParams("relation_type", "1")
                .addParams("phone", phoneTemp)
                .addParams("personid_photo_url", idcardFrontImgUrl)
                .addParams("personid_back_url", idcardOppositeImgUrl)
                .addParams("certificate_photo_url", licenseImgUrl)
                .addParams("real_head_photo", avatarImgUrl)
                .addParams("password", et_driver_password.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(DriverEditActivity.this);
                DebugUtil.error("saveDriver", "onError: " + e.getMessage());
                UIHelp.showMessage(DriverEditActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // As in getDriver, the loading dialog is dismissed before the reply is parsed.
                // Unlike getDriver, a parse failure here shows a message.
                LoadDialog.dismiss(DriverEditActivity.this);
                DebugUtil.error("saveDriver", "onResponse: " + response);
                final ResponseBean finalMyResponse;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    finalMyResponse = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(DriverEditActivity.this, "返回数据异常，请检查网络设置");
                    return; //json解析异常
                }
                if (finalMyResponse == null) {
                    return; //返回数据为空
                }
                // Same expired-session handling as getDriver: open login, then close every
                // activity.
                if (!finalMyResponse.login) {
                    UIHelp.showMessage(DriverEditActivity.this, getString(R.string.login_timeout));
                    Intent intent = new Intent(DriverEditActivity.this, LoginActivity.class);
                    startActivity(intent);
                    //返回前清除缓存内所有 activit
                    AppManager.getAppManager().finishAllActivity();
                    return; //登陆失败
                }
                // On success the server's message is shown and the screen finishes. Any newly
                // uploaded URLs are lost with it, since they live only in this activity.
                if (finalMyResponse.success) {
                    // Posts an EventBusDriver tagged with DriverDialogActivity's class, so
                    // subscribers can react to the password change.
                    if (ifEditPwd) {
                        //密码被修改过，发送通知
                        EventBusDriver eventBusDriver = new EventBusDriver(DriverDialogActivity.class);
                        EventBus.getDefault().post(eventBusDriver);
                    }
                    UIHelp.showMessage(DriverEditActivity.this, finalMyResponse.message);
                    finish();
                } else {
                    // Code 603 asks the user whether to continue with a phone change. Declining
                    // only closes the dialog and leaves the form as it is.
                    if ("603".equals(finalMyResponse.code)) {
                        new SweetAlertDialog(DriverEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(StringUtils.valueOf(finalMyResponse.message))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        //用户选择是
                                        sweetAlertDialog.dismiss();
                                        // Passes the server-supplied old phone (empty if the reply
                                        // has no data), the newly entered phone with spaces
                                        // stripped, and the ID number that was just sent.
                                        Intent intent = new Intent(DriverEditActivity.this, DriverModifyPhoneActivity.class);
                                        intent.putExtra("oldPhone", finalMyResponse.data != null ? finalMyResponse.data.getString("oldPhone") : "");
                                        intent.putExtra("newPhone", et_driver_phone.getText().toString().replaceAll(" ", ""));
                                        intent.putExtra("idCard", finalIdCard);
                                        startActivity(intent);
                                    }
                                }).setConfirmText("是").setCancelText("否").show();
                    } else {
                        // Any other failure shows the server's message and leaves the form
                        // unchanged for another try.
                        UIHelp.showMessage(DriverEditActivity.this, finalMyResponse.message);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 显示日期对话框
     */
    private void showDialog(final TextView textView) {
        // Opens a date picker preset to today. A null date-set listener is passed, so the custom
        // positive button reads the picker directly.
        Calendar mCalendar = Calendar.getInstance();

        final DatePickerDialog mDialog = new DatePickerDialog(this, null,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        // Reads the picker only on "done". Cancelling, or dismissing the dialog some other way,
        // leaves the text view untouched.
        mDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int dayOfMonth = datePicker.getDayOfMonth();
                        // Writes yyyy-MM-dd. The picker's month is zero-based, so 1 is added, and
                        // single-digit months and days get a leading zero: month index 2 with day
                        // 5 become "03" and "05".
                        textView.setText(year + "-" + ((month + 1) < 10 ? "0"
                                + (month + 1) : (month + 1)) + "-" + (dayOfMonth < 10 ? "0"
                                + dayOfMonth : dayOfMonth));
                    }
                });
        // The cancel button does nothing beyond the dialog's default dismissal.
        mDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mDialog.show();
    }

    /**
     * Starts the system camera and has it write a full-size JPEG into a camera folder on external
     * storage. The path goes into mImage so onActivityResult can find the file after the camera
     * returns.
     */
    public void takePicture() {
        String savePath = "";
        // Only a mounted external storage gives a save path. The directory is created on first
        // use.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/qdg_bulk/camera/";

            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        // Without a save path, no capture starts and imgNum keeps its previous value.
        if (TextUtils.isEmpty(savePath)) {
            UIHelp.showMessage(this, "无法保存照片，请检查SD卡是否挂载");
            return;
        }
        // 给图片命名
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name is the app name plus a timestamp to the second. Two captures within the
        // same second would therefore share one file name.
        String timestamp = format.format(new Date());
        String imageFileName = getString(R.string.app_name) + timestamp + ".jpg";
        File out = new File(savePath, imageFileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(DriverEditActivity.this, "com.garretia.qdg_bulk.fileprovider", out);
        } else {
            uri = Uri.fromFile(out);
        }
        // The absolute path is kept separately from the Uri, because the camera result carries no
        // path when EXTRA_OUTPUT is set.
        mImage = savePath + imageFileName;// 该照片的绝对路径
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // onActivityResult checks only the result code, so any OK result is treated as this
        // capture.
        startActivityForResult(intent, 1);
    }

    /**
     * Cancelled or failed captures are ignored. Otherwise thumbnail decoding and file work run on
     * a new background thread, then the matching slot's upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        new Thread() {
            @Override
            public void run() {

                // The decoded bitmap serves only to confirm the capture can be read. A null result
                // skips the thumbnail and upload with no message.
                Bitmap bm = !StringUtils.isEmpty(mImage) ? ImageUtils
                        .loadImgThumbnail(mImage, 500, 300) : null;
                if (bm != null) {
                    String savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/qdg_bulk/thumb/";

                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }

                    // Thumbnails go into a separate thumb directory, named "thumb_" plus the
                    // capture's file name. For example, "X.jpg" becomes thumb/thumb_X.jpg.
                    String newFileName = FileUtils.getFileName(mImage);
                    mImageThumbnail = savePath + newFileName;
                    // 该照片本身就是已存在的缩略图
                    if (newFileName.startsWith("thumb_")
                            && new File(mImageThumbnail).exists()) {
                        // A capture already named "thumb_..." whose file exists in the thumb
                        // directory is uploaded as it is, with no new thumbnail.
                        mImageThumbnail = savePath + newFileName;
                        switch (imgNum) {
                            case 1://真实头像
                                mImageFile1 = new File(mImageThumbnail);
                                getImageAvatarUploadUrl(mImageFile1);
                                break;
                            case 2: //身份证正面
                                mImageFile2 = new File(mImageThumbnail);
                                getImageFrontUploadUrl(mImageFile2);
                                break;
                            case 3: //身份证反面
                                mImageFile3 = new File(mImageThumbnail);
                                getImageOppositeUploadUrl(mImageFile3);
                                break;
                            case 4: //驾驶证照片
                                mImageFile4 = new File(mImageThumbnail);
                                getImageLicenseUploadUrl(mImageFile4);
                                break;
                        }
                    } else {
                        // 检查是否已存在缩略图，不存在则生成
                        String thumbFileName = "thumb_" + newFileName;
                        // An existing thumb_ file for this name is reused rather than regenerated.
                        mImageThumbnail = savePath
                                + thumbFileName;
                        // This branch and the ones around it route by imgNum the same way: set
                        // that slot's file field, then start its upload. Any other imgNum value
                        // does nothing.
                        if (new File(mImageThumbnail).exists()) {
                            switch (imgNum) {
                                case 1://真实头像
                                    mImageFile1 = new File(mImageThumbnail);
                                    getImageAvatarUploadUrl(mImageFile1);
                                    break;
                                case 2: //身份证正面
                                    mImageFile2 = new File(mImageThumbnail);
                                    getImageFrontUploadUrl(mImageFile2);
                                    break;
                                case 3: //身份证反面
                                    mImageFile3 = new File(mImageThumbnail);
                                    getImageOppositeUploadUrl(mImageFile3);
                                    break;
                                case 4: //驾驶证照片
                                    mImageFile4 = new File(mImageThumbnail);
                                    getImageLicenseUploadUrl(mImageFile4);
                                    break;
                            }
                        } else {
                            try {
                                // Writes the thumbnail from mImage to mImageThumbnail before the
                                // slot is routed, so the upload always sends a finished file.
                                ImageUtils.createImageThumbnail(DriverEditActivity.this, mImage,
                                        mImageThumbnail, 800, 80);
                                switch (imgNum) {
                                    case 1://真实头像
                                        mImageFile1 = new File(mImageThumbnail);
                                        getImageAvatarUploadUrl(mImageFile1);
                                        break;
                                    case 2: //身份证正面
                                        mImageFile2 = new File(mImageThumbnail);
                                        getImageFrontUploadUrl(mImageFile2);
                                        break;
                                    case 3: //身份证反面
                                        mImageFile3 = new File(mImageThumbnail);
                                        getImageOppositeUploadUrl(mImageFile3);
                                        break;
                                    case 4: //驾驶证照片
                                        mImageFile4 = new File(mImageThumbnail);
                                        getImageLicenseUploadUrl(mImageFile4);
                                        break;
                                }
                            } catch (IOException e) {
                                // A failed thumbnail write is only printed. The slot's file stays
                                // unset, so saving is not blocked for that slot.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 真实头像
     */
    protected void getImageAvatarUploadUrl(File imgFile) {
        // Uploads the avatar thumbnail with type "head". The original capture path is given as the
        // part's file name, while the thumbnail's bytes are sent. On a reply with data, the
        // returned URL is stored and shown.
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "head")
                .addFile("file", mImage, imgFile)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_avatar_error", e.toString() + "");
                        UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An unparseable reply is dropped silently and avatarImgUrl stays null, so
                        // onClick will ask for the avatar to be re-uploaded.
                        DebugUtil.error("upload_avatar", response + "");
                        ResponseBean myResponse;
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            myResponse = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            return; // json解析异常
                        }
                        if (myResponse == null) {
                            UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                            return; // 返回数据为空
                        }
                        // The URL is stored only when data is present. The server's message is
                        // shown either way, even when no URL came back.
                        if (myResponse.data != null && StringUtils.isNotEmpty(myResponse.data.toString())) {
                            ImageTrans imageTrans = JsonUtils.fromJson(myResponse.data.toString(), ImageTrans.class);
                            avatarImgUrl = imageTrans.url;
                            Glide.with(DriverEditActivity.this).load(avatarImgUrl).into(iv_avatar);
                        }
                        UIHelp.showMessage(DriverEditActivity.this, myResponse.message + "");
                    }
                });
    }

    /**
     * 身份证正面
     */
    protected void getImageFrontUploadUrl(File imgFile) {
        // Uploads the ID-card front thumbnail with type "sfz". Parsing, URL storage and messages
        // work the same way as the avatar upload, but fill idcardFrontImgUrl.
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "sfz")
                .addFile("file", mImage, imgFile)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_front_error", e.toString() + "");
                        UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_front", response + "");
                        ResponseBean myResponse;
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            myResponse = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            return; // json解析异常
                        }
                        if (myResponse == null) {
                            UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                            return; // 返回数据为空
                        }
                        // Only a non-empty data object updates idcardFrontImgUrl and the preview.
                        // Otherwise the slot stays blocked in onClick.
                        if (myResponse.data != null && StringUtils.isNotEmpty(myResponse.data.toString())) {
                            ImageTrans imageTrans = JsonUtils.fromJson(myResponse.data.toString(), ImageTrans.class);
                            idcardFrontImgUrl = imageTrans.url;
                            Glide.with(DriverEditActivity.this).load(idcardFrontImgUrl).into(iv_idcard_front);
                        }
                        UIHelp.showMessage(DriverEditActivity.this, myResponse.message + "");
                    }
                });
    }

    /**
     * 身份证反面
     */
    protected void getImageOppositeUploadUrl(File imgFile) {
        // Uploads the ID-card back thumbnail, also with type "sfz". Only the field it fills
        // (idcardOppositeImgUrl) and the preview tell it apart from the front upload.
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "sfz")
                .addFile("file", mImage, imgFile)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_opposite_error", e.toString() + "");
                        UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_opposite", response + "");
                        ResponseBean myResponse;
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            myResponse = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            return; // json解析异常
                        }
                        if (myResponse == null) {
                            UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                            return; // 返回数据为空
                        }
                        // The server's message is shown even when data is missing, in which case
                        // idcardOppositeImgUrl keeps its previous value.
                        if (myResponse.data != null && StringUtils.isNotEmpty(myResponse.data.toString())) {
                            ImageTrans imageTrans = JsonUtils.fromJson(myResponse.data.toString(), ImageTrans.class);
                            idcardOppositeImgUrl = imageTrans.url;
                            Glide.with(DriverEditActivity.this).load(idcardOppositeImgUrl).into(iv_idcard_opposite);
                        }
                        UIHelp.showMessage(DriverEditActivity.this, myResponse.message + "");
                    }
                });
    }

    /**
     * 驾驶证照片
     */
    protected void getImageLicenseUploadUrl(File imgFile) {
        // Uploads the license thumbnail with type "jsz". A URL in the reply goes into
        // licenseImgUrl, which is what saveDriver sends as certificate_photo_url.
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "jsz")
                .addFile("file", mImage, imgFile)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_license_error", e.toString() + "");
                        UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_license", response + "");
                        ResponseBean myResponse;
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            myResponse = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception e) {
                            return; // json解析异常
                        }
                        if (myResponse == null) {
                            UIHelp.showMessage(DriverEditActivity.this, "上传失败！");
                            return; // 返回数据为空
                        }
                        // With no data in the reply, licenseImgUrl stays null. Since mImageFile4
                        // is already set, onClick then asks for the license photo to be
                        // re-uploaded.
                        if (myResponse.data != null && StringUtils.isNotEmpty(myResponse.data.toString())) {
                            ImageTrans imageTrans = JsonUtils.fromJson(myResponse.data.toString(), ImageTrans.class);
                            licenseImgUrl = imageTrans.url;
                            Glide.with(DriverEditActivity.this).load(licenseImgUrl).into(iv_travel_license);
                        }
                        UIHelp.showMessage(DriverEditActivity.this, myResponse.message + "");
                    }
                });
    }
}

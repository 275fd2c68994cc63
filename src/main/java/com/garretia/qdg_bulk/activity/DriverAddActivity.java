/*
 * Drives a two-step screen for registering a driver. Step one takes a name and an ID-card number
 * and asks the server whether that person already exists; step two gathers phone, password,
 * validity dates, licence number and four photos, then posts everything in one registration
 * request. A reply naming an existing driver fills step two from that record and sets driverId,
 * which lets submission skip the photo checks. A driver passed in the launch intent jumps straight
 * to step two with its phone locked. Each photo tap remembers its slot in imgNum, and the camera
 * result is made into a thumbnail on a background thread and uploaded; the returned URL lands in
 * that slot's URL field, which addDriver later sends.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LimitInputTextWatcher;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.FileUtils;
import com.garretia.qdg_bulk.utils.ImageUtils;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

/**
 * 描述：新增司机
 */
public class DriverAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One progress bar is shared by all four photo uploads, and each upload's inProgress writes
     * into it, so overlapping uploads show whichever one reported last.
     */
    @BindView(R.id.pb_upload_img)
    ProgressBar pb_upload_img;
    /**
     * Step-one name input; its text is copied, with spaces removed, into tv_driver_name when
     * moving to step two.
     */
    @BindView(R.id.et_driver_name)
    EditText et_driver_name;
    @BindView(R.id.et_driver_phone)
    EditText et_driver_phone;
    @BindView(R.id.et_driver_password)
    EditText et_driver_password;
    /**
     * Filled only by the date picker in showDialog; an empty value blocks submission, and the text
     * is sent as first_time.
     */
    @BindView(R.id.tv_idcard_validity)
    TextView tv_idcard_validity;
    /**
     * Step-one ID number, checked by StringUtils.isIDCard before the existence query and later
     * sent as person_id.
     */
    @BindView(R.id.et_idcard)
    EditText et_idcard;
    @BindView(R.id.et_driver_license)
    EditText et_driver_license;
    @BindView(R.id.tv_license_validity)
    TextView tv_license_validity;
    @BindView(R.id.btn_next)
    Button btn_next;
    /**
     * Hidden and replaced by twoStepLayout once step one passes or a driver arrives in the intent;
     * nothing in this class switches back.
     */
    @BindView(R.id.oneStepLayout)
    LinearLayout oneStepLayout;
    @BindView(R.id.twoStepLayout)
    LinearLayout twoStepLayout;
    /**
     * Editable step-two name: although it has a tv_ prefix it is an EditText, and its text is the
     * name actually submitted as driver.
     */
    @BindView(R.id.tv_driver_name)
    EditText tv_driver_name;
    @BindView(R.id.tv_driver_idcard)
    TextView tv_driver_idcard;
    @BindView(R.id.btn_add_driver)
    Button btn_add_driver;
    /**
     * Each photo slot has a tappable frame, an image view, a layout shown during upload and a text
     * hidden during upload; handleUploadProgress flips the last two and the frame's enabled state.
     */
    @BindView(R.id.fl_driver_avatar)
    FrameLayout fl_driver_avatar;
    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.ll_avatar)
    LinearLayout ll_avatar;
    @BindView(R.id.tv_avatar)
    TextView tv_avatar;
    @BindView(R.id.fl_idcard_front)
    FrameLayout fl_idcard_front;
    @BindView(R.id.iv_idcard_front)
    ImageView iv_idcard_front;
    @BindView(R.id.ll_idcard_front)
    LinearLayout ll_idcard_front;
    @BindView(R.id.tv_idcard_front)
    TextView tv_idcard_front;
    @BindView(R.id.fl_idcard_opposite)
    FrameLayout fl_idcard_opposite;
    @BindView(R.id.iv_idcard_opposite)
    ImageView iv_idcard_opposite;
    @BindView(R.id.ll_idcard_opposite)
    LinearLayout ll_idcard_opposite;
    @BindView(R.id.tv_idcard_opposite)
    TextView tv_idcard_opposite;
    @BindView(R.id.fl_travel_license)
    FrameLayout fl_travel_license;
    @BindView(R.id.iv_travel_license)
    ImageView iv_travel_license;
    @BindView(R.id.ll_travel_license)
    LinearLayout ll_travel_license;
    @BindView(R.id.tv_travel_license)
    TextView tv_travel_license;
    /**
     * If the group's first child is checked, addDriver sends if_default 1; any other choice, or
     * none, sends 0.
     */
    @BindView(R.id.rg_is_default)
    RadioGroup rg_is_default;
    /**
     * Null until loadData sets it to an existing driver's id. When non-empty, onClick skips the
     * photo checks and addDriver sends it as driver_id.
     */
    private String driverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_add);
        ButterKnife.bind(this);
        setActionBar("注册");

        // An optional serialized DriverInfo under the key driver skips step one. Name, ID number
        // and phone are filled from it and the phone is locked, but driverId is not set, so all
        // four photos are still required on submit.
        DriverInfo driverInfo = (DriverInfo) getIntent().getSerializableExtra("driver");
        if (driverInfo != null) {
            oneStepLayout.setVisibility(View.GONE);
            twoStepLayout.setVisibility(View.VISIBLE);
            et_driver_name.setText(driverInfo.getDriver());
            et_idcard.setText(driverInfo.getPersonid());
            String driver = et_driver_name.getText().toString();
            // Spaces are stripped from the step-one name before it is copied into the editable
            // step-two name, e.g. " A B " becomes "AB".
            tv_driver_name.setText(StringUtils.valueOf(driver.trim().replaceAll(" ", "")));
            tv_driver_idcard.setText(et_idcard.getText().toString());
            et_driver_phone.setText(driverInfo.getPhone());
            et_driver_phone.setEnabled(false);
            // Places the cursor after the last character of the prefilled name.
            Selection.setSelection(tv_driver_name.getText(), tv_driver_name.length());
        }
        // Every clickable view routes to onClick, which dispatches by view id.
        btn_next.setOnClickListener(this);
        btn_add_driver.setOnClickListener(this);
        tv_idcard_validity.setOnClickListener(this);
        tv_license_validity.setOnClickListener(this);
        fl_driver_avatar.setOnClickListener(this);
        fl_idcard_front.setOnClickListener(this);
        fl_idcard_opposite.setOnClickListener(this);
        fl_travel_license.setOnClickListener(this);

        // Both name inputs get the same LimitInputTextWatcher, so a name edited on step two is
        // held to the same input rule as on step one.
        et_driver_name.addTextChangedListener(new LimitInputTextWatcher(et_driver_name));
        tv_driver_name.addTextChangedListener(new LimitInputTextWatcher(tv_driver_name));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Checks run in a fixed order and stop at the first failure with a message, so the
            // user is told about one field at a time.
            case R.id.btn_add_driver://新增司机
                if (StringUtils.isEmpty(tv_driver_name.getText().toString())) {
                    UIHelp.showMessage(this, "请输入司机姓名");
                    return;
                }
                String phone = et_driver_phone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    UIHelp.showMessage(this, "请输入司机电话");
                    return;
                }
                // Spaces are ignored for the format check, and addDriver sends the same space-free
                // number.
                if (!StringUtils.isMobile(phone.replaceAll(" ", ""))) {
                    UIHelp.showMessage(this, "手机号格式不正确");
                    return;
                }
                String password = et_driver_password.getText().toString();
                if (StringUtils.isEmpty(password)) {
                    UIHelp.showMessage(this, "请输入密码");
                    return;
                }
                // A space is rejected with its own message before validPassword runs, so the user
                // sees that reason rather than the general rule.
                if (password.contains(" ")) {
                    UIHelp.showMessageLong(this, "密码不能包含空格");
                    return;
                }
                if (!StringUtils.validPassword(password)) {
                    UIHelp.showMessageLong(this, "密码必须是8-20个大小写英文字母、数字或符号，不能是纯数字或纯字母");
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
                // Photos are enforced only for a new driver; a driver loaded by loadData already
                // carries the four stored URLs. For each slot, a null file means no photo was
                // taken, while a file with a null URL means a thumbnail was made but its upload
                // returned no URL.
                if (StringUtils.isEmpty(driverId)) {
                    if(mImageFile1==null){
                        UIHelp.showMessage(this, "请上传真实头像");
                        return;
                    }
                    if(avatarImgUrl==null){
                        UIHelp.showMessage(this, "请重新上传真实头像");
                        return;
                    }
                    if(mImageFile2==null){
                        UIHelp.showMessage(this, "请上传身份证正面照");
                        return;
                    }
                    if(idcardFrontImgUrl==null){
                        UIHelp.showMessage(this, "请重新上传身份证正面照");
                        return;
                    }
                    if(mImageFile3==null){
                        UIHelp.showMessage(this, "请上传身份证反面照");
                        return;
                    }
                    if(idcardOppositeImgUrl==null){
                        UIHelp.showMessage(this, "请重新上传身份证反面照");
                        return;
                    }
                    if(mImageFile4==null){
                        UIHelp.showMessage(this, "请上传驾驶证照片");
                        return;
                    }
                    if(licenseImgUrl==null){
                        UIHelp.showMessage(this, "请重新上传驾驶证照片");
                        return;
                    }
                }
                addDriver();
                break;
            // Step one reaches the server check only when the name is non-empty and the ID number
            // passes the format check.
            case R.id.btn_next://下一步
                if (StringUtils.isEmpty(et_driver_name.getText().toString())) {
                    UIHelp.showMessage(this, "请输入司机姓名");
                    return;
                }
                if (StringUtils.isEmpty(et_idcard.getText().toString())) {
                    UIHelp.showMessage(this, "请输入身份证号");
                    return;
                }
                if (!StringUtils.isIDCard(et_idcard.getText().toString())) {
                    UIHelp.showMessage(this, "身份证号格式不正确");
                    return;
                }
                validateDriverIfExist();
                break;
            // The slot number given here is what onActivityResult later uses to pick the file
            // field and upload call: 1 avatar, 2 ID front, 3 ID back, 4 licence.
            case R.id.fl_driver_avatar:
                requestCameraPermission(1);
                break;
            case R.id.fl_idcard_front:
                requestCameraPermission(2);
                break;
            case R.id.fl_idcard_opposite:
                requestCameraPermission(3);
                break;
            case R.id.fl_travel_license:
                requestCameraPermission(4);
                break;
            // Both validity fields share one date picker, and the chosen date is written back into
            // whichever view was tapped.
            case R.id.tv_idcard_validity:
                showDialog(tv_idcard_validity);
                break;
            case R.id.tv_license_validity:
                showDialog(tv_license_validity);
                break;
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission(final int imgNo) {
        // If all three permissions are already held, the camera starts at once; otherwise the
        // library asks and the same two steps run in permissionGranted. Denial only logs, leaving
        // the slot unchanged.
        if (PermissionsUtil.hasPermission(DriverAddActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DebugUtil.error("拍照所需权限", "有权限哦~~~");
            takePicture();
            // imgNum is written just after the camera intent is started. It is read only when the
            // result arrives in onActivityResult, after the camera app returns.
            imgNum = imgNo;
        } else {
            PermissionsUtil.requestPermission(DriverAddActivity.this, new PermissionListener() {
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
            }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 新增司机
     */
    private void addDriver() {
        // A loading dialog is shown here and dismissed first thing in both onError and onResponse.
        LoadDialog.show(this, "正在提交...", false);
        String idCard = et_idcard.getText().toString();
        // A lowercase x in the ID number is upper-cased, so an ending of "12x" is sent as "12X";
        // the whole string is converted, which changes only letters.
        if(idCard.contains("x")){
            idCard=idCard.toUpperCase();
        }
        // A final copy is needed because the 603 dialog's listener, created later inside the
        // callback, passes it on as idCard.
        final String finalIdCard = idCard;
        // Sends one form post with all step-two fields and the four photo URLs. relation_type is
        // fixed at 1 here, while the existence check sends 0, and the phone goes without spaces,
        // matching the format check in onClick.
        OkHttpUtils.post().url(QDG_url.user_registration)
                .addParams("driver_id", StringUtils.valueOf(driverId))
                .addParams("driver", tv_driver_name.getText().toString())
                .addParams("person_id", finalIdCard)
                .addParams("first_time", tv_idcard_validity.getText().toString())
                .addParams("certificate_no", et_driver_license.getText().toString())
                .addParams("valid_time", tv_license_validity.getText().toString())
                .addParams("if_default", rg_is_default.getCheckedRadioButtonId() == rg_is_default.getChildAt(0).getId() ? "1" : "0")
                .addParams("relation_type", "1")
                .addParams("phone", et_driver_phone.getText().toString().replaceAll(" ", ""))
                .addParams("personid_photo_url", idcardFrontImgUrl)
                .addParams("personid_back_url", idcardOppositeImgUrl)
                .addParams("certificate_photo_url", licenseImgUrl)
                .addParams("real_head_photo", avatarImgUrl)
                .addParams("password", et_driver_password.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(DriverAddActivity.this);
                        DebugUtil.error("addDriver", "onError: " + e.getMessage());
                        UIHelp.showMessage(DriverAddActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(DriverAddActivity.this);
                        DebugUtil.error("addDriver", "onResponse: " + response);
                        final ResponseBean finalMyResponse;
                        try {
                            // Any parse failure in the reply is reported as a data error and stops
                            // here; a null result returns without a message.
                            finalMyResponse = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(DriverAddActivity.this, "返回数据异常，请检查网络设置");
                            return;
                        }

                        if (finalMyResponse == null) {
                            return;
                        }
                        // On success the server message is shown and the screen closes.
                        if (finalMyResponse.success) {
                            UIHelp.showMessage(DriverAddActivity.this, finalMyResponse.message);
                            finish();
                        } else {
                            // Code 603 opens a yes/no warning titled with the server message. Only
                            // the confirm button has a listener; it opens
                            // DriverModifyPhoneActivity with oldPhone from the reply data (empty
                            // when data is null), the space-free new phone and the ID number.
                            // Other failure codes just show the message.
                            if ("603".equals(finalMyResponse.code)) {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DriverAddActivity.this, SweetAlertDialog.WARNING_TYPE);
                                sweetAlertDialog.setTitleText(StringUtils.valueOf(finalMyResponse.message))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                Intent intent = new Intent(DriverAddActivity.this, DriverModifyPhoneActivity.class);
                                                intent.putExtra("oldPhone", finalMyResponse.data != null
                                                        ? finalMyResponse.data.getString("oldPhone")
                                                        : "");
                                                intent.putExtra("newPhone", et_driver_phone.getText().toString().replaceAll(" ", ""));
                                                intent.putExtra("idCard", finalIdCard);
                                                startActivity(intent);
                                            }
                                        })
                                        .setConfirmText("是")
                                        .setCancelText("否").show();
                            } else {
                                UIHelp.showMessage(DriverAddActivity.this, finalMyResponse.message);
                            }
                        }
                    }
                });
    }

    /**
     * 验证司机是否已经存在
     */
    private void validateDriverIfExist() {
        // Queries the server by ID number with relation_type 0, and the loading dialog is
        // dismissed in both callbacks.
        LoadDialog.show(this, "", false);
        OkHttpUtils.get().url(QDG_url.appDbcDriverIfExist)
                .addParams("relation_type", "0")
                .addParams("person_id", et_idcard.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(DriverAddActivity.this);
                        DebugUtil.error("validateDriverIfExist", "onError: " + e.getMessage());
                        UIHelp.showMessage(DriverAddActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(DriverAddActivity.this);
                        DebugUtil.error("validateDriverIfExist", "onResponse: " + response);
                        ResponseBean response1;
                        try {
                            response1 = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(DriverAddActivity.this, "返回数据异常，请检查网络设置");
                            return;
                        }

                        if (response1 == null) {
                            UIHelp.showMessage(DriverAddActivity.this, "返回数据异常");
                            return;
                        }
                        // A success reply means a new driver: step two opens with its fields blank
                        // and the name trimmed and space-stripped as in onCreate.
                        if (response1.success) {
                            oneStepLayout.setVisibility(View.GONE);
                            twoStepLayout.setVisibility(View.VISIBLE);
                            String driver = et_driver_name.getText().toString();
                            tv_driver_name.setText(StringUtils.valueOf(driver.trim().replaceAll(" ", "")));
                            tv_driver_idcard.setText(et_idcard.getText().toString());
                        } else {
                            // A failure reply whose data decodes to a DriverInfo with a positive
                            // id prefills step two through loadData. Any other failure only shows
                            // the server message and stays on step one.
                            if (response1.data != null) {
                                DriverInfo driverInfo = JsonUtils.fromJson(response1.data.toJSONString(), DriverInfo.class);
                                if (driverInfo != null && driverInfo.getId() > 0) {
                                    loadData(driverInfo);
                                } else {
                                    UIHelp.showMessage(DriverAddActivity.this, response1.message);
                                }
                            } else {
                                UIHelp.showMessage(DriverAddActivity.this, response1.message);
                            }
                        }
                    }
                });
    }

    /**
     * 填入已存在司机的信息
     */
    private void loadData(DriverInfo driverInfo) {
        // Setting driverId here is what makes onClick skip the photo checks and addDriver send
        // driver_id for this record.
        driverId = String.valueOf(driverInfo.getId());
        et_driver_phone.setText(driverInfo.getPhone());
        tv_idcard_validity.setText(driverInfo.getFirst_time());
        et_driver_license.setText(driverInfo.getCertificate_no());
        tv_license_validity.setText(driverInfo.getValid_time());
        // The stored photos are shown in the four slots; the matching file fields stay null, which
        // submission allows because driverId is now set.
        PhotoUtils.glideImage(this, driverInfo.real_head_photo, iv_avatar);
        PhotoUtils.glideImage(this, driverInfo.personid_photo_url, iv_idcard_front);
        PhotoUtils.glideImage(this, driverInfo.personid_back_url, iv_idcard_opposite);
        PhotoUtils.glideImage(this, driverInfo.certificate_photo_url, iv_travel_license);

        oneStepLayout.setVisibility(View.GONE);
        twoStepLayout.setVisibility(View.VISIBLE);
        // Unlike the other step-two paths, the name is copied as typed, without removing spaces.
        tv_driver_name.setText(et_driver_name.getText().toString());
        tv_driver_idcard.setText(et_idcard.getText().toString());
        // The stored URLs are the values addDriver sends unless a new photo upload replaces one of
        // them.
        idcardFrontImgUrl = driverInfo.personid_photo_url;
        idcardOppositeImgUrl = driverInfo.personid_back_url;
        avatarImgUrl = driverInfo.real_head_photo;
        licenseImgUrl = driverInfo.certificate_photo_url;
    }

    /**
     * 日期选择对话框
     */
    private void showDialog(final TextView textView) {
        // 获取Calendar对象，用于获取当前时间
        final Calendar c = Calendar.getInstance();
        // The dialog opens on today's date and gets no date-set listener; the positive button
        // reads the picker itself instead.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so 1 is added, and a month or day below 10
                // gets a leading zero. For example, month index 2 and day 5 become 03 and 05,
                // giving year-03-05.
                textView.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day));
            }
        });
        // Cancel does nothing, leaving any previous text in place.
        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        mDialog.show();
    }

    // 图片
    private String mImage; // 未压缩的图片路径
    /**
     * Thumbnail files per slot, set in onActivityResult from imgNum: 1 avatar, 2 ID-card front, 3
     * ID-card back, 4 licence. A non-null file only means a thumbnail was made, not that its
     * upload succeeded.
     */
    private File mImageFile1;
    private File mImageFile2;
    private File mImageFile3;
    private File mImageFile4;
    private String mImageThumbnail; // 缩略图路径
    /**
     * Slot of the photo being taken, 1 to 4. It keeps the last value until the next camera launch,
     * so a returning photo lands in the most recently tapped slot.
     */
    private int imgNum;
    /**
     * URLs returned by the upload endpoint or copied from an existing driver by loadData;
     * addDriver sends each one as it stands.
     */
    private String avatarImgUrl;
    private String idcardFrontImgUrl;
    private String idcardOppositeImgUrl;
    private String licenseImgUrl;

    /**
     * Builds a timestamped JPEG path under the external-storage camera folder, creating the folder
     * if needed, and has the camera app write the full-size photo there. mImage keeps that path
     * for onActivityResult and for the upload calls.
     */
    public void takePicture() {
        String cacheDir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/camera/";
            File folder = new File(cacheDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        // cacheDir stays empty when external storage is not mounted, which aborts before any
        // camera launch.
        if (TextUtils.isEmpty(cacheDir)) {
            UIHelp.showMessage(DriverAddActivity.this, "无法保存照片，请检查SD卡是否挂载");
            return;
        }

        // The file name is the app name plus a timestamp to the second, so two photos taken within
        // the same second share one path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(new Date());
        String fileName = getString(R.string.app_name) + timestamp + ".jpg";
        File out = new File(cacheDir, fileName);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(DriverAddActivity.this, "com.garretia.qdg_bulk.fileprovider", out) : Uri.fromFile(out);
        mImage = cacheDir + fileName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1 is set here, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the slot's file and URL fields as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Image decoding, thumbnail writing and the start of each upload run off the UI thread.
        new Thread() {
            public void run() {
                Bitmap bitmap = null;
                if (!StringUtils.isEmpty(mImage)) {
                    // A bitmap decoded within 500 by 300 serves as the check that the photo file
                    // exists and decodes; if it is null, nothing is stored or uploaded.
                    bitmap = ImageUtils.loadImgThumbnail(mImage, 500, 300);
                }

                if (bitmap != null) {
                    // Thumbnails go into a thumb folder beside the camera folder, named from
                    // FileUtils.getFileName of the camera path.
                    String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/thumb/";
                    //判断是否存在
                    File folder = new File(cacheDir);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    String fileName = FileUtils.getFileName(mImage);
                    String newPath = cacheDir + fileName;
                    // A name already starting with thumb_ whose file exists in the thumb folder is
                    // used as it is.
                    if (fileName.startsWith("thumb_") && new File(newPath).exists()) {
                        mImageThumbnail = newPath;
                        // Only imgNum values 1 to 4 store a file and start an upload; any other
                        // value does neither.
                        switch (imgNum) {
                            case 1:
                                mImageFile1 = new File(mImageThumbnail);
                                getImageAvatarUploadUrl(mImageFile1);
                                break;
                            case 2:
                                mImageFile2 = new File(mImageThumbnail);
                                getImageFrontUploadUrl(mImageFile2);
                                break;
                            case 3:
                                mImageFile3 = new File(mImageThumbnail);
                                getImageOppositeUploadUrl(mImageFile3);
                                break;
                            case 4:
                                mImageFile4 = new File(mImageThumbnail);
                                getImageLicenseUploadUrl(mImageFile4);
                                break;
                        }
                    } else {
                        // Otherwise the name gets the thumb_ prefix, e.g. X.jpg becomes
                        // thumb_X.jpg in the thumb folder. An existing file at that path is
                        // reused, and only a missing one is created from mImage.
                        fileName = "thumb_" + fileName;
                        mImageThumbnail = cacheDir + fileName;
                        if (new File(mImageThumbnail).exists()) {
                            switch (imgNum) {
                                case 1:
                                    mImageFile1 = new File(mImageThumbnail);
                                    getImageAvatarUploadUrl(mImageFile1);
                                    break;
                                case 2:
                                    mImageFile2 = new File(mImageThumbnail);
                                    getImageFrontUploadUrl(mImageFile2);
                                    break;
                                case 3:
                                    mImageFile3 = new File(mImageThumbnail);
                                    getImageOppositeUploadUrl(mImageFile3);
                                    break;
                                case 4:
                                    mImageFile4 = new File(mImageThumbnail);
                                    getImageLicenseUploadUrl(mImageFile4);
                                    break;
                            }
                        } else {
                            try {
                                // If createImageThumbnail throws IOException, the stack trace is
                                // printed and neither the file field nor the upload is touched.
                                ImageUtils.createImageThumbnail(DriverAddActivity.this, mImage,
                                        mImageThumbnail, 800, 80);
                                switch (imgNum) {
                                    case 1:
                                        mImageFile1 = new File(mImageThumbnail);
                                        getImageAvatarUploadUrl(mImageFile1);
                                        break;
                                    case 2:
                                        mImageFile2 = new File(mImageThumbnail);
                                        getImageFrontUploadUrl(mImageFile2);
                                        break;
                                    case 3:
                                        mImageFile3 = new File(mImageThumbnail);
                                        getImageOppositeUploadUrl(mImageFile3);
                                        break;
                                    case 4:
                                        mImageFile4 = new File(mImageThumbnail);
                                        getImageLicenseUploadUrl(mImageFile4);
                                        break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Message msg = new Message();
                    msg.what = imgNum;
                    msg.obj = bitmap;
                }
            }
        }.start();
    }

    /**
     * Uploads the avatar thumbnail as multipart with type head; the file name sent is the full
     * mImage path, while the content is the thumbnail file. A reply whose data holds a url stores
     * it in avatarImgUrl and shows it in iv_avatar, which is the only way addDriver sees this
     * upload.
     */
    protected void getImageAvatarUploadUrl(File file) {
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "head")
                .addFile("file", mImage, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_avatar_error", "" + e.toString());
                        UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        // Failure restores the slot's idle look and leaves avatarImgUrl unchanged,
                        // so any URL from an earlier upload is still the one sent.
                        handleUploadProgress(fl_driver_avatar, ll_avatar, tv_avatar, false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // Each progress event disables the slot and shows its progress layout.
                        // Progress is a fraction, so 0.375 shows as 37 on the bar.
                        handleUploadProgress(fl_driver_avatar, ll_avatar, tv_avatar, true);
                        pb_upload_img.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_avatar", "" + response);
                        handleUploadProgress(fl_driver_avatar, ll_avatar, tv_avatar, false);
                        ResponseBean data;
                        try {
                            // An unparseable reply returns without a message, after the slot has
                            // already been restored.
                            data = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            return;
                        }

                        if (data != null && data.data != null) {
                            //{"url":"..."}
                            if (StringUtils.isNotEmpty(data.data.toString())) {
                                // The data object is decoded again as ImageTrans to read its url
                                // field.
                                ImageTrans transResponse = JsonUtils.fromJson(data.data.toString(), ImageTrans.class);
                                avatarImgUrl = transResponse.url;
                                PhotoUtils.glideImage(DriverAddActivity.this, avatarImgUrl, iv_avatar);
                            }
                            // The server message is shown whenever data is present, even if no URL
                            // was read.
                            UIHelp.showMessage(DriverAddActivity.this, "" + data.message);
                        } else {
                            UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        }
                    }
                });
    }

    /**
     * Same flow as the avatar upload, with type sfz; the URL goes to idcardFrontImgUrl and is
     * shown in iv_idcard_front.
     */
    protected void getImageFrontUploadUrl(File file) {
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "sfz")
                .addFile("file", mImage, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_front_error", "" + e.toString());
                        UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        handleUploadProgress(fl_idcard_front, ll_idcard_front, tv_idcard_front, false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        handleUploadProgress(fl_idcard_front, ll_idcard_front, tv_idcard_front, true);
                        pb_upload_img.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_front", "" + response);
                        handleUploadProgress(fl_idcard_front, ll_idcard_front, tv_idcard_front, false);
                        ResponseBean data;
                        try {
                            data = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            return;
                        }

                        if (data != null && data.data != null) {
                            //{"url":"..."}
                            if (StringUtils.isNotEmpty(data.data.toString())) {
                                ImageTrans transResponse = JsonUtils.fromJson(data.data.toString(), ImageTrans.class);
                                idcardFrontImgUrl = transResponse.url;
                                PhotoUtils.glideImage(DriverAddActivity.this, idcardFrontImgUrl, iv_idcard_front);
                            }
                            UIHelp.showMessage(DriverAddActivity.this, "" + data.message);
                        } else {
                            UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        }
                    }
                });
    }

    /**
     * Same flow with type sfz, shared with the front side; only the receiving field and view
     * differ: idcardOppositeImgUrl and iv_idcard_opposite.
     */
    protected void getImageOppositeUploadUrl(File file) {
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "sfz")
                .addFile("file", mImage, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_opposite_error", "" + e.toString());
                        UIHelp.showMessage(DriverAddActivity.this, "上传失败");
                        handleUploadProgress(fl_idcard_opposite, ll_idcard_opposite, tv_idcard_opposite, false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        handleUploadProgress(fl_idcard_opposite, ll_idcard_opposite, tv_idcard_opposite, true);
                        pb_upload_img.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_opposite", "" + response);
                        handleUploadProgress(fl_idcard_opposite, ll_idcard_opposite, tv_idcard_opposite, false);
                        ResponseBean data;
                        try {
                            data = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            return;
                        }

                        if (data != null && data.data != null) {
                            //{"url":"..."}
                            if (StringUtils.isNotEmpty(data.data.toString())) {
                                ImageTrans transResponse = JsonUtils.fromJson(data.data.toString(), ImageTrans.class);
                                idcardOppositeImgUrl = transResponse.url;
                                PhotoUtils.glideImage(DriverAddActivity.this, idcardOppositeImgUrl, iv_idcard_opposite);
                            }
                            UIHelp.showMessage(DriverAddActivity.this, "" + data.message);
                        } else {
                            UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        }
                    }
                });
    }

    /**
     * Same flow with type jsz; the URL goes to licenseImgUrl and is shown in iv_travel_license.
     */
    protected void getImageLicenseUploadUrl(File file) {
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "jsz")
                .addFile("file", mImage, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_license_error", "" + e.toString());
                        UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        handleUploadProgress(fl_travel_license, ll_travel_license, tv_travel_license, false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        handleUploadProgress(fl_travel_license, ll_travel_license, tv_travel_license, true);
                        pb_upload_img.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_license", "" + response);
                        handleUploadProgress(fl_travel_license, ll_travel_license, tv_travel_license, false);
                        ResponseBean data;
                        try {
                            data = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            return;
                        }

                        if (data != null && data.data != null) {
                            //{"url":"..."}
                            if (StringUtils.isNotEmpty(data.data.toString())) {
                                ImageTrans transResponse = JsonUtils.fromJson(data.data.toString(), ImageTrans.class);
                                licenseImgUrl = transResponse.url;
                                PhotoUtils.glideImage(DriverAddActivity.this, licenseImgUrl, iv_travel_license);
                            }
                            UIHelp.showMessage(DriverAddActivity.this, "" + data.message);
                        } else {
                            UIHelp.showMessage(DriverAddActivity.this, "上传失败！");
                        }
                    }
                });
    }

    /**
     * 处理上传进度
     *
     * @param isProgressing 是否处于上传进度
     */
    private void handleUploadProgress(FrameLayout frameLayout, LinearLayout linearLayout, TextView textView, boolean isProgressing) {
        // While uploading, the frame is disabled so the slot cannot be tapped again, the progress
        // layout is shown and the slot's text hidden; passing false reverses all three.
        frameLayout.setEnabled(!isProgressing);
        linearLayout.setVisibility(isProgressing ? View.VISIBLE : View.GONE);
        textView.setVisibility(isProgressing ? View.GONE : View.VISIBLE);
    }
}

/*
 * Lets the user edit a trailer record passed in the "car_detail" extra and send the changes to the
 * server. On create, the form is filled from the Car object. Tapping a photo frame first checks or
 * asks for camera permission, then opens the camera. When the camera returns, a background thread
 * makes a thumbnail and uploads it, and the returned URL is kept in certificateImgUrl or
 * licenseImgUrl. imgNum and mTravelLicenseImage carry which photo was asked for and where the file
 * went, from the tap to the camera result. The save button validates the form, falls back to the
 * car's stored photo URLs, sends the update, and on success posts an EventBusCarGua event and
 * closes.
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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.EventBusCarGua;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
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

import org.greenrobot.eventbus.EventBus;

public class CarGuaInfoUpdateActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Views bound by ButterKnife in onCreate; they are null until ButterKnife.bind runs, so
     * nothing may touch them before that call.
     */
    @BindView(R.id.et_trailer_no)EditText et_trailer_no;
    @BindView(R.id.et_trailer_load)EditText et_trailer_load;
    @BindView(R.id.et_certificate_no)EditText et_certificate_no;
    @BindView(R.id.tv_certificate_validity)TextView tv_certificate_validity;
    @BindView(R.id.tv_license_validity)TextView tv_license_validity;
    @BindView(R.id.iv_certificate)ImageView iv_certificate;
    @BindView(R.id.iv_license)ImageView iv_license;
    @BindView(R.id.et_review_status)EditText et_review_status;
    @BindView(R.id.et_is_black)EditText et_is_black;
    @BindView(R.id.et_review_note)EditText et_review_note;
    @BindView(R.id.ll_review_note)LinearLayout ll_review_note;
    @BindView(R.id.fl_certificate)FrameLayout fl_certificate;
    @BindView(R.id.fl_license)FrameLayout fl_license;
    @BindView(R.id.rg_is_default)RadioGroup rg_is_default;

    /**
     * Which photo the current camera shot is for: 1 is the transport certificate, 2 is the driving
     * license. It is set when the frame is tapped and read when the camera result arrives.
     */
    private int imgNum;
    /**
     * Record being edited, read from the intent; its id and stored photo URLs are reused when
     * saving.
     */
    private Car car;
    /**
     * Thumbnail files last made for the certificate and license photos. While one is non-null and
     * its URL field is still null, saving is refused.
     */
    private File mImageFile1;
    private File mImageFile2;
    /**
     * Full path of the most recent camera output, shared by both photo slots; it is also sent as
     * the upload's file name.
     */
    private String mTravelLicenseImage;
    private String mTravelLicenseThumbnail;
    /**
     * Server URLs returned by the uploads; they stay null until an upload response carries data.
     */
    private String certificateImgUrl;
    private String licenseImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, or the bound views cannot be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_gua_update);
        setActionBar("挂车更新");
        ButterKnife.bind(this);

        // Any exception while filling the form, such as a missing "car_detail" extra, only shows
        // the data-error message; listeners are still attached afterwards.
        try {
            loadCarInfo();
        } catch (Exception e) {
            UIHelp.showMessage(this,getString(R.string.exp_data));
        }

        setClickListeners();
    }

    /**
     * Routes the date fields, the photo frames and the action-bar save text to onClick.
     */
    private void setClickListeners() {
        tv_certificate_validity.setOnClickListener(this);
        tv_license_validity.setOnClickListener(this);
        fl_certificate.setOnClickListener(this);
        fl_license.setOnClickListener(this);

        // rightTextView is null-checked before use and is shown here as the save button; onClick
        // matches it by R.id.rightTextView.
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("保存");
            rightTextView.setOnClickListener(this);
        }
    }

    /**
     * Copies the Car fields into the form, maps status codes to labels and colours, and loads both
     * stored photos.
     */
    private void loadCarInfo() {
        car = (Car) getIntent().getSerializableExtra("car_detail");
        et_trailer_no.setText(StringUtils.valueOf(car.car_no));
        if (StringUtils.isNotEmpty(car.car_load)){
            et_trailer_load.setText(StringUtils.valueOf(car.car_load));
            // Moves the cursor to the end of the prefilled load so typing appends to it.
            Selection.setSelection(et_trailer_load.getText(),et_trailer_load.getText().length());
        }
        et_certificate_no.setText(car.certificate_no);
        tv_certificate_validity.setText(StringUtils.valueOf(car.certificate_date));
        tv_license_validity.setText(StringUtils.valueOf(car.license_date));

        // Radio child 0 stands for "1" and child 1 for "0", the same mapping saveCarInfo uses when
        // reading it back. Any other value leaves both unchecked.
        if ("0".equals(car.if_default)){
            ((RadioButton)rg_is_default.getChildAt(1)).setChecked(true);
        }else if ("1".equals(car.if_default)){
            ((RadioButton)rg_is_default.getChildAt(0)).setChecked(true);
        }

        // The note row is shown first and then hidden for "0" and "1", so it stays visible only
        // for "2" (rejected), together with the note, or for an unknown non-empty code.
        if(StringUtils.isNotEmpty(car.if_audit)){
            ll_review_note.setVisibility(View.VISIBLE);
            if ("0".equals(car.if_audit)) {
                et_review_status.setText("未审核");
                et_review_status.setTextColor(Color.parseColor("#ffff0000"));
                ll_review_note.setVisibility(View.GONE);
            } else if ("1".equals(car.if_audit)) {
                et_review_status.setText("已通过");
                et_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
                ll_review_note.setVisibility(View.GONE);
            } else if ("2".equals(car.if_audit)) {
                et_review_status.setText("未通过");
                et_review_status.setTextColor(Color.parseColor("#ffff0000"));
                et_review_note.setText(StringUtils.valueOf(car.note));
            }
        }

        // Lock flag "0" shows 否 in green and "1" shows 是 in red; an empty or other value leaves
        // the field untouched.
        if(StringUtils.isNotEmpty(car.if_lock)){
            if ("0".equals(car.if_lock)) {
                et_is_black.setText("否");
                et_is_black.setTextColor(Color.parseColor("#ff3bd58d"));
            } else if ("1".equals(car.if_lock)) {
                et_is_black.setText("是");
                et_is_black.setTextColor(Color.parseColor("#ffff0000"));
            }
        }

        PhotoUtils.glideImage(this,car.certificate_photo_url,iv_certificate);
        PhotoUtils.glideImage(this,car.license_photo_url,iv_license);
    }

    /**
     * Dispatches clicks by view id; the two photo cases differ only in the imgNum they set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_certificate:
                // With permission already held, the camera opens at once; otherwise the same steps
                // run inside the granted callback. A denial only logs.
                if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    DebugUtil.error("拍照所需权限", "有权限哦~~~");
                    takePicture();
                    // imgNum is set after startActivityForResult, which is fine because the result
                    // is only delivered later, in onActivityResult.
                    imgNum = 1;
                } else {
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                            takePicture();
                            imgNum = 1;
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                        }

                    }, Manifest.permission.CAMERA);
                }
                break;
            case R.id.fl_license:
                if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    DebugUtil.error("拍照所需权限", "有权限哦~~~");
                    takePicture();
                    imgNum = 2;
                } else {
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                            takePicture();
                            imgNum = 2;
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                        }

                    }, Manifest.permission.CAMERA);
                }
                break;
            case R.id.tv_certificate_validity:
                showDialog(tv_certificate_validity);
                break;
            case R.id.tv_license_validity:
                showDialog(tv_license_validity);
                break;
            // Checks the fields in order and shows only the first problem found. Photos are
            // optional, but a photo taken without a finished upload blocks saving.
            case R.id.rightTextView:
                if (StringUtils.isEmpty(et_trailer_no.getText().toString())) {
                    UIHelp.showMessage(this, "车牌号不能为空");
                } else if (StringUtils.isEmpty(et_trailer_load.getText().toString())) {
                    UIHelp.showMessage(this, "请输入载重吨");
                } else if (StringUtils.isEmpty(et_certificate_no.getText().toString())) {
                    UIHelp.showMessage(this, "请输入挂车运输证号");
                } else if (StringUtils.isEmpty(tv_certificate_validity.getText().toString())) {
                    UIHelp.showMessage(this, "请选择运输证有效期");
                } else if (StringUtils.isEmpty(tv_license_validity.getText().toString())) {
                    UIHelp.showMessage(this, "请选择行驶证有效期");
                } else if (mImageFile1 != null && certificateImgUrl==null) {
                    UIHelp.showMessage(this,"请重新上传运输证照片");
                } else if (mImageFile2 != null && licenseImgUrl==null) {
                    UIHelp.showMessage(this,"请重新上传行驶证照片");
                } else {
                    // An empty URL means no new photo was uploaded, so the car's stored URL is
                    // sent instead.
                    certificateImgUrl = StringUtils.isEmpty(certificateImgUrl) ? car.certificate_photo_url : certificateImgUrl;
                    licenseImgUrl = StringUtils.isEmpty(licenseImgUrl) ? car.license_photo_url : licenseImgUrl;
                    saveCarInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存信息
     */
    private void saveCarInfo() {
        // The loading dialog is created with false, so the user cannot dismiss it; both callbacks
        // dismiss it.
        LoadDialog.show(this, "正在更新...", false);
        // Child 0 checked sends "1"; otherwise "0", including when neither button is checked.
        String isDefault = ((RadioButton)rg_is_default.getChildAt(0)).isChecked()?"1":"0";
        // Every field goes as a query parameter of a GET request, with car.id naming the record to
        // update.
        OkHttpUtils.get()
                .url(QDG_url.appDbcCarTrailerUpdate)
                .addParams("id", car.id)
                .addParams("car_no", et_trailer_no.getText().toString())
                .addParams("car_load", et_trailer_load.getText().toString())
                .addParams("certificate_no", et_certificate_no.getText().toString())
                .addParams("if_default", isDefault)
                .addParams("certificate_date", tv_certificate_validity.getText().toString())
                .addParams("license_date", tv_license_validity.getText().toString())
                .addParams("certificate_photo_url", certificateImgUrl)
                .addParams("license_photo_url", licenseImgUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a network failure the dialog is closed and a network-error message is
                        // shown; the activity stays open so the user can retry.
                        LoadDialog.dismiss(CarGuaInfoUpdateActivity.this);
                        DebugUtil.error("addTrailer", "onError: " + e.getMessage());
                        UIHelp.showMessage(CarGuaInfoUpdateActivity.this,
                                CarGuaInfoUpdateActivity.this.getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        LoadDialog.dismiss(CarGuaInfoUpdateActivity.this);
                        DebugUtil.error("addTrailer", "onResponse: " + s);
                        // A body that is not valid JSON shows a data-error message and stops; a
                        // null result also stops, silently.
                        ResponseBean bean = null;
                        try {
                            JSONObject jsonObject = JSON.parseObject(s);
                            bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                        } catch (Exception ex) {
                            UIHelp.showMessage(CarGuaInfoUpdateActivity.this,"返回数据异常，请检查网络设置");
                            return;
                        }

                        if (bean == null) {
                            return;
                        }
                        // On success, listeners are told to refresh and the screen finishes. The
                        // server message is shown in both outcomes.
                        if(bean.success){
                            EventBus.getDefault().post(new EventBusCarGua());
                            finish();
                        }
                        UIHelp.showMessage(CarGuaInfoUpdateActivity.this,bean.message);
                    }
                });
    }

    /**
     * 照相
     */
    public void takePicture() {
        // Photos go to a qdg_bulk/camera folder on external storage, created if missing. If
        // storage is not mounted, the path stays empty and the shot is refused.
        String dirPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/camera/";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (StringUtils.isEmpty(dirPath)) {
            UIHelp.showMessage(this,"无法保存照片，请检查SD卡是否挂载");
            return;
        }

        // File name is the app name plus a second-resolution timestamp, so shots taken in
        // different seconds never share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imagePath = getString(R.string.app_name) + timeStamp + ".jpg";

        File out = new File(dirPath, imagePath);
        Uri uri;

        // From Android N, file URIs cannot be passed to another app, so a content URI from the
        // FileProvider authority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            uri = FileProvider.getUriForFile(this, "com.garretia.qdg_bulk.fileprovider", out);
        } else {
            uri = Uri.fromFile(out);
        }

        //保存地址赋值
        mTravelLicenseImage = dirPath + imagePath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1; onActivityResult does not check it and acts on any OK result.
        startActivityForResult(intent, 1);
    }

    /**
     * Runs only when the result is RESULT_OK (-1). File work happens on a new thread to keep it
     * off the UI thread, and it ends by starting the upload for the slot in imgNum.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = null;

                    // The bitmap is only checked for null: if the photo cannot be loaded at 500 by
                    // 300, no thumbnail is made and nothing is uploaded.
                    if (!StringUtils.isEmpty(mTravelLicenseImage))
                        bitmap = ImageUtils.loadImgThumbnail(mTravelLicenseImage, 500, 300);

                    if (bitmap != null) {
                        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String sdThumbPath = sdPath + "/qdg_bulk/thumb/";
                        File dir = new File(sdThumbPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        String originName = FileUtils.getFileName(mTravelLicenseImage);
                        String sdThumbFilePath = sdThumbPath + originName;

                        // A name already starting with "thumb_" whose file exists in the thumb
                        // folder is reused directly as the thumbnail.
                        if (originName.startsWith("thumb_") && new File(sdThumbFilePath).exists()) {
                            mTravelLicenseThumbnail = sdThumbFilePath;
                            if (imgNum == 1) {
                                mImageFile1 = new File(mTravelLicenseThumbnail);
                                //上传运输证照片
                               getImageShipUploadUrl(mImageFile1);
                            } else if (imgNum == 2) {
                                mImageFile2 = new File(mTravelLicenseThumbnail);
                                //上传行驶证照片
                                getImageDriveUploadUrl(mImageFile2);
                            }
                        } else {
                            // Otherwise the target is thumb_ plus the original name; an existing
                            // file of that name is reused, and a missing one is created first.
                            mTravelLicenseThumbnail = sdThumbPath + "thumb_" + originName;
                            File file = new File(mTravelLicenseThumbnail);
                            if (file.exists()) {
                                if (imgNum == 1) {
                                    mImageFile1 = new File(mTravelLicenseThumbnail);
                                    //上传运输证照片
                                    getImageShipUploadUrl(mImageFile1);
                                } else if (imgNum == 2) {
                                    mImageFile2 = new File(mTravelLicenseThumbnail);
                                    //上传行驶证照片
                                    getImageDriveUploadUrl(mImageFile2);
                                }
                            } else {
                                try {
                                    // Writes a thumbnail of the camera photo with the arguments
                                    // 800 and 80. If this throws IOException, the upload is
                                    // skipped and the file field keeps its old value.
                                    ImageUtils.createImageThumbnail(CarGuaInfoUpdateActivity.this,
                                            mTravelLicenseImage,
                                            mTravelLicenseThumbnail,
                                            800, 80);

                                    if (imgNum == 1) {
                                        mImageFile1 = new File(mTravelLicenseThumbnail);
                                        //上传运输证照片
                                        getImageShipUploadUrl(mImageFile1);
                                    } else if (imgNum == 2) {
                                        mImageFile2 = new File(mTravelLicenseThumbnail);
                                        //上传行驶证照片
                                        getImageDriveUploadUrl(mImageFile2);
                                    }
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 运输证照片上传接口
     */
    protected void getImageShipUploadUrl(File file) {
        OkHttpUtils.post().
                url(QDG_url.uploadImg).
                addParams("type", "ysz").
                addFile("file", mTravelLicenseImage, file).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_ship_error", "" + e.toString());
                        UIHelp.showMessage(CarGuaInfoUpdateActivity.this,"上传失败！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_ship", "" + response);
                        com.garretia.qdg_bulk.bean.ResponseBean bean = JSON.toJavaObject(JSON.parseObject(response), com.garretia.qdg_bulk.bean.ResponseBean.class);
                        // A missing bean or data counts as a failed upload, so certificateImgUrl
                        // stays unset and saving stays blocked.
                        if (bean == null || bean.data == null){
                            UIHelp.showMessage(CarGuaInfoUpdateActivity.this,"上传失败！");
                            return;
                        }
                        // data is turned back into a JSON string and read as ImageTrans, whose url
                        // becomes the value sent on save.
                        if (StringUtils.isNotEmpty(bean.data.toString())) {
                            ImageTrans imageTrans = JsonUtils.fromJson(bean.data.toString(), ImageTrans.class);
                            certificateImgUrl = imageTrans.url;
                            PhotoUtils.glideImage(CarGuaInfoUpdateActivity.this,certificateImgUrl, iv_certificate);
                        }
                        UIHelp.showMessage(CarGuaInfoUpdateActivity.this, bean.message + "");
                    }
                });
    }

    /**
     * 行驶证照片上传接口
     */
    protected void getImageDriveUploadUrl(File file) {
        OkHttpUtils.post().
                url(QDG_url.uploadImg).
                addParams("type", "czzg").
                addFile("file", mTravelLicenseImage, file).
                build().
                execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_drive_error", "" + e.toString());
                        UIHelp.showMessage(CarGuaInfoUpdateActivity.this,"上传失败！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_drive", "" + response);
                        com.garretia.qdg_bulk.bean.ResponseBean bean = JSON.toJavaObject(JSON.parseObject(response), com.garretia.qdg_bulk.bean.ResponseBean.class);
                        // Without data, licenseImgUrl stays null, so saving asks for the license
                        // photo to be uploaded again.
                        if (bean == null || bean.data == null){
                            UIHelp.showMessage(CarGuaInfoUpdateActivity.this,"上传失败！");
                            return;
                        }
                        if (StringUtils.isNotEmpty(bean.data.toString())) {
                            ImageTrans imageTrans = JsonUtils.fromJson(bean.data.toString(), ImageTrans.class);
                            licenseImgUrl=imageTrans.url;
                            PhotoUtils.glideImage(CarGuaInfoUpdateActivity.this,licenseImgUrl, iv_license);
                        }
                        UIHelp.showMessage(CarGuaInfoUpdateActivity.this, bean.message + "");
                    }
                });
    }

    /**
     * Opens a date picker set to today and writes the chosen date into the given field as
     * year-MM-DD.
     */
    private void showDialog(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        int cur_year = calendar.get(Calendar.YEAR);
        int cur_month = calendar.get(Calendar.MONTH);
        int cur_day = calendar.get(Calendar.DAY_OF_MONTH);

        // No date-set listener is given, so only the custom positive button below writes the date.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, cur_year, cur_month, cur_day);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // DatePicker months start at 0, so one is added; months and days under 10 get a
                // leading zero. For example, month 2 and day 5 give year-03-05.
                textView.setText(year + "-"
                        + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
                        + (day < 10 ? "0" + day : day));
            }

        });
        // Cancel does nothing besides the dialog's own dismissal, leaving the field unchanged.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mDialog.show();
    }
}

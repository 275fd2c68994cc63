/*
 * Collects the details of a new trailer in two steps and sends them to the server. Tapping the
 * plate field opens an input screen with request code 10, and its result fills the field. The next
 * button asks the server whether the plate may be added; on success it hides the first layout and
 * shows the second with the plate copied in. In step two, each photo frame launches the camera
 * with request code 1 while imgNum records which photo is wanted; onActivityResult then builds a
 * thumbnail on a worker thread and uploads it, storing the returned URL in certificateImgUrl or
 * licenseImgUrl. The add button checks every field, both files and both URLs before sending the
 * final request, and success posts an EventBusCarGua and closes the screen.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.garretia.qdg_bulk.bean.EventBusCarGua;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.InputCodeActivity;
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

/**
 * The activity registers itself as the click listener for every tappable view and dispatches by
 * view id in onClick.
 */
public class CarGuaAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ButterKnife.bind in onCreate injects all annotated views, so none of these fields may be
     * touched before that call.
     */
    @BindView(R.id.oneStepLLayout)
    LinearLayout oneStepLayout;
    @BindView(R.id.et_trailer_no)
    EditText et_trailer_no;
    @BindView(R.id.btn_next)
    Button btn_next;
    /**
     * Made visible in validateTrailerIfExist only when the server answers with success.
     */
    @BindView(R.id.twoStepLLayout)
    LinearLayout twoStepLayout;
    /**
     * Receives a copy of the plate when step two opens; addTrailer still reads et_trailer_no, not
     * this field.
     */
    @BindView(R.id.tv_trailer_no)
    EditText tv_trailer_no;
    @BindView(R.id.et_trailer_load)
    EditText et_trailer_load;
    @BindView(R.id.et_certificate_no)
    EditText et_certificate_no;
    /**
     * Holds the date in the yyyy-MM-dd form written by showDialog; the add button treats empty
     * text as not yet chosen.
     */
    @BindView(R.id.tv_certificate_validity)
    TextView tv_certificate_validity;
    @BindView(R.id.tv_license_validity)
    TextView tv_license_validity;
    /**
     * Tapping the frame starts the certificate capture; handleUploadProgress disables the frame
     * while an upload reports progress.
     */
    @BindView(R.id.fl_certificate)
    FrameLayout fl_certificate;
    /**
     * Shown only while the certificate upload is in progress; the prompt text below takes its
     * place otherwise.
     */
    @BindView(R.id.ll_certificate_photo)
    LinearLayout ll_certificate_photo;
    @BindView(R.id.tv_certificate_photo)
    TextView tv_certificate_photo;
    @BindView(R.id.iv_certificate)
    ImageView iv_certificate;
    @BindView(R.id.fl_license)
    FrameLayout fl_license;
    /**
     * A single bar shared by both uploads, so uploads running at the same time write into the same
     * bar.
     */
    @BindView(R.id.pb_upload_img)
    ProgressBar pb_upload_img;
    @BindView(R.id.ll_license_photo)
    LinearLayout ll_license_photo;
    @BindView(R.id.tv_license_photo)
    TextView tv_license_photo;
    @BindView(R.id.iv_license)
    ImageView iv_license;
    /**
     * addTrailer reads the first child as a RadioButton and sends the trailer as default only when
     * that child is checked.
     */
    @BindView(R.id.rg_is_default)
    RadioGroup rg_is_default;
    @BindView(R.id.btn_add_trailer)
    Button btn_add_trailer;

    /**
     * Set by takePicture to the full path the camera will write to; both upload requests also send
     * it as the file name.
     */
    private String mImage;  //  照片路径为了做上传判断
    /**
     * Thumbnail path under the thumb folder, rebuilt on each camera result before an upload
     * starts.
     */
    private String mImageThumbnail;
    /**
     * Non-null once a certificate thumbnail exists; whether its upload succeeded is shown by
     * certificateImgUrl, not by this field.
     */
    private File mImageFile1;
    private File mImageFile2;
    /**
     * Stays 0 until a photo frame is tapped; any value other than 1 or 2 makes onActivityResult
     * skip the upload.
     */
    private int imgNum;  //1 运输证照片，2 行驶证照片

    /**
     * Null until an upload response carries a URL; the add button refuses to submit while either
     * of these is still null.
     */
    private String certificateImgUrl;
    private String licenseImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_gua_add);
        setActionBar("添加挂车");
        // Must run after setContentView so the injected views exist, and before the listeners
        // below are attached to them.
        ButterKnife.bind(this);

        // A tap on the plate field opens the input screen; the field's new value is set in
        // onActivityResult.
        et_trailer_no.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_add_trailer.setOnClickListener(this);
        tv_certificate_validity.setOnClickListener(this);
        tv_license_validity.setOnClickListener(this);

        fl_certificate.setOnClickListener(this);
        fl_license.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_trailer_no:
                // Request code 10 lets onActivityResult tell the plate result apart from the
                // camera result; the current text is passed along as the starting code.
                Intent intent = new Intent(this, InputCodeActivity.class);
                intent.putExtra("isCarHopper", true);
                intent.putExtra("code", et_trailer_no.getText().toString());
                startActivityForResult(intent, 10);
                break;
            case R.id.btn_next:
                // Only emptiness is checked locally; whether the plate may be added is decided by
                // the server in validateTrailerIfExist.
                if (StringUtils.isEmpty(et_trailer_no.getText().toString())) {
                    UIHelp.showMessage(this, "请输入挂车牌号");
                    return;
                }
                validateTrailerIfExist();
                break;
            case R.id.tv_certificate_validity:
                showDialog(tv_certificate_validity);
                break;
            case R.id.tv_license_validity:
                showDialog(tv_license_validity);
                break;
            case R.id.fl_certificate:
                // If the camera permission is already held, the camera opens at once; otherwise
                // the library asks first and the camera opens only in permissionGranted. imgNum is
                // set after takePicture returns, yet still before the camera result reaches
                // onActivityResult.
                if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    DebugUtil.error("拍照所需权限", "有权限哦~~~");
                    takePicture();
                    imgNum = 1;
                } else {
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permission) {
                                    DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                                    takePicture();
                                    imgNum = 1;
                                }

                                // A refusal is only logged; the user sees no message and can tap
                                // the frame again to be asked again.
                                @Override
                                public void permissionDenied(@NonNull String[] permission) {
                                    //权限申请不通过
                                    DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                                }
                            }, Manifest.permission.CAMERA);
                }
                break;
            case R.id.fl_license:
                // Same flow as the certificate frame, but imgNum 2 sends the thumbnail to the
                // license upload.
                if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    DebugUtil.error("拍照所需权限", "有权限哦~~~");
                    takePicture();
                    imgNum = 2;
                } else {
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permission) {
                                    DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                                    takePicture();
                                    imgNum = 2;
                                }

                                @Override
                                public void permissionDenied(@NonNull String[] permission) {
                                    DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                                }
                            }, Manifest.permission.CAMERA);
                }
                break;
            case R.id.btn_add_trailer:
                // Checks run in screen order and stop at the first gap, so each tap shows only one
                // message.
                if (StringUtils.isEmpty(et_trailer_load.getText().toString())) {
                    UIHelp.showMessage(this, "请输入载重吨");
                    return;
                }
                if (StringUtils.isEmpty(et_certificate_no.getText().toString())) {
                    UIHelp.showMessage(this, "请输入挂车运输证号");
                    return;
                }
                if (StringUtils.isEmpty(tv_certificate_validity.getText().toString())) {
                    UIHelp.showMessage(this, "请选择运输证有效期");
                    return;
                }
                if (StringUtils.isEmpty(tv_license_validity.getText().toString())) {
                    UIHelp.showMessage(this, "请选择行驶证有效期");
                    return;
                }
                if (mImageFile1 == null) {
                    UIHelp.showMessage(this, "请上传运输证照片");
                    return;
                }
                // A file without a URL means the thumbnail was made but its upload returned no
                // URL, so the user is asked to upload again.
                if (certificateImgUrl == null) {
                    UIHelp.showMessage(this, "请重新上传运输证照片");
                    return;
                }
                if (mImageFile2 == null) {
                    UIHelp.showMessage(this, "请上传行驶证照片");
                    return;
                }
                if (licenseImgUrl == null) {
                    UIHelp.showMessage(this, "请重新上传行驶证照片");
                    return;
                }
                addTrailer();
                break;

            default:
                break;
        }
    }

    private void addTrailer() {
        // Not cancelable; each callback below dismisses it first, so it never stays open after the
        // request ends.
        LoadDialog.show(this, "正在添加...", false);
        // The flag is the string "1" for default and "0" otherwise; only the first radio child is
        // inspected, so any other choice, or none, gives "0".
        String isDefault = "0";
        if (((RadioButton) rg_is_default.getChildAt(0)).isChecked()) {
            isDefault = "1";
        }
        // A GET request, so every field, including both photo URLs, travels in the query string;
        // the dates go in the yyyy-MM-dd form written by showDialog.
        OkHttpUtils
                .get()
                .url(QDG_url.appDbcCarTrailerInsert)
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
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(CarGuaAddActivity.this);
                        DebugUtil.error("addTrailer", "onError: " + e.getMessage());
                        UIHelp.showMessage(CarGuaAddActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(CarGuaAddActivity.this);
                        DebugUtil.error("addTrailer", "onResponse: " + response);
                        ResponseBean bean;
                        // A response that cannot be parsed shows a data error and leaves the
                        // screen open; a null bean ends silently with no message.
                        try {
                            bean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(CarGuaAddActivity.this, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            return;
                        }
                        // On success the event notifies any EventBus subscriber and finish closes
                        // the screen; the server message is shown in both outcomes.
                        if (bean.success) {
                            EventBus.getDefault().post(new EventBusCarGua());
                            finish();
                        }
                        UIHelp.showMessage(CarGuaAddActivity.this, bean.message);
                    }
                });
    }

    private void validateTrailerIfExist() {
        // Empty message and not cancelable; both callbacks dismiss it before doing anything else.
        LoadDialog.show(this, "", false);
        // Only the plate is sent; the server's success flag alone decides whether step two opens.
        OkHttpUtils
                .get()
                .url(QDG_url.appDbcCarTrailerIfExist)
                .addParams("car_no", et_trailer_no.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(CarGuaAddActivity.this);
                        DebugUtil.error("carGuaIfExistSend", "onError: " + e.getMessage());
                        UIHelp.showMessage(CarGuaAddActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(CarGuaAddActivity.this);
                        DebugUtil.error("carGuaIfExistSend", "onResponse: " + response);
                        ResponseBean bean;
                        try {
                            bean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(CarGuaAddActivity.this, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            return;
                        }
                        // Switches to step two and copies the checked plate into the second
                        // layout's plate field.
                        if (bean.success) {
                            oneStepLayout.setVisibility(View.GONE);
                            twoStepLayout.setVisibility(View.VISIBLE);
                            tv_trailer_no.setText(et_trailer_no.getText().toString());
                        } else {
                            // A refusal shows the server message in a warning dialog; confirming
                            // it posts EventBusCarGua and closes the screen rather than returning
                            // to step one.
                            new SweetAlertDialog(CarGuaAddActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(bean.message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            EventBus.getDefault().post(new EventBusCarGua());
                                            sweetAlertDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }


    /**
     * 调用相机进行拍照
     */
    public void takePicture() {
        //获取SD卡中的拍照目录，不存在则创建
        String path = "";
        // Without mounted external storage the path stays empty, and the check below stops with a
        // message before any camera intent is sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/camera/";
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        if (TextUtils.isEmpty(path)) {
            UIHelp.showMessage(this, "无法保存照片，请检查SD卡是否挂载");
            return;
        }
//        手机当前时间作为文件名字，
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = getString(R.string.app_name) + dateFormat.format(new Date()) + ".jpg";
        File file = new File(path, fileName);
        //生成uri对象
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= 24) {
            //nougat下的读写权限问题
            contentUri = FileProvider.getUriForFile(this, "com.garretia.qdg_bulk.fileprovider", file);
        } else {
            contentUri = Uri.fromFile(file);
        }
        // Stored before launch because the camera result carries no path; onActivityResult reads
        // mImage to find the written photo.
        mImage = path + fileName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // Request code 1; onActivityResult treats any code other than 10 as a camera result.
        startActivityForResult(intent, 1);
    }

    /**
     * 回调方法：存储照片
     *
     * @param requestCode requestCode==10 返回输入的挂车牌号，
     *                    其他为拍照返回，压缩后上传照片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Plate input result: the returned code replaces the plate text, while a cancel or missing
        // data leaves the field unchanged; both branches return before any photo handling.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String qrdata = data.getStringExtra("code");
                et_trailer_no.setText(qrdata);
                return;
            } else {
                return;
            }
        }
        // If the camera is cancelled, nothing is compressed or uploaded, so the previous file and
        // URL for that photo stay as they were.
        if (resultCode != Activity.RESULT_OK) {  //resultCode== -1是一个整形 保存activity执行的结果  成功执行了通知activity
            return;
        }
        //开启新的线程
        final Thread thread = new Thread() {
            public void run() {
                Bitmap bitmap = null;
                if (StringUtils.isEmpty(mImage)) {
                    return;
                } else {
                    // Loads a reduced bitmap with the given bounds to confirm the photo decodes; a
                    // null result ends the thread with no upload and no message.
                    bitmap = ImageUtils.loadImgThumbnail(mImage, 500, 300); //通过图片的路径压缩得到图片
                }
                if (bitmap != null) {     //压缩成功
                    // Thumbnails go to a separate thumb folder under external storage, created
                    // when it is missing.
                    String thumbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qdg_bulk/thumb/";
                    File file = new File(thumbFilePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String srcFileName = FileUtils.getFileName(mImage);
                    String filePath = thumbFilePath + srcFileName;
//                    判断文件名是否是以 thumb_开头
                    if (srcFileName.startsWith("thumb_") && new File(filePath).exists()) {
                        mImageThumbnail = filePath;
                        // imgNum picks which file field is set and which upload runs; any other
                        // value sets nothing and uploads nothing.
                        switch (imgNum) {
                            case 1:
                                mImageFile1 = new File(mImageThumbnail);
                                getImageCertificateUploadUrl(mImageFile1);
                                break;
                            case 2:
                                mImageFile2 = new File(mImageThumbnail);
                                getImageLicenseUploadUrl(mImageFile2);
                                break;
                        }
                    } else {
                        // Otherwise the thumbnail name is the source name with thumb_ in front, so
                        // a camera file X.jpg maps to thumb/thumb_X.jpg; if that file already
                        // exists, it is reused without being regenerated.
                        srcFileName = "thumb_" + srcFileName;
                        mImageThumbnail = thumbFilePath + srcFileName;

                        if (new File(mImageThumbnail).exists()) {
                            switch (imgNum) {
                                case 1:
                                    mImageFile1 = new File(mImageThumbnail);
                                    getImageCertificateUploadUrl(mImageFile1);
                                    break;
                                case 2:
                                    mImageFile2 = new File(mImageThumbnail);
                                    getImageLicenseUploadUrl(mImageFile2);
                                    break;
                            }
                        } else {
                            try {
                                // Writes a new thumbnail from the original photo with the given
                                // arguments; on IOException nothing is uploaded and the user sees
                                // no message.
                                ImageUtils.createImageThumbnail(CarGuaAddActivity.this, mImage, mImageThumbnail, 800, 80);
                                switch (imgNum) {
                                    case 1:
                                        mImageFile1 = new File(mImageThumbnail);
                                        getImageCertificateUploadUrl(mImageFile1);
                                        break;
                                    case 2:
                                        mImageFile2 = new File(mImageThumbnail);
                                        getImageLicenseUploadUrl(mImageFile2);
                                        break;
                                }
                            } catch (IOException e) {
                                //缩略图生成失败时不上传
                            }

                        }
                    }
                }
            }
        };
        thread.start();
    }

    //上传运输证照片并获取图片地址
    protected void getImageCertificateUploadUrl(File mImageFile) {
        // The multipart part carries the thumbnail's bytes but uses mImage, the original photo's
        // full path, as its file name.
        final File myFile = mImageFile;
        // A multipart POST to the same URL as the license upload; only the type parameter tells
        // the two uploads apart.
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "ysz")
                .addFile("file", mImage, myFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_certificate_error", e + "");
                        UIHelp.showMessage(CarGuaAddActivity.this, "上传失败！");
                        handleUploadProgress(fl_certificate, ll_certificate_photo, tv_certificate_photo, false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Each progress tick shows this photo's progress row and disables its
                        // frame so another capture cannot start mid-upload; the shared bar gets
                        // the fraction as a percent, so 0.42 becomes 42.
                        super.inProgress(progress, total, id);
                        handleUploadProgress(fl_certificate, ll_certificate_photo, tv_certificate_photo, true);
                        pb_upload_img.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_certificate", response + "");
                        // The frame is restored before parsing, so it can be tapped again even
                        // when the response holds no URL.
                        handleUploadProgress(fl_certificate, ll_certificate_photo, tv_certificate_photo, false);
                        ResponseBean responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        // The URL is read from the data part as JSON into ImageTrans; an empty
                        // data string keeps the old URL but still shows the server message.
                        if (responseBean != null && responseBean.data != null) {
                            if (StringUtils.isNotEmpty(responseBean.data.toString())) {
                                ImageTrans imageTrans = JsonUtils.fromJson(responseBean.data.toString(), ImageTrans.class);
                                // This is the URL addTrailer sends, and the image view shows the
                                // uploaded copy loaded from it.
                                certificateImgUrl = imageTrans.url;
                                PhotoUtils.glideImage(CarGuaAddActivity.this, certificateImgUrl, iv_certificate);
                            }
                            UIHelp.showMessage(CarGuaAddActivity.this, responseBean.message + "");      //返回描述信息
                        } else {                   //没有返回数据的话  上传就是失败
                            UIHelp.showMessage(CarGuaAddActivity.this, "上传失败！");
                        }
                    }
                });
    }

    //上传行驶证照片并获取图片地址
    protected void getImageLicenseUploadUrl(File mImageFile) {
        // Same flow as the certificate upload, but it writes licenseImgUrl and updates the license
        // views instead.
        final File myFile = mImageFile;
        OkHttpUtils.post()
                .url(QDG_url.uploadImg)
                .addParams("type", "czzg")
                .addFile("file", mImage, myFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("upload_license_error", e + "");
                        UIHelp.showMessage(CarGuaAddActivity.this, "上传失败！");
                        handleUploadProgress(fl_license, ll_license_photo, tv_license_photo, false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // Disables the license frame during the upload and converts the fraction
                        // to a percent for the shared bar, so 0.5 becomes 50.
                        handleUploadProgress(fl_license, ll_license_photo, tv_license_photo, true);
                        pb_upload_img.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("upload_license", response + "");
                        // Re-enables the license frame and hides its progress row before the
                        // response is read.
                        handleUploadProgress(fl_license, ll_license_photo, tv_license_photo, false);
                        ResponseBean responseBean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        if (responseBean != null && responseBean.data != null) {
                            if (StringUtils.isNotEmpty(responseBean.data.toString())) {
                                ImageTrans imageTrans = JsonUtils.fromJson(responseBean.data.toString(), ImageTrans.class);
                                // Only a non-empty data part replaces licenseImgUrl; otherwise the
                                // earlier URL, or null, stays.
                                licenseImgUrl = imageTrans.url;
                                PhotoUtils.glideImage(CarGuaAddActivity.this, licenseImgUrl, iv_license);
                            }
                            UIHelp.showMessage(CarGuaAddActivity.this, responseBean.message + "");      //返回描述信息
                        } else {                   //没有返回数据的话  上传就是失败
                            UIHelp.showMessage(CarGuaAddActivity.this, "上传失败！");
                        }
                    }
                });
    }

    /**
     * When isStart is true the frame is disabled, the progress row shown and the prompt text
     * hidden; false reverses all three. It is called on every progress tick and once when the
     * request ends.
     */
    private void handleUploadProgress(FrameLayout flContainer, LinearLayout llContainer, TextView tvContainer, boolean isStart) {
        flContainer.setEnabled(!isStart);
        llContainer.setVisibility(isStart ? View.VISIBLE : View.GONE);
        tvContainer.setVisibility(isStart ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens a date picker on today's date and writes the chosen date into the given view.
     */
    private void showDialog(final TextView textView) {
        final Calendar C = Calendar.getInstance();//取得当前日期
        // No date-set listener is passed, so the view's text is written only by the positive
        // button handler below.
        final DatePickerDialog mDialog = new DatePickerDialog(
                this,
                null,
                C.get(Calendar.YEAR),
                C.get(Calendar.MONTH),
                C.get(Calendar.DAY_OF_MONTH)
        );
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DatePicker dp = mDialog.getDatePicker();
                int nowYear = dp.getYear();
                // DatePicker months are zero-based, so one is added; a month or day below ten gets
                // a leading zero, so month index 2 becomes 03 and day 7 becomes 07.
                int nowMonth = dp.getMonth() + 1;
                int nowDay = dp.getDayOfMonth();
                textView.setText(nowYear + "-"
                        + (nowMonth < 10 ? ("0" + nowMonth) : nowMonth) + "-"
                        + (nowDay < 10 ? ("0" + nowDay) : nowDay));
            }
        });
        // Cancel only closes the dialog, so the view keeps its previous text, and an empty view
        // still fails the add button check.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        mDialog.show();
    }
}

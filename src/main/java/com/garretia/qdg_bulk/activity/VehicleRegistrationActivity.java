/*
 * Runs a two-step vehicle registration screen. Step one checks the typed plate number with the
 * server; on success it swaps to the second layout and loads the car-type, station and
 * emission-standard lists, then builds the energy-type and colour spinners. The plate's length (7
 * or 8) decides which energy-type and colour entries those spinners get. Three document photos are
 * picked, uploaded one at a time, and the returned URLs are stored in fields. An SMS code is
 * fetched and stored, and requestSend compares it with the user's input before validating every
 * field and posting the whole form.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.CarStandard;
import com.garretia.qdg_bulk.bean.CarType;
import com.garretia.qdg_bulk.bean.DistributionStation;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.LogisticsCompany;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.fragment.PreviewImageDialogFragment;
import com.garretia.qdg_bulk.fragment.VehicleFragment;
import com.garretia.qdg_bulk.toolbox.CountDown;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.InputCodeActivity;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆
 */
public class VehicleRegistrationActivity extends BaseActivity implements PreviewImageDialogFragment.OnConfirmListener {

    public static final String LAYOUTTYPE = "layout_type";
    /**
     * Request code for the plate-input screen; onActivityResult matches on it to read back the
     * "code" extra.
     */
    public static final int REQUEST_CODE_INPUT = 10;
    private static final String FIRST = "first";
    private static final String SECOND = "second";
    @BindView(R.id.car_noTxt)
    EditText carNoTxt;
    @BindView(R.id.oneStepBtn)
    Button oneStepBtn;
    @BindView(R.id.oneStepLLayout)
    LinearLayout oneStepLLayout;
    @BindView(R.id.registerBtn)
    Button registerBtn;
    @BindView(R.id.rg_is_default)
    RadioGroup rg_is_default;
    @BindView(R.id.et_pwd)
    EditText et_pwd;
    @BindView(R.id.et_zhou_num)
    EditText et_zhou_num;
    @BindView(R.id.carType_spin)
    Spinner carTypeSpin;
    @BindView(R.id.spinner_company)
    Spinner spinner_company;
    @BindView(R.id.spinner_goods_station)
    EditText spinner_goods_station;
    @BindView(R.id.spinner_energy_type)
    Spinner spinner_energy_type;
    @BindView(R.id.spinner_car_color)
    Spinner spinner_car_color;
    @BindView(R.id.car_telTxt)
    EditText carTelTxt;
    @BindView(R.id.validateCodeTxt)
    EditText validateCodeTxt;
    @BindView(R.id.car_loadTxt)
    EditText carLoadTxt;
    @BindView(R.id.et_certificate_no)
    EditText et_certificate_no;
    @BindView(R.id.license_date)
    TextView licenseDate;
    @BindView(R.id.car_no_inputTxt)
    EditText carNoInputTxt;
    @BindView(R.id.qualification_certificate_date)
    TextView qualificationCertificateDate;
    @BindView(R.id.tv_obtain_verification)
    TextView tv_obtain_verification;
    @BindView(R.id.iv_travel_license)
    ImageView ivTravelLicense;
    @BindView(R.id.fl_travel_license)
    FrameLayout fl_xsz;
    @BindView(R.id.iv_qualification_certificate)
    ImageView ivQualificationCertificate;
    @BindView(R.id.fl_qualification_certificate)
    FrameLayout fl_ysz;
    @BindView(R.id.iv_clhb)
    ImageView ivClhb;
    @BindView(R.id.fl_clhb)
    FrameLayout fl_clhb;
    @BindView(R.id.tv_travel_license)
    TextView tv_travel_license;
    @BindView(R.id.ll_travel_license)
    LinearLayout ll_xsz;
    @BindView(R.id.pb_upload_img)
    ProgressBar pb_upload_img;
    @BindView(R.id.tv_qualification_certificate)
    TextView tv_qualification_certificate;
    @BindView(R.id.ll_qualification_certificate)
    LinearLayout ll_ysz;
    @BindView(R.id.tv_clhb)
    TextView tv_clhb;
    @BindView(R.id.ll_clhb)
    LinearLayout ll_clhb;
    @BindView(R.id.tv_clhb_label)
    TextView tvClhbLabel;
    @BindView(R.id.twoStepLLayout)
    LinearLayout twoStepLLayout;
    @BindView(R.id.iv_refresh_cartype)
    ImageView iv_refresh_cartype;
    @BindView(R.id.iv_refresh_phz)
    ImageView iv_refresh_phz;
    @BindView(R.id.iv_refresh_wlgs)
    ImageView iv_refresh_wlgs;
    @BindView(R.id.pb_car_type)
    ProgressBar pb_car_type;
    @BindView(R.id.pb_car_phz)
    ProgressBar pb_car_phz;
    @BindView(R.id.pb_car_wlgs)
    ProgressBar pb_car_wlgs;
    @BindView(R.id.ll_standard)
    LinearLayout llStandard;
    @BindView(R.id.iv_refresh_energy_type)
    ImageView iv_refresh_energy_type;
    @BindView(R.id.pb_energy_type)
    ProgressBar pb_energy_type;
    @BindView(R.id.iv_refresh_standard)
    ImageView iv_refresh_standard;
    @BindView(R.id.pb_standard)
    ProgressBar pb_standard;
    @BindView(R.id.spinner_standard)
    Spinner spinner_standard;
    @BindView(R.id.iv_refresh_car_color)
    ImageView iv_refresh_car_color;
    @BindView(R.id.pb_car_color)
    ProgressBar pb_car_color;
    //倒计时
    private CountDown countDown;
    /**
     * SMS code from the server's reply in obtainSmsCode. requestSend compares the typed code
     * against it, so it stays null until a send succeeds. The phone watcher resets it to null.
     */
    private String validateCode;
    /**
     * Kept parallel to stationNames but shifted by one, because stationNames holds a prompt at
     * index 0. Spinner position p maps to stations.get(p - 1).
     */
    private List<DistributionStation> stations;
    private List<String> stationNames;
    private ArrayAdapter<String> stationAdapter;
    /**
     * carTypeNames, standardNames and stationNames are the same list objects their adapters hold.
     * The fetch methods therefore clear and refill them in place and then call
     * notifyDataSetChanged, instead of assigning new lists.
     */
    private List<String> carTypeNames;
    private List<CarType> carTypes;
    private ArrayAdapter<String> carTypeAdapter;
    private List<CarStandard> mStandards;
    private List<String> standardNames;
    private ArrayAdapter<String> standardAdapter;
    private ArrayAdapter<String> carColorAdapter;
    private ArrayAdapter<String> energyTypeAdapter;
    private List<String> energyTypeNames;
    private List<String> carColorNames;
    private ArrayAdapter<LogisticsCompany> companyArrayAdapter;

    /**
     * A single dialog instance is reused for both the travel-licence and list-photo frames. Each
     * click sets the listener and new arguments before calling show.
     */
    private PreviewImageDialogFragment mFragment;
    private FragmentManager mFragmentManager;

    private String layoutType;
    /**
     * Path of the most recently picked image, cropped path if cropping was used. It is shared by
     * all three upload methods, which pass it as the multipart file name.
     */
    private String mTravelLicenseImage;
    private String mTravelLicenseThumbnail;
    private DistributionStation selectStation;
    private String shipLicenseImgUrl;
    private String driveLicenseImgUrl;
    private String clhbImgUrl;
    private File mTravelLicenseImageFile1;
    private File mTravelLicenseImageFile2;
    private File mClhbImageFile;
    /**
     * Which photo slot the next picker result belongs to: 1 for the transport certificate, 2 for
     * the travel licence, 3 for the emission list. It is set right after the picker is launched
     * and read when the result arrives.
     */
    private int imgnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_registration);
        setActionBar("添加车辆");
        ButterKnife.bind(this);
        countDown = new CountDown(tv_obtain_verification, 60, 1);
        mFragmentManager = getSupportFragmentManager();
        mFragment = new PreviewImageDialogFragment();
        energyTypeNames = new ArrayList<>();
        carColorNames = new ArrayList<>();
        initView();
        initCarTypeList();
        initStationList();
        initStandardList();
        // The adapters built here start with only the prompt entry. Real items arrive after the
        // plate check succeeds in carIfExistSend.
        carTelTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the phone number reaches 11 characters and a code is already typed, both
                // the typed code and the stored one are cleared. A code fetched for an earlier
                // number then cannot pass the equality check in requestSend.
                if (s.length() == 11 && StringUtils.isNotEmpty(validateCodeTxt.getText().toString())) {
                    validateCodeTxt.setText("");
                    validateCode = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //挂靠配货站
    private void initStationList() {
        // The prompt at index 0 makes position 0 mean "nothing chosen". requestSend rejects
        // position 0.
        stations = new ArrayList<>();
        stationNames = new ArrayList<>();
        stationNames.add("请选择挂靠配货站");
        stationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stationNames);
        stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_company.setAdapter(stationAdapter);
    }

    //车辆类型
    private void initCarTypeList() {
        carTypes = new ArrayList<>();
        carTypeNames = new ArrayList<>();
        carTypeNames.add("请选择车辆类型");
        carTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carTypeNames);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpin.setAdapter(carTypeAdapter);
    }

    //能源类型
    private void initEnergyTypeList() {
        // Called only after the plate check succeeds. By then onActivityResult has filled
        // energyTypeNames from the plate length, so the spinner opens with those entries.
        energyTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, energyTypeNames);
        energyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_energy_type.setAdapter(energyTypeAdapter);
        spinner_energy_type.setSelection(0, true);
        spinner_energy_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 is the prompt and falls into the default branch, which hides the standard
                // block and the list-photo frame.
                String item = energyTypeNames.get(position);
                if (StringUtils.isEmpty(item)) return;
                switch (item) {
                    case "柴油":
                    case "汽油":
                    case "天然气":
                        llStandard.setVisibility(View.VISIBLE);
                        // For the three fuel entries the standard block is shown. The list-photo
                        // frame is also shown only if the standard already selected is one of the
                        // two that isGuowuGuoLiu accepts. If it is not, the frame keeps its
                        // current visibility.
                        String standard = standardNames.get(spinner_standard.getSelectedItemPosition());
                        if (isGuowuGuoLiu(standard)) {
                            tvClhbLabel.setVisibility(View.VISIBLE);
                            fl_clhb.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        llStandard.setVisibility(View.GONE);
                        tvClhbLabel.setVisibility(View.GONE);
                        fl_clhb.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //车辆排放标准
    private void initStandardList() {
        mStandards = new ArrayList<>();
        standardNames = new ArrayList<>();
        standardNames.add("请选择车辆排放标准");
        standardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, standardNames);
        standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_standard.setAdapter(standardAdapter);
        spinner_standard.setSelection(0, true);
        spinner_standard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recomputes list-photo visibility from both spinners. The frame appears only when
                // the energy is one of the three fuel entries and the standard passes
                // isGuowuGuoLiu; every other combination hides it.
                String standard = standardNames.get(position);
                String energy  = StringUtils.valueOf(spinner_energy_type.getSelectedItem());
                if(("柴油".equals(energy) || "汽油".equals(energy) || "天然气".equals(energy)) && isGuowuGuoLiu(standard)){
                    tvClhbLabel.setVisibility(View.VISIBLE);
                    fl_clhb.setVisibility(View.VISIBLE);
                }else{
                    tvClhbLabel.setVisibility(View.GONE);
                    fl_clhb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //车辆颜色
    private void initCarColorList() {
        carColorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carColorNames);
        carColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_car_color.setAdapter(carColorAdapter);
    }

    private void initView() {
        // Step one only checks that the plate field is non-empty here. The remaining checks come
        // from the server's reply in carIfExistSend.
        oneStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(carNoTxt.getText().toString())) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "车牌号不能为空");
                    return;
                }
                carIfExistSend();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSend();
            }
        });
        // The plate field opens a separate input screen with the current text. The value comes
        // back in onActivityResult under REQUEST_CODE_INPUT.
        carNoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VehicleRegistrationActivity.this, InputCodeActivity.class);
                intent.putExtra("type", InputCodeActivity.TYPE_STRICT);
                intent.putExtra("selectColor", true);
                intent.putExtra("code", carNoTxt.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_INPUT);
            }
        });
        qualificationCertificateDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(qualificationCertificateDate);
            }
        });
        licenseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(licenseDate);
            }
        });
        // The transport-certificate frame goes straight to the permission check with slot 1. The
        // other two frames go through the preview dialog first.
        fl_ysz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission(1);
            }
        });
        // The dialog receives type 2 here (3 for the list frame). Its confirm callback reaches
        // preImageConfirm, which continues into requestCameraPermission.
        fl_xsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上传图片 回调
                mFragment.setOnConfirmListener(VehicleRegistrationActivity.this);
                /**
                 * 参数传入
                 */
                Bundle args = new Bundle();
                args.putInt("type", 2);
                mFragment.setArguments(args);
                mFragment.show(mFragmentManager, "image");
            }
        });
        fl_clhb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上传图片 回调
                mFragment.setOnConfirmListener(VehicleRegistrationActivity.this);
                /**
                 * 参数传入
                 */
                Bundle args = new Bundle();
                args.putInt("type", 3);
                mFragment.setArguments(args);
                mFragment.show(mFragmentManager, "image");
            }
        });
        tv_obtain_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainSmsCode();
            }
        });
        iv_refresh_cartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCarType();
            }
        });
        // This refresh needs some text in the station-name field before it reloads the station
        // list.
        iv_refresh_phz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(spinner_goods_station.getText().toString())) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "请输入配货站名称");
                    return;
                }
                getStation();
            }
        });
        iv_refresh_wlgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStation();
            }
        });
        iv_refresh_energy_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStandard();
            }
        });
        iv_refresh_standard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStandard();
            }
        });
        iv_refresh_car_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStandard();
            }
        });
        // 监听密码框空格输入事件
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Removes the first space found. The delete changes the Editable and fires the
                // watcher again, so text pasted with several spaces loses them one per pass until
                // none remain.
                if (s.toString().contains(" ")) {
                    int index = s.toString().indexOf(" ");
                    s.delete(index, index + 1);
                }
            }
        });
        ((RadioButton) rg_is_default.getChildAt(1)).setChecked(true);//默认为否

    }

    //请求权限
    private void requestCameraPermission(final int imgNo) {
        // If all three permissions are already held, the picker opens at once. Otherwise it opens
        // only from the grant callback; a denial only logs and leaves imgnum unchanged.
        if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DebugUtil.error("拍照所需权限", "有权限哦~~~");
            PhotoUtils.selectPicture(this);
            // imgnum is written after the picker is launched. This still works because the
            // selection result is delivered later, through onActivityResult.
            imgnum = imgNo;
        } else {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    //用户同意了权限
                    DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                    PhotoUtils.selectPicture(VehicleRegistrationActivity.this);
                    imgnum = imgNo;
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    //用户拒绝了权限
                    DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                }
            }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    //校验手机号,发送验证码
    private void obtainSmsCode() {
        // Spaces are stripped before the format check, so "138 0000 0000" is checked as the 11
        // digits. requestSend repeats the same normalisation.
        String phoneInput = carTelTxt.getText().toString();
        if (StringUtils.isEmpty(phoneInput)) {
            UIHelp.showMessage(this, "手机号不能为空");
            return;
        }
        String phone = phoneInput.replaceAll(" ", "");
        if (!StringUtils.isMobile(phone)) {
            UIHelp.showMessage(this, "手机号格式不正确!");
            return;
        }
        // The countdown starts before the request is sent and runs whether or not the send
        // succeeds.
        countDown.start();
        OkHttpUtils.get().url(QDG_url.appSendSmsCode).addParams("phone", phone)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(VehicleRegistrationActivity.this);
                DebugUtil.error("obtainSmsCode", "onError: " + e.getMessage());
                UIHelp.showMessage(VehicleRegistrationActivity.this, "验证码发送失败！");
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(VehicleRegistrationActivity.this);
                DebugUtil.error("obtainSmsCode", "onResponse: " + response);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "验证码发送失败！");
                    return;
                }
                if (bean == null || bean.data == null) {
                    return;
                }
                // validateCode is set only when success is true and data holds a JSON object with
                // "verificationCode". On a parse failure it keeps its previous value.
                if (bean.success && StringUtils.isNotEmpty(bean.data.toString())) {
                    try {
                        JSONObject object = new JSONObject(bean.data.toString());
                        validateCode = object.optString("verificationCode");
                    } catch (JSONException e) {
                    }
                }
                // The server message is shown on both success and failure. It is skipped only when
                // the body cannot be parsed or data is null.
                UIHelp.showMessage(VehicleRegistrationActivity.this, bean.message);
            }
        });
    }

    //提交注册
    private void requestSend() {
        // Checks run top to bottom and stop at the first failure, so the user sees one message at
        // a time. Each spinner check treats position 0, the prompt, as unselected.
        if (StringUtils.isEmpty(carNoInputTxt.getText().toString())) {
            UIHelp.showMessage(this, "车牌号不能为空");
            return;
        }
        String phoneInput = carTelTxt.getText().toString();
        if (StringUtils.isEmpty(phoneInput)) {
            UIHelp.showMessage(this, "手机号不能为空");
            return;
        }
        String phone = phoneInput.replaceAll(" ", "");
        if (!StringUtils.isMobile(phone)) {
            UIHelp.showMessage(this, "手机号格式不正确");
            return;
        }
        String password = et_pwd.getText().toString();
        // The typed code must equal the stored validateCode exactly. If no code was fetched,
        // validateCode is null and equals returns false, so submission is blocked.
        String inputCode = StringUtils.valueOf(validateCodeTxt.getText().toString());
        if (StringUtils.isEmpty(inputCode)) {
            UIHelp.showMessage(this, "短信验证码不能为空");
            return;
        }
        if (!inputCode.equals(validateCode)) {
            UIHelp.showMessage(this, "验证码输入不正确,请重新填写");
            return;
        }
        if (carTypeSpin.getSelectedItemPosition() == 0) {
            UIHelp.showMessage(this, "请选择车辆类型");
            return;
        }
        if (spinner_energy_type.getSelectedItemPosition() == 0) {
            UIHelp.showMessage(this, "请选择能源类型");
            return;
        }
        // The emission standard is required only while its block is visible, meaning a fuel energy
        // type is chosen.
        if (llStandard.getVisibility() == View.VISIBLE && spinner_standard.getSelectedItemPosition() == 0) {
            UIHelp.showMessage(this, "请选择车辆排放标准");
            return;
        }
        // Both lists are read at the spinner position directly, with no minus-one shift.
        // energyTypeNames keeps its prompt at index 0, and carColorNames has a single real entry
        // at index 0.
        String energyType = energyTypeNames.get(spinner_energy_type.getSelectedItemPosition());
        String carColor = carColorNames.get(spinner_car_color.getSelectedItemPosition());

        if (spinner_company.getSelectedItemPosition() == 0) {
            UIHelp.showMessage(this, "请选择挂靠配货站");
            return;
        }
        if (StringUtils.isEmpty(carLoadTxt.getText().toString())) {
            UIHelp.showMessage(this, "配载吨数不能为空");
            return;
        }
        if (StringUtils.isEmpty(et_certificate_no.getText().toString())) {
            UIHelp.showMessage(this, "运输证号不能为空");
            return;
        }
        if (StringUtils.isEmpty(qualificationCertificateDate.getText().toString())) {
            UIHelp.showMessage(this, "运输证有效期不能为空");
            return;
        }
        if (StringUtils.isEmpty(licenseDate.getText().toString())) {
            UIHelp.showMessage(this, "行驶证有效期不能为空");
            return;
        }
        // Each photo is checked twice. A null file means nothing was picked. A null URL means the
        // upload did not succeed, because the URL field is set only in the upload's onResponse.
        if (mTravelLicenseImageFile1 == null) {
            UIHelp.showMessage(this, "请上传运输证照片");
            return;
        }
        if (shipLicenseImgUrl == null) {
            UIHelp.showMessage(this, "请重新上传运输证照片");
            return;
        }
        if (mTravelLicenseImageFile2 == null) {
            UIHelp.showMessage(this, "请上传行驶证照片");
            return;
        }
        if (driveLicenseImgUrl == null) {
            UIHelp.showMessage(this, "请重新上传行驶证照片");
            return;
        }
        // Whether the emission-list photo is required follows the frame's visibility, which the
        // two spinner listeners control.
        boolean isGuowuGuoLiu = fl_clhb.getVisibility() == View.VISIBLE;
        if (isGuowuGuoLiu && mClhbImageFile == null) {
            UIHelp.showMessage(this, "请上传随车环保清单照片");
            return;
        }
        if (isGuowuGuoLiu && StringUtils.isEmpty(clhbImgUrl)) {
            UIHelp.showMessage(this, "请重新上传随车环保清单照片");
            return;
        }
        LoadDialog.show(this, "正在提交...", false);
        // Child 0 checked sends "1", otherwise "0". The form starts with child 1 checked, so the
        // default is "0".
        String isDefault = ((RadioButton) rg_is_default.getChildAt(0)).isChecked() ? "1" : "0";

        // The spinner positions are shifted by one to index the data lists. For example, car-type
        // position 3 sends carTypes.get(2).id. The phone is sent as typed, spaces included.
        PostFormBuilder postBuilder = OkHttpUtils.post().url(QDG_url.appAddVehicle)
                .addParams("car_no", carNoInputTxt.getText().toString())
                .addParams("car_tel", carTelTxt.getText().toString())
                .addParams("car_load", carLoadTxt.getText().toString())
                .addParams("car_type_id", carTypes.get(carTypeSpin.getSelectedItemPosition() - 1).id)
                .addParams("station_id", stations.get(spinner_company.getSelectedItemPosition() - 1).id)
                .addParams("station_name", stations.get(spinner_company.getSelectedItemPosition() - 1).name)
                .addParams("certificate_date", qualificationCertificateDate.getText().toString())
                .addParams("license_date", licenseDate.getText().toString())
                .addParams("certificate_photo_url", shipLicenseImgUrl)
                .addParams("license_photo_url", driveLicenseImgUrl)
                .addParams("password", password)
                .addParams("certificate_no", et_certificate_no.getText().toString())
                .addParams("if_default", isDefault)
                .addParams("energy_type", energyType)
                .addParams("car_no_color", carColor);
        // The standard id is sent only when the block is visible, matching the check above, so
        // position 0 is never shifted to index -1 here.
        if (llStandard.getVisibility() == View.VISIBLE)
            postBuilder.addParams("ct_emission_standards", mStandards.get(spinner_standard.getSelectedItemPosition() - 1).id);
        // isGuowuGuoLiu was computed from this same visibility, so inside this branch clhbImgUrl
        // is what gets sent.
        if (fl_clhb.getVisibility() == View.VISIBLE)
            postBuilder.addParams("environmental_documents_photo", isGuowuGuoLiu ? clhbImgUrl : null);
        postBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(VehicleRegistrationActivity.this);
                DebugUtil.error("requestSend", "onError: " + e.getMessage());
                UIHelp.showMessage(VehicleRegistrationActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(VehicleRegistrationActivity.this);
                DebugUtil.error("requestSend", "onResponse: " + response);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }
                if (bean == null) return;
                if (bean.success) {
                    // When the caller set isFromChoose, it receives result code 668. Otherwise an
                    // event naming VehicleFragment is posted on the event bus. Either way the
                    // screen finishes, and the message is still shown afterwards.
                    if (getIntent().getBooleanExtra("isFromChoose", false)) {
                        VehicleRegistrationActivity.this.setResult(668);
                    }else{
                        EventBus.getDefault().post(new EventBusDriver(VehicleFragment.class));
                    }
                    VehicleRegistrationActivity.this.finish();
                }
                UIHelp.showMessage(VehicleRegistrationActivity.this, bean.message);
            }
        });
    }

    /**
     * Returns true only for the two exact labels 国五 and 国六. An empty value, the prompt, or any
     * other label gives false.
     */
    private boolean isGuowuGuoLiu(String standard) {
        if(StringUtils.isEmpty(standard)) return false;
        return "国五".equals(standard) || "国六".equals(standard);
    }

    //发送第一次请求
    private void carIfExistSend() {
        // On success this switches layouts, copies the plate into the second step's field, and
        // fires the three list requests plus the local energy and colour setup. On failure only
        // the server message is shown.
        LoadDialog.show(this, "", false);
        OkHttpUtils.get().url(QDG_url.car_ifExist)
                .addParams("car_no", carNoTxt.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(VehicleRegistrationActivity.this);
                DebugUtil.error("carIfExistSend", "onError: " + e.getMessage());
                UIHelp.showMessage(VehicleRegistrationActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(VehicleRegistrationActivity.this);
                DebugUtil.error("carIfExistSend", "onResponse: " + response);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }
                if (bean == null) return;
                if (bean.success) {
                    oneStepLLayout.setVisibility(View.GONE);
                    twoStepLLayout.setVisibility(View.VISIBLE);
                    carNoInputTxt.setText(carNoTxt.getText().toString());
                    getCarType();
                    getStation();
                    getStandard();
                    // These two adapters are created here, not in onCreate, so they read the
                    // plate-dependent lists filled earlier in onActivityResult.
                    initEnergyTypeList();
                    initCarColorList();
                } else {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, bean.message);
                }
            }
        });
    }

    //获取车辆类型
    private void getCarType() {
        // The refresh icon is hidden and a spinner shown while loading. Both callbacks restore
        // them, so the icon can be tapped again after an error.
        iv_refresh_cartype.setVisibility(View.GONE);
        pb_car_type.setVisibility(View.VISIBLE);
        OkHttpUtils.get().url(QDG_url.appGetCarCode)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getCarType", "onError: " + e.getMessage());
                iv_refresh_cartype.setVisibility(View.VISIBLE);
                pb_car_type.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("getCarType", "onResponse: " + response);
                iv_refresh_cartype.setVisibility(View.VISIBLE);
                pb_car_type.setVisibility(View.GONE);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (bean == null || bean.data == null) {
                    return;
                }
                // The list is rebuilt only when success is true and data is non-empty. Otherwise
                // the previous entries, or just the prompt, remain.
                if (bean.success && StringUtils.isNotEmpty(bean.data.toString())) {
                    carTypes.clear();
                    carTypes.addAll(JsonParse.getListsFromJson(bean.data.toString(), "carCode", CarType.class));
                    carTypeNames.clear();
                    for (int i = 0; i < carTypes.size(); i++) {
                        carTypeNames.add(carTypes.get(i).carType);
                    }
                    // The prompt is inserted after the loop so index 0 is always the prompt, and
                    // data item i ends up at position i + 1.
                    carTypeNames.add(0, "请选择车辆类型");
                    carTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //获取挂靠配货站
    private void getStation() {
        iv_refresh_wlgs.setVisibility(View.GONE);
        pb_car_wlgs.setVisibility(View.VISIBLE);
        OkHttpUtils.get().url(QDG_url.appGetAllStation)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("getStation", "onError: " + e.getMessage());
                iv_refresh_wlgs.setVisibility(View.VISIBLE);
                pb_car_wlgs.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("getStation", "onResponse: " + response);
                iv_refresh_wlgs.setVisibility(View.VISIBLE);
                pb_car_wlgs.setVisibility(View.GONE);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (bean == null || bean.data == null) {
                    return;
                }
                if (bean.success && StringUtils.isNotEmpty(bean.data.toString())) {
                    // Same rebuild pattern as getCarType: names are copied from each station, then
                    // the prompt is inserted at index 0.
                    stations.clear();
                    stations.addAll(JsonParse.getListsFromJson(bean.data.toString(), "stationCol", DistributionStation.class));
                    stationNames.clear();
                    for (int i = 0; i < stations.size(); i++) {
                        stationNames.add(stations.get(i).name);
                    }
                    stationNames.add(0, "请选择挂靠配货站");
                    stationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //获取车辆排放标准
    private void getStandard() {
        iv_refresh_standard.setVisibility(View.GONE);
        pb_standard.setVisibility(View.VISIBLE);
        OkHttpUtils.get().url(QDG_url.appGetAllStandard)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                iv_refresh_standard.setVisibility(View.VISIBLE);
                pb_standard.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                iv_refresh_standard.setVisibility(View.VISIBLE);
                pb_standard.setVisibility(View.GONE);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (bean == null || bean.data == null) {
                    return;
                }
                // Names come from each standard's emissionStandards field. isGuowuGuoLiu compares
                // against these strings, so the labels must match exactly.
                if (bean.success && StringUtils.isNotEmpty(bean.data.toString())) {
                    mStandards.clear();
                    mStandards.addAll(JsonParse.getListsFromJson(bean.data.toString(), "vehEmissionStandardsList", CarStandard.class));
                    standardNames.clear();
                    for (int i = 0; i < mStandards.size(); i++) {
                        standardNames.add(mStandards.get(i).emissionStandards);
                    }
                    standardNames.add(0, "请选择车辆排放标准");
                    standardAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * PopupWindow展示配货站列表
     */
    private void showPopupWindow(View v) {
        View inflate = View.inflate(this, R.layout.station_layout, null);//popupwindow选择布局
        ListView lv_station = (ListView) inflate.findViewById(R.id.lv_station);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stationNames);
        lv_station.setAdapter(arrayAdapter);

        final PopupWindow window = new PopupWindow(inflate, spinner_goods_station.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        //背景为空才能响应外部触摸事件
        window.setBackgroundDrawable(new ColorDrawable());
        //响应外部触摸事件
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.showAsDropDown(v);
        //对配货站列表进行监听
        lv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinner_goods_station.setText(stationNames.get(position));
                selectStation = stations.get(position);
                window.dismiss();
            }
        });
    }

    //显示日期对话框
    private void showDialog(final TextView textView) {
        // The picker opens on today's values. The listener passed to the constructor is null; the
        // result is read from the positive button instead.
        Calendar c = Calendar.getInstance();
        final DatePickerDialog mDialog = new DatePickerDialog(this,
                null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // DatePicker months are zero-based, so one is added. Month and day are
                        // zero-padded to two digits: month index 2 becomes "03" and day 5 becomes
                        // "05".
                        textView.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day));
                    }
                });

        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Both branches need a successful result with a non-null Intent; anything else is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) return;
        switch (requestCode) {
            case REQUEST_CODE_INPUT:
                String code = data.getStringExtra("code");
                // Only codes of 7 or 8 characters are accepted. Any other length shows an error
                // and leaves the plate field and both lists unchanged.
                if(StringUtils.isEmpty(code) || code.length() < 7 || code.length() > 8){
                    UIHelp.showMessage(VehicleRegistrationActivity.this,"车牌号录入错误");
                    return;
                }
                carNoTxt.setText(code);
                // A 7-character plate gets one colour and the three fuel energy types. An
                // 8-character plate gets a different single colour and two other energy types.
                // Index 0 of the energy list is always the prompt.
                switch (code.length()){
                    case 7://燃油车
                        carColorNames.clear();
                        carColorNames.add("黄色");
                        energyTypeNames.clear();
                        energyTypeNames.add("请选择能源类型");
                        energyTypeNames.add("汽油");
                        energyTypeNames.add("柴油");
                        energyTypeNames.add("天然气");
                        break;
                    case 8://新能源
                        carColorNames.clear();
                        carColorNames.add("黄绿色");
                        energyTypeNames.clear();
                        energyTypeNames.add("请选择能源类型");
                        energyTypeNames.add("电能");
                        energyTypeNames.add("氢能");
                        break;
                }
                break;
            case PhotoUtils.CHOOSE_REQUEST:
                // The selection is read on a new thread, and the matching upload is started from
                // there.
                new Thread() {
                    @Override
                    public void run() {
                        // 图片选择结果回调
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList.isEmpty()) return;
                        // Only the first selected item is used. If it was cropped, the cropped
                        // path is preferred. The path is stored in the shared field that the
                        // upload methods use as the file name.
                        mTravelLicenseImage = selectList.get(0).isCut() ? selectList.get(0).getCutPath() : selectList.get(0).getPath();
                        // imgnum picks which file field and upload method get the image. Any value
                        // other than 1, 2 or 3 does nothing.
                        if (imgnum == 1) {
                            mTravelLicenseImageFile1 = new File(mTravelLicenseImage);
                            getImageShipUploadUrl(mTravelLicenseImageFile1);
                        } else if (imgnum == 2) {
                            mTravelLicenseImageFile2 = new File(mTravelLicenseImage);
                            getImageDriveUploadUrl(mTravelLicenseImageFile2);
                        }else if(imgnum == 3){
                            mClhbImageFile = new File(mTravelLicenseImage);
                            getImageClhbUploadUrl(mClhbImageFile);
                        }
                    }
                }.start();
                break;
        }

    }

    /**
     *运输证照片
     */
    protected void getImageShipUploadUrl(final File imageFile) {
        // Each upload method differs only in its "type" value, the views it toggles, and the URL
        // field it fills. The three callbacks otherwise follow the same steps.
        OkHttpUtils.post().url(QDG_url.uploadImg)
                .addParams("type", "ysz")
                .addFile("file", mTravelLicenseImage, imageFile)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_ship_error", "" + e.toString());
                UIHelp.showMessage(VehicleRegistrationActivity.this, "上传失败！");
                handleUploadProgress(fl_ysz, ll_ysz, tv_qualification_certificate, false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                DebugUtil.error("progress", "" + progress);
                // Every progress tick disables the frame and shows the progress row. The 0–1
                // fraction is scaled to 0–100, so 0.42 becomes 42. One progress bar is shared by
                // all three slots.
                handleUploadProgress(fl_ysz, ll_ysz, tv_qualification_certificate, true);
                pb_upload_img.setProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("upload_ship", "" + response);
                handleUploadProgress(fl_ysz, ll_ysz, tv_qualification_certificate, false);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                // A null data field shows a failure message. An unparseable body returns silently,
                // leaving the URL unset, so requestSend later asks for a re-upload.
                if (bean == null || bean.data == null) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "上传失败！");
                    return;
                }
                // The URL is stored and the thumbnail loaded only when data is non-empty. The
                // server message is shown in both cases.
                if (StringUtils.isNotEmpty(bean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(bean.data.toString(), ImageTrans.class);
                    shipLicenseImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(VehicleRegistrationActivity.this, shipLicenseImgUrl, ivQualificationCertificate);
                }
                UIHelp.showMessage(VehicleRegistrationActivity.this, "" + bean.message);
            }
        });
    }

    /**
     * 行驶证照片
     */
    protected void getImageDriveUploadUrl(final File imageFile) {
        OkHttpUtils.post().url(QDG_url.uploadImg)
                .addParams("type", "czzg")
                .addFile("file", mTravelLicenseImage, imageFile)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_drive_error", "" + e.toString());
                UIHelp.showMessage(VehicleRegistrationActivity.this, "上传失败！");
                handleUploadProgress(fl_xsz, ll_xsz, tv_travel_license, false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                handleUploadProgress(fl_xsz, ll_xsz, tv_travel_license, true);
                pb_upload_img.setProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("upload_drive", "" + response);
                handleUploadProgress(fl_xsz, ll_xsz, tv_travel_license, false);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (bean == null || bean.data == null) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "上传失败！");
                    return;
                }
                if (StringUtils.isNotEmpty(bean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(bean.data.toString(), ImageTrans.class);
                    driveLicenseImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(VehicleRegistrationActivity.this, driveLicenseImgUrl, ivTravelLicense);
                }
                UIHelp.showMessage(VehicleRegistrationActivity.this, "" + bean.message);
            }
        });
    }

    /**
     * 随车环保清单照片
     */
    protected void getImageClhbUploadUrl(final File imageFile) {
        OkHttpUtils.post().url(QDG_url.uploadImg)
                .addParams("type", "jcbg")
                .addFile("file", mTravelLicenseImage, imageFile)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_drive_error", "" + e.toString());
                UIHelp.showMessage(VehicleRegistrationActivity.this, "上传失败！");
                handleUploadProgress(fl_clhb, ll_clhb, tv_clhb, false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                handleUploadProgress(fl_clhb, ll_clhb, tv_clhb, true);
                pb_upload_img.setProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("upload_drive", "" + response);
                handleUploadProgress(fl_clhb, ll_clhb, tv_clhb, false);
                ResponseBean bean;
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    bean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (bean == null || bean.data == null) {
                    UIHelp.showMessage(VehicleRegistrationActivity.this, "上传失败！");
                    return;
                }
                if (StringUtils.isNotEmpty(bean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(bean.data.toString(), ImageTrans.class);
                    clhbImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(VehicleRegistrationActivity.this, clhbImgUrl, ivClhb);
                }
                UIHelp.showMessage(VehicleRegistrationActivity.this, "" + bean.message);
            }
        });
    }


    /**
     * isUp true disables the frame, shows the progress row and hides the label. isUp false does
     * the reverse. Error, progress and response callbacks all call it, so the frame is re-enabled
     * whether the upload ends well or badly.
     */
    private void handleUploadProgress(FrameLayout frameLayout, LinearLayout linearLayout, TextView textView, boolean isUp) {
        frameLayout.setEnabled(!isUp);
        linearLayout.setVisibility(isUp ? View.VISIBLE : View.GONE);
        textView.setVisibility(!isUp ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback from the preview dialog. It hands the slot number to the same permission-and-picker
     * path that the transport-certificate frame uses directly.
     */
    @Override
    public void preImageConfirm(int imgNo) {
        requestCameraPermission(imgNo);
    }
}

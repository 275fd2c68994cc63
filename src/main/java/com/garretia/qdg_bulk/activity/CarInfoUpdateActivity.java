/*
 * Lets a user edit an existing vehicle record, received in the launching Intent under
 * "car_detail", and send the changes to the server. onCreate binds the views and calls
 * loadCarInfo, which fills the form from the Car object, locks fields according to its review
 * flags, and starts three independent GET requests; their callbacks build the vehicle-type,
 * station and emission-standard spinners and preselect the record's current values. Each photo
 * frame goes through a permission check and the picture selector; onActivityResult uploads the
 * chosen file and keeps the returned URL in a field, using imgNum (set before the picker opens) to
 * decide which of the three photos is being replaced. Tapping the right action-bar text validates
 * the form in a fixed order, falls back to the record's existing photo URLs, and saveCarInfo
 * submits everything.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.CarStandard;
import com.garretia.qdg_bulk.bean.CarType;
import com.garretia.qdg_bulk.bean.DistributionStation;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ImageTrans;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.fragment.PreviewImageDialogFragment;
import com.garretia.qdg_bulk.fragment.VehicleFragment;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 车辆信息修改页
 */
public class CarInfoUpdateActivity extends BaseActivity implements View.OnClickListener, PreviewImageDialogFragment.OnConfirmListener {

    @BindView(R.id.carType_spin)
    Spinner carTypeSpin;
    @BindView(R.id.car_no_inputTxt)
    EditText carNoInputTxt;
    @BindView(R.id.car_telTxt)
    EditText carTelTxt;
    @BindView(R.id.car_loadTxt)
    EditText carLoadTxt;
    @BindView(R.id.btn_save)
    Button btn_save;

    @BindView(R.id.qualification_certificate_date)
    TextView qualificationCertificateDate;
    @BindView(R.id.license_date)
    TextView licenseDate;
    /**
     * Frame tapped to replace the transport certificate photo; the upload code disables it while a
     * transfer is in progress so a second pick cannot start.
     */
    @BindView(R.id.fl_qualification_certificate)
    FrameLayout fl_ysz;
    @BindView(R.id.fl_travel_license)
    FrameLayout fl_xsz;
    @BindView(R.id.ll_qualification_certificate)
    LinearLayout ll_ysz;
    @BindView(R.id.ll_travel_license)
    LinearLayout ll_xsz;
    @BindView(R.id.et_zhou_num)
    EditText et_zhou_num;
    @BindView(R.id.ll_standard)
    LinearLayout llStandard;
    @BindView(R.id.ll_clhb)
    LinearLayout ll_clhb;
    @BindView(R.id.iv_qualification_certificate)
    ImageView ivQualificationCertificate;
    @BindView(R.id.iv_travel_license)
    ImageView ivTravelLicense;
    @BindView(R.id.et_certificate_no)
    EditText et_certificate_no;
    @BindView(R.id.rg_is_default)
    RadioGroup rg_is_default;
    @BindView(R.id.ll_review_status)
    LinearLayout ll_review_status;
    @BindView(R.id.ll_review_reason)
    LinearLayout ll_review_reason;
    @BindView(R.id.ll_review_note)
    LinearLayout ll_review_note;
    @BindView(R.id.et_review_status)
    EditText et_review_status;
    @BindView(R.id.et_is_black)
    EditText et_is_black;
    @BindView(R.id.et_audit_status)
    EditText et_audit_status;
    @BindView(R.id.et_review_reason)
    EditText et_review_reason;
    @BindView(R.id.et_review_note)
    EditText et_review_note;
    @BindView(R.id.tv_qualification_certificate)
    TextView tv_qualification_certificate;
    @BindView(R.id.tv_travel_license)
    TextView tv_travel_license;
    @BindView(R.id.iv_refresh_cartype)
    ImageView iv_refresh_cartype;
    @BindView(R.id.iv_refresh_wlgs)
    ImageView iv_refresh_wlgs;
    /**
     * One progress bar is shared by all three photo uploads, so only the most recently reported
     * upload shows its percentage.
     */
    @BindView(R.id.pb_upload_img)
    ProgressBar pb_upload_img;
    @BindView(R.id.pb_car_type)
    ProgressBar pb_car_type;
    @BindView(R.id.pb_car_wlgs)
    ProgressBar pb_car_wlgs;
    @BindView(R.id.spinner_car_color)
    Spinner spinner_car_color;
    @BindView(R.id.spinner_energy_type)
    Spinner spinner_energy_type;
    @BindView(R.id.spinner_standard)
    Spinner spinner_standard;
    @BindView(R.id.pb_energy_type)
    ProgressBar pb_energy_type;
    @BindView(R.id.iv_refresh_energy_type)
    ImageView iv_refresh_energy_type;
    @BindView(R.id.pb_standard)
    ProgressBar pb_standard;
    @BindView(R.id.iv_refresh_standard)
    ImageView iv_refresh_standard;
    @BindView(R.id.pb_car_color)
    ProgressBar pb_car_color;
    @BindView(R.id.pb_car_phz)
    ProgressBar pb_car_phz;
    @BindView(R.id.iv_refresh_phz)
    ImageView iv_refresh_phz;
    @BindView(R.id.iv_refresh_car_color)
    ImageView iv_refresh_car_color;
    @BindView(R.id.spinner_company)
    Spinner spinner_company;
    /**
     * Bound as an EditText and never read or written in this class.
     */
    @BindView(R.id.spinner_goods_station)
    EditText spinner_goods_station;
    @BindView(R.id.fl_clhb)
    FrameLayout fl_clhb;
    @BindView(R.id.iv_clhb)
    ImageView ivClhb;
    @BindView(R.id.tv_clhb)
    TextView tv_clhb;
    /**
     * Shown and hidden together with fl_clhb whenever the environmental list photo is required or
     * not.
     */
    @BindView(R.id.tv_clhb_label)
    TextView tvClhbLabel;


    /**
     * Backed by stationNames, so index 0 of this adapter is the placeholder text rather than a
     * real station.
     */
    private ArrayAdapter<String> stationAdapter;
    private ArrayAdapter<CarType> carTypeAdapter;
    /**
     * Rebuilt in each successful getCarType response, with a placeholder (id "-1") inserted at
     * index 0, so a spinner position can index this list directly.
     */
    private List<CarType> carTypes;
    /**
     * Station names copied from stations, plus a placeholder at index 0; each name therefore sits
     * one index ahead of its station in stations.
     */
    private List<String> stationNames;
    /**
     * Local file last picked for the transport certificate (imgNum 1); while it is set and
     * shipLicenseImgUrl is still null, submitting is blocked.
     */
    private File mTravelLicenseImageFile1;
    /**
     * Path of the most recently picked image, shared by all three upload methods as the multipart
     * file name.
     */
    private String mTravelLicenseImage;
    /**
     * Which photo the next picker result replaces: 1 for the transport certificate, 2 for the
     * travel license, 3 for the environmental list.
     */
    private int imgNum;
    private String mTravelLicenseThumbnail;
    /**
     * Server URL returned by the certificate upload; sent as certificate_photo_url, or replaced by
     * the record's current URL at submit time when empty.
     */
    private String shipLicenseImgUrl;
    /**
     * Server URL returned by the travel-license upload; sent as license_photo_url, falling back to
     * the record's current URL when empty.
     */
    private String driveLicenseImgUrl;
    private File mTravelLicenseImageFile2;
    /**
     * Seeded from the record's corp_id and corp_name; only the name is used, to preselect the
     * station spinner.
     */
    private DistributionStation station;
    /**
     * Parsed station list without a placeholder; saveCarInfo subtracts one from the spinner
     * position to index it.
     */
    private List<DistributionStation> stations;
    /**
     * Seeded from the record so the asynchronous type request can preselect the current type by
     * id.
     */
    private CarType carType;
    /**
     * Record from the Intent; besides filling the form it supplies fallback photo URLs, the id
     * sent on save and the if_audit check that decides whether a confirmation dialog is shown.
     */
    private Car car;
    private ArrayAdapter<String> carColorAdapter;
    /**
     * Filled in loadCarInfo according to plate length; it holds at most one colour.
     */
    private List<String> carColorNames;
    /**
     * Index 0 is a placeholder prompt, which the submit check rejects by requiring a position
     * above 0.
     */
    private List<String> energyTypeNames;
    private ArrayAdapter<String> energyTypeAdapter;
    private ArrayAdapter<CarStandard> standardAdapter;
    /**
     * Standards from the server with a placeholder (id "-1") at index 0, so spinner positions
     * index it directly.
     */
    private List<CarStandard> mStandards;
    /**
     * Only its id is set, from ct_emission_standards, and is matched against each standard's id
     * when the list arrives.
     */
    private CarStandard mCarStandard;
    /**
     * URL for the environmental list photo; at submit time it is forced to null when that frame is
     * hidden.
     */
    private String clhbImgUrl;
    private File mClhbImageFile;
    /**
     * A single dialog instance reused for the travel-license and environmental-list frames; its
     * arguments are replaced before every show.
     */
    private PreviewImageDialogFragment mFragment;
    private FragmentManager mFragmentManager;

    /**
     * Views must be bound before listeners are attached and before loadCarInfo writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        setActionBar("车辆信息维护");
        ButterKnife.bind(this);
        mFragmentManager = getSupportFragmentManager();
        mFragment = new PreviewImageDialogFragment();
        setClickListeners();

        // Any exception while filling the form shows a load-error message and returns early, so
        // the right action-bar save action is never set up and nothing can be submitted from this
        // screen.
        try {
            loadCarInfo();
        } catch (Exception e) {
            UIHelp.showMessage(CarInfoUpdateActivity.this,"数据加载异常！");
            return;
        }
        initRightActionBar();
    }

    /**
     * rightTextView comes from BaseActivity; its clicks reach onClick's R.id.rightTextView case,
     * which is the validate-and-submit path.
     */
    private void initRightActionBar() {
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("保存");
            rightTextView.setOnClickListener(this);
        }
    }

    /**
     * Every listener here routes to this activity's onClick switch.
     */
    private void setClickListeners() {
        qualificationCertificateDate.setOnClickListener(this);
        licenseDate.setOnClickListener(this);
        fl_ysz.setOnClickListener(this);
        fl_xsz.setOnClickListener(this);
        fl_clhb.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        iv_refresh_cartype.setOnClickListener(this);
        iv_refresh_wlgs.setOnClickListener(this);
        iv_refresh_energy_type.setOnClickListener(this);
        iv_refresh_standard.setOnClickListener(this);
        iv_refresh_car_color.setOnClickListener(this);
    }

    /**
     * Without a "car_detail" extra the method returns at once, leaving the form empty and no list
     * requests started.
     */
    private void loadCarInfo() {
        car = (Car) this.getIntent().getSerializableExtra("car_detail");
        if (car == null) return;
        // These three seed objects exist so that the network callbacks, which finish later, can
        // preselect the record's current type, station and standard.
        carType = new CarType();
        carType.id = car.car_type_id;
        carType.carType = car.car_type_name;
        station = new DistributionStation();
        station.id = car.corp_id;
        station.name = car.corp_name;
        mCarStandard = new CarStandard();
        mCarStandard.id = car.ct_emission_standards;

        carNoInputTxt.setText(StringUtils.valueOf(car.car_no));
        if(StringUtils.isNotEmpty(car.car_tel)){
            carTelTxt.setText(StringUtils.valueOf(car.car_tel));
            // Moves the cursor to the end of the prefilled phone number.
            Selection.setSelection(carTelTxt.getText(), carTelTxt.getText().length());
        }
        qualificationCertificateDate.setText(StringUtils.valueOf(car.certificate_date));
        licenseDate.setText(StringUtils.valueOf(car.license_date));
        carLoadTxt.setText(StringUtils.valueOf(car.car_load));
        et_zhou_num.setText(StringUtils.valueOf(car.zhou_num));
        et_certificate_no.setText(StringUtils.valueOf(car.certificate_no));
        // if_default "1" checks the first radio button and "0" the second; saveCarInfo reads it
        // back the same way. Any other value leaves the group as laid out.
        if ("0".equals(car.if_default)) {
            ((RadioButton) rg_is_default.getChildAt(1)).setChecked(true);
        } else if ("1".equals(car.if_default)) {
            ((RadioButton) rg_is_default.getChildAt(0)).setChecked(true);
        }
        // if_audit "0" shows not reviewed in red, "1" shows passed in green and locks the basic
        // fields through disableView(true), and "2" shows not passed with the record's note; the
        // note row stays visible only in the "2" case.
        if (StringUtils.isNotEmpty(car.if_audit)) {
            ll_review_note.setVisibility(View.VISIBLE);
            if ("0".equals(car.if_audit)) {
                et_review_status.setText("未审核");
                et_review_status.setTextColor(Color.parseColor("#ffff0000"));
                ll_review_note.setVisibility(View.GONE);
            } else if ("1".equals(car.if_audit)) {
                et_review_status.setText("已通过");
                et_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
                ll_review_note.setVisibility(View.GONE);
                disableView(true);
            } else if ("2".equals(car.if_audit)) {
                et_review_status.setText("未通过");
                et_review_status.setTextColor(Color.parseColor("#ffff0000"));
                et_review_note.setText(StringUtils.valueOf(car.note));
            }
        }
        // The label defaults to red and turns green only for "1", which also locks the energy,
        // colour, standard and environmental-photo controls; "2" reveals the reason row and fills
        // it from car.reason.
        if (StringUtils.isNotEmpty(car.audit_status)) {
            ll_review_status.setVisibility(View.VISIBLE);
            et_audit_status.setTextColor(Color.parseColor("#ffff0000"));
            if ("0".equals(car.audit_status)) {
                et_audit_status.setText("未审核");
            } else if ("1".equals(car.audit_status)) {
                et_audit_status.setText("已通过");
                et_audit_status.setTextColor(Color.parseColor("#ff3bd58d"));
                disableView(false);
            } else if ("2".equals(car.audit_status)) {
                ll_review_reason.setVisibility(View.VISIBLE);
                et_audit_status.setText("未通过");
                et_review_reason.setText(StringUtils.valueOf(car.reason));
            }
        }
        // if_lock "0" shows 否 in green and "1" shows 是 in red; other values leave the field
        // unchanged.
        if (StringUtils.isNotEmpty(car.if_lock)) {
            if ("0".equals(car.if_lock)) {
                et_is_black.setText("否");
                et_is_black.setTextColor(Color.parseColor("#ff3bd58d"));
            } else if ("1".equals(car.if_lock)) {
                et_is_black.setText("是");
                et_is_black.setTextColor(Color.parseColor("#ffff0000"));
            }
        }

        // Loads the record's existing photos into the three previews; these same URLs are the
        // fallback at submit time if no new photo is uploaded.
        PhotoUtils.glideImage(this, car.certificate_photo_url, ivQualificationCertificate);
        PhotoUtils.glideImage(this, car.license_photo_url, ivTravelLicense);
        PhotoUtils.glideImage(this, car.environmental_documents_photo, ivClhb);
        // The three requests run concurrently and each callback builds only its own spinner, so
        // they may complete in any order.
        getCarType();
        getStation();
        getStandard();
        // Choices depend on the plate's length: 7 characters give colour 黄色 with petrol, diesel
        // and gas; 8 characters give 黄绿色 with electric and hydrogen. Any other length leaves both
        // lists empty, so the energy spinner has no selectable position and submit stops at the
        // energy check; a null car_no throws, which onCreate catches.
        carColorNames = new ArrayList<>();
        energyTypeNames = new ArrayList<>();
        switch (car.car_no.length()) {
            case 7:
                carColorNames.clear();
                carColorNames.add("黄色");
                energyTypeNames.clear();
                energyTypeNames.add("请选择能源类型");
                energyTypeNames.add("汽油");
                energyTypeNames.add("柴油");
                energyTypeNames.add("天然气");
                break;
            case 8:
                carColorNames.clear();
                carColorNames.add("黄绿色");
                energyTypeNames.clear();
                energyTypeNames.add("请选择能源类型");
                energyTypeNames.add("电能");
                energyTypeNames.add("氢能");
                break;
        }
        initEnergyTypeList();
        initCarColorList();
        // Shows the environmental list frame only when the energy type is one of the three fuels
        // and the chosen standard is 国五 or 国六; for example diesel with 国六 shows it, while diesel
        // with any other standard, or any electric type, hides it.
        spinner_standard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mStandards has the placeholder inside the list, so the spinner position indexes
                // it directly.
                String standardName = mStandards.get(position).emissionStandards;
                String type = StringUtils.valueOf(spinner_energy_type.getSelectedItem());
                if (("柴油".equals(type) || "汽油".equals(type) || "天然气".equals(type)) && isGuowuGuoLiu(standardName)) {
                    tvClhbLabel.setVisibility(View.VISIBLE);
                    fl_clhb.setVisibility(View.VISIBLE);
                } else {
                    tvClhbLabel.setVisibility(View.GONE);
                    fl_clhb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Called with true when if_audit is "1" and with false when audit_status is "1"; the two cases
     * lock different groups of controls.
     */
    private void disableView(boolean passed) {
        if (passed) {
            carNoInputTxt.setEnabled(false);
            carTypeSpin.setEnabled(false);
            spinner_company.setEnabled(false);
            carLoadTxt.setEnabled(false);
            // Uses the record's license_date, so that string must parse as a date.
            Date date = DateUtil.parseDate(car.license_date).toJdkDate();
            Date now = DateUtil.beginOfDay(new Date());
            // Signed day count from today's start to the license date, negative once the date has
            // passed. A date 100 days ahead gives 100, which locks the date and photo; one 30 days
            // ahead, or already past, leaves them editable.
            long between = DateUtil.between(now, date, DateUnit.DAY, false);
            if(between>90){
                licenseDate.setEnabled(false);
                fl_xsz.setEnabled(false);
            }
        } else {
            spinner_energy_type.setEnabled(false);
            spinner_car_color.setEnabled(false);
            spinner_standard.setEnabled(false);
            fl_clhb.setEnabled(false);
        }

    }

    /**
     * Builds the energy spinner from the list chosen by plate length and ties the standard row's
     * visibility to the selected energy type.
     */
    private void initEnergyTypeList() {
        energyTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, energyTypeNames);
        energyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 加载适配器
        spinner_energy_type.setAdapter(energyTypeAdapter);
        spinner_energy_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list has the placeholder at index 0, which falls into the default branch and
                // hides the standard row.
                String name = energyTypeNames.get(position);
                if (StringUtils.isEmpty(name)) {
                    return;
                }
                switch (name) {
                    case "柴油":
                    case "汽油":
                    case "天然气":
                        // For fuel types this branch only ever reveals the environmental frame;
                        // hiding it when the standard no longer qualifies is left to the standard
                        // spinner's listener.
                        llStandard.setVisibility(View.VISIBLE);
                        String standard = StringUtils.valueOf(spinner_standard.getSelectedItem());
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
        // Preselects the record's energy type by exact string match; if none matches, the
        // placeholder stays selected and submit will ask for a choice.
        setDefaultSelectString(car.energy_type, spinner_energy_type, energyTypeAdapter);
    }

    /**
     * The colour list has one entry, so the spinner shows it whether or not the record's
     * car_no_color matches.
     */
    private void initCarColorList() {
        carColorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carColorNames);
        carColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 加载适配器
        spinner_car_color.setAdapter(carColorAdapter);
        setDefaultSelectString(car.car_no_color, spinner_car_color, carColorAdapter);
    }
    /**
     * Swaps the refresh icon for a progress bar; both callbacks swap them back, so tapping the
     * icon can retry after a failure.
     */
    private void getCarType() {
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
                // Restoring the icon before any early return means every outcome leaves the retry
                // available.
                iv_refresh_cartype.setVisibility(View.VISIBLE);
                pb_car_type.setVisibility(View.GONE);
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                // A null body, a failed response or empty data leaves the spinner as it was.
                if (responseBean == null || responseBean.data == null) return;
                if (!responseBean.success) return;
                if (!StringUtils.isNotEmpty(responseBean.data.toString())) {
                    return;
                }
                // The field is replaced by a fresh list on every success, so retries never
                // duplicate entries; the local of the same name below shadows it, hence the
                // explicit CarInfoUpdateActivity.this references.
                carTypes = new ArrayList<>();
                List<CarType> carTypes = JsonParse.getListsFromJson(responseBean.data.toString(), "carCode", CarType.class);
                CarInfoUpdateActivity.this.carTypes.addAll(carTypes);
                CarType carType = new CarType();
                carType.id = "-1";
                carType.carType = "请选择车辆类型";
                // The placeholder with id "-1" at index 0 is what the submit check rejects with
                // position <= 0.
                CarInfoUpdateActivity.this.carTypes.add(0, carType);
                carTypeAdapter = new ArrayAdapter<>(CarInfoUpdateActivity.this, android.R.layout.simple_spinner_item, CarInfoUpdateActivity.this.carTypes);
                carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 加载适配器
                carTypeSpin.setAdapter(carTypeAdapter);
                // Preselects by the record's car_type_id; no match leaves the placeholder.
                setDefaultSelectItem(CarInfoUpdateActivity.this.carType.id, carTypeSpin, carTypeAdapter);
            }
        });
    }

    /**
     * Builds the station spinner the same way as getCarType, except that the placeholder goes only
     * into the names list, not into stations.
     */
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
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (responseBean == null || responseBean.data == null) return;
                if (!responseBean.success) return;
                if (!StringUtils.isNotEmpty(responseBean.data.toString())) {
                    return;
                }
                stations = new ArrayList<>();
                List<DistributionStation> stations = JsonParse.getListsFromJson(responseBean.data.toString(), "stationCol", DistributionStation.class);
                CarInfoUpdateActivity.this.stations.addAll(stations);
                // Names are copied in the same order as stations, so after the placeholder is
                // inserted name i+1 belongs to station i.
                stationNames = new ArrayList<>();
                for (int i = 0; i < CarInfoUpdateActivity.this.stations.size(); i++) {
                    stationNames.add(CarInfoUpdateActivity.this.stations.get(i).name);
                }
                CarInfoUpdateActivity.this.stationNames.add(0, "请选择挂靠配货站");
                stationAdapter = new ArrayAdapter<>(CarInfoUpdateActivity.this, android.R.layout.simple_spinner_item, CarInfoUpdateActivity.this.stationNames);
                stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 加载适配器
                spinner_company.setAdapter(stationAdapter);
                // Stations are matched by name, not id, because this adapter holds plain strings.
                setDefaultSelectItem(station.name, spinner_company, stationAdapter);
            }
        });
    }
    /**
     * Same request pattern as getCarType; it also runs again from the refresh icons that call it.
     */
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
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (responseBean == null || responseBean.data == null) return;
                if (!responseBean.success) return;
                if (!StringUtils.isNotEmpty(responseBean.data.toString())) {
                    return;
                }
                mStandards = new ArrayList<>();
                List<CarStandard> standards = JsonParse.getListsFromJson(responseBean.data.toString(), "vehEmissionStandardsList", CarStandard.class);
                mStandards.addAll(standards);
                CarStandard standard = new CarStandard();
                standard.id = "-1";
                standard.emissionStandards = "请选择车辆排放标准";
                mStandards.add(0, standard);
                standardAdapter = new ArrayAdapter<>(CarInfoUpdateActivity.this, android.R.layout.simple_spinner_item, mStandards);
                standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_standard.setAdapter(standardAdapter);
                // Besides selecting the stored standard, this may reveal the environmental list
                // frame.
                setDefaultSelectStandard(mCarStandard.id, spinner_standard, standardAdapter);
            }
        });
    }

    /**
     * Matches CarType items by id and any other item by string equality; the first match is
     * selected. An empty value leaves the spinner unchanged.
     */
    private void setDefaultSelectItem(String strValue, Spinner spinner, ArrayAdapter adapter) {
        if (StringUtils.isEmpty(strValue)) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CarType ) {
                CarType carType = (CarType) item;
                if (strValue.equals(carType.id)) {
                    spinner.setSelection(i, false);
                    break;
                }
            } else {
                if (strValue.equals(item)) {
                    spinner.setSelection(i, false);
                    break;
                }
            }
        }
    }
    /**
     * Matches by standard id and, when the matched name is 国五 or 国六, reveals the environmental
     * list frame without consulting the energy type.
     */
    private void setDefaultSelectStandard(String strValue, Spinner spinner, ArrayAdapter<CarStandard> adapter) {
        if (StringUtils.isEmpty(strValue)) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            CarStandard item = adapter.getItem(i);
            if (strValue.equals(item.id)) {
                spinner.setSelection(i, false);
                String standard = item.emissionStandards;
                if (isGuowuGuoLiu(standard)) {
                    tvClhbLabel.setVisibility(View.VISIBLE);
                    fl_clhb.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
    /**
     * Exact string match; the first match wins and no match leaves the current selection.
     */
    private void setDefaultSelectString(String strValue, Spinner spinner, ArrayAdapter<String> adapter) {
        if (StringUtils.isEmpty(strValue)) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (strValue.equals(adapter.getItem(i))) {
                spinner.setSelection(i, false);
                break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qualification_certificate_date:
                showDialog(qualificationCertificateDate);
                break;
            case R.id.license_date:
                showDialog(licenseDate);
                break;
            // The certificate photo goes straight to the picker with slot 1, while the other two
            // frames first open the preview dialog, whose confirmation arrives through
            // preImageConfirm.
            case R.id.fl_qualification_certificate:
                requestCameraPermission(1);
                break;
            case R.id.fl_clhb: {
                mFragment.setOnConfirmListener(this);
                Bundle clhbBundle = new Bundle();
                // Type 3 is carried back through preImageConfirm and becomes imgNum, routing the
                // picked file to the environmental list upload.
                clhbBundle.putInt("type", 3);
                mFragment.setArguments(clhbBundle);
                mFragment.show(mFragmentManager, "image");
                break;
            }
            case R.id.fl_travel_license:
                mFragment.setOnConfirmListener(this);
                Bundle bundle = new Bundle();
                // Type 2 routes the picked file to the travel-license upload in the same way.
                bundle.putInt("type", 2);
                mFragment.setArguments(bundle);
                mFragment.show(mFragmentManager, "image");
                break;
            // The refresh icons only become visible again after a request finishes, so a retry
            // cannot start while one is in flight.
            case R.id.iv_refresh_cartype:
                getCarType();
                break;
            case R.id.iv_refresh_wlgs:
                getStation();
                break;
            case R.id.iv_refresh_energy_type:
                getStandard();
                break;
            case R.id.iv_refresh_standard:
                getStandard();
                break;
            case R.id.iv_refresh_car_color:
                getStandard();
                break;
            // Checks run top to bottom and the first failure shows its message and returns, so the
            // user sees one problem at a time.
            case R.id.rightTextView:
                if (StringUtils.isEmpty(carNoInputTxt.getText().toString())) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "车牌号不能为空");
                    return;
                }
                String carTel = carTelTxt.getText().toString();
                if (StringUtils.isEmpty(carTel)) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "手机号不能为空");
                    return;
                }
                // Spaces are removed only for the format check; saveCarInfo sends the text as
                // typed.
                if (!StringUtils.isMobile(carTel.replaceAll(" ", ""))) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "手机号格式不正确!");
                    return;
                }
                // Position <= 0 rejects both the placeholder (0) and an unset spinner (-1), such
                // as when the type list never loaded.
                if (carTypeSpin.getSelectedItemPosition() <= 0) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请选择车辆类型");
                    return;
                }
                if (spinner_energy_type.getSelectedItemPosition() <= 0) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请选择能源类型");
                    return;
                }
                // A standard is required only while the standard row is visible, which depends on
                // the energy type.
                if (llStandard.getVisibility() == View.VISIBLE && spinner_standard.getSelectedItemPosition() <= 0) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请选择车辆排放标准");
                    return;
                }
                if (spinner_company.getSelectedItemPosition() <= 0) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请选择挂靠配货站");
                    return;
                }
                if (StringUtils.isEmpty(carLoadTxt.getText().toString())) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "配载吨数不能为空");
                    return;
                }
                if (StringUtils.isEmpty(et_certificate_no.getText().toString())) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "运输证号不能为空");
                    return;
                }
                if (StringUtils.isEmpty(qualificationCertificateDate.getText().toString())) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "运输证有效期不能为空");
                    return;
                }
                if (StringUtils.isEmpty(licenseDate.getText().toString())) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "行驶证有效期不能为空");
                    return;
                }
                // A picked file without a URL means its upload has not finished or did not
                // succeed.
                if (mTravelLicenseImageFile1 != null && shipLicenseImgUrl == null) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请重新上传运输证照片");
                    return;
                }
                if (mTravelLicenseImageFile2 != null && driveLicenseImgUrl == null) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请重新上传行驶证照片");
                    return;
                }
                boolean isShowClhbImg = fl_clhb.getVisibility() == View.VISIBLE;
                // When the environmental frame is shown, either the record's existing photo or a
                // newly uploaded one must be present.
                if (isShowClhbImg && StringUtils.isEmpty(car.environmental_documents_photo) && StringUtils.isEmpty(clhbImgUrl)) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请上传随车环保清单照片");
                    return;
                }
                if (isShowClhbImg&& mClhbImageFile != null && clhbImgUrl == null) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "请重新上传随车环保清单照片");
                    return;
                }
                // Keeps newly uploaded URLs and otherwise falls back to the record's current ones;
                // the environmental URL is cleared when its frame is hidden.
                shipLicenseImgUrl = StringUtils.isEmpty(shipLicenseImgUrl) ? car.certificate_photo_url : shipLicenseImgUrl;
                driveLicenseImgUrl = StringUtils.isEmpty(driveLicenseImgUrl) ? car.license_photo_url : driveLicenseImgUrl;
                clhbImgUrl = !isShowClhbImg ? null : StringUtils.isEmpty(clhbImgUrl) ? car.environmental_documents_photo : clhbImgUrl;
                // For an already approved record the user must confirm that the change triggers a
                // new review; cancelling sends nothing.
                if ("1".equals(car.if_audit)) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("修改后需要重新审核，确认修改吗？")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    saveCarInfo();
                                    sDialog.dismiss();
                                }
                            }).setCancelText("取消").show();
                } else {
                    saveCarInfo();
                }

                break;
        }
    }

    /**
     * Both paths open the picker and then set imgNum, which is still in time because the result
     * only arrives later in onActivityResult. A denial is only logged.
     */
    private void requestCameraPermission(final int imgNo) {
        boolean permission = PermissionsUtil.hasPermission(CarInfoUpdateActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission) {
            // 有了权限，你可以去做你应该做的事情咯~~~~
            DebugUtil.error("拍照所需权限", "有权限哦~~~");
            PhotoUtils.selectPicture(CarInfoUpdateActivity.this);
            imgNum = imgNo;
        } else {
            PermissionsUtil.requestPermission(CarInfoUpdateActivity.this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    DebugUtil.error("拍照所需权限", "用户同意了权限哦~~~");
                    PhotoUtils.selectPicture(CarInfoUpdateActivity.this);
                    imgNum = imgNo;
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    DebugUtil.error("拍照所需权限", "用户拒绝了权限哦~~~");
                }
            }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void saveCarInfo() {
        LoadDialog.show(CarInfoUpdateActivity.this, "正在提交...", false);
        // Mirrors loadCarInfo: the first radio button means "1", anything else "0".
        String if_default = ((RadioButton) rg_is_default.getChildAt(0)).isChecked() ? "1" : "0";
        // The vehicle type indexes carTypes directly because its placeholder is inside the list,
        // while the station is read from stations at position minus one; for example, spinner
        // position 3 sends stations.get(2). Energy and colour are read from their name lists by
        // position.
        GetBuilder builder = OkHttpUtils.get().url(QDG_url.appUpdateVehicle)
                .addParams("id", car.id)
                .addParams("car_no", carNoInputTxt.getText().toString())
                .addParams("car_tel", carTelTxt.getText().toString())
                .addParams("car_load", carLoadTxt.getText().toString())
                //车辆型号
                .addParams("car_type_id", carTypes.get(carTypeSpin.getSelectedItemPosition()).id)
                //所属配货站
                .addParams("station_id", stations.get(spinner_company.getSelectedItemPosition() - 1).id)
                .addParams("station_name", stations.get(spinner_company.getSelectedItemPosition() - 1).name)
                .addParams("certificate_date", qualificationCertificateDate.getText().toString())
                .addParams("license_date", licenseDate.getText().toString())
                //运输证图片
                .addParams("certificate_photo_url", shipLicenseImgUrl)
                .addParams("license_photo_url", driveLicenseImgUrl)
                .addParams("if_default", if_default)
                .addParams("certificate_no", et_certificate_no.getText().toString())
                .addParams("energy_type", energyTypeNames.get(spinner_energy_type.getSelectedItemPosition()))
                .addParams("car_no_color", carColorNames.get(spinner_car_color.getSelectedItemPosition()));
        // The standard is sent only while its row is visible, matching the submit check.
        if(llStandard.getVisibility() == View.VISIBLE){
            builder.addParams("ct_emission_standards", mStandards.get(spinner_standard.getSelectedItemPosition()).id);
        }
        // The environmental photo URL is sent only while its frame is visible.
        if(fl_clhb.getVisibility() == View.VISIBLE){
            builder.addParams("environmental_documents_photo", clhbImgUrl);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The loading dialog is dismissed in both callbacks so a failed request never
                // leaves it on screen.
                LoadDialog.dismiss(CarInfoUpdateActivity.this);
                DebugUtil.error("saveCarInfo", "onError: " + e.getMessage());
                UIHelp.showMessage(CarInfoUpdateActivity.this, getString(R.string.network_error));
            }
            @Override
            public void onResponse(String response, int id) {
                LoadDialog.dismiss(CarInfoUpdateActivity.this);
                DebugUtil.error("saveCarInfo", "onResponse: " + response);
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "返回数据异常，请检查网络设置");
                    return;
                }
                if (responseBean == null) return;
                // A response reporting no login opens the login screen and closes all activities
                // through AppManager.
                if (!responseBean.login) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, getString(R.string.login_timeout));
                    Intent loginIntent = new Intent(CarInfoUpdateActivity.this, LoginActivity.class);
                    CarInfoUpdateActivity.this.startActivity(loginIntent);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                // On success an EventBusDriver aimed at VehicleFragment is posted before this
                // screen closes; the server message is shown whether or not the save succeeded.
                if (responseBean.success) {
                    EventBus.getDefault().post(new EventBusDriver(VehicleFragment.class));
                    CarInfoUpdateActivity.this.finish();
                }
                UIHelp.showMessage(CarInfoUpdateActivity.this, responseBean.message);
            }
        });
    }
    /**
     * True only for the exact names 国五 and 国六; null or empty gives false.
     */
    private boolean isGuowuGuoLiu(String standard) {
        if (StringUtils.isEmpty(standard)) {
            return false;
        }
        return "国五".equals(standard) || "国六".equals(standard);
    }

    /**
     * Opens a date picker starting at today and writes the confirmed date into the given view as
     * year-month-day with two-digit month and day.
     */
    private void showDialog(final TextView textView) {

        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        //设置确定按钮
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                // The picker's month is zero-based, so index 2 with day 5 is written as "-03-05".
                textView.setText(year + "-" + (month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
            }
        });
        //设置取消按钮
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
    }

    /**
     * Only a successful result from PhotoUtils.CHOOSE_REQUEST is handled; the work runs on a new
     * thread.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoUtils.CHOOSE_REQUEST) {
                new Thread() {
                    @Override
                    public void run() {
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        // An empty selection changes nothing.
                        if (selectList.isEmpty()) return;
                        // Uses the cropped file when the image was cut, otherwise the original
                        // path; only the first selected item is used.
                        mTravelLicenseImage = selectList.get(0).isCut() ? selectList.get(0).getCutPath() : selectList.get(0).getPath();
                        // imgNum, set in requestCameraPermission, chooses which file field and
                        // which upload method receive the image.
                        if (imgNum == 1) {
                            mTravelLicenseImageFile1 = new File(mTravelLicenseImage);
                            getImageShipUploadUrl(mTravelLicenseImageFile1);
                        } else if (imgNum == 2) {
                            mTravelLicenseImageFile2 = new File(mTravelLicenseImage);
                            getImageDriveUploadUrl(mTravelLicenseImageFile2);
                        } else if (imgNum == 3) {
                            mClhbImageFile = new File(mTravelLicenseImage);
                            getImageClhbUploadUrl(mClhbImageFile);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Posts the image as multipart with type "ysz"; on success the returned URL becomes
     * shipLicenseImgUrl, which submit then requires.
     */
    protected void getImageShipUploadUrl(File mTravelLicenseImageFile1) {
        OkHttpUtils.post().url(QDG_url.uploadImg)
                .addParams("type", "ysz")
                .addFile("file", mTravelLicenseImage, mTravelLicenseImageFile1)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_ship_error", e.toString() + "");
                UIHelp.showMessage(CarInfoUpdateActivity.this, "上传失败！");
                handleUploadProgress(fl_ysz, ll_ysz, tv_qualification_certificate, false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                DebugUtil.error("progress", progress + "");
                // Each progress report disables the frame, shows the progress row and sets the
                // shared bar to the fraction times 100, so 0.42 becomes 42.
                handleUploadProgress(fl_ysz, ll_ysz, tv_qualification_certificate, true);
                pb_upload_img.setProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(String response, int id) {
                DebugUtil.error("upload_ship", response + "");
                // The UI is reset before parsing, so a reply that fails to parse returns silently
                // with the frame usable again but no URL stored.
                handleUploadProgress(fl_ysz, ll_ysz, tv_qualification_certificate, false);
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (responseBean == null || responseBean.data == null) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "上传失败！");
                    return;
                }
                // The data is read as an ImageTrans and its url field is kept for submit and shown
                // in the preview.
                if (StringUtils.isNotEmpty(responseBean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(responseBean.data.toString(), ImageTrans.class);
                    shipLicenseImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(CarInfoUpdateActivity.this, shipLicenseImgUrl, ivQualificationCertificate);
                }
                // Shows the server's message whatever it reports.
                UIHelp.showMessage(CarInfoUpdateActivity.this, responseBean.message + "");
            }
        });
    }

    /**
     * Same flow as the certificate upload with type "czzg", storing driveLicenseImgUrl and driving
     * the travel-license frame.
     */
    protected void getImageDriveUploadUrl(File mTravelLicenseImageFile2) {
        OkHttpUtils.post().url(QDG_url.uploadImg)
                .addParams("type", "czzg")
                .addFile("file", mTravelLicenseImage, mTravelLicenseImageFile2)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_drive_error", e.toString() + "");
                UIHelp.showMessage(CarInfoUpdateActivity.this, "上传失败！");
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
                DebugUtil.error("upload_drive", response + "");
                handleUploadProgress(fl_xsz, ll_xsz, tv_travel_license, false);
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (responseBean == null || responseBean.data == null) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "上传失败！");
                    return;
                }
                if (StringUtils.isNotEmpty(responseBean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(responseBean.data.toString(), ImageTrans.class);
                    driveLicenseImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(CarInfoUpdateActivity.this, driveLicenseImgUrl, ivTravelLicense);
                }
                UIHelp.showMessage(CarInfoUpdateActivity.this, responseBean.message + "");
            }
        });
    }
    /**
     * Same flow with type "jcbg", storing clhbImgUrl and driving the environmental-list frame.
     */
    protected void getImageClhbUploadUrl(File mClhbImageFile) {
        OkHttpUtils.post().url(QDG_url.uploadImg)
                .addParams("type", "jcbg")
                .addFile("file", mTravelLicenseImage, mClhbImageFile)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DebugUtil.error("upload_drive_error", e.toString() + "");
                UIHelp.showMessage(CarInfoUpdateActivity.this, "上传失败！");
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
                DebugUtil.error("upload_drive", response + "");
                handleUploadProgress(fl_clhb, ll_clhb, tv_clhb, false);
                ResponseBean responseBean;
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    responseBean = JSON.toJavaObject(jsonObject, ResponseBean.class);
                } catch (Exception e) {
                    return;
                }
                if (responseBean == null || responseBean.data == null) {
                    UIHelp.showMessage(CarInfoUpdateActivity.this, "上传失败！");
                    return;
                }
                if (StringUtils.isNotEmpty(responseBean.data.toString())) {
                    ImageTrans imageTrans = JsonUtils.fromJson(responseBean.data.toString(), ImageTrans.class);
                    clhbImgUrl = imageTrans.url;
                    PhotoUtils.glideImage(CarInfoUpdateActivity.this, clhbImgUrl, ivClhb);
                }
                UIHelp.showMessage(CarInfoUpdateActivity.this, responseBean.message + "");
            }
        });
    }

    /**
     * Parameter names follow the certificate views, but all three uploads pass their own frame,
     * progress row and label here.
     */
    private void handleUploadProgress(FrameLayout fl, LinearLayout ll_ysz, TextView tv_qualification_certificate, boolean uploading) {
        fl.setEnabled(!uploading);
        ll_ysz.setVisibility(uploading ? View.VISIBLE : View.GONE);
        tv_qualification_certificate.setVisibility(uploading ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwards the dialog's type to requestCameraPermission, which stores it in imgNum;
     * onActivityResult handles the values 2 and 3 for the travel license and the environmental
     * list.
     */
    @Override
    public void preImageConfirm(int type) {
        requestCameraPermission(type);
    }
}

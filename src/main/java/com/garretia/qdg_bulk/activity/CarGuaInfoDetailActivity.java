/*
 * Shows one trailer's details from the Car passed under "car_detail": number, load, dates,
 * certificate number, review state, lock state and default flag as text, plus two photos. Review
 * and lock codes each map to a label and a colour, red for the bad state and green for the good
 * one. Tapping either photo opens ViewBigImageActivity with both photo URLs and labels and the
 * index of the tapped one. The lists built in loadCarInfo and the positions chosen in onClick must
 * therefore stay in the same order.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.viewbigimage.ViewBigImageActivity;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.StringUtils;

import java.util.ArrayList;

/**
 * 挂车信息-详情
 */

public class CarGuaInfoDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_review_status)
    TextView tv_review_status;
    @BindView(R.id.tv_is_black)
    TextView tv_is_black;
    @BindView(R.id.rl_review_reason)
    RelativeLayout rl_review_reason;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_car_no)
    TextView tv_car_no;
    @BindView(R.id.tv_trailer_load)
    TextView tv_trailer_load;
    @BindView(R.id.tv_license_validity)
    TextView tv_license_validity;
    @BindView(R.id.tv_certificate_no)
    TextView tv_certificate_no;
    @BindView(R.id.tv_certificate_validate)
    TextView tv_certificate_validate;
    @BindView(R.id.tv_is_default)
    TextView tv_is_default;
    @BindView(R.id.iv_license)
    ImageView iv_license;
    @BindView(R.id.iv_certificate)
    ImageView iv_certificate;
    /**
     * Parallel lists: index 0 holds the license photo URL and its label, index 1 the certificate
     * photo URL and its label.
     */
    private ArrayList<String> imgList;
    private ArrayList<String> imgNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_gua_detail);
        setActionBar("挂车详情");
        ButterKnife.bind(this);
        setClickListeners();
        // An exception while filling the views shows a message instead of ending the activity;
        // views set before the failure keep their values.
        try {
            loadCarInfo();
        } catch (Exception e) {
            UIHelp.showMessage(this, "数据加载异常！");
        }
    }

    private void setClickListeners() {
        iv_certificate.setOnClickListener(this);
        iv_license.setOnClickListener(this);
    }

    private void loadCarInfo() {
        Car car = (Car) getIntent().getSerializableExtra("car_detail");
        // Without a car, the views keep their layout defaults and both image lists stay null.
        if (car == null) return;
        imgList = new ArrayList<>();
        imgNames = new ArrayList<>();
        imgList.add(car.license_photo_url);
        imgNames.add("行驶证");
        imgList.add(car.certificate_photo_url);
        imgNames.add("运输证");
        tv_car_no.setText(StringUtils.valueOf(car.car_no));
        tv_certificate_validate.setText(StringUtils.valueOf(car.certificate_date));
        tv_license_validity.setText(StringUtils.valueOf(car.license_date));
        tv_trailer_load.setText(StringUtils.valueOf(car.car_load));
        tv_certificate_no.setText(StringUtils.valueOf(car.certificate_no));
        // if_audit "0" shows pending in red and "1" passed in green; both hide the reason row. "2"
        // shows rejected in red and keeps the row visible with note. Any other non-empty code
        // leaves the row visible and the status text as in the layout.
        if (StringUtils.isNotEmpty(car.if_audit)) {
            rl_review_reason.setVisibility(View.VISIBLE);
            if ("0".equals(car.if_audit)) {
                tv_review_status.setText("未审核");
                // 红色
                tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
                rl_review_reason.setVisibility(View.GONE);
            } else if ("1".equals(car.if_audit)) {
                tv_review_status.setText("已通过");
                // 绿色
                tv_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
                rl_review_reason.setVisibility(View.GONE);
            } else if ("2".equals(car.if_audit)) {
                tv_review_status.setText("未通过");
                // 红色
                tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
                tv_reason.setText(StringUtils.valueOf(car.note));
            }
        }
        // if_lock "0" shows "否" in green and "1" shows "是" in red; an empty or other value leaves
        // the text as in the layout.
        if (StringUtils.isNotEmpty(car.if_lock)) {
            if ("0".equals(car.if_lock)) {
                tv_is_black.setText("否");
                // 绿色
                tv_is_black.setTextColor(Color.parseColor("#ff3bd58d"));
            } else if ("1".equals(car.if_lock)) {
                tv_is_black.setText("是");
                // 红色
                tv_is_black.setTextColor(Color.parseColor("#ffff0000"));
            }
        }

        // The default flag only changes the text, with no colour, and ignores codes other than "0"
        // and "1".
        if ("0".equals(car.if_default)) {
            tv_is_default.setText("否");
        } else if ("1".equals(car.if_default)) {
            tv_is_default.setText("是");
        }
        PhotoUtils.glideImage(this, car.certificate_photo_url, iv_certificate);
        PhotoUtils.glideImage(this, car.license_photo_url, iv_license);
    }

    /**
     * Both lists are always sent whole; only "position" differs, and it must match the index order
     * set in loadCarInfo: license 0, certificate 1.
     */
    @Override
    public void onClick(View v) { // 查看大图
        Intent intent = new Intent(this, ViewBigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("imgType", 2);
        bundle.putStringArrayList("imageuri", imgList);
        bundle.putStringArrayList("image_name", imgNames);
        switch (v.getId()) {
            case R.id.iv_license:
                bundle.putInt("position", 0);
                break;
            case R.id.iv_certificate:
                bundle.putInt("position", 1);
                break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

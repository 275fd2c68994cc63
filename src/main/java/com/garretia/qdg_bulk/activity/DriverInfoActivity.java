/*
 * Shows one driver's review status, blacklist flag, identity details and four document photos, all
 * read from a DriverInfo passed in the launching Intent under "driver_info". onCreate inflates the
 * layout, binds the views and then runs loadData, which fills the views and builds two parallel
 * lists of photo URLs and captions. Tapping any of the four photos opens ViewBigImageActivity with
 * both lists and the tapped photo's index, so the list order in loadData must match the positions
 * chosen in onClick.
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
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.PhotoUtils;

import java.util.ArrayList;

/**
 * 司机信息查看
 */
public class DriverInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_review_status) TextView tv_review_status;
    @BindView(R.id.tv_is_black) TextView tv_is_black;
    @BindView(R.id.rl_review_reason) RelativeLayout rl_review_reason;
    @BindView(R.id.tv_reason) TextView tv_reason;
    @BindView(R.id.tv_name) TextView tv_name;
    @BindView(R.id.tv_phone) TextView tv_phone;
    @BindView(R.id.tv_idcard) TextView tv_idcard;
    @BindView(R.id.tv_idcard_validity) TextView tv_idcard_validity;
    @BindView(R.id.tv_license_no) TextView tv_license_no;
    @BindView(R.id.tv_license_validity) TextView tv_license_validity;
    @BindView(R.id.iv_avatar) ImageView iv_avatar;
    @BindView(R.id.iv_idcard_front) ImageView iv_idcard_front;
    @BindView(R.id.iv_idcard_opposite) ImageView iv_idcard_opposite;
    @BindView(R.id.iv_license) ImageView iv_license;


    /**
     * Photo URLs, indexed 0 avatar, 1 ID front, 2 ID back, 3 licence; imgNameList holds the
     * caption at the same index.
     */
    private ArrayList<String> imgList;
    private ArrayList<String> imgNameList;

    private DriverInfo driverInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_info_layout);
        setActionBar("司机详情");
        // Binding must follow setContentView so the views exist, and must come before loadData,
        // which writes to the bound fields.
        ButterKnife.bind(this);
        // Any exception while filling the views is reported as a single message; views set before
        // the failure keep their values.
        try {
            loadData();
        }catch (Exception e){
            UIHelp.showMessage(this,getString(R.string.exp_data));
        }
    }

    private void loadData() {
        driverInfo = (DriverInfo) getIntent().getSerializableExtra("driver_info");

        imgList = new ArrayList<>();
        imgNameList = new ArrayList<>();

        // With no driver the lists stay empty and no photo gets a click listener, so onClick
        // cannot open the viewer with empty lists.
        if (driverInfo == null)
            return;

        imgList.add(driverInfo.real_head_photo);
        imgNameList.add("真实头像");

        imgList.add(driverInfo.personid_photo_url);
        imgNameList.add("身份证正面");

        imgList.add(driverInfo.personid_back_url);
        imgNameList.add("身份证反面");

        imgList.add(driverInfo.certificate_photo_url);
        imgNameList.add("驾驶证");


        iv_avatar.setOnClickListener(this);
        iv_idcard_front.setOnClickListener(this);
        iv_idcard_opposite.setOnClickListener(this);
        iv_license.setOnClickListener(this);

        // Only the audit codes "0", "1" and "2" are handled; any other value leaves the status
        // text, colour and reason row as the layout defines them. The reason row and note are
        // shown only for "2".
        if ("0".equals(driverInfo.getIf_audit())) {
            //待审核
            tv_review_status.setText("未审核");
            rl_review_reason.setVisibility(View.GONE);
        }else if ("1".equals(driverInfo.getIf_audit())) {
            //审核通过
            tv_review_status.setText("审核通过");
            tv_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
            rl_review_reason.setVisibility(View.GONE);
        }else if ("2".equals(driverInfo.getIf_audit())) {
            //拒绝审核
            tv_review_status.setText("审核拒绝");
            tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
            rl_review_reason.setVisibility(View.VISIBLE);
            tv_reason.setText(driverInfo.getNote());
        }

        // Values other than "0" and "1" leave the blacklist text unchanged.
        if ("0".equals(driverInfo.getIf_lock())) {
            tv_is_black.setText("否");
        }else if ("1".equals(driverInfo.getIf_lock())) {
            tv_is_black.setText("是");
        }

        tv_name.setText(driverInfo.getDriver());
        tv_phone.setText(driverInfo.getPhone());
        tv_idcard.setText(driverInfo.getPersonid());
        tv_idcard_validity.setText(driverInfo.getFirst_time());
        tv_license_no.setText(driverInfo.getCertificate_no());
        tv_license_validity.setText(driverInfo.getValid_time());

        PhotoUtils.glideImage(this,driverInfo.real_head_photo,iv_avatar);
        PhotoUtils.glideImage(this,driverInfo.personid_photo_url,iv_idcard_front);
        PhotoUtils.glideImage(this,driverInfo.personid_back_url,iv_idcard_opposite);
        PhotoUtils.glideImage(this,driverInfo.certificate_photo_url,iv_license);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ViewBigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("imgType",2);
        bundle.putStringArrayList("imageuri",imgList);
        bundle.putStringArrayList("image_name",imgNameList);
        // Each case uses the index under which loadData added that photo, e.g. tapping the licence
        // opens the viewer at 3, the fourth entry. A view not listed adds no position.
        switch (v.getId()) {
            case R.id.iv_avatar:
                bundle.putInt("position",0);
                break;
            case R.id.iv_idcard_front:
                bundle.putInt("position",1);
                break;
            case R.id.iv_idcard_opposite:
                bundle.putInt("position",2);
                break;
            case R.id.iv_license:
                bundle.putInt("position",3);
                break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

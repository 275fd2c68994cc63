package com.garretia.qdg_bulk.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 车辆管理
 */
public class Car implements Serializable {
    /**
     * Key name under which a car is passed.
     */
    public static final String CAR_DETAIL="car_detail";
    public String id;// ID
    /**
     * When parsing, "station_id" fills this field as well, so both payload shapes map to corp_id.
     */
    @JSONField(name = "corp_id", alternateNames = "station_id")
    public String corp_id;// 站点ID
    /**
     * When parsing, "station_name" fills this field as well.
     */
    @JSONField(name = "corp_name", alternateNames = "station_name")
    public String corp_name;// 站点
    public String car_id;
    public String car_no;// 车牌号码
    public String car_no_color;
    public String car_load;// 车辆载重
    public String zhou_num;// 轴
    public String car_tel;// 车辆电话
    public String car_receive;// 车辆接收短信电话
    public String if_lock;// 是否锁定
    public String reason;// 锁定理由
    public String note;// 备注
    public String driver;//司机信息
    public String if_audit;//是否审核
    public String if_default;// 是否默认车辆 1默认
    public String car_type_id;//车辆类型ID
    public String car_type_name;//车辆类型名称
    public String energy_type;//能源类型
    public String ct_emission_standards;//排放标准
    public String personid;
    public String certificate_no;//车行证编号
    public String certificate_date;//车行证有效日期
    public String environmental_documents_photo;//环保标志
    public String audit_status;//审核状态 0：未审核 1：已审核 2：审核未通过
    public String license_date;
    public String license_photo_url;
    public String certificate_photo_url;
}

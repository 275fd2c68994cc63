/*
 * Serializable driver record read by fastjson, mostly into private fields with getters and
 * setters. JSONField alternate names let four fields take their value from either of two keys.
 * getFirst_time cuts its value at the first space.
 */
package com.garretia.qdg_bulk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.garretia.qdg_bulk.utils.StringUtils;

import java.io.Serializable;

/**
 * 司机信息
 */
public class DriverInfo implements Serializable {
    /**
     * Filled from either "first_time" or "personid_time" when parsing.
     */
    @JSONField(name = "first_time", alternateNames = {"personid_time"})
    private String first_time;// 绑定日期
    private String note;// 备注
    private int relation_id;// 关系ID
    private String phone;// 电话
    private String certificate_no; // 从业资格证
    private String valid_time;// 有效期

    public String certificate_photo_url;

    private String car_id;// 车牌ID
    /**
     * This annotation applies to personid below and accepts "personid" or "id_number".
     */
    @JSONField(name = "personid", alternateNames = {"id_number"})

    private String personid;// 身份ID
    private String if_audit;// 是否审核
    private String if_default;// 是否默认
    /**
     * Applies to driver below and accepts "driver" or "user_name".
     */
    @JSONField(name = "driver", alternateNames = {"user_name"})

    private String driver;// 司机姓名
    private String add_time;
    private String relation_type;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIf_lock() {
        return if_lock;
    }

    public void setIf_lock(String if_lock) {
        this.if_lock = if_lock;
    }

    private String if_lock;// 是否锁定

    /**
     * Accepts "id" or "driver_id"; an absent id leaves the default 0.
     */
    @JSONField(name = "id", alternateNames = {"driver_id"})
    private int id;

    /**
     * These public fields are set directly rather than through accessors.
     */
    public String personid_photo_url;
    public String personid_back_url;
    public String real_head_photo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * fastjson serializes through getters, so JSON written from this object carries the trimmed
     * value.
     */
    public String getFirst_time() {
        // When first_time has text containing a space, only the part before the first space is
        // returned; for example, "A B" gives "A". Otherwise the value is returned unchanged.
        if(StringUtils.isNotEmpty(first_time)&&first_time.contains(" ")){
            return first_time.substring(0,first_time.indexOf(" "));
        }
        return first_time;
    }

    public void setFirst_time(String first_time) {
        this.first_time = first_time;
    }

    public int getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(int relation_id) {
        this.relation_id = relation_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCertificate_no() {
        return certificate_no;
    }

    public void setCertificate_no(String certificate_no) {
        this.certificate_no = certificate_no;
    }

    public String getValid_time() {
        return valid_time;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getIf_audit() {
        return if_audit;
    }

    public void setIf_audit(String if_audit) {
        this.if_audit = if_audit;
    }

    public String getIf_default() {
        return if_default;
    }

    public void setIf_default(String if_default) {
        this.if_default = if_default;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getRelation_type() {
        return relation_type;
    }

    public void setRelation_type(String relation_type) {
        this.relation_type = relation_type;
    }
}

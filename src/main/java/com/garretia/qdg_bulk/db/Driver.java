/*
 * Maps one driver record onto the ActiveAndroid table "driver", each public field stored in a
 * column of the same name; Serializable, so Java serialization can also write the whole record.
 */
package com.garretia.qdg_bulk.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 关于司机的所有数据
 */
@Table(name = "driver")
public class Driver extends Model implements Serializable{

    //----------------------------------------------------------------------------------------------
    //                                      司机
    //----------------------------------------------------------------------------------------------
    @Column(name = "driver_id")
    public int driver_id;
    @Column(name = "car_id")
    public String car_id;
    @Column(name = "driver")
    public String driver;
    @Column(name = "phone")
    public String phone;
    @Column(name = "personid")
    public String personid;
    /**
     * Photo fields hold URL or path text only; no image data is stored in the table.
     */
    @Column(name = "personid_photo_url")
    public String personid_photo_url;
    @Column(name = "personid_back_url")
    public String personid_back_url;
    @Column(name = "real_head_photo")
    public String real_head_photo;
    /**
     * first_time and valid_time are plain text columns; no date type or format is enforced.
     */
    @Column(name = "first_time")
    public String first_time;
    @Column(name = "note")
    public String note;
    @Column(name = "certificate_no")
    public String certificate_no;
    @Column(name = "certificate_photo_url")
    public String certificate_photo_url;
    @Column(name = "relation_type")
    public String relation_type;
    /**
     * if_audit, if_lock and if_default are String columns, so their values are stored and compared
     * as text rather than as booleans.
     */
    @Column(name = "if_audit")
    public String if_audit;
    @Column(name = "if_lock")
    public String if_lock;
    @Column(name = "valid_time")
    public String valid_time;
    @Column(name = "if_default")
    public String if_default;


}

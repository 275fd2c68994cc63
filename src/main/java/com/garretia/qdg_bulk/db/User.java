/*
 * Maps the user record onto the ActiveAndroid table "user", each field to its named column; note
 * carNo goes to column car_no.
 */
package com.garretia.qdg_bulk.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Table(name = "user")
public class User extends Model implements Serializable {

    @Column(name = "user_name")
    public String user_name;
    @Column(name = "password")
    public String password;
    @Column(name = "car_no")
    public String carNo;
    /**
     * remember and isLogin are primitive booleans, so a fresh User starts with both false.
     */
    @Column(name = "remember")
    public boolean remember;
    @Column(name = "isLogin")
    public boolean isLogin;
    @Column(name = "corp_type")
    public String corp_type;
    @Column(name = "corp_id")
    public String corp_id;
    @Column(name = "user_company")
    public String user_company;
    /**
     * fastjson reads and writes this field under the JSON key driver_id, while the table column
     * stays user_id.
     */
    @JSONField(name = "driver_id")
    @Column(name = "user_id")
    public String user_id;
    @Column(name = "user_code")
    public String user_code;


}

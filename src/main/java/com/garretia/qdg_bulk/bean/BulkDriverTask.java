/*
 * Serializable record of one driver task whose public fields are filled by name. Apart from the
 * integer status, every field is a string, including weights, times and the if_ flags. TASK_DETAIL
 * is a fixed key string.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class BulkDriverTask implements Serializable {
    public static final String TASK_DETAIL = "task_detail";
    /**
     * The only numeric field; it stays 0 when no value is supplied.
     */
    public int status;
    public String id;
    public String task_id;
    public String task_number;
    public String task_unit;
    public String plan_ton;
    public String plan_type;
    public String cargoloccode;
    public String cargoname;
    public String voyage_no;
    public String shipname;
    public String duoNo;
    public String cw_name;
    public String cw;
    public String load_place;
    public String unload_place;
    public String buy_number;
    public String sys_date;
    public String send_user;
    public String send_corp;
    public String corp_id;
    public String car_no;
    public String driver;
    public String line_id;
    public String shipper_name;
    public String getowner;
    public String setowner;
    public String pick_time;
    public String tare_time;
    /**
     * Weights such as this one, gross_weight and net_weight are strings, so comparing or adding
     * them means parsing them first. String order differs from number order; for example, "9"
     * sorts after "10".
     */
    public String tare_weight;
    public String gross_weight;
    public String gross_time;
    public String net_weight;
    /**
     * Times are strings too and carry no parsed time value.
     */
    public String start_time;
    public String end_time;
    public String kui_weight;
    public String kou_weight;
    public String send_time;
    public String reach_weight;
    public String reach_gross_time;
    public String reach_tare_time;
    public String unload_place_id;
    public String input_time;
    public String print_time;
    public String print_note;
    public String confirm_time;
    public String khinfo;
    public String note;
    /**
     * The if_ fields are strings rather than booleans, so checks must compare against the exact
     * text the data uses.
     */
    public String if_confirm;
    public String if_send;
    public String if_pay;
    public String if_upload;
    public String if_good;
    public String if_limit;

    public String if_print;
    public String if_direct;
    public String if_report;
    public String tdh;
    public String new_cargoloccode;
    public String isIns;
    public String insId;
    public String insTime;
    public String phone;
    public String if_end;
    public String limit_number;
    public String task_type;
    public String if_inport;
    public String if_outport;
    public String input_user;
    public String print_id;
    public String settle;
    public String settle_type;
    public String settle_note;
    public String upload_url;
    public String send_corp_id;
    public String ref;

    public String car_ram;
    public String task_rest;
    public String report_time;
    public String input_user_id;
    public String personid;
    public String car_corp_tel;
    public String send_corp_tel;
    public String car_corp_id;
    public String if_del;
    public String arrive_time1;
    public String arrive_time2;
    public String load_time1;
    public String load_time2;
    public String send_corp_name;
    public String if_approve;
    public String mt_code;
}

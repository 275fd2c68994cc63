/*
 * Holds one task record as plain fields: quantities as doubles, ids as ints, and every time, flag
 * and place value as an unparsed String. Most fields are private behind get/set pairs whose names
 * keep the underscores, so JavaBeans-style tools see properties such as limit_number and
 * task_rest. Three fields, cargoloccode, if_direct and coundown, are public and have no accessors,
 * so they are read and written directly.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so Java serialization derives one from the
 * class shape; adding or removing fields makes previously serialized instances unreadable.
 */
public class DriverTask implements Serializable{

    /**
     * A primitive double, so an unset value reads as 0.0 rather than null; the same holds for
     * task_number, settle and task_rest.
     */
    private double limit_number;
    /**
     * Public with no getter or setter, unlike its private neighbours, so code reaches it directly.
     */
    public String cargoloccode;
    private String if_send;
    private int line_id;
    private String send_corp;
    /**
     * task_id and line_id are ints defaulting to 0, so a zero id looks the same as one that was
     * never set.
     */
    private int task_id;
    private String load_place;
    private String send_corp_tel;
    private double task_number;
    private String unload_place_id;
    /**
     * Times are kept as Strings exactly as given; nothing here parses or compares them, so any
     * format check belongs to the caller.
     */
    private String send_time;
    private String unload_place;
    /**
     * load_time1/load_time2 and arrive_time1/arrive_time2 are separate numbered Strings; the class
     * enforces no order between them.
     */
    private String load_time1;
    private String station_id;
    private String arrive_time1;
    private String load_time2;
    private String arrive_time2;
    private String note;
    private String plan_type;
    private String settle_type;
    private String tdh;
    private String send_user;
    /**
     * Flags such as if_send, if_limit, if_end and if_direct are Strings, not booleans, so this
     * class fixes none of their allowed values.
     */
    private String if_limit;
    private String if_end;
    private String task_type;
    private String task_unit;
    private String send_corp_linkman;
    private String end_time;
    private String input_time;
    public String if_direct;
    private String cargoname;
    private String start_time;
    private String settle_note;
    private double settle;
    private double task_rest;
    /**
     * Public long with no accessors; it defaults to 0 and is not set anywhere in this class.
     */
    public long coundown;

    public double getLimit_number() {
        return limit_number;
    }

    /**
     * Setters assign without checks, so negative, zero or NaN values are stored as given.
     */
    public void setLimit_number(double limit_number) {
        this.limit_number = limit_number;
    }

    public String getIf_send() {
        return if_send;
    }

    public void setIf_send(String if_send) {
        this.if_send = if_send;
    }

    public int getLine_id() {
        return line_id;
    }

    public void setLine_id(int line_id) {
        this.line_id = line_id;
    }

    public String getSend_corp() {
        return send_corp;
    }

    public void setSend_corp(String send_corp) {
        this.send_corp = send_corp;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getLoad_place() {
        return load_place;
    }

    public void setLoad_place(String load_place) {
        this.load_place = load_place;
    }

    public String getSend_corp_tel() {
        return send_corp_tel;
    }

    public void setSend_corp_tel(String send_corp_tel) {
        this.send_corp_tel = send_corp_tel;
    }

    public double getTask_number() {
        return task_number;
    }

    public void setTask_number(double task_number) {
        this.task_number = task_number;
    }

    public String getUnload_place_id() {
        return unload_place_id;
    }

    public void setUnload_place_id(String unload_place_id) {
        this.unload_place_id = unload_place_id;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getUnload_place() {
        return unload_place;
    }

    public void setUnload_place(String unload_place) {
        this.unload_place = unload_place;
    }

    public String getLoad_time1() {
        return load_time1;
    }

    public void setLoad_time1(String load_time1) {
        this.load_time1 = load_time1;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getArrive_time1() {
        return arrive_time1;
    }

    public void setArrive_time1(String arrive_time1) {
        this.arrive_time1 = arrive_time1;
    }

    public String getLoad_time2() {
        return load_time2;
    }

    public void setLoad_time2(String load_time2) {
        this.load_time2 = load_time2;
    }

    public String getArrive_time2() {
        return arrive_time2;
    }

    public void setArrive_time2(String arrive_time2) {
        this.arrive_time2 = arrive_time2;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public void setSettle_type(String settle_type) {
        this.settle_type = settle_type;
    }

    public String getTdh() {
        return tdh;
    }

    public void setTdh(String tdh) {
        this.tdh = tdh;
    }

    public String getSend_user() {
        return send_user;
    }

    public void setSend_user(String send_user) {
        this.send_user = send_user;
    }

    public String getIf_limit() {
        return if_limit;
    }

    public void setIf_limit(String if_limit) {
        this.if_limit = if_limit;
    }

    public String getIf_end() {
        return if_end;
    }

    public void setIf_end(String if_end) {
        this.if_end = if_end;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getTask_unit() {
        return task_unit;
    }

    public void setTask_unit(String task_unit) {
        this.task_unit = task_unit;
    }

    /**
     * Declared to return Object although the field is a String, so callers must cast or call
     * toString to use it as text.
     */
    public Object getSend_corp_linkman() {
        return send_corp_linkman;
    }

    public void setSend_corp_linkman(String send_corp_linkman) {
        this.send_corp_linkman = send_corp_linkman;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getInput_time() {
        return input_time;
    }

    public void setInput_time(String input_time) {
        this.input_time = input_time;
    }

    public String getCargoname() {
        return cargoname;
    }

    public void setCargoname(String cargoname) {
        this.cargoname = cargoname;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getSettle_note() {
        return settle_note;
    }

    public void setSettle_note(String settle_note) {
        this.settle_note = settle_note;
    }

    public double getSettle() {
        return settle;
    }

    public void setSettle(double settle) {
        this.settle = settle;
    }

    /**
     * Plain getter: task_rest is stored on its own, not computed from task_number or any other
     * field.
     */
    public double getTask_rest() {
        return task_rest;
    }

    public void setTask_rest(double task_rest) {
        this.task_rest = task_rest;
    }
}

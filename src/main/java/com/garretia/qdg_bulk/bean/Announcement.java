/*
 * Serializable announcement record with title, text, publisher, add, start and end times, two
 * picture URLs and a selection flag.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class Announcement implements Serializable {
    public static final String INFO = "announcement_exposure";
    public int id;// ID
    public String title;// 标题
    public String msg_text;// 内容
    public String add_time;// 日期
    public String add_user;// 发布人
    public String start_time;
    public String end_time; // 失效日期
    public String pic_url1;
    public String pic_url2;
    public String totalTitle;
    /**
     * Selection state, false until set.
     */
    public boolean isChecked = false;
}

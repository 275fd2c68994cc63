/*
 * Trims date-time strings for display and parses them to epoch milliseconds, returning "" or 0 for
 * blank input and 0 for text the pattern cannot parse.
 */
package com.garretia.qdg_bulk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * 截取 "yyyy-MM-dd HH:mm:ss" 到分钟："yyyy-MM-dd HH:mm"；noYear 为 true 时去掉年份："MM-dd HH:mm"
     */
    public static String substringTime(String time, boolean noYear) {
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        String t = time.trim();
        // Strings of 16 or more characters keep only the first 16, which for the yyyy-MM-dd
        // HH:mm:ss form drops the seconds; shorter strings pass through.
        if (t.length() >= 16) {
            t = t.substring(0, 16);
        }
        // The first five characters are cut only when index 4 is a dash, so text not starting with
        // a four-character year and a dash keeps its front.
        if (noYear && t.length() > 5 && t.charAt(4) == '-') {
            t = t.substring(5);
        }
        return t;
    }

    /**
     * 按格式解析为毫秒；无法解析时为0
     */
    public static long date2Millis(String date, String pattern) {
        if (StringUtils.isEmpty(date)) {
            return 0;
        }
        try {
            // A new formatter on each call, because a shared SimpleDateFormat is not safe across
            // threads.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}

/*
 * Static string helpers: an emptiness test, checks for mobile numbers, ID numbers and passwords,
 * null-safe conversion, phone masking, and clipboard copy. isEmpty treats blank as empty, so "  "
 * counts as empty, and isMobile, isIDCard and toInt also trim before checking. validPassword
 * matches the string as given, so surrounding spaces make it fail.
 */
package com.garretia.qdg_bulk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$|^\\d{15}$");
    /**
     * The two lookaheads reject strings made only of digits or only of letters. The class
     * \x21-\x7e admits printable ASCII except space, 8 to 20 characters. "abcd1234" passes;
     * "abcdefgh" and "12345678" fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[\\x21-\\x7e]{8,20}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 手机号：11位，1开头
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * 身份证号：15位数字，或18位且校验位正确
     */
    public static boolean isIDCard(String str) {
        if (str == null) {
            return false;
        }
        // Uppercasing lets a lower-case x in the last place match the 'X' in ID_CHECK.
        String id = str.trim().toUpperCase();
        if (!ID_CARD.matcher(id).matches()) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        // For 18-character numbers, each of the first 17 digits is multiplied by its weight in
        // ID_WEIGHTS. The sum mod 11 indexes ID_CHECK, and that entry must equal the last
        // character. For example, a sum of 200 gives index 2, so the last character must be 'X'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == id.charAt(17);
    }

    /**
     * 密码：8-20个英文字母、数字或符号，不能是纯数字或纯字母
     */
    public static boolean validPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    /**
     * null 转为空串
     */
    public static String valueOf(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 转整数，无法转换时为0
     */
    public static int toInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Trimmed again because isEmpty only tested the trimmed form. "  42 " gives 42, while
            // "4.2" or a value beyond int range gives 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 手机号中间四位隐藏
     */
    public static String mobilePhone(String phone) {
        // Shorter strings are returned unmasked, and null becomes "". "13812345678" becomes
        // "138****5678"; anything after the eleventh character stays visible.
        if (phone == null || phone.length() < 11) {
            return valueOf(phone);
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 复制到剪贴板
     */
    public static void copyStr(Context context, String str) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", str));
            // The toast appears only when the clipboard service was found and the copy was made.
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Builds a styled copy of a text in which every non-overlapping occurrence of a keyword gets one
 * foreground colour. Construct it with the text, keyword and colour, call fillColor, then read
 * getResult; before fillColor has run, getResult returns null.
 */
package com.garretia.qdg_bulk.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字中的关键字变色
 */
public class ChangeTextViewColor {

    private final String text;
    private final String keyword;
    private final int color;
    private SpannableStringBuilder result;

    public ChangeTextViewColor(String text, String keyword, int color) {
        this.text = text;
        this.keyword = keyword;
        this.color = color;
    }

    /**
     * 给每一处关键字着色
     */
    public ChangeTextViewColor fillColor() {
        // The result is rebuilt from the plain text on each call, so calling fillColor twice does
        // not stack spans.
        result = new SpannableStringBuilder(text);
        if (StringUtils.isEmpty(keyword)) {
            return this;
        }
        int index = text.indexOf(keyword);
        while (index >= 0) {
            result.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the end of each match, so text "aaaa" with keyword "aa" gets
            // two spans, at 0 and 2, not three.
            index = text.indexOf(keyword, index + keyword.length());
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return result;
    }
}

/*
 * Filters an EditText as the user types. Any character that is neither in U+4E00–U+9FA5 nor the
 * middle dot is removed.
 */
package com.garretia.qdg_bulk.toolbox;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 只允许输入汉字（及姓名中的间隔号），其他字符输入后即被删除
 */
public class LimitInputTextWatcher implements TextWatcher {

    private static final String REGEX = "[^\\u4E00-\\u9FA5·]";
    private final EditText et;

    public LimitInputTextWatcher(EditText et) {
        this.et = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        String filtered = str.replaceAll(REGEX, "");
        // Rewrites only when something was removed. setText runs this watcher again, which then
        // finds nothing to strip, so there is only one extra round.
        if (!str.equals(filtered)) {
            et.setText(filtered);
            // The text was replaced whole, so the cursor is put at the end.
            et.setSelection(filtered.length());
        }
    }
}

/*
 * Implements all three TextWatcher callbacks as empty methods, so a subclass overrides just the
 * callback it needs and the others do nothing.
 */
package com.ft.lhb.app.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，只需覆写用到的方法
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

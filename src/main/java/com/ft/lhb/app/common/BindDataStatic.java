/*
 * Provides two static data-binding adapters. One sets a text and colours it by the sign of the
 * number the text starts with. The other sets a view's layout width in pixels.
 */
package com.ft.lhb.app.common;

import android.databinding.BindingAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据绑定用的静态方法：涨跌着色的文字(涨红跌绿)，按像素设置宽度
 */
public class BindDataStatic {
    /**
     * Matches only at the very start: optional spaces, an optional sign, digits and an optional
     * fraction; anything after it, such as a percent sign, is ignored.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\s*[+-]?\\d+(\\.\\d+)?");

    @BindingAdapter("trendText")
    public static void setTrendText(TextView view, String text) {
        view.setText(text);
        int color = R.color.lhb_flat;
        Matcher matcher = NUMBER.matcher(text == null ? "" : text);
        if (matcher.find()) {
            double value = Double.parseDouble(matcher.group().trim());
            // Example: "+3.25%" parses to 3.25 and gets the rise colour, while " -0.00" gives
            // -0.0, which is neither above nor below zero, so it stays flat.
            color = value > 0 ? R.color.lhb_rise : value < 0 ? R.color.lhb_fall : R.color.lhb_flat;
        }
        view.setTextColor(ContextCompat.getColor(view.getContext(), color));
    }

    @BindingAdapter("layoutWidth")
    public static void setLayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Skipping an equal width avoids a needless setLayoutParams, which requests a new layout;
        // a view without layout params is left untouched.
        if (params != null && params.width != width) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }
}

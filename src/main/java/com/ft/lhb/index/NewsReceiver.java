/*
 * Holds the home screen and writes straight into its subNewsText and subNewsLayout. The
 * isSubUpdate flag it sets in "info" is the same flag ToggleSubscribeCallback sets.
 */
package com.ft.lhb.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ft.lhb.utils.PreferencesUtils;

/**
 * 订阅异动(com.ft.lhb.http.subnewnum, num)：记下订阅列表需要更新，并在订阅菜单上显示条数
 */
final class NewsReceiver extends BroadcastReceiver {

    private final IndexActivity activity;

    NewsReceiver(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, and 0 or less changes nothing, so this receiver never hides
        // the badge.
        int num = intent.getIntExtra("num", 0);
        if (num > 0) {
            PreferencesUtils.putBoolean("info", activity, "isSubUpdate", true);
            activity.subNewsText.setText(String.valueOf(num));
            activity.subNewsLayout.setVisibility(View.VISIBLE);
        }
    }
}

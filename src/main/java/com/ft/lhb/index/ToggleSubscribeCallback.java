/*
 * Tells subscribe and unsubscribe apart from the button text alone. It then shows the matching
 * message and replaces MyApplication's SaleSubEntriy with one named by the page url.
 */
package com.ft.lhb.index;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.entity.SaleSubEntriy;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 订阅/取消订阅成功：切换按钮文字，记下订阅列表需要更新，并留给个股页通知网页(subStatusChage)
 */
final class ToggleSubscribeCallback extends CallBack {

    private final SalesDetailsActivity activity;

    ToggleSubscribeCallback(SalesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // Relies on the button still showing the text from before the request: the cancel text
        // means the request was an unsubscribe.
        boolean cancelled = activity.subscribeButton.getText().toString()
                .equals(activity.getString(R.string.index_cancle_subscribe));
        activity.subscribeButton.setText(cancelled ? R.string.index_subscribe : R.string.index_cancle_subscribe);
        NoticeUtils.showMessage(activity, activity.getString(cancelled ? R.string.sub_cancle_success : R.string.sub_success));
        PreferencesUtils.putBoolean("info", activity, "isSubUpdate", true);
        SaleSubEntriy sub = new SaleSubEntriy();
        sub.setName(activity.url);
        // Count 2 marks an unsubscribe and 1 a subscribe.
        sub.setCount(cancelled ? 2 : 1);
        MyApplication.getInstance().setSaleSub(sub);
    }
}

/*
 * Reads two ints from the answer with JSONUtils and changes only the subscribe button.
 */
package com.ft.lhb.index;

import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 营业部信息(Business/GetOneBusinessInfo)：按IsDY显示订阅或取消订阅；机构(Type 2)不能订阅，隐藏按钮
 */
final class SubscribeStatusCallback extends CallBack {

    private final SalesDetailsActivity activity;

    SubscribeStatusCallback(SalesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // Type 2 hides the button and returns, so its text is left as it was.
        if (JSONUtils.getInt(json, "Type") == 2) {
            activity.subscribeButton.setVisibility(View.GONE);
            return;
        }
        // IsDY 1 means already subscribed and shows the cancel text; any other value shows
        // subscribe. ToggleSubscribeCallback later reads this text to tell which action it
        // answered.
        activity.subscribeButton.setText(JSONUtils.getInt(json, "IsDY") == 1
                ? R.string.index_cancle_subscribe : R.string.index_subscribe);
    }
}

/*
 * Checks the login state again on each click, sending a logged-in user to toggleSubscribe and
 * anyone else to checkLoginThenSubscribe on SalesDetailsActivity.
 */
package com.ft.lhb.index;

import android.view.View;

import com.ft.lhb.MyApplication;

/**
 * 订阅按钮：已登录时切换订阅状态，未登录时询问是否登录
 */
final class SubscribeClickListener implements View.OnClickListener {

    private final SalesDetailsActivity activity;

    SubscribeClickListener(SalesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MyApplication.getInstance().isLoggedIn()) {
            activity.toggleSubscribe();
        } else {
            activity.checkLoginThenSubscribe();
        }
    }
}

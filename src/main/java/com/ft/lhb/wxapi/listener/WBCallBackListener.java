/*
 * Turns Weibo's authorization result into a login. On completion, the uid and access_token from
 * the returned Bundle are sent with the push client id as login type 1. Exceptions and cancels go
 * to LoginBusiness as a login error.
 */
package com.ft.lhb.wxapi.listener;

import android.os.Bundle;

import com.ft.lhb.MyApplication;
import com.ft.lhb.login.dao.LoginBusiness;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.push.MyPushManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博授权回调：取得uid和access_token后向服务器登录
 */
public class WBCallBackListener implements WeiboAuthListener {

    private LoginBusiness loginBusiness;

    public WBCallBackListener(LoginBusiness loginBusiness) {
        this.loginBusiness = loginBusiness;
    }

    @Override
    public void onComplete(Bundle values) {
        // Bundle.getString yields null for a missing key, and that null is passed on as is.
        loginBusiness.submitLogin(1, HttpMap.wbLogin(values.getString("uid"), values.getString("access_token"),
                MyPushManager.getInstance().getClientId(MyApplication.getInstance())));
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // "not install weibo client"时LoginBusiness改用网页授权
        loginBusiness.showLoginError(e);
    }

    @Override
    public void onCancel() {
        // A cancel is reported with a null error.
        loginBusiness.showLoginError(null);
    }
}

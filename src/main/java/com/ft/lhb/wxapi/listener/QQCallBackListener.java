/*
 * Turns QQ's authorization result into a login. On completion, the openid and access_token from
 * the JSON response are sent with the push client id as login type 2. Errors and cancels go to
 * LoginBusiness as a login error.
 */
package com.ft.lhb.wxapi.listener;

import com.ft.lhb.MyApplication;
import com.ft.lhb.login.dao.LoginBusiness;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.push.MyPushManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ授权回调：取得openid和access_token后向服务器登录
 */
public class QQCallBackListener implements IUiListener {

    private LoginBusiness loginBusiness;

    public QQCallBackListener(LoginBusiness loginBusiness) {
        this.loginBusiness = loginBusiness;
    }

    @Override
    public void onComplete(Object response) {
        // The cast assumes a JSONObject response; optString gives an empty string for a missing
        // key instead of throwing.
        JSONObject json = (JSONObject) response;
        String openid = json.optString("openid");
        String token = json.optString("access_token");
        loginBusiness.submitLogin(2, HttpMap.qqLogin(openid, token,
                MyPushManager.getInstance().getClientId(MyApplication.getInstance())));
    }

    @Override
    public void onError(UiError error) {
        loginBusiness.showLoginError(error.errorMessage);
    }

    @Override
    public void onCancel() {
        // A cancel is reported with a null message.
        loginBusiness.showLoginError(null);
    }
}

/*
 * Receives WeChat's callback intent and finishes at once, with no screen of its own. onCreate
 * hands the intent to the shared API in LoginInfo, which calls back into onReq or onResp. A
 * successful authorization's code goes to LoginBusiness as a type-0 login; any other response is
 * shown as a login error.
 */
package com.ft.lhb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.login.dao.LoginBusiness;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.push.MyPushManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面：微信授权后启动本页面，取得code交给发起登录的页面向服务器登录，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the API nothing can parse the intent, so the activity only closes.
        if (LoginInfo.iwxapi != null) {
            LoginInfo.iwxapi.handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 登录结果由发起登录的页面(栈顶页面)处理
        Activity activity = IndexManager.getInstance().getTopActivity();
        // The top activity is preferred so the login or its error appears on the screen that
        // started it; this finishing activity is only the fallback.
        LoginBusiness loginBusiness = new LoginBusiness(activity != null ? activity : this);
        // Only an OK SendAuth response carries a code; a cancel, a denial or another response type
        // becomes an error.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            loginBusiness.submitLogin(0, HttpMap.getWxToken(((SendAuth.Resp) resp).code,
                    MyPushManager.getInstance().getClientId(MyApplication.getInstance())));
        } else {
            loginBusiness.showLoginError(resp.errStr);
        }
    }
}

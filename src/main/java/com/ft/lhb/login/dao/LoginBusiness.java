/*
 * Runs user login through QQ, WeChat, Weibo, or phone and password, and posts the login parameters
 * to the server. The QQ and Weibo flows keep their SDK objects in fields, so that
 * onActivityResult, when it is forwarded an activity result, can pass it to both SDKs, and so that
 * showLoginError can fall back to Weibo web authorization. The SDK listeners are built with this
 * instance. submitLogin records whether the login was by phone, posts the parameters, and on
 * success saves the result through LoginDao.saveLoginResult and logs a statistics event. QQ, Weibo
 * and phone logins open a loading dialog, which their failure paths close.
 */
package com.ft.lhb.login.dao;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.push.MyPushManager;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.wxapi.LoginInfo;
import com.ft.lhb.wxapi.listener.QQCallBackListener;
import com.ft.lhb.wxapi.listener.WBCallBackListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录逻辑
 */
public class LoginBusiness {

    /**
     * QQ SDK instance, created by loginQQ or, for request code 11101, by onActivityResult; when it
     * is set, submitLogin logs it out after a successful server login.
     */
    private Tencent tencent;

    /**
     * Weibo app settings built in loginWeibo and used only to construct ssoHandler.
     */
    private AuthInfo authInfo;

    /**
     * Weibo authorization handler set by loginWeibo; onActivityResult forwards results to it, and
     * the web fallback in showLoginError needs loginWeibo to have run first.
     */
    private SsoHandler ssoHandler;

    /**
     * Hosts the dialogs and messages, and supplies the context for the SDKs and preferences.
     */
    private Activity activity;

    public LoginBusiness(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the loading dialog, then creates a new QQ instance on every call; when QQ single
     * sign-on is not supported, the dialog is closed and a not-installed message is shown instead.
     */
    public void loginQQ() {
        DialogHelper.getInstance().showLoading(activity);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());

        if (tencent.isSupportSSOLogin(activity)) {
            // A still-valid session is cleared first, so a fresh login starts and its result closes
            // the loading dialog opened above.
            if (tencent.isSessionValid()) {
                tencent.logout(activity);
            }
            // Scope "all" is requested, and the result goes to a QQCallBackListener that holds
            // this instance.
            tencent.login(activity, "all", new QQCallBackListener(this));
        } else {
            DialogHelper.getInstance().dismiss();
            NoticeUtils.showMessage(activity, "未安装QQ客户端");
        }
    }

    /**
     * Any result other than RESULT_OK only closes the loading dialog. On RESULT_OK the data goes
     * to QQ whenever an instance exists, whatever the request code, and also to the Weibo handler
     * when one exists, so both SDKs can see the same result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 如果没有tencent，用自己重新建一个
            if (tencent != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, new QQCallBackListener(this));
            } else if (requestCode == 11101) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
                Tencent.onActivityResultData(requestCode, resultCode, data, new QQCallBackListener(this));
            }

            if(ssoHandler != null)
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            DialogHelper.getInstance().dismiss();
        }

    }

    /**
     * 登录统一接口
     */
    public void submitLogin(final int loginType, Map<String, String> paramsMap) {
        // When no push client id is available, push_id in the device preferences is reset to an
        // empty string; a non-null id is not stored here.
        String pushId = MyPushManager.getInstance().getClientId(activity);
        if (pushId == null) {
            PreferencesUtils.putString("device", activity, "push_id", "");
        }

        // Login type 3, which loginByPhone passes, records a phone login; every other type clears
        // the flag.
        if(loginType == 3)
            PreferencesUtils.putBoolean("info", activity, "is_phone_login", true);
        else
            PreferencesUtils.putBoolean("info", activity, "is_phone_login", false);

        //回调成功后，才关闭登录界面
        HttpUtils.getInstance().postToServerWithDialog(activity, paramsMap, new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                //清空QQ会话反馈状态
                if(tencent != null)
                    tencent.logout(activity);

                // The QQ session is ended before the result is saved; saveLoginResult then
                // installs the user and either replaces or closes the login screens.
                LoginDao.saveLoginResult( activity, json);

                //统计：登录
                StatService.onEvent(activity, "login", "登陆类型:" +loginType);
            }
        },true);
    }

    /**
     * 登录失败
     */
    public void showLoginError(Object e) {
        // A null error only closes the dialog. An error whose text contains the Weibo
        // not-installed phrase switches to web authorization and returns with the dialog still
        // open. Any other error shows its text before the dialog closes.
        if (e != null) {
            if(e.toString().contains("not install weibo client")) {
                ssoHandler.authorizeWeb(new WBCallBackListener(this));
                return;
            } else {
                NoticeUtils.showMessage(activity, "登陆失败:" + e);
            }
        }
        DialogHelper.getInstance().dismiss();
    }

    /**
     * 手机号码登录
     */
    public void loginByPhone(String phone, String passWord) {
        DialogHelper.getInstance().showLoading(activity);
        // The phone and password are sent together with the current push client id, and type 3
        // marks the login as a phone login in submitLogin.
        Map<String, String> paramsMap = HttpMap.login(phone, passWord, MyPushManager.getInstance().getClientId(activity));
        submitLogin(3, paramsMap);
    }

    /***
     * 微信登录
     */
    public void loginWechat() {
        // Only the value -1 creates and registers the shared API object; the flag is then set to
        // -2, so later calls skip creation while it is not -1.
        if (LoginInfo.isOpenWechat == -1)//初始化
        {
            LoginInfo.iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
            LoginInfo.iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        }

        LoginInfo.isOpenWechat = -2;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // A false return from sendReq is treated as the WeChat client being absent; this method
        // opens no loading dialog of its own before the dismiss.
        if (!LoginInfo.iwxapi.sendReq(req)) {
            DialogHelper.getInstance().dismiss();
            NoticeUtils.showMessage(activity, "未安装微信客户端");
        }
    }

    /**
     * 微博登录
     */
    public void loginWeibo() {
        // The handler is kept in ssoHandler for onActivityResult and showLoginError.
        DialogHelper.getInstance().showLoading(activity);
        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://app.example/1.0.1/api/index.php",
                "email,invitation_write,follow_app_official_microblog,friendships_groups_read");
        ssoHandler = new SsoHandler(activity, authInfo);
        // With the Weibo app installed, client single sign-on runs under the loading dialog;
        // otherwise the dialog is closed and web authorization opens instead. Both report to a
        // WBCallBackListener that holds this instance.
        if (ssoHandler.isWeiboAppInstalled()) {
            ssoHandler.authorizeClientSso(new WBCallBackListener(this));
        } else {
            DialogHelper.getInstance().dismiss();
            ssoHandler.authorizeWeb(new WBCallBackListener(this));
        }
    }
}

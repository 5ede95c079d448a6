/*
 * Static WeChat login state; WXEntryActivity reads responses through iwxapi once it is set.
 */
package com.ft.lhb.wxapi;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信登录状态：LoginBusiness创建的微信API，WXEntryActivity用它读取微信的回应
 */
public class LoginInfo {

    /** -1：微信API未创建；-2：已创建 */
    public static int isOpenWechat = -1;

    public static IWXAPI iwxapi;
}

// Stand-in for the WeChat open SDK, which can't be had: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a request to WeChat; false when it can't be handed over. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started the app's wxapi.WXEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

// Stand-in for the Sina Weibo SDK, which can't be had: the app key (with redirect URI and scope)
// of a Weibo authorisation.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}

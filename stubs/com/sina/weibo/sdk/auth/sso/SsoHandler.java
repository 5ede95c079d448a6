// Stand-in for the Sina Weibo SDK, which can't be had. There is no Weibo client here: the
// stand-in counts as one, and an authorisation (client or web) signs the device in at once,
// handing the listener what the SDK hands (uid of this app key on this device, a fresh token).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        authorizeWeb(listener);
    }

    public void authorizeWeb(final WeiboAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long uid = UUID.nameUUIDFromBytes((authInfo.getAppKey() + ":" + device + ":" + Build.FINGERPRINT).getBytes())
                .getMostSignificantBits() & 0xffffffffffL;
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(uid));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The Weibo client's activity result; the stand-in has none, as authorising answers directly. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

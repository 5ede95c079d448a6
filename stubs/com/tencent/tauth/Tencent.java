// Stand-in for the QQ (Tencent) open SDK, which can't be had: only the members the app calls. There
// is no QQ client here; login() signs the device in at once and hands the listener the result the
// SDK hands after the QQ round trip (openid of this app on this device, a fresh access_token).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String appId;
    private final Context context;
    private String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", UUID.nameUUIDFromBytes((appId + ":" + device + ":" + Build.FINGERPRINT).getBytes())
                    .toString().replace("-", "").toUpperCase());
            accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            result.put("access_token", accessToken);
            result.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
        return 0;
    }

    /** Shares the bundle's link to a QQ chat; the stand-in answers at once: shared when there is a link. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    private void answerShare(final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params.getString("targetUrl") == null) {
                    UiError error = new UiError();
                    error.errorCode = -1;
                    error.errorMessage = "no link";
                    listener.onError(error);
                } else
                    listener.onComplete(new JSONObject());
            }
        });
    }

    public void logout(Context context) {
        accessToken = null;
    }

    /** The QQ client's activity result; the stand-in has none, as login() answers directly. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

// Stand-in for the Sina Weibo SDK, which can't be had: the listener of a Weibo authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values: uid, access_token, expires_in. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}

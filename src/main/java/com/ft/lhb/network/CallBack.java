/*
 * Abstract handler for JSON responses: subclasses implement onSuccess, and showError shows errmsg
 * as a notice only when dialog is true and context is non-null.
 */
package com.ft.lhb.network;

import android.content.Context;

import com.ft.lhb.utils.NoticeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallBack {
    public abstract void onSuccess(JSONObject json) throws JSONException;

    //上下文、错误码、错误信息、是否提示
    protected void showError(Context context, int errCode, String errmsg,final boolean dialog) {
        if (dialog && context != null) {
            NoticeUtils.showMessage(context,errmsg);
        }
    }
}

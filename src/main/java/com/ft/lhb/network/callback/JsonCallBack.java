package com.ft.lhb.network.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.MyApplication;

/**
 * Reads the answer as a JSON object: errcode 0 goes to onSuccess, any other code (and a failed
 * request) to onError, which passes it on to onFailure. errcode 1001 also logs the user out.
 */
public abstract class JsonCallBack extends SimpleCallBack<JSONObject> {

    public abstract void onSuccess(JSONObject json);

    @Override
    public void onSuccess(String response) {
        JSONObject json = read(response, this);
        if (json != null) {
            onSuccess(json);
        }
    }

    /**
     * Returns the answer when its errcode is 0; otherwise reports the error to callBack (-1 when
     * the answer is no JSON object) and returns null.
     */
    static JSONObject read(String response, ICallBack callBack) {
        JSONObject json = null;
        try {
            json = JSON.parseObject(response);
        } catch (JSONException ignored) {
        }
        if (json == null || !json.containsKey("errcode")) {
            callBack.onError(-1, "数据解析失败");
            return null;
        }
        int errCode = json.getIntValue("errcode");
        if (errCode == 0) {
            return json;
        }
        callBack.onError(errCode, json.getString("errmsg"));
        if (errCode == 1001) {
            //重新登录
            MyApplication.getInstance().logout();
        }
        return null;
    }
}

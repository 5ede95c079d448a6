package com.ft.lhb.network.callback;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.network.Utils;

/**
 * Reads an errcode 0 answer into a T (the type argument of the subclass, e.g.
 * new BeanCallBack&lt;ScoreReceiveBean&gt;() {...}); errors go to onError, then onFailure.
 */
public abstract class BeanCallBack<T> extends SimpleCallBack<T> {

    public abstract void onSuccess(T bean);

    @Override
    public void onSuccess(String response) {
        JSONObject json = JsonCallBack.read(response, this);
        if (json == null) {
            return;
        }
        T bean;
        try {
            bean = json.toJavaObject(Utils.<T>getSuperTypeArgument(getClass()));
        } catch (JSONException e) {
            onError(-1, "数据解析失败");
            return;
        }
        onSuccess(bean);
    }
}

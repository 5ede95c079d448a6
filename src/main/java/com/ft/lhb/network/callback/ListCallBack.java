package com.ft.lhb.network.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.network.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the array of an errcode 0 answer under T's @ListKey ("list" by default) into a List of
 * T; errors go to onError, then onFailure. onFinish follows a request cancelled from its loading
 * dialog; an answer that comes while isActive() is false is dropped.
 */
public abstract class ListCallBack<T> extends SimpleCallBack<List<T>> {

    public abstract void onSuccess(List<T> list);

    public void onFinish() {
    }

    @Override
    public void onCancel() {
        onFinish();
    }

    public boolean isActive() {
        return true;
    }

    @Override
    public void onSuccess(String response) {
        if (!isActive()) {
            return;
        }
        JSONObject json = JsonCallBack.read(response, this);
        if (json != null) {
            Class<T> type = Utils.getSuperTypeArgument(getClass());
            ListKey key = type.getAnnotation(ListKey.class);
            List<T> list = null;
            try {
                JSONArray array = json.getJSONArray(key == null ? "list" : key.value());
                list = array == null ? new ArrayList<T>() : array.toJavaList(type);
            } catch (JSONException e) {
                onError(-1, "数据解析失败");
            }
            if (list != null) {
                onSuccess(list);
            }
        }
    }
}

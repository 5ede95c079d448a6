package com.ft.lhb.network.callback;

/**
 * Raw answer of one request sent through HttpUtils.sendRequest: the body as text, or an error
 * code with its message (-2 = the request failed).
 */
public interface ICallBack {
    void onSuccess(String response);

    void onError(int code, String message);

    //显示加载框时按返回键可否取消请求
    boolean isCancelable();

    void onCancel();
}

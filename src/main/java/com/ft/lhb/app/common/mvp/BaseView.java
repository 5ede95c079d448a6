/*
 * Callbacks a presenter drives: error with code and text, success with data, loading, and finish.
 */
package com.ft.lhb.app.common.mvp;

public interface BaseView<T> {
    void onError(int code, String info);

    void onSuccess(T data);

    void showLoading();

    void onFinish();

}

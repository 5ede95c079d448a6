/*
 * Callbacks a subscribe list screen implements: loading states, coded errors and messages, the
 * request URL and parameters, and showing items under a date, optionally with two flags.
 */
package com.ft.lhb.app.main.subscribe.child;

import com.ft.lhb.app.main.subscribe.bean.BaseBean;

import java.util.List;

public interface SubscribeView {
    void showLoading();

    void showLoadingMore();

    void showError(int code, String msg);

    String getRequestUrl();

    String getRequestParams();

    void showListWithFlags(List<BaseBean> items, String date, boolean hasUser, boolean isTake);

    void showList(List<BaseBean> items, String date);

    void showMessage(int code, String msg);
}

package com.ft.lhb.app.main.subscribe.child;

import com.ft.lhb.app.main.subscribe.bean.BaseBean;

import java.util.List;

/**
 * Screen contract for the subscribe list; the presenter supplies request URL and parameters
 * through it and pushes results back.
 */
public interface SubscribeView {
    void showLoading();

    void hideLoading();

    void showError(int error, String tip);

    String getRequestUrl();

    String getRequestParams();

    void showListWithFlags(List<BaseBean> data, String tip, boolean hasLoadMore, boolean needAnim);

    void showList(List<BaseBean> data, String tip);

    void showMessage(int error, String message);
}

/*
 * Sends one message-list request per loadMessages call and relays its success, error and finish
 * callbacks to the attached MessageView. Each call first tells the view it is loading, then sends
 * with a loading dialog and a tag that cancelRequests later uses.
 */
package com.ft.lhb.app.message;

import com.ft.lhb.app.common.mvp.BasePresenter;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.RequestBuilder;
import com.ft.lhb.network.callback.ListCallBack;

import java.util.List;
import java.util.Map;

class MessagePresenter extends BasePresenter<MessageView> {
    private String requestTag;

    void loadMessages(Map<String, String> params) {
        getView().showLoading();

        // The tag joins the class name with the value under key a, so each call overwrites it and
        // cancelRequests targets only the latest request.
        requestTag = getClass().getName() + params.get("a");
        new RequestBuilder()
                .setParams(params)
                .setContext(getView().getViewContext())
                .setShowDialog(true).setTag(requestTag)
                .setCallBack(new ListCallBack<MessageBean>() {
                    @Override
                    public void onSuccess(List<MessageBean> list) {
                        getView().onSuccess(list);
                    }

                    @Override
                    public void onError(int code, String message) {
                        getView().onError(code, message);
                    }

                    @Override
                    public void onFinish() {
                        getView().onFinish();
                    }

                    @Override
                    public boolean isActive() {
                        return true;
                    }
                }).send();
    }

    void cancelRequests() {
        HttpUtils.getInstance().cancelRequest(requestTag);
    }
}

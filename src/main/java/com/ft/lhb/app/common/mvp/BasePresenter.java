/*
 * Presenter base that holds a view reference between attachView and detachView. It records request
 * keys through addRequest so that detachView can cancel each one through HttpUtils.
 */
package com.ft.lhb.app.common.mvp;

import com.ft.lhb.network.HttpUtils;

import java.util.ArrayList;

public class BasePresenter<T> {

    private T view;
    private boolean destroyed = false;
    private ArrayList<String> requests;

    private void cancelRequests() {
        if (requests != null) {
            for (String request : requests) {
                HttpUtils.getInstance().cancelRequest(request);
            }
        }
    }

    public void start() {
    }

    public void detachView() {
        if (view != null) {
            view = null;
        }
        cancelRequests();
        destroyed = true;
    }

    public void attachView(T view) {
        this.view = view;
    }

    protected T getView() {
        return view;
    }

    protected void addRequest(String requestKey) {
        // The list is created lazily, which is why cancelRequests must handle a null list when no
        // request was ever added.
        if (requests == null) requests = new ArrayList<>();
        requests.add(requestKey);
    }
}

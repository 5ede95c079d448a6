/*
 * Only onSuccess is overridden; it passes the reply object to PushService.handleResponse.
 */
package com.ft.lhb.push;

import com.ft.lhb.network.CallBack;

import org.json.JSONObject;

/**
 * 旧版通知轮询：UserNews/NoticeBar的回复交给PushService
 */
class NoticeCallback extends CallBack {

    private final PushService service;

    NoticeCallback(PushService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(JSONObject json) {
        service.handleResponse(json);
    }
}

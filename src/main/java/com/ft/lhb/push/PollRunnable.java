/*
 * Each run fetches notices, then posts itself again 60000 ms later, which makes an endless
 * one-minute loop.
 */
package com.ft.lhb.push;

/**
 * 旧版通知轮询：每60秒取一次通知
 */
class PollRunnable implements Runnable {

    private final PushService service;

    PollRunnable(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.fetchNotices();
        service.handler.postDelayed(this, 60000);
    }
}

/*
 * Shows PushService's fetched notices one by one. A message 0 carries the index in arg1, and
 * handling it queues the next index, so a chain started at 0 walks the whole list.
 */
package com.ft.lhb.push;

import android.os.Handler;
import android.os.Message;

/**
 * 旧版通知轮询：收到消息0时把PushService取到的通知逐条显示（arg1为下一条）
 */
class MessageHandler extends Handler {

    private final PushService service;

    MessageHandler(PushService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && service.messages != null && msg.arg1 < service.messages.size()) {
            MyPushNotify.getInstance().showNotification(service.messages.get(msg.arg1), service);
            // MyPushNotify numbers notices by uptimeMillis: one per millisecond, so none replaces another
            sendMessageDelayed(obtainMessage(0, msg.arg1 + 1, 0), 1);
        }
    }
}

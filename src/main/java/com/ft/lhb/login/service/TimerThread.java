/*
 * Runs on its own thread, takes its start value from the service's intervalSeconds field and sends
 * each broadcast only to this app's package.
 */
package com.ft.lhb.login.service;

import android.content.Intent;

/**
 * 验证码重发倒计时：每秒广播一次剩余秒数(extra "time"，SMSReceiver读取)，到0后停止服务
 */
public class TimerThread extends Thread {

    public static final String ACTION = "com.ft.lhb.login.service.SMS_TIME";

    private SendSMSTimeService service;

    public TimerThread(SendSMSTimeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // With intervalSeconds 60 this sends 61 broadcasts, 60 down to 0, over about 60 seconds.
        // An interrupt skips the rest, 0 included, but the service is still stopped; a negative
        // start sends nothing.
        for (int time = service.intervalSeconds; time >= 0; time--) {
            service.sendBroadcast(new Intent(ACTION).setPackage(service.getPackageName()).putExtra("time", time));
            if (time > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        service.stopSelf();
    }
}

/*
 * Fixed snapshot of the saved user for notice polling; all three values are copied at
 * construction, and there are no setters.
 */
package com.ft.lhb.push;

import com.ft.lhb.often.UserEntriy;

import java.io.Serializable;

/**
 * 旧版通知轮询(PushService)的账号：取自保存的用户，未登录时用户ID为null
 */
public class PushAccount implements Serializable {

    private String userId;
    private String token;
    private boolean noticeEnabled;

    public PushAccount(UserEntriy user) {
        // A user id of "0" leaves userId null; any other value, null included, is kept.
        if (!"0".equals(user.getUserId()))
            userId = user.getUserId();
        token = user.getToken();
        // noRemind为"1"时接收通知
        noticeEnabled = "1".equals(user.getNoRemind());
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }
}

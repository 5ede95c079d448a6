package com.ft.lhb.push.getui;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务（运行在:pushservice进程），由MyPushManager交给PushManager.initialize
 */
public class GPushService extends PushService {
}

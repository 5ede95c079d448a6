/*
 * Runnable that writes straight into IndexActivity's views and isIntoSelect field, so whoever
 * posts it must run it on the UI thread.
 */
package com.ft.lhb.index;

import android.view.View;

/**
 * 退出订阅编辑：编辑栏收起后再显示底部菜单和消息栏，并结束编辑状态
 */
final class EditExitTask implements Runnable {

    private final IndexActivity activity;

    EditExitTask(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabGroup.setVisibility(View.VISIBLE);
        activity.newsLayout.setVisibility(View.VISIBLE);
        activity.isIntoSelect = false;
    }
}

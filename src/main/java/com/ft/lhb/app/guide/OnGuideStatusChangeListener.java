/*
 * Callback that the guide modes call after hiding the guide and saving its flag.
 */
package com.ft.lhb.app.guide;

/**
 * 引导页状态改变的回调方法
 */
public interface OnGuideStatusChangeListener {

    void onGuideCompleted();

}

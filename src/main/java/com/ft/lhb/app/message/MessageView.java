/*
 * View contract for message lists, adding the Context that requests are sent with.
 */
package com.ft.lhb.app.message;

import android.content.Context;

import com.ft.lhb.app.common.mvp.BaseView;

import java.util.List;

interface MessageView extends BaseView<List<MessageBean>> {
    Context getViewContext();
}

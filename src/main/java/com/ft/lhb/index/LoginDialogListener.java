/*
 * Dismisses through the DialogHelper singleton rather than a dialog it holds itself, then starts
 * AccountLoginActivity with the details screen as context.
 */
package com.ft.lhb.index;

import android.content.Intent;
import android.view.View;

import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.login.AccountLoginActivity;

/**
 * "是否登录"对话框的确定：关闭对话框，打开登录页
 */
final class LoginDialogListener implements View.OnClickListener {

    private final SalesDetailsActivity activity;

    LoginDialogListener(SalesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.getInstance().dismiss();
        activity.startActivity(new Intent(activity, AccountLoginActivity.class));
    }
}

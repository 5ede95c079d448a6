/*
 * Shows a sign-in message, built by formatting a string resource with signName and rendering it as
 * HTML, and closes itself about two seconds later through run. The timer starts at construction,
 * not at show. Dismissing early removes the pending run.
 */
package com.ft.lhb.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.ResouceUtils;

/**
 * 自定义弹窗-用户签到
 *
 */

public class UserSignDialog extends Dialog implements Runnable {

    public UserSignDialog(Context context, String signName) {
        super(context, R.style.dialog_notitle);
        setContentView(R.layout.dialog_user_sign);
        final TextView textView = (TextView) findViewById(R.id.user_sign_text);
        textView.setText(Html.fromHtml(String.format(ResouceUtils.getStringById(R.string.user_sign_text), signName)));
        textView.postDelayed(this, 2000);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                textView.removeCallbacks(UserSignDialog.this);
            }
        });
    }

    @Override
    public void run() {
        try {
            // Dismisses only if the dialog is still showing; an IllegalArgumentException from
            // dismiss is ignored.
            if (isShowing()) {
                dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }
}

/*
 * Builds the picker once, at construction. show stores the params and opens it, and a tap on any
 * of the five buttons closes it. Cancel stops there; each other button writes its platform into
 * the same params object and passes it to the callback.
 */
package com.ft.lhb.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ft.lhb.R;

/**
 * 分享面板: a dialog at the bottom of the screen where the user picks the platform; the params,
 * with the picked shareType, then go to the callback.
 */
public class ShareDownDialog implements View.OnClickListener {

    public interface Callback {
        void onParamsReady(ShareParams params);
    }

    private final Dialog dialog;
    private final Callback callback;
    private ShareParams params;

    public ShareDownDialog(Activity activity, Callback callback) {
        this.callback = callback;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        dialog = new Dialog(activity, R.style.dialog_notitle);
        dialog.setContentView(view);
        // Full width and bottom gravity make the panel a sheet along the bottom edge of the
        // screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
    }

    public void show(ShareParams params) {
        this.params = params;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, for every button, cancel included.
        dialog.dismiss();
        int id = v.getId();
        if (id == R.id.share_cancel)
            return;
        // Only the five buttons above use this listener, so an id that matches none of the first
        // three is share_qzone.
        params.setShareType(id == R.id.share_wechat ? ShareParams.WECHAT
                : id == R.id.share_wechat_moments ? ShareParams.WECHAT_MOMENTS
                : id == R.id.share_qq ? ShareParams.QQ : ShareParams.QZONE);
        callback.onParamsReady(params);
    }
}

/*
 * Builds the app-share params, with the invite code filled into the description, and opens the
 * platform picker. Once a platform is chosen, constructing SharePaltfromImpl performs the share.
 */
package com.ft.lhb.share;

import android.app.Activity;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;

/**
 * 分享应用: shares the app with the user's invite code, on the platform the user picks.
 */
public class ShareController {

    private final Activity activity;

    public ShareController(Activity activity) {
        this.activity = activity;
    }

    public void showShareDialog() {
        ShareParams params = new ShareParams();
        params.setTitle(activity.getString(R.string.share_app_title));
        params.setDescription(activity.getString(R.string.share_app_content,
                MyApplication.getInstance().getUserInfo().getInviteCode()));
        params.setUrl("https://page.portal.example/w10/share/ArticleList.html");
        // shareType is left at CHOOSE here; the dialog sets it before calling back.
        new ShareDownDialog(activity, new ShareDownDialog.Callback() {
            @Override
            public void onParamsReady(ShareParams params) {
                new SharePaltfromImpl(activity, params);
            }
        }).show(params);
    }
}

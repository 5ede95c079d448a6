/*
 * Shows an article web page in one of two modes chosen by initJumpData. When the launching
 * intent's data URI carries a Param query value, that value is parsed as JSON to open a portal
 * page directly, and logged-out users are sent to login instead. Otherwise the base class sets up
 * the page and a share button is added. The share button reads the shareParams field at click
 * time, and loadShareParams replaces that field, so whatever was loaded last is what gets shared.
 * The fromDeepLink flag set in the first mode makes goBack open SplashActivity before the base
 * back handling runs.
 */
package com.ft.lhb.app.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.SplashActivity;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.web.WebViewActivity;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.share.ShareDownDialog;
import com.ft.lhb.share.SharePaltfromImpl;
import com.ft.lhb.share.ShareParams;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends WebViewActivity {
    private ShareParams shareParams;
    private boolean fromDeepLink;

    /**
     * Fallback share content, used when the non-link mode starts and whenever loadShareParams
     * cannot parse its input.
     */
    private void initDefaultShareParams() {
        shareParams = new ShareParams();
        shareParams.setImageUrl("http://res.media.example/adv/ArticleLogo/1465364292_146.jpg");
        shareParams.setDescription("分析每日主力资金动向，提示明日个股机会");
        shareParams.setUrl("https://page.portal.example/w10/share/ArticleList.html");
        shareParams.setTitle("龙虎榜数据解读");
    }

    /**
     * Replaces shareParams from a JSON string that must have imgUrl, content, tarUrl and title. A
     * missing key or bad JSON is reported and the defaults replace the half-filled object.
     */
    public void loadShareParams(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            shareParams = new ShareParams();
            shareParams.setImageUrl(jsonObject.getString("imgUrl"));
            shareParams.setDescription(jsonObject.getString("content"));
            shareParams.setUrl(jsonObject.getString("tarUrl"));
            shareParams.setTitle(jsonObject.getString("title"));
        } catch (JSONException e) {
            UpLoadCarsh.reportCrash(e, "ArticleAvtivity_setShareParams");
            e.printStackTrace();
            initDefaultShareParams();
        }
    }

    @Override
    protected void goBack() {
        // Set only in the data-URI path, so pages opened that way return through the splash screen
        // rather than just closing.
        if (fromDeepLink) {
            startActivity(new Intent(this, SplashActivity.class));
        }

        super.goBack();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initJumpData() {
        String data = null;

        try {
            // getData() is null for a plain launch. The resulting exception is swallowed, so data
            // stays null and the normal path runs.
            data = getIntent().getData().getQueryParameter("Param");
        } catch (Exception e) {
        }

        if (data != null) {
            try {
                if (!MyApplication.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this, AccountLoginActivity.class);
                    // The pending-login flag is cleared before the login screen starts, and this
                    // activity finishes, dropping the link.
                    LoginDao.loginFlowPending = false;
                    startActivity(intent);
                    finish();
                } else {
                    fromDeepLink = true;
                    jsJump = new JsJump();
                    JSONObject json = new JSONObject(data);
                    jsJump.setParams(json.getString("title"));
                    jsJump.setAction("https://page.portal.example/w10/" + json.getString("url"));
                    setTitleText(jsJump.getParams());
                    webViewLayout.loadUrl(jsJump.getAction());
                }
            } catch (Exception e) {
                NoticeUtils.showMessage(this, "获取数据失败");
            }
        } else {
            super.initJumpData();
            initDefaultShareParams();
            webViewImage.setVisibility(View.VISIBLE);
            webViewImage.setImageResource(R.mipmap.icon_share_while);
            webViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the field's value as it is at click time. The callback's
                    // parameter shadows the field, so the platform share uses what the dialog
                    // hands back.
                    new ShareDownDialog(ArticleActivity.this,
                            new ShareDownDialog.Callback() {
                                @Override
                                public void onParamsReady(ShareParams shareParams) {
                                    new SharePaltfromImpl(ArticleActivity.this, shareParams);
                                }
                            }).show(shareParams);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through goBack so the deep-link splash rule applies; super.onKeyDown is
            // not called for this key.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Opens a second-level web page through the base setup. For the shareholder page only, it adds a
 * search icon that opens HolderSearchActivity.
 */
package com.ft.lhb.app.web;

import android.content.Intent;
import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.app.common.web.WebViewActivity;
import com.ft.lhb.app.search.HolderSearchActivity;

/**
 * 二级界面
 */
public class TwoLevelActivity extends WebViewActivity {
    @Override
    protected void initJumpData() {
        super.initJumpData();
        // An exact string match, so any added query string or a different host means no icon is
        // added.
        if (jsJump.getAction().equals("https://page.portal.example/w10/web/Shareholder.html")) {
            webViewImage.setVisibility(View.VISIBLE);
            webViewImage.setImageResource(R.mipmap.icon_while_search);
            webViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(TwoLevelActivity.this, HolderSearchActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}

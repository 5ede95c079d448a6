package com.ft.lhb.index;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.util.AppUtil;
import com.ft.lhb.util.JsonUtil;
import com.ft.lhb.index.common.IndexManager;
import com.ft.lhb.index.common.JumpInfo;
import com.ft.lhb.index.common.WebCallback;
import com.ft.lhb.often.FontActivity;
import com.ft.lhb.report.ReportManager;
import com.ft.lhb.view.WebContainer;

import org.json.JSONObject;

/**
 * Stock detail page. Loads the URL from the JumpInfo Intent extra inside a
 * WebContainer and shows the stock name and code.
 */
public class StockActivity extends FontActivity {
    private WebContainer webContainer;
    private int pageId = 0;
    private String stockCode;
    private MyApplication app;

    /**
     * Initializes this page.
     */
    public void init() {

        JumpInfo jump = (JumpInfo) getIntent().getSerializableExtra("jump");

        pageId = 8;
        // The JumpInfo extra is required; without it this throws. The SID parameter serves as both
        // the code shown and the report key.
        stockCode = AppUtil.getUrlParam(jump.getUrl(), "SID=");

        LinearLayout layout = (LinearLayout) findViewById(R.id.two_level_layout);
        webContainer = new WebContainer(this);
        layout.removeAllViews();
        layout.addView(webContainer.getView());
        TextView mName = (TextView) findViewById(R.id.stock_name);

        mName.setText(jump.getName());

        TextView mNumber = (TextView) findViewById(R.id.stock_number);
        mNumber.setText(stockCode);

        this.webContainer.getWebView().loadUrl(jump.getUrl());

        ((MyApplication) getApplication()).setCurrentWebView(webContainer.getWebView());
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        IndexManager.getInstance().addActivity(StockActivity.class.getSimpleName(), this);
        init();
        // app is assigned only after init, but it is read only from onResume, which runs later.
        app = (MyApplication) getApplication();

    }

    @Override
    protected void onDestroy() {
        webContainer.destroy();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        if (stockCode != null) {
            ReportManager.getInstance(this).onPageEnd(pageId, stockCode);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (pageId != 0) {
            ReportManager.getInstance(this).onPageStart();
        }
        // 订阅状态切换
        if (app.getWebCallback() != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "id", app.getWebCallback().getId());
            JsonUtil.put(json, "action", app.getWebCallback().getAction());
            webContainer.getWebView().callJs("subStatusChage('" + json.toString() + "')");
            app.setWebCallback((WebCallback) null);
        }
        super.onResume();
    }

}

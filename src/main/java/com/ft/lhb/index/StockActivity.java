/*
 * Builds a WebViewLayout inside the page layout and loads the JsJump action URL. The jump's params
 * are shown as the name and the text extracted after "SID=" as the code. On each resume, if the
 * application holds a saleSub, its name and count are sent to the page's subStatusChage script as
 * JSON. The value is then cleared so the change is applied once. IndexActivity also clears saleSub
 * when it resumes.
 */
package com.ft.lhb.index;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.base.BaseActivity;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.view.webview.WebViewLayout;

import org.json.JSONObject;

/**
 * Stock detail page. Loads the URL from the JsJump Intent extra inside a
 * WebViewLayout and shows the stock name and code.
 */
public class StockActivity extends BaseActivity {
    private WebViewLayout webContainer;
    /**
     * Set to 8 in init; onResume reports the page to ReportHelper only when the value is non-zero.
     */
    private int pageId = 0;
    private String stockCode;
    private MyApplication app;

    /**
     * Initializes this page.
     */
    public void init() {

        JsJump jump = (JsJump) getIntent().getSerializableExtra("jump");

        pageId = 8;
        // The JsJump extra is required; without it this throws. The SID parameter serves as both
        // the code shown and the report key.
        stockCode = CalculateUtils.extractAfter(jump.getAction(), "SID=");

        LinearLayout layout = (LinearLayout) findViewById(R.id.two_level_layout);
        webContainer = new WebViewLayout(this);
        layout.removeAllViews();
        layout.addView(webContainer.getRootView());
        TextView nameText = (TextView) findViewById(R.id.stock_name);

        // The jump's params field is shown as the stock name.
        nameText.setText(jump.getParams());

        TextView numberText = (TextView) findViewById(R.id.stock_number);
        numberText.setText(stockCode);

        // Registers this web view as the application's current one, as SalesDetailsActivity also
        // does.
        this.webContainer.getWebView().loadUrl(jump.getAction());

        ((MyApplication) getApplication()).setWebView(webContainer.getWebView());
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_stock);
        IndexManager.getInstance().putActivity(StockActivity.class.getSimpleName(), this);
        init();
        // app is assigned after init; this is enough because onResume, which reads it, runs only
        // after onCreate returns.
        app = (MyApplication) getApplication();

    }

    @Override
    protected void onDestroy() {
        // webContainer is set by init, which onCreate always runs.
        webContainer.destroy();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Ends the report page only when a stock code was extracted in init.
        if (stockCode != null) {
            ReportHelper.getInstance().endPage(this, getClassName());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (pageId != 0) {
            ReportHelper.getInstance().startPage(this, getClassName());
        }
        // 订阅状态切换
        if (app.getSaleSub() != null) {
            // The JSON carries id from saleSub's name and action from its count, wrapped in single
            // quotes as the script's string argument.
            JSONObject json = new JSONObject();
            JSONUtils.putString(json, "id", app.getSaleSub().getName());
            JSONUtils.putInt(json, "action", app.getSaleSub().getCount());
            webContainer.getWebView().callJsFunction("subStatusChage('" + json.toString() + "')");
            app.setSaleSub(null);
        }
        super.onResume();
    }

}

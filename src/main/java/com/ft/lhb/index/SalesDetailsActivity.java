/*
 * Builds a WebViewLayout at runtime inside the page layout and loads the target URL. Then only the
 * text extractAfter returns for "DID=" is kept, as the id that every subscribe request sends. On
 * creation a status query with action 1 is posted, and SubscribeStatusCallback handles the reply.
 * toggleSubscribe chooses its request from the button text, so the label is the only record of
 * subscription state here. When the page was opened from a push, back starts IndexActivity before
 * finishing.
 */
package com.ft.lhb.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.app.common.base.BaseActivity;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.view.webview.WebViewLayout;

/**
 * Sales detail page. Always loads its content inside a WebViewLayout and provides
 * subscribe/unsubscribe logic. Coming from a push, the Intent may not carry
 * a JsJump so the URL is built from the PushInfo instead.
 */
public class SalesDetailsActivity extends BaseActivity {

    WebViewLayout webContainer;
    TextView subscribeButton;
    /**
     * Holds the full page URL only until init reduces it to the DID value; after that it is what
     * businessAction sends.
     */
    String url;
    /**
     * Set when the intent held no JsJump; back then opens IndexActivity.
     */
    private boolean fromPush = false;

    private void loadSubscribeStatus() {
        HttpUtils.getInstance().postToServer(this,
                HttpMap.businessAction(1, url),
                new SubscribeStatusCallback(this));
    }

    /**
     * Sends action 2 when the button shows the cancel-subscribe string and 3 otherwise, together
     * with the DID value; ToggleSubscribeCallback handles the reply.
     */
    final void toggleSubscribe() {
        int subscribeState;
        if (subscribeButton.getText().toString().equals(getResources().getString(R.string.index_cancle_subscribe))) {
            subscribeState = 2;
        } else {
            subscribeState = 3;
        }

        HttpUtils.getInstance().postToServer(this,
                HttpMap.businessAction(subscribeState, url),
                new ToggleSubscribeCallback(this));
    }

    private void bindSubscribeClick() {
        subscribeButton.setOnClickListener(new SubscribeClickListener(this));
    }

    /**
     * Shows a confirm dialog with the is_login string; LoginDialogListener handles the choice.
     */
    final void checkLoginThenSubscribe() {
        DialogHelper.getInstance().showConfirmDialog(this, ResouceUtils.getStringById(R.string.is_login),
                new LoginDialogListener(this));
    }

    /**
     * Initializes this page.
     */
    public void init() {

        JsJump jumpInfo = (JsJump) getIntent().getSerializableExtra("jump");

        // With no JsJump the Intent must carry a PushInfo. If it does not, msg is null and
        // this throws.
        if (jumpInfo == null) {
            fromPush = true;
            PushInfo msg = getIntent().getParcelableExtra("push");
            jumpInfo = new JsJump();
            jumpInfo.setAction(msg.getUrl());
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.salesdetail_layout);
        webContainer = new WebViewLayout(this);
        layout.removeAllViews();
        layout.addView(webContainer.getRootView());

        subscribeButton = (TextView) findViewById(R.id.salesdetails_text);
        TextView title = (TextView) findViewById(R.id.salesdetail_title);
        title.setText(ResouceUtils.getStringById(R.string.sales_details));
        url = jumpInfo.getAction();
        webContainer.getWebView().loadUrl(url);
        ((MyApplication) getApplication()).setWebView(webContainer.getWebView());
        // Clears the stored IsBZ flag each time this page opens; the line above makes this web
        // view the application's current one.
        PreferencesUtils.putBoolean("info", SalesDetailsActivity.this,
                "IsBZ", false);
        // The URL has already been loaded, so only the value used by subscribe requests changes.
        url = CalculateUtils.extractAfter(url, "DID=");

        bindSubscribeClick();
        // Status is requested only after url has been reduced, because the request sends it.
        loadSubscribeStatus();
    }

    public void back(View v) {
        // fromPush is cleared so a second call does not start IndexActivity again.
        if (fromPush) {
            fromPush = false;
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesdetailsl);
        IndexManager.getInstance().putActivity(SalesDetailsActivity.class.getSimpleName(), this);
        init();

    }

    @Override
    protected void onDestroy() {
        if (webContainer != null) {
            webContainer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs back(null) and then still passes the key to the superclass.
            back(null);
        }

        return super.onKeyDown(keyCode, event);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        ReportHelper.getInstance().endPage(this, getClassName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        ReportHelper.getInstance().startPage(this, getClassName());
        super.onResume();
    }

}

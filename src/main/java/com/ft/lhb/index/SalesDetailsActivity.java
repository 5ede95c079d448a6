package com.ft.lhb.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.util.AppUtil;
import com.ft.lhb.util.DialogUtil;
import com.ft.lhb.util.SpUtil;
import com.ft.lhb.util.ResUtil;
import com.ft.lhb.index.common.IndexManager;
import com.ft.lhb.index.common.JumpInfo;
import com.ft.lhb.net.ApiClient;
import com.ft.lhb.net.RequestBuilder;
import com.ft.lhb.often.FontActivity;
import com.ft.lhb.push.PushMessage;
import com.ft.lhb.report.ReportManager;
import com.ft.lhb.view.WebContainer;

/**
 * Sales detail page. Always loads its content inside a WebContainer and provides
 * subscribe/unsubscribe logic. Coming from a push, the Intent may not carry
 * a JumpInfo so the URL is built from the PushMessage instead.
 */
public class SalesDetailsActivity extends FontActivity {

    WebContainer webContainer;
    TextView subscribeButton;
    String url;
    private boolean fromPush = false;

    private void loadSubscribeStatus() {
        ApiClient.getInstance().request(this,
                RequestBuilder.subscribeRequest(1, url),
                new SubscribeStatusCallback(this));
    }

    final void toggleSubscribe() {
        int subscribeState;
        // The state is read from the button label: while it shows the cancel text, 2 is sent,
        // otherwise 3.
        if (subscribeButton.getText().toString().equals(getResources().getString(R.string.index_cancle_subscribe))) {
            subscribeState = 2;
        } else {
            subscribeState = 3;
        }

        ApiClient.getInstance().request(this,
                RequestBuilder.subscribeRequest(subscribeState, url),
                new ToggleSubscribeCallback(this));
    }

    private void bindSubscribeClick() {
        subscribeButton.setOnClickListener(new SubscribeClickListener(this));
    }

    final void checkLoginThenSubscribe() {
        DialogUtil.showConfirm(this, ResUtil.getString(this, R.string.is_login),
                new LoginDialogListener(this));
    }

    /**
     * Initializes this page.
     */
    public void init() {

        JumpInfo jumpInfo = (JumpInfo) getIntent().getSerializableExtra("jump");

        // With no JumpInfo the Intent must carry a PushMessage. If it does not, msg is null and
        // this throws.
        if (jumpInfo == null) {
            fromPush = true;
            PushMessage msg = (PushMessage) getIntent().getSerializableExtra("push");
            jumpInfo = new JumpInfo();
            jumpInfo.setUrl(msg.getUrl());
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.salesdetail_layout);
        webContainer = new WebContainer(this);
        layout.removeAllViews();
        layout.addView(webContainer.getView());

        subscribeButton = (TextView) findViewById(R.id.salesdetails_text);
        TextView title = (TextView) findViewById(R.id.salesdetail_title);
        title.setText(ResUtil.getString(this, R.string.sales_details));
        // The full URL is loaded first, and url is then reduced to its DID parameter. The
        // subscribe requests and the report in onPause use that reduced value.
        url = jumpInfo.getUrl();
        webContainer.getWebView().loadUrl(url);
        ((MyApplication) getApplication()).setCurrentWebView(webContainer.getWebView());
        SpUtil.putBoolean("info", SalesDetailsActivity.this,
                "IsBZ", false);
        url = AppUtil.getUrlParam(url, "DID=");

        bindSubscribeClick();
        loadSubscribeStatus();
    }

    public void back(View v) {
        // Opened from a push, the index activity may not be on the stack, so it is started before
        // finishing.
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
        IndexManager.getInstance().addActivity(SalesDetailsActivity.class.getSimpleName(), this);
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
        // Back runs back(null) and then the default handling as well, which can also finish the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
        }

        return super.onKeyDown(keyCode, event);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        ReportManager.getInstance(this).onPageEnd(9, url);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ReportManager.getInstance(this).onPageStart();
        super.onResume();
    }

}

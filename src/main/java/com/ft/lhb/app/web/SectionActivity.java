/*
 * Hosts a list web page inside a WebViewLayout, plus a button that toggles a filter in that page
 * through JavaScript. The button's label and filterOn flip together on each accepted click. The
 * layout is resumed and destroyed along with the activity.
 */
package com.ft.lhb.app.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.webview.WebViewLayout;

public class SectionActivity extends PageActivity {
    private TextView filterButton;
    private WebViewLayout webViewLayout;
    /**
     * The value sent on the next click; it starts as true.
     */
    private boolean filterOn = true;

    private void initViews() {
        filterButton = (TextView) findViewById(R.id.activity_section_text);
        webViewLayout = new WebViewLayout(this);
        webViewLayout.loadUrl("https://page.portal.example/w10/web/SectionList.html");
        ((LinearLayout) findViewById(R.id.activity_section_content)).addView(webViewLayout.getRootView());
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored unless the layout reports that it is idle.
                if (webViewLayout.isIdle()) {
                    if (webViewLayout.getWebView() != null) {
                        // The value is sent before it is flipped. On the first click
                        // FiltrateNStock(true) is called, filterOn becomes false, and the label
                        // shows cancel_news.
                        webViewLayout.getWebView().callJsFunction(
                                String.format("FiltrateNStock(%b)", filterOn));
                    }

                    filterOn = !filterOn;

                    if (filterOn) {
                        filterButton.setText(ResouceUtils.getStringById(R.string.filter_news));
                    } else {
                        filterButton.setText(ResouceUtils.getStringById(R.string.cancel_news));
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The layout is destroyed before super.onDestroy runs.
        if (webViewLayout != null) {
            webViewLayout.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (webViewLayout != null) {
            webViewLayout.onResume();
        }

        super.onResume();
    }
}

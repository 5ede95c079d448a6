/*
 * Shows a stock detail page, either for one stock from a jump extra or for a list of stocks that
 * the prev and next buttons cycle through. initJumpData picks the mode, loads the page and sets up
 * the header. Until the guide preference is set, the page URL gets a new-user flag.
 * applyHeaderState then switches the header between its fullscreen and normal layouts. Rotation is
 * blocked while the in-page guide is shown and after each stock switch, and enableRotation turns
 * it back on only when no guide is showing. On resume, any pending subscription change left on the
 * application object is pushed to the page once.
 */
package com.ft.lhb.app.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.web.ScreenWebViewActivity;
import com.ft.lhb.app.guide.OnGuideStatusChangeListener;
import com.ft.lhb.app.guide.StockGuideMode;
import com.ft.lhb.app.main.bean.WebGuideBean;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;

public class StockActivity extends ScreenWebViewActivity {
    /**
     * Set only in list mode; when present, the prev and next buttons are shown in the normal
     * layout.
     */
    private List<Stock> stockList;
    private int stockIndex;
    private ImageView prevButton, nextButton;
    private String date;
    private TextView stockNameView, stockNumberView;
    private String stockCode;
    /**
     * True from showGuide until the guide completes. While true, it blocks rotation and the back
     * key.
     */
    private boolean guideShowing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock;
    }

    /**
     * Null views are skipped, and visibility is written only when it actually changes.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            } else if (!visible && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: name ABC and code 123 show as ABC(123) in fullscreen, with the code view hidden.
     * Otherwise they show as ABC with 123 beside it.
     */
    private void applyHeaderState(boolean fullscreen) {
        if (fullscreen) {
            stockNameView.setText(jsJump.getParams() + "(" + stockCode + ")");
            stockNumberView.setVisibility(View.GONE);
            webViewImage.setVisibility(View.GONE);
            setViewVisible(prevButton, false);
            setViewVisible(nextButton, false);
        } else {
            webViewImage.setVisibility(View.VISIBLE);
            stockNumberView.setVisibility(View.VISIBLE);
            stockNameView.setText(jsJump.getParams());
            stockNumberView.setText(stockCode);

            if (stockList != null) {
                setViewVisible(prevButton, true);
                setViewVisible(nextButton, true);
            }
        }
    }

    /**
     * Reads stockList at stockIndex, so it needs list mode. Example: id 123 with date D loads
     * StockDetails.html?SID=123&Date=D; without a date the Date part is dropped.
     */
    private void showCurrentStock() {
        Stock stock = stockList.get(stockIndex);
        jsJump.setParams(stock.getName());
        String url = "https://page.portal.example/w10/web/StockDetails.html?SID="
                + stock.getId() + (date == null ? "" : "&Date=" + date);
        jsJump.setAction(url);
        setStockName(stock.getName());
        setStockCode(stock.getId());
        stockCode = stock.getId();
        webViewLayout.loadUrl(jsJump.getAction());
    }

    @Override
    public void enableRotation() {
        // Rotation stays off while the guide is up, no matter who asks for it.
        if (!guideShowing) {
            screenSwitch.setEnabled(true);
        }
    }

    public void setStockName(String stockName) {
        if (stockName != null) {
            stockNameView.setText(stockName);
        }
    }

    @Override
    protected void onScreenOrientationChanged(boolean fullscreen) {
        applyHeaderState(fullscreen);
    }

    public void showGuide(WebGuideBean[] guideBeans) {
        guideShowing = true;
        // Rotation stays off until the guide's completion callback turns it back on.
        screenSwitch.setEnabled(false);
        ViewStub viewStub = (ViewStub) findViewById(R.id.stock_details_guide);

        // The guide is inflated only when the stub is still found in the layout.
        if (viewStub != null) {
            new StockGuideMode(viewStub.inflate(), guideBeans,
                    new OnGuideStatusChangeListener() {
                        @Override
                        public void onGuideCompleted() {
                            guideShowing = false;
                            screenSwitch.setEnabled(true);
                        }
                    });
        }
    }

    public void setStockCode(String stockCode) {
        if (stockCode != null) {
            stockNumberView.setText(stockCode);
        }
    }

    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    @Override
    protected void initJumpData() {
        Intent intent = getIntent();

        // List mode needs stock_list. A missing position defaults to 0, and a missing date leaves
        // date null.
        if (intent.hasExtra("stock_list")) {
            stockList = intent.getParcelableArrayListExtra("stock_list");
            stockIndex = intent.getIntExtra("stock_list_position", 0);
            date = intent.getStringExtra("stock_list_date");
            jsJump = new JsJump();
            jsJump.setParams(this.stockList.get(stockIndex).getName());
            jsJump.setAction("https://page.portal.example/w10/web/StockDetails.html?SID="
                    + stockList.get(stockIndex).getId() + (date == null ? "" : "&Date=" + date));
            prevButton = (ImageView) findViewById(R.id.stock_quotation_iv_previous);
            nextButton = (ImageView) findViewById(R.id.stock_quotation_iv_next);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps around: with five stocks, prev from index 0 goes to 4.
                    if (stockIndex != 0) {
                        stockIndex--;
                    } else {
                        stockIndex = stockList.size() - 1;
                    }

                    showCurrentStock();
                    screenSwitch.setEnabled(false);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps the other way: next from the last index goes back to 0.
                    if (stockIndex != stockList.size() - 1) {
                        stockIndex++;
                    } else {
                        stockIndex = 0;
                    }

                    showCurrentStock();
                    screenSwitch.setEnabled(false);
                }
            });
        } else {
            // Single mode finishes the activity when the jump or its action is absent.
            jsJump = (JsJump) intent.getSerializableExtra("jump");

            if (jsJump == null || jsJump.getAction() == null) {
                finish();
                return;
            }
        }

        if (!TextUtils.isEmpty(jsJump.getParams())) {
            setTitleText(jsJump.getParams());
        }

        webViewLayout.loadUrl(jsJump.getAction());
        stockNameView = (TextView) findViewById(R.id.stock_name);
        stockNumberView = (TextView) findViewById(R.id.stock_number);
        // The header's code is the text after SID= in the action, as extracted by
        // CalculateUtils.extractAfter.
        stockCode = CalculateUtils.extractAfter(jsJump.getAction(), "SID=");

        // Until the guide has been seen, the page is asked to show it
        if (!PreferencesUtils.getBoolean("LHDS_PREFS",
                this, "Stock_Guide", false)) {
            // Example: an action X is loaded as X&newuser=newuser.
            webViewLayout.loadUrl(jsJump.getAction() + "&newuser=newuser");
        } else {
            webViewLayout.loadUrl(jsJump.getAction());
        }

        // The header starts in the normal, non-fullscreen layout.
        applyHeaderState(false);

        // Pages whose action contains StockDetails2.html get no header icon; all others get one
        // that toggles orientation.
        if (!jsJump.getAction().contains("StockDetails2.html")) {
            webViewImage.setImageResource(R.mipmap.group_detail);
            webViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (screenSwitch != null) {
                        screenSwitch.checkOrientation();
                    }
                }
            });
        } else {
            webViewImage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the guide is showing, back returns false without being passed on;
                // otherwise it gets the normal handling.
                if (guideShowing) {
                    return false;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        MyApplication application = (MyApplication) getApplication();

        // Example: after subscribing to subject 7, the page gets
        // subStatusChage('{"id":"7","action":1}'); action 2 means the subscription was cancelled.
        if (application.getSaleSub() != null) {
            JSONObject json = new JSONObject();
            JSONUtils.putString(json, "id", application.getSaleSub().getName());
            JSONUtils.putInt(json, "action", application.getSaleSub().getCount());

            try {
                // A missing web view or a failed call is ignored, and the pending entry is still
                // cleared.
                webViewLayout.getWebView().callJsFunction("subStatusChage('"
                        + json.toString() + "')");
            } catch (Exception e) {

            }

            // Cleared so each change is delivered only once.
            application.setSaleSub(null);
        }

        super.onResume();
    }
}

/*
 * Activity base that wires the standard back button and title view after setContentView, and pairs
 * page reporting in onResume and onPause for itself and an optional child fragment. A caller marks
 * it with setNeedsRefresh, and the next onResume calls onRefreshRequested once with the current
 * login state. onResume also marks the application foreground and resumes the shared web view's
 * timers when the app is in the foreground. onDestroy calls DialogHelper.dismissForActivity before
 * super.onDestroy.
 */
package com.ft.lhb.app.common.base;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.view.webview.SystemWebView;

/**
 * Activity基类：初始化标题栏，并统一处理页面统计
 */
public class PageActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Set by setNeedsRefresh and cleared in onResume after onRefreshRequested runs, so several
     * requests before one resume cause a single refresh.
     */
    private boolean needsRefresh = false;

    /**
     * 设置Activity内部title
     *
     * @param title title string
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void initTitleBar() {
        View backBtn = findViewById(R.id.activity_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        // The field is assigned only when the layout contains the title view, so setTitleText does
        // nothing for layouts without it.
        TextView titleView = (TextView) findViewById(R.id.activity_title);
        if (titleView != null) {
            this.titleView = titleView;
            // -1 is the default from getTitleResId and means no title resource, leaving the title
            // as the layout defines it.
            if (getTitleResId() != -1) {
                this.titleView.setText(getString(getTitleResId()));
            }
        }
    }

    protected void onRefreshRequested(boolean isLoggedIn) {
        //do nothing
    }

    /**
     *获得Activity内部TitleString Resource Id
     *
     * @return Resource Id of title string
     */
    protected int getTitleResId() {
        return -1;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    protected void goBack() {
        finish();
    }

    /**
     *
     * 有子Fragment的Activity 需要return子Fragment，如果没有 return null
     *
     * @return fragment 子fragment
     */
    protected ViewPagerChildFragment getChildFragment() {
        return null;
    }

    @Override
    protected void onDestroy() {
        DialogHelper.getInstance().dismissForActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (getClassName() != null) {
            ReportHelper.getInstance().endPage(this, getClassName());
        }
        if (getChildFragment() != null) {
            getChildFragment().reportHide();
        }
        super.onPause();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onResume() {
        MyApplication.getInstance().setForeground(true);
        if (needsRefresh) {
            // The flag is cleared after this callback returns, so setNeedsRefresh(true) called
            // inside onRefreshRequested is undone.
            onRefreshRequested(MyApplication.getInstance().isLoggedIn());
            needsRefresh = false;
        }
        if (PackageUtils.isAppForeground(this)) {
            SystemWebView webView = MyApplication.getInstance().getWebView();
            if (webView != null) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.resumeTimers();
            }
        }
        if (getClassName() != null) {
            ReportHelper.getInstance().startPage(this, getClassName());
        }
        if (getChildFragment() != null) {
            getChildFragment().reportShow();
        }
        super.onResume();
    }

    /**
     * Only this overload runs initTitleBar; content set through the other setContentView overloads
     * gets no back-button or title wiring.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        initTitleBar();
    }

}

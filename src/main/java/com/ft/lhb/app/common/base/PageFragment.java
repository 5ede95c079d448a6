/*
 * Fragment base for top-level pages: onShow and onHide pair page reporting, run onFirstShow once,
 * consume the pending flag into onDataRefresh, and pass show and hide on to the registered child
 * fragments. They are driven by onResume and onPause when the fragment is not hidden, and by
 * onHiddenChanged when it is shown or hidden.
 */
package com.ft.lhb.app.common.base;

import com.ft.lhb.MyApplication;
import com.ft.lhb.report.ReportHelper;

import java.util.List;

/**
 * 页面Fragment基类：统计页面显示，并把显示/隐藏分发给子Fragment
 */
public abstract class PageFragment
extends NewBaseFragment {
    protected boolean initialized;
    /**
     * Null until setChildren is called; null entries are skipped when show and hide are passed on.
     */
    private List<? extends ViewPagerChildFragment> children;
    private boolean userVisible;

    protected <T extends ViewPagerChildFragment> void setChildren(List<T> children) {
        this.children = children;
    }

    public void onShow() {
        if (!initialized) {
            // Runs before reporting and before any pending refresh, so first-time setup is done
            // before onDataRefresh can run.
            onFirstShow();
            initialized = true;
        }
        ReportHelper.getInstance().startPage(activity, getPageName());
        if (pending) {
            pending = false;
            onDataRefresh(MyApplication.getInstance().isLoggedIn());
        }
        if (children != null) {
            for (ViewPagerChildFragment child : children) {
                if (child != null) {
                    child.onShow();
                }
            }
        }
    }

    protected void onDataRefresh(boolean isLoggedIn) {
        //do nothing
    }

    protected void onFirstShow() {

    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public void onHide() {
        ReportHelper.getInstance().endPage(activity, getPageName());
        if (children != null) {
            for (ViewPagerChildFragment child : children) {
                if (child != null) {
                    child.onHide();
                }
            }
        }
    }

    protected String getPageName() {
        return getClass().getName();
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void onPause() {
        // A hidden fragment already reported its hide through onHiddenChanged, so this check keeps
        // endPage from running twice.
        if (!isHidden()) {
            onHide();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onShow();
        }
    }
}

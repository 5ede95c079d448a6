/*
 * Every page change, from a swipe or from setCurrentItem, arrives in select. select updates the
 * tabs, pauses the page being left and resumes the new one. While no user is logged in, the
 * subscribe page bounces back to the previous page. Pager.start must run once before paging works,
 * and resume carries the user to the subscribe tab after a login that started from it.
 */
package com.ft.lhb.index.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.index.IndexActivity;
import com.ft.lhb.view.webview.WebViewLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页五个菜单(首页、搜索、龙虎榜、订阅、设置)的网页：每页一个WebViewLayout，放在ViewPager中，
 * 第一次显示时加载；翻页时同步菜单和标题(IndexActivity.selectTab)
 */
public class IndexPagerController {

    private static final String[] URLS = {
            "https://app.example/w10/web/index.html",
            "https://app.example/w10/web/search.html",
            "https://app.example/w10/web/lhb.html",
            "https://app.example/w10/web/subscribe.html",
            "https://app.example/w10/web/setting.html"};
    /**
     * Index of the subscribe page in URLS, and the only page that select refuses without a login.
     */
    private static final int SUBSCRIBE = 3;

    private final ViewPager viewPager;
    private final IndexActivity activity;
    private final List<Page> pages = new ArrayList<Page>();
    private final Pager pager = new Pager();
    /**
     * Index the controller treats as shown; start reads it for the first page, and select moves
     * it.
     */
    private int currentIndex;
    /** 1: 订阅菜单因未登录打开了登录页，登录后回来时进入订阅 */
    private int jumpFlag;

    public IndexPagerController(ViewPager viewPager, IndexActivity activity) {
        this.viewPager = viewPager;
        this.activity = activity;
        for (String url : URLS)
            pages.add(new Page(activity, url));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Page getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(currentIndex);
    }

    public Pager getPager() {
        return pager;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setJumpFlag(int jumpFlag) {
        this.jumpFlag = jumpFlag;
    }

    /**
     * Before start, or when the pager already shows index, no page-selected callback will come, so
     * the index is stored here directly. Otherwise the callback runs select, which updates
     * currentIndex.
     */
    public void setCurrentItem(int index) {
        if (viewPager.getAdapter() == null || viewPager.getCurrentItem() == index) {
            currentIndex = index;
        }
        viewPager.setCurrentItem(index, false);
    }

    public void runScript(String script) {
        getCurrentPage().getWebContainer().getWebView().callJsFunction(script);
    }

    public void resume() {
        getCurrentPage().getWebContainer().onResume();
        // Cleared before the login check, so coming back still logged out drops the pending jump
        // for good.
        if (jumpFlag == 1) {
            jumpFlag = 0;
            if (MyApplication.getInstance().isLoggedIn())
                activity.showSubscribeTab();
        }
    }

    /**
     * Called only when the position differs from currentIndex. selectTab runs first for every
     * target, the subscribe page included.
     */
    private void select(int index) {
        int old = currentIndex;
        activity.selectTab(index);
        // 未登录时不能停在订阅页：selectTab已打开登录页，翻回原来的页
        if (index == SUBSCRIBE && !MyApplication.getInstance().isLoggedIn()) {
            currentIndex = old;
            // Moving the pager back fires onPageSelected(old), which now equals currentIndex and
            // so does not re-enter select.
            viewPager.setCurrentItem(old, false);
            return;
        }
        // The page being left is paused before currentIndex moves on.
        pages.get(old).getWebContainer().onPause();
        currentIndex = index;
        // load does nothing after a page's first call, so revisiting a page does not reload it.
        getCurrentPage().load();
        getCurrentPage().getWebContainer().onResume();
    }

    /** 页面适配器；start()装入ViewPager并加载当前页 */
    public final class Pager extends PagerAdapter {

        public void start() {
            // A limit of five keeps every page view attached, so ViewPager does not remove a page
            // as the user swipes away.
            viewPager.setOffscreenPageLimit(pages.size());
            viewPager.setAdapter(this);
            // Moves to the stored index before the listener exists, so this jump does not call
            // select; the two lines after the listener do that work for the first page.
            viewPager.setCurrentItem(currentIndex, false);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position != currentIndex)
                        select(position);
                }
            });
            getCurrentPage().load();
            activity.selectTab(currentIndex);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object returned by instantiateItem is the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getWebContainer().getRootView();
            // Each Page owns one view reused across calls. It must leave any old parent before
            // addView, which throws otherwise.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** 一个菜单的网页 */
    public static final class Page {
        private final WebViewLayout webContainer;
        private final String url;
        /**
         * Set on the first load, so loadUrl runs once per page for the controller's lifetime.
         */
        private boolean requested;
        private final KeyHandler keyHandler = new KeyHandler();

        Page(IndexActivity activity, String url) {
            this.webContainer = new WebViewLayout(activity);
            this.url = url;
        }

        void load() {
            if (!requested) {
                requested = true;
                webContainer.loadUrl(url);
            }
        }

        public WebViewLayout getWebContainer() {
            return webContainer;
        }

        /** 已加载完成(没有加载动画和错误页) */
        public boolean isLoaded() {
            return requested && webContainer.isIdle();
        }

        public KeyHandler getKeyHandler() {
            return keyHandler;
        }

        /** 返回键：网页能后退时在页内后退 */
        public final class KeyHandler {
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                WebView webView = webContainer.getWebView();
                // Returns false when there is no web view or no history, leaving Back to the
                // caller.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        }
    }
}

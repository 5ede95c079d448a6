/*
 * Pager page fragment that loads its data lazily: loadData runs once, when the page is both
 * visible to the user and has its view created, whichever happens last. setUserVisibleHint tracks
 * visibility and reports show or hide, while onShow and onHide let a parent pass its own
 * visibility on only when this page is the visible one. A pending refresh is accepted only after
 * loading and runs on the next show.
 */
package com.ft.lhb.app.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.report.ReportHelper;

import java.util.List;

public abstract class ViewPagerChildFragment extends NewBaseFragment {
    protected boolean visible;
    protected boolean loaded;
    private boolean viewCreated;

    @Override
    public void setPending(boolean pending) {
        // Before the first load there is nothing to refresh, since loadData will fetch fresh data,
        // so the request is dropped.
        if (loaded) {
            super.setPending(pending);
        }
    }

    public void onShow() {
        if (visible) {
            reportShow();
        }
    }

    protected void onDataRefresh(boolean isLoggedIn) {
        //do nothing
    }

    public void onHide() {
        if (visible) {
            reportHide();
        }
    }

    protected void reportShow() {
        ReportHelper.getInstance().startPage(activity, getPageName());
        if (pending) {
            pending = false;
            if (loaded) {
                onDataRefresh(MyApplication.getInstance().isLoggedIn());
            }
        }
    }

    protected void reportHide() {
        ReportHelper.getInstance().endPage(activity, getPageName());
    }

    protected abstract void loadData();

    protected String getPageName() {
        return getClass().getName();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Covers the page becoming visible before its view existed; setUserVisibleHint handles the
        // opposite order.
        if (visible && !loaded) {
            loaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = getUserVisibleHint();
        if (visible) {
            if (!loaded && viewCreated) {
                loaded = true;
                loadData();
            }
            reportShow();
        } else if (loaded) {
            // Hide is reported only once loaded is set, and loaded is set only while visible, so a
            // page that was never shown ends no page.
            reportHide();
        }
    }

    public static class PagerFragmentAdapter<T extends ViewPagerChildFragment> extends FragmentPagerAdapter {

        protected List<T> fragments;

        public PagerFragmentAdapter(FragmentManager fm, List<T> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }
}

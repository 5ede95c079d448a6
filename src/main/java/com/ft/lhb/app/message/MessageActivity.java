/*
 * Hosts the two message tabs, system and personal, in a pager driven by a tab strip. The fragments
 * list order sets both the tab order and the index that getChildFragment reads back from the
 * pager, and onCreate must build that list before either override is called.
 */
package com.ft.lhb.app.message;

import android.os.Bundle;

import com.astuetz.PagerSlidingTabStrip;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.NewBaseFragment;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends PageActivity {
    private MyViewPager viewPager;
    private List<MessageFragment> fragments;

    /**
     * Always refreshes the personal tab at index 1, whichever page is showing, and passes the flag
     * through unchanged.
     */
    @Override
    protected void onRefreshRequested(boolean fromTop){
        ((UserMessageFragment)fragments.get(1)).onDataRefresh(fromTop);
    }

    @Override
    protected ViewPagerChildFragment getChildFragment() {
        return fragments.get(viewPager.getCurrentItem());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        viewPager = (MyViewPager) findViewById(R.id.message_viewpager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.message_tab);

        fragments = new ArrayList<>();
        fragments.add(NewBaseFragment.newInstance(this, SystemMessageFragment.class, "系统消息"));
        fragments.add(NewBaseFragment.newInstance(this, UserMessageFragment.class, "个人消息"));
        viewPager.setAdapter(new ViewPagerChildFragment.PagerFragmentAdapter<>(getSupportFragmentManager(), fragments));
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextColorResource(R.color.text_hui);
        viewPager.setCurrentItem(0);
        setTitleText("消息");
    }
}

/*
 * Hosts a two-page search screen: a view pager with the stock search fragment at index 0 and the
 * sales search fragment at index 1, under a tab strip. currentPosition follows the selected page.
 * It decides which fragment gets activity results, the back key check and the base class's
 * getChildFragment call.
 */
package com.ft.lhb.app.search.lhb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.astuetz.PagerSlidingTabStrip;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.search.common.SearchFragment;
import com.ft.lhb.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends PageActivity {

    private List < SearchFragment > fragments       = new ArrayList<>();
    private int                     currentPosition = 0;


    /**
     * Fragments are added in tab order, so a list index equals a pager position and
     * currentPosition can index the list directly.
     */
    private void setupPager () {
        setTitleText("搜 索");
        MyViewPager pager = (MyViewPager)findViewById(R.id.search_head_viewpager);
        PagerSlidingTabStrip pagerTab = (PagerSlidingTabStrip)findViewById(R.id.search_head_tabs);
        SearchStockFragment stockFragment = new SearchStockFragment();
        SearchSalesFragment salesFragment = new SearchSalesFragment();
        stockFragment.setTitle("搜个股");
        salesFragment.setTitle("搜营业部");
        fragments.add(stockFragment);
        fragments.add(salesFragment);
        pager.setAdapter(new ViewPagerChildFragment.PagerFragmentAdapter<>(getSupportFragmentManager(), fragments));
        pagerTab.setViewPager(pager);
        pager.setCurrentItem(0);

        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int i, float v, int i2) {
            }

            @Override
            public void onPageSelected (int position) {
                // currentPosition still names the page being left when this runs, so that page's
                // keyboard is hidden before the index moves to the new page.
                fragments.get(currentPosition).hideKeyboard();
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged (int i) {
            }
        });
    }

    @Override
    protected ViewPagerChildFragment getChildFragment () {
        return fragments.get(currentPosition);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Results go to the fragment on the current page. The sales fragment starts its detail
        // screen through this activity, so that screen's result arrives here first.
        fragments.get(currentPosition).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.setupPager();
    }


    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // On the back key, only the stock page at index 0 is asked to hide its keyboard. When it
        // reports true, the method returns false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPosition == 0) {
                if (fragments.get(currentPosition).hideKeyboard()) {
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

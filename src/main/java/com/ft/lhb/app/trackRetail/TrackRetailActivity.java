/*
 * Hosts a two-tab pager whose pages are a TrackStockFragment and a TrackRetailFragment, built in
 * onCreate in that order and bound to a PagerSlidingTabStrip. The fragment list is shared by the
 * pager adapter, by getChildFragment and by result dispatch, so its order must match the tab
 * order. Activity results are passed on to every page.
 */
package com.ft.lhb.app.trackRetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.astuetz.PagerSlidingTabStrip;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.NewBaseFragment;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.trackRetail.retail.TrackRetailFragment;
import com.ft.lhb.app.trackRetail.stock.TrackStockFragment;
import com.ft.lhb.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class TrackRetailActivity extends PageActivity {

    private MyViewPager viewPager;
    private List<ViewPagerChildFragment> fragments;

    @Override
    protected ViewPagerChildFragment getChildFragment() {
        // The list index equals the pager position, so this returns the page now on screen; it
        // needs onCreate to have filled the list and the pager first.
        return fragments.get(viewPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page receives every result, whatever the request code. Each fragment must
        // therefore ignore codes it did not start, as TrackRetailFragment does by checking 113.
        for (ViewPagerChildFragment f : fragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_retail);
        PagerSlidingTabStrip tab = (PagerSlidingTabStrip) findViewById(R.id.track_retail_tab);
        viewPager = (MyViewPager) findViewById(R.id.track_retail_viewpager);
        tab.setTextColorResource(R.color.text_hui);

        // The order of adding sets the tab order: the stock page is tab 0 and the retail page is
        // tab 1.
        fragments = new ArrayList<>();
        fragments.add((ViewPagerChildFragment) NewBaseFragment.newInstanceByName(this, TrackStockFragment
                .class.getName(), "追个股"));
        fragments.add((ViewPagerChildFragment) NewBaseFragment.newInstanceByName(this, TrackRetailFragment
                .class.getName(), "追牛散"));
        viewPager.setAdapter(new ViewPagerChildFragment.PagerFragmentAdapter<>(getSupportFragmentManager(), fragments));
        tab.setViewPager(viewPager);
    }
}

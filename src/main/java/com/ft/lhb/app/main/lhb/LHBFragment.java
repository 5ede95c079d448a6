/*
 * Hosts three board tabs (stocks, institutions and sales departments) in a view pager with a tab
 * strip, a date label, a total count and a pull-to-refresh frame. onCreate reads the start page
 * and date from the arguments, and onCreateView binds the views and loads the total format.
 * onFirstShow then builds the children, the adapter and the listeners, and registers a local
 * receiver that onDestroy removes. currentIndex follows the selected page, and date is the shared
 * query date, exposed through getDate.
 */
package com.ft.lhb.app.main.lhb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ft.lhb.R;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.base.NewBaseFragment;
import com.ft.lhb.app.common.base.PageFragment;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.common.entity.DateHolder;
import com.ft.lhb.app.main.lhb.child.ChildLHBFragment;
import com.ft.lhb.app.search.lhb.SearchActivity;
import com.ft.lhb.app.ui.dialog.CustomDatePicker;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.view.MyViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 龙虎榜模块的Fragment
 */
public class LHBFragment extends PageFragment implements View.OnClickListener {
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView dateView;
    private TextView totalView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Index of the visible child. Only the start argument and the page change listener set it;
     * refreshPage does not.
     */
    private int currentIndex = 0;
    /**
     * An empty string means no date is chosen. A pull, onDataRefresh and the broadcast all reset
     * it to empty.
     */
    private String date = "";

    private List<ChildLHBFragment> fragments = new ArrayList<>();
    private LHBReceiver receiver;
    private String totalFormat;

    /**
     * Switches page when pos differs, then refreshes every child. A null date, or one equal to the
     * current date, keeps the current value. The label is left as it is, unlike in setDate.
     */
    public void refreshPage(int pos, boolean restore, String date) {
        if (currentIndex != pos) {
            viewPager.setCurrentItem(pos);
        }
        if (date != null && !CalculateUtils.equalsSafe(this.date, date))
        {
            this.date = date;
        }

        for (ChildLHBFragment fragment : fragments) {
            fragment.refresh();
        }
    }

    public void setDate(String date) {
        this.date = date;
        dateView.setText(date);
    }

    @Override
    protected void onDataRefresh(boolean first) {
        // Clears the date, reloads only the visible child, and then flags every child, the visible
        // one included, through setPending.
        date = "";
        fragments.get(currentIndex).refresh();

        for (NewBaseFragment fragment : fragments)
        {
            fragment.setPending(true);
        }
    }

    @Override
    protected void onFirstShow() {
        // The order of adds fixes the tab order: stocks at 0, institutions at 1 and sales
        // departments at 2, which is what the position argument indexes.
        ChildLHBFragment fragment = (ChildLHBFragment) NewBaseFragment.newInstanceByName(activity,LHBStockFragment.class.getName(), "股票");
        fragments.add(fragment);
        fragment = (ChildLHBFragment) NewBaseFragment.newInstanceByName(activity, LHBAgencyFragment.class.getName(), "机构");
        fragments.add(fragment);
        fragment = (ChildLHBFragment) NewBaseFragment.newInstanceByName(activity, LHBSaleFragment.class.getName(), "营业部");
        fragments.add(fragment);
        viewPager.setAdapter(new ViewPagerChildFragment.PagerFragmentAdapter<>(getChildFragmentManager(), fragments));

        // A limit equal to the child count keeps all three pages alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(currentIndex);
        setChildren(fragments);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextColorResource(R.color.text_hui);

        // Pulling down clears the date and reloads all three children, not only the visible one.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                date = "";
                for (ChildLHBFragment f : fragments)
                {
                    f.refresh();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the visible list is scrolled to the top. If that
                // lookup throws, the pull is allowed.
                try {
                    return fragments.get(currentIndex).isAtTop();
                } catch (Exception e) {
                    return true;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });

        receiver = new LHBReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("com.ft.lhb.lhb.stock.updata"));

    }

    /**
     * Needs onCreateView to have run first, because totalFormat and totalView are set there. The
     * count is placed into the format and rendered as HTML, so markup in the format shows as
     * styling.
     */
    public void setTotal(String count) {
        totalView.setText(Html.fromHtml(String.format(totalFormat, count)));
    }

    /**
     * Only ends an animation that is already running. The null check covers calls made before the
     * views exist.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    public String getDate() {
        return date;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mylhb_img_search:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.mylhb_date:
                // The picker opens on the date shown in the label. Choosing a date sets the label
                // and the field together and reloads every child.
                DateHolder holder = CustomDatePicker.parseDate(dateView.getText().toString());
                CustomDatePicker dateDialog = new CustomDatePicker(activity, holder);
                dateDialog.setOnDateSetListener(new CustomDatePicker.onDateSetListener() {
                    @Override
                    public void onDateSet(DateHolder data) {
                        String date = CustomDatePicker.formatDate(data);
                        setDate(date);
                        for (ChildLHBFragment f : fragments) {
                            f.refresh();
                        }
                    }
                });
                break;
            case R.id.mylhb_sub:
                // Acts only when the host is MainActivity; with any other host the tap does
                // nothing.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showSubscribeTab(-1);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When no arguments are passed, the page stays at 0 and the date stays empty.
            currentIndex = bundle.getInt("position", 0);
            date = bundle.getString("date", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylhb, container, false);
        viewPager = (MyViewPager) view.findViewById(R.id.mylhb_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.mylhb_tabs);
        dateView = (TextView) view.findViewById(R.id.mylhb_date);
        totalView = (TextView) view.findViewById(R.id.mylhb_totle);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.mylhb_rootlayout);
        // Stops the pull gesture from starting while the user swipes sideways between tabs.
        refreshLayout.disableWhenHorizontalMove(true);
        dateView.setOnClickListener(this);
        view.findViewById(R.id.mylhb_sub).setOnClickListener(this);
        view.findViewById(R.id.mylhb_img_search).setOnClickListener(this);
        totalFormat = getString(R.string.lhb_up_tab_num);

        // Shows a zero total until setTotal is called again.
        setTotal("0");
        return view;
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.onDestroy();
    }
    private class LHBReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast clears both the date and its label. No child is reloaded
            // here.
            setDate("");
        }

    }
}

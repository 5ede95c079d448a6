/*
 * Hosts three swipeable list tabs, each a BaseChildFragment subclass, under a tab strip inside a
 * pull-to-refresh container, and changes the toolbar buttons to match the selected tab. onCreate
 * reads the starting tab from the arguments into currentPosition, onCreateView binds the views,
 * and onFirstShow builds the children, adapter and listeners, so it needs those views already
 * bound. currentPosition is the shared state: the page listener updates it, while the pull check,
 * the settings button and refreshAfterUpdate read it. A pull refreshes every child, and the
 * children call setRefreshing to end the pull indicator.
 */
package com.ft.lhb.app.main.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.base.NewBaseFragment;
import com.ft.lhb.app.common.base.PageFragment;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.main.subscribe.child.BaseChildFragment;
import com.ft.lhb.app.ui.dialog.LoginDialog;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.utils.JumpUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.view.MyViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFragment extends PageFragment {

    private ImageView settingView;
    private ImageView addGroupView;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private PtrClassicFrameLayout refreshLayout;

    /**
     * Filled in onFirstShow in a fixed order at indexes 0, 1 and 2; other methods index it
     * directly, so that order and the count of three must hold.
     */
    private List<BaseChildFragment> childFragments = new ArrayList<>();

    /**
     * Index of the selected tab; it starts from the "position" argument and then follows page
     * changes.
     */
    private int currentPosition;

    /**
     * Ignores calls made before the pager is bound or with a negative index.
     */
    public void selectPage(int position) {
        if (viewPager != null && position >= 0){
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Marks every non-null child as pending rather than loading anything itself.
     */
    @Override
    protected void onDataRefresh(boolean force) {
        for (NewBaseFragment fragment : childFragments){
            if(fragment != null){
                fragment.setPending(true);
            }
        }
    }

    @Override
    protected void onFirstShow() {

        childFragments.add(NewBaseFragment.newInstance(activity, ZGFragment.class, "主力资金"));
        childFragments.add(NewBaseFragment.newInstance(activity, YZFragment.class, "一线游资"));
        childFragments.add(NewBaseFragment.newInstance(activity, ZDYFragment.class, "自定义"));
        viewPager.setAdapter(new ViewPagerChildFragment.PagerFragmentAdapter<>(getChildFragmentManager(), childFragments));
        // A limit equal to the child count of three keeps all pages attached while swiping, so
        // each child's state survives tab switches.
        viewPager.setOffscreenPageLimit(childFragments.size());
        tabStrip.setViewPager(viewPager);
        setChildren(childFragments);
        tabStrip.setTextColorResource(R.color.text_hui);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                for (BaseChildFragment fragment : childFragments){
                    fragment.refresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull is allowed only when the visible child reports it is scrolled to the top;
                // if the lookup throws, for example when the index is outside the list, the pull
                // is allowed.
                try {
                    return childFragments.get(currentPosition).isAtTop();
                }catch (Exception ex){
                    return true;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // the third tab is the user's custom list
                if (position == 2){
                    addGroupView.setVisibility(View.VISIBLE);
                    addGroupView.setEnabled(true);
                    settingView.setImageResource(R.mipmap.icon_while_setting);
                }else {
                    addGroupView.setVisibility(View.INVISIBLE);
                    addGroupView.setEnabled(false);
                    settingView.setImageResource(R.mipmap.icon_while_doubt);
                }
            }
        });
        // The position read from the arguments is applied only after the adapter is set, since the
        // pager cannot select a page without one, and after the page listener, which sets the
        // custom tab's buttons.
        if (currentPosition != 0){
            viewPager.setCurrentItem(currentPosition);
        }
        // On the custom tab the button opens the edit page for a logged-in user, or shows the
        // login dialog and returns without starting the activity; on the other two tabs it opens
        // the group list with the current child's date appended to the query.
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TwoLevelActivity.class);
                JsJump jump = new JsJump();
                if (currentPosition == 2){
                    if (MyApplication.getInstance().isLoggedIn()){
                        jump.setParams("已选0项");
                        jump.setAction("https://page.stockapp.example/w10/web/edit.html?Date=");
                    }else {
                        LoginDialog dialog = new LoginDialog(activity);
                        dialog.show();
                        return;
                    }
                }else {
                    jump.setParams("官方组合");
                    jump.setAction("https://page.stockapp.example/w10/web/groupList.html?date=" + childFragments.get(currentPosition).getDate());
                }
                intent.putExtra("jump", jump);
                startActivity(intent);
            }
        });
    }

    /**
     * Ends the pull animation whatever value is passed; the custom-list child calls it when a load
     * finishes or fails.
     */
    public void setRefreshing(boolean refreshing){
        refreshLayout.refreshComplete();
    }

    /**
     * If the custom tab is showing, it reloads at once; otherwise it sets the isSubUpdate flag,
     * which ZDYFragment.reportShow reads and clears to reload when that tab is next shown.
     */
    public void refreshAfterUpdate(){
        if (currentPosition == 2){
            childFragments.get(2).refresh();
        }else {
            PreferencesUtils.putBoolean("info", activity, "isSubUpdate", true);
        }
    }

    /**
     * Assumes onFirstShow has already added the three children; called earlier, get(0) throws
     * IndexOutOfBoundsException.
     */
    public void refreshAllChildren(){
        for (int i=0; i<3; i++){
            childFragments.get(i).refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // A missing key gives 0, the first tab.
            currentPosition = bundle.getInt("position", 0);
        }
        // When the guide flag is unset, the host is cast to MainActivity to show the guide, so any
        // other host activity throws ClassCastException here.
        boolean done = PreferencesUtils.getBoolean("LHDS_PREFS", activity, "Subscribe_Guide", false);
        if (!done){
            ((MainActivity)activity).showSubscribeGuide();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);

        settingView = (ImageView) view.findViewById(R.id.subscribe_setting);
        addGroupView = (ImageView) view.findViewById(R.id.subscribe_add_group);
        viewPager = (MyViewPager) view.findViewById(R.id.subscribe_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.subscribe_tabs);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.subscribe_refresh_layout);
        // Horizontal drags, such as swiping between tabs, do not start a pull.
        refreshLayout.disableWhenHorizontalMove(true);

        view.findViewById(R.id.index_top_hot_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.openHotGroup(activity);
            }
        });
        // Building a group needs a login; without one the login dialog is shown instead.
        addGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().isLoggedIn()){
                    JumpUtils.openBuildGroup(activity);
                }else {
                    LoginDialog dialog = new LoginDialog(activity);
                    dialog.show();
                }
            }
        });

        return view;
    }
}

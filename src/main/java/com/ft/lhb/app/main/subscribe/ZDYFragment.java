/*
 * Custom-list tab: it loads the user's own list through SubscribeChildMode only when logged in,
 * and otherwise shows the state used for code 1001. Results arrive through showListWithFlags,
 * showMessage and showError, which add placeholder rows by type code, set the adapter mode and
 * stop the parent's pull indicator, so the parent must be a SubscribeFragment.
 */
package com.ft.lhb.app.main.subscribe;

import android.text.format.DateUtils;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.main.subscribe.bean.BaseBean;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.app.main.subscribe.child.BaseChildFragment;
import com.ft.lhb.app.main.subscribe.child.SubscribeChildMode;
import com.ft.lhb.utils.PreferencesUtils;

import java.util.List;

public class ZDYFragment extends BaseChildFragment {

    /**
     * Code 1001 replaces all rows with a single type-8 header; other codes switch the adapter to
     * mode 4 when rows exist, or reveal the failure view.
     */
    private void updateState(int state, boolean hasList) {
        // 1001 is also passed when the user is not logged in
        if (state == 1001){
            adapter.clear();
            adapter.insert(new ParentBean(8), 0);
        }else {
            if (hasList){
                adapter.setMode(4);
            }else {
                failView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showError(int code, String msg) {
        hideLoadingView();
        updateState(code, false);
        if (getParentFragment() != null){
            ((SubscribeFragment)getParentFragment()).setRefreshing(false);
        }
    }

    /**
     * Mutates the passed list. Example: logged in, canAdd, three rows and a tip time not today
     * (the stored default 0 also counts as not today) gives [11, r1, r2, r3, 6]; an empty list
     * gets only 12 or 9, depending on hasGroup.
     */
    @Override
    public void showListWithFlags(List<BaseBean> list, String date, boolean canAdd, boolean hasGroup) {
        this.day = date;
        this.date = date;
        if (list.size() == 0 && canAdd && MyApplication.getInstance().isLoggedIn()){
            if (hasGroup){
                list.add(new BaseBean(12));
            }else {
                list.add(new BaseBean(9));
            }
            adapter.setShowDetail(childMode.getHasNum());
            adapter.insertItems(list, 0);
            hideLoadingView();
            if (getParentFragment() != null){
                ((SubscribeFragment)getParentFragment()).setRefreshing(false);
            }
        }else {
            adapter.setMode(1);
            if (MyApplication.getInstance().isLoggedIn() && canAdd){
                boolean isToday = DateUtils.isToday(PreferencesUtils.getLong("LHDS_PREFS", activity, "zdy_show_tip_time", 0L));
                if (!isToday){
                    list.add(0, new BaseBean(11));
                }
                list.add(new BaseBean(6));
            }else {
                list.add(new BaseBean(8));
            }
            adapter.setShowDetail(childMode.getHasNum());
            adapter.insertItems(list, 0);
            hideLoadingView();
            if (getParentFragment() != null){
                ((SubscribeFragment)getParentFragment()).setRefreshing(false);
            }
        }
    }

    @Override
    public void showMessage(int code, String msg) {
        updateState(code, true);
    }

    /**
     * Reloads once when SubscribeFragment.refreshAfterUpdate left the isSubUpdate flag while
     * another tab was showing, then clears it; nothing happens unless loaded is set.
     */
    @Override
    protected void reportShow() {
        super.reportShow();
        if (loaded){
            boolean update = PreferencesUtils.getBoolean("info", activity, "isSubUpdate", false);
            if (update){
                refresh();
                PreferencesUtils.putBoolean("info", activity, "isSubUpdate", false);
            }
        }
    }

    @Override
    protected int getChildType() {
        return 3;
    }

    @Override
    public String getRequestUrl() {
        return "GetUserBusiness";
    }

    @Override
    public String getRequestParams() {
        return "GetUserBusinessByDay";
    }

    @Override
    protected void initChildMode() {
        childMode = new SubscribeChildMode(this);
        if (MyApplication.getInstance().isLoggedIn()){
            childMode.load();
        }else {
            hideLoadingView();
            updateState(1001, false);
        }
    }

}

/*
 * Fetches subscription lists over HTTP for a SubscribeView and flattens the JSON into adapter
 * rows. load requests the first page and reports through showLoading, then showListWithFlags or
 * showError. loadMore sends a Day parameter and reports through showLoadingMore, then showList or
 * showMessage. One loading flag, set before each request and cleared in every callback, makes both
 * methods return at once while any request is pending. parseItems sets hasNum once any stock
 * carries a Num field, and nothing resets it.
 */
package com.ft.lhb.app.main.subscribe.child;

import android.content.Context;
import android.text.TextUtils;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.main.subscribe.bean.BaseBean;
import com.ft.lhb.app.main.subscribe.bean.ChildBean;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeChildMode {
    private SubscribeView view;

    /**
     * Shared by load and loadMore; the fragment's scroll listener also reads it through isLoading.
     */
    protected boolean loading;

    /**
     * Becomes true once any stock row carries Num and stays true for the life of this instance.
     */
    private boolean hasNum;

    public SubscribeChildMode(SubscribeView view){
        this.view = view;
    }

    /**
     * Row order: an optional type-10 row when Updata is 0, then for each group its ParentBean,
     * followed by its children only if the parent is visible: a type-3 menu row and one row per
     * stock when there are stocks, and a type-5 note row when the group has text or is a type-2
     * parent. For Updata 0 and one visible group with server Type 1, two stocks and text, that
     * gives 10, parent, 3, stock, stock, 5: six rows.
     */
    List<BaseBean> parseItems(JSONObject json, String date) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("List");
        int count = jsonArray.length();
        List<BaseBean> result = new ArrayList<>();
        if (json.has("Updata") && json.getInt("Updata") == 0) {
            result.add(new BaseBean(10));
        }
        for (int index = 0; index < count; index++) {
            JSONObject jsonGroup = jsonArray.getJSONObject(index);
            ParentBean parent = new ParentBean();
            parent.setTitle(jsonGroup.getString("ID"));
            parent.setSubtitle(jsonGroup.getString("Name"));
            // Every parent carries the response's Day, later used for link dates.
            parent.setDate(date);
            if (jsonGroup.has("Text")) {
                String description = jsonGroup.getString("Text");
                if (!TextUtils.isEmpty(description)) {
                    parent.setDescription(description);
                }
            }
            if (jsonGroup.has("Type")) {
                parent.setServerType(jsonGroup.getInt("Type"));
                // Server type 1 turns the parent into row type 2, which the adapter draws with the
                // sale layout and which always gets a note row.
                if (parent.getServerType() == 1) {
                    parent.setType(2);
                }
            }

            JSONArray childItems = jsonGroup.getJSONArray("List");
            int childCount = childItems.length();
            List<BaseBean> children = new ArrayList<>();
            if (childCount != 0) {
                children.add(new ChildBean(3));
                for (int cIndex = 0; cIndex < childCount; cIndex++) {
                    ChildBean child = new ChildBean();
                    JSONObject jsonChild = childItems.getJSONObject(cIndex);
                    child.setTitle(jsonChild.getString("ID"));
                    child.setThreeDay(jsonChild.getInt("D3") == 1);
                    child.setName(jsonChild.getString("Name"));
                    child.setIncreaseAmount(jsonChild.getString("IncreaseAmount"));
                    // Money arrives as an integer and is formatted by formatWan before display.
                    child.setMoney(CalculateUtils.formatWan(jsonChild.getInt("Money")));
                    if(jsonChild.has("Num")){
                        child.setNum(jsonChild.getString("Num"));
                        hasNum = true;
                    }
                    children.add(child);
                }
                parent.setChildren(children);
            }
            // The note row is added to the local list after setChildren; for a group with no
            // stocks setChildren is never called, so the note row reaches the result only through
            // the isVisible branch below.
            if (!TextUtils.isEmpty(parent.getDescription()) || parent.getType() == 2) {
                ChildBean noteBean = new ChildBean(5);
                noteBean.setTitle(parent.getDescription());
                children.add(noteBean);
            }
            result.add(parent);
            if (parent.isVisible()) {
                result.addAll(children);
            }
        }
        return result;
    }


    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        view.showLoading();
        // The first page uses the view's request URL; loadMore uses getRequestParams and adds Day.
        Map<String, String> params = ParamsHelper.getInstance().createUserParams("UserBusiness", view.getRequestUrl());
        HttpUtils.getInstance().postMapWithTag(params, new CallBack() {
            @Override
            protected void showError(Context context, int code, String errorMessage, boolean displayDialog) {
                loading = false;
                view.showError(code, errorMessage);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException {
                loading = false;
                String date = jsonObject.getString("Day");
                // The user flag defaults to the login state, but a UserID field overrides it: any
                // value other than "0" counts as a user.
                boolean hasUser = MyApplication.getInstance().isLoggedIn();
                if (jsonObject.has("UserID")) {
                    hasUser = !CalculateUtils.equalsSafe(jsonObject.getString("UserID"), "0");
                }
                boolean isTake = jsonObject.has("IsTake") && jsonObject.getInt("IsTake") == 1;
                view.showListWithFlags(parseItems(jsonObject, date), date, hasUser, isTake);
            }
        }, null);
    }

    void loadMore(String day) {
        if (loading) {
            return;
        }
        view.showLoadingMore();
        loading = true;
        Map<String, String> params = ParamsHelper.getInstance().createUserParams("UserBusiness", view.getRequestParams());
        params.put("Day", day);
        HttpUtils.getInstance().postMapWithTag(params, new CallBack() {
            @Override
            protected void showError(Context context, int code, String errorMessage, boolean displayDialog) {
                loading = false;
                view.showMessage(code, errorMessage);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException {
                loading = false;
                String date = jsonObject.getString("Day");
                // Load-more pages go to showList, which prepends a date row and inserts before the
                // footer; an empty Day there stops paging.
                view.showList(parseItems(jsonObject, date), date);
            }
        }, null);
    }

    public boolean getHasNum(){
        return hasNum;
    }

    public boolean isLoading(){
        return loading;
    }
}

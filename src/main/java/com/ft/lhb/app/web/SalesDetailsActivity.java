/*
 * Shows a business detail page with a popup menu for subscribing, adding to a group, toggling
 * orientation and editing a remark. initJumpData takes subjectId from the jump action and calls
 * loadDetails. loadDetails fetches the subject's state, sets readOnly, subjectName, subscribed and
 * remark from the response, and rebuilds the menu. The menu's first item calls subscribe. On
 * success it flips subscribed, refreshes the menu and leaves a SaleSubEntriy on the application
 * object, which StockActivity.onResume passes on to its page. A refresh request re-runs
 * loadDetails, so the fields follow the latest response.
 */
package com.ft.lhb.app.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.entity.SaleSubEntriy;
import com.ft.lhb.app.common.web.ScreenWebViewActivity;
import com.ft.lhb.app.group.AddGroupActvity;
import com.ft.lhb.app.ui.dialog.LoginDialog;
import com.ft.lhb.app.ui.dialog.SubEdit;
import com.ft.lhb.app.ui.dialog.headPopu.MyPoPupWindow;
import com.ft.lhb.app.ui.dialog.headPopu.PopupAdapter;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SalesDetailsActivity extends ScreenWebViewActivity {
    private MyPoPupWindow popupWindow;
    /**
     * subscribed decides the first menu label and whether the remark item exists. readOnly is set
     * when the details response has Type 2.
     */
    private boolean subscribed, readOnly;
    private String subjectId, subjectName, remark;

    /**
     * params already carries the action: 2 to cancel or 3 to subscribe from the menu. The success
     * handler reads subscribed before flipping it, so the field must still hold the state from
     * when the request was sent.
     */
    private void subscribe(Map<String, String> params, final String city) {
        HttpUtils.getInstance().postToServerWithDialog(this, params, new CallBack() {

            @Override
            public void onSuccess(JSONObject result) {
                // Records in the info preferences that subscriptions changed, whichever way they
                // changed.
                PreferencesUtils.putBoolean("info", SalesDetailsActivity.this, "isSubUpdate", true);
                SaleSubEntriy saleSubEntriy = new SaleSubEntriy();
                saleSubEntriy.setName(subjectId);
                String userid = MyApplication.getInstance().getUserInfo().getUserId();

                if (subscribed) {
                    // The count tells StockActivity what kind of change happened: 2 after a
                    // cancel, 1 after a subscribe.
                    saleSubEntriy.setCount(2);
                    NoticeUtils.showMessage(SalesDetailsActivity.this, ResouceUtils.getStringById(R.string.sub_cancle_success));
                    subscribed = false;
                    updatePopupMenu();
                    remark = "";
                } else {
                    // Key example: user 42 and subject 7 give business42_7. The city is stored
                    // with 72 * 3600 = 259200 as its save time, and only when subscribing.
                    ACache.get(SalesDetailsActivity.this).put(String.format("business%1s", userid
                            + "_" + subjectId), city, 72 * 3600);
                    saleSubEntriy.setCount(1);
                    NoticeUtils.showMessage(SalesDetailsActivity.this, ResouceUtils.getStringById(R.string.sub_success));
                    subscribed = true;
                    updatePopupMenu();
                }

                ((MyApplication) getApplication()).setSaleSub(saleSubEntriy);
            }
        }, true);
    }

    private void initPopupMenu() {
        // Each successful load builds a new popup, replacing any earlier one.
        popupWindow = new MyPoPupWindow(SalesDetailsActivity.this, 5);
        View menuView = LayoutInflater.from(SalesDetailsActivity.this).inflate(R.layout.popup_show_head_item, null);
        popupWindow.setContentView(menuView);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        updatePopupMenu();
    }

    /**
     * Builds the items from subscribed: three items, or four when subscribed, with the remark item
     * at position 3. MyAdapter's click switch relies on these positions, so a reorder here must be
     * matched there.
     */
    private void updatePopupMenu() {
        List<String> items = new ArrayList<>();
        items.add(subscribed ? "取消订阅" : "订阅");
        items.add("添加到组合");
        items.add("大K线");

        if (subscribed) {
            items.add("查看备注");
        }

        popupWindow.setAdapter(new MyAdapter(items));
    }

    private void loadDetails() {
        HttpUtils.getInstance().postToServer
                (this, HttpMap.businessAction(1, subjectId), new CallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Type 2 hides the menu icon and skips the rest, so name, subscription and
                        // remark are read only for other types.
                        readOnly = JSONUtils.getInt(response, "Type") == 2;
                        webViewImage.setVisibility(View.VISIBLE);

                        if (readOnly) {
                            webViewImage.setVisibility(View.GONE);
                        } else {
                            webViewImage.setImageResource(R.mipmap.more_setting);
                            subjectName = JSONUtils.getString(response, "Name");
                            subscribed = JSONUtils.getInt(response, "IsDY") == 1;

                            try {
                                // BZ may be absent; getString then throws and the remark falls
                                // back to empty.
                                remark = response.getString("BZ");
                            } catch (Exception e) {
                                remark = "";
                            }

                            initPopupMenu();
                        }
                    }
                });
    }


    @Override
    protected void onScreenOrientationChanged(boolean fullscreen) {
        // Entering fullscreen closes an open menu and hides the icon; leaving fullscreen shows the
        // icon again.
        if (fullscreen) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            webViewImage.setVisibility(View.GONE);
        } else {
            webViewImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRefreshRequested(boolean isRefresh) {
        super.onRefreshRequested(isRefresh);
        // Each refresh re-fetches the details, which rebuilds the popup.
        loadDetails();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initJumpData() {
        super.initJumpData();
        // Resets the IsBZ flag in the info preferences each time a page is set up.
        PreferencesUtils.putBoolean("info",
                SalesDetailsActivity.this, "IsBZ", false);
        // subjectId is whatever CalculateUtils.extractAfter returns after DID= in the action.
        subjectId = CalculateUtils.extractAfter(jsJump.getAction(), "DID=");
        webViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode the icon toggles orientation. Otherwise it opens the menu,
                // once loadDetails has built it.
                if (readOnly) {
                    if (screenSwitch != null) {
                        screenSwitch.checkOrientation();
                    }
                } else {
                    if (popupWindow != null) {
                        popupWindow.showAtView(v);
                    }
                }
            }
        });
        loadDetails();
    }

    /**
     * Binds menu labels to rows, maps a clicked row position to an action, then closes the popup.
     */
    private class MyAdapter implements PopupAdapter {
        final LayoutInflater inflater;
        List<String> items;

        MyAdapter(List<String> items) {
            inflater = (LayoutInflater) SalesDetailsActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView) {
            TextView tv;

            // A new row view keeps its TextView as its tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pupop_head_txt, null);
                tv = (TextView) convertView.findViewById(R.id.pupop_head_txt);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }

            tv.setText(items.get(position));

            // The listener is rebound on every call so it captures the row's current position.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            // A user id of "0" gets the login dialog instead of the request; the
                            // grouping item below does the same.
                            if (MyApplication.getInstance().getUserInfo().getUserId().equals("0")) {
                                new LoginDialog(SalesDetailsActivity.this).show();
                            } else {
                                // Example: while subscribed, the request uses action 2 and a
                                // cancel follows; otherwise action 3 subscribes.
                                int action = subscribed ? 2 : 3;
                                subscribe(HttpMap.businessAction(action, subjectId), null);
                            }

                            break;
                        case 1:
                            if (MyApplication.getInstance().getUserInfo().getUserId().equals("0")) {
                                new LoginDialog(SalesDetailsActivity.this).show();
                            } else {
                                JsJump jsJump = new JsJump();
                                jsJump.setParams(subjectName);
                                // The jump extra carries the subject id in its action field and
                                // the name in params; 112 is the request code.
                                jsJump.setAction(subjectId);
                                Intent intent = new Intent(SalesDetailsActivity.this,
                                        AddGroupActvity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("jump", jsJump);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 112);
                            }

                            break;
                        case 2:
                            if (screenSwitch != null) {
                                screenSwitch.checkOrientation();
                            }

                            break;
                        case 3:
                            // Reachable only when subscribed, since the remark item exists only
                            // then. A saved edit updates remark and sets the isSubUpdate flag.
                            new SubEdit(SalesDetailsActivity.this, subjectId,
                                    subjectName, remark, new SubEdit.SubBZEdit() {
                                @Override
                                public void onChanged(String content) {
                                    remark = content;
                                    PreferencesUtils.putBoolean("info",
                                            SalesDetailsActivity.this, "isSubUpdate", true);
                                }
                            });
                            break;
                    }

                    // Runs after every item, including the case where the login dialog was shown.
                    popupWindow.dismiss();
                }
            });

            return convertView;
        }

    }

}

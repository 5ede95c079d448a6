/*
 * Personal message tab that works only for a logged-in user. When logged out it covers the message
 * list with a login tip and skips loading; onDataRefresh, called through MessageActivity, later
 * removes the tip and loads, or asks the user to log in. Taps open score, activity or voucher
 * flows by type, and a successful claim or voucher use goes through markReceived to update the
 * claim state of every row in place.
 */
package com.ft.lhb.app.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.message.dialog.PushScoreReceiveDialog;
import com.ft.lhb.app.ui.dialog.LoginDialog;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.callback.JsonCallBack;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.JumpUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;

import java.util.Map;

/**
 * 个人消息
 */
public class UserMessageFragment extends MessageFragment {
    /**
     * Set only when the view was built logged out; child 0 is the message list and child 1 the
     * login tip above it.
     */
    private FrameLayout loginTipContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = null;
        if (MyApplication.getInstance().isLoggedIn()) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            loginTipContainer = new FrameLayout(activity);

            // The message list is still built under the tip, so its fields exist when loading
            // starts after login.
            View messageView = super.onCreateView(inflater, container, savedInstanceState);
            View loginTipView = inflater.inflate(R.layout.layout_login_tip, container,false);
            loginTipContainer.addView(messageView,0);
            loginTipContainer.addView(loginTipView,1);
            loginTipContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            loginTipView.findViewById(R.id.login_sub_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.openLogin(activity);
                }
            });
            view = loginTipContainer;
        }
        return view;
    }

    @Override
    protected void loadData() {
        // Logged out, no request is sent and the list stays empty until onDataRefresh.
        if (MyApplication.getInstance().isLoggedIn()) {
            super.loadData();
        }
    }

    @Override
    protected void onDataRefresh(boolean loggedIn) {
        // Removing child 1 only while more than one child remains takes the tip off once; loadData
        // then rebuilds the adapter and requests from Index 0.
        if (loggedIn) {
            // 先移除提示框
            if(loginTipContainer!=null&&loginTipContainer.getChildCount()>1){
                loginTipContainer.removeViewAt(1);
            }
            super.loadData();
        } else {
            // 登录
            if(visible){
                // The login dialog only appears while visible is true.
                new LoginDialog(activity).show();
            }
        }
    }

    @Override
    protected Map<String, String> buildParams() {
        // Same paging keys as the system tab, against the UserNews2 action.
        Map<String, String> params = ParamsHelper.getInstance().createUserParams("UserInfo", "UserNews2");
        params.put("st", String.valueOf(pageSize));
        params.put("Index", String.valueOf(messageCount()));
        params.put("Version", Config.versionName);
        params.put("PhoneOS", "0");
        return params;
    }

    /**
     * 领取后标记为已领取，其余未使用的标记为已过期
     */
    private void markReceived(MessageBean bean, int position) {
        // The claimed row becomes 1 first, so the loop below turns only the other unused rows into
        // 2. Rows without an IsGet value throw on equals and are passed over by the empty catch.
        bean.setIsGet("1");
        adapter.messages.set(position, bean);

        for (MessageBean msg : adapter.messages) {
            try {
                if (msg.getIsGet().equals("0"))
                    msg.setIsGet("2");
            } catch (Exception e) {
            }
        }

        // One full refresh redraws every row whose state changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageClick(final MessageBean bean, final int position) {
        // The claim state is read once here, so the dialog text and click action follow the state
        // at the time of the tap.
        final String isGet = bean.getIsGet();
        switch (bean.getType()) {
            // Types 26 and 30 open the score dialog, which calls markReceived at the same position
            // after a claim.
            case 26:
            case 30: //领取赠送的点击事件
                new PushScoreReceiveDialog(activity).showMessage(bean)
                        .setReceiveListener(new PushScoreReceiveDialog.ReceiveScoreListener() {
                            @Override
                            public void onScoreReceived() {
                                markReceived(bean, position);
                            }
                        });
                break;
            case 27:
                // Type 27 opens its URL in TwoLevelActivity titled with the message title; with no
                // URL the tap does nothing.
                if (bean.getURL() == null)
                    return;
                JsJump jump = new JsJump();
                jump.setParams(bean.getTitle());
                jump.setAction(bean.getURL());
                Intent intent = new Intent(activity, TwoLevelActivity.class);
                intent.putExtra("jump", jump);
                startActivity(intent);
                break;
            case 31: //赠送
                String buttonName = "";
                // The button text follows the claim state; an unknown or missing state leaves it empty.
                if ("0".equals(isGet)) buttonName = "立即使用";
                else if ("1".equals(isGet)) buttonName = "关闭";
                else if ("2".equals(isGet)) buttonName = "已过期";
                // Only an unused voucher sends the RenewByDYQ request with the row's GiveLhbID; on
                // success the row is marked, a notice shows, the isSubUpdate preference is set and
                // the dialog closes. Any other state just closes the dialog.
                DialogHelper.getInstance().showButtonDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("0".equals(isGet)) {
                            Map<String, String> params = ParamsHelper.getInstance().createUserParams("BusinessGroup", "RenewByDYQ");
                            params.put("GiveLhbID", bean.getGiveLhbID());
                            RequestFactory.request(params, new JsonCallBack() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    markReceived(bean, position);
                                    NoticeUtils.showMessage(MyApplication.getInstance(), "使用订阅券成功");
                                    PreferencesUtils.putBoolean("info", activity, "isSubUpdate", true);
                                    DialogHelper.getInstance().dismiss();
                                }

                            });
                        } else
                            DialogHelper.getInstance().dismiss();
                    }
                }, true, bean.getContent(), bean.getTitle(), buttonName);
                break;
        }
    }
}

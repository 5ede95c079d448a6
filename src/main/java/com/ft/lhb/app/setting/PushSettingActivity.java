/*
 * Shows the user's notification preferences as six switches, each read from a string in the
 * application's user info, and pushes changes to the server. Tapping a row shows that row's
 * progress bar and posts the inverse of its switch's current state under a setting key. Only once
 * the server reports success does the callback update user info and flip the switch. hideProgress
 * maps the same key back to its bar on both success and error. The "noRemind" value also decides
 * whether the block of other settings in allSetLayout is visible.
 */
package com.ft.lhb.app.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.view.UISwitchButton;

import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 消息设置的类
 */
public class PushSettingActivity extends PageActivity implements View.OnClickListener {
    private UISwitchButton openButton;//禁止新消息提醒通知
    private UISwitchButton lhbButton;//炼化宝到期续费服务通知
    private UISwitchButton subscribeButton;// 支付到期续费服务通知
    private UISwitchButton voiceButton;//声音
    private UISwitchButton shockButton;//震动

    private UISwitchButton disturbButton;//设置免打扰
    /**
     * Container for the other settings, visible only while noRemind holds 1; see
     * setAllSetLayoutVisibility and the noRemind branch of the success callback.
     */
    private LinearLayout allSetLayout;

    /**
     * One bar per row, shown when that row's request starts and hidden by hideProgress using the
     * request's setting key.
     */
    private ProgressBar lhbProgress;
    private ProgressBar subscribeProgress;
    private ProgressBar openProgress;
    private ProgressBar voiceProgress;
    private ProgressBar shockProgress;
    private ProgressBar disturbProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushsetting);
        // Views are bound first because initData and initListen both use the fields set here.
        initView();
        initData();
        initListen();
        setTitleText("新消息提醒");
    }

    private void initView() {
        lhbButton = (UISwitchButton) findViewById(R.id.pushsetting_setting_lhb_btn);
        subscribeButton = (UISwitchButton) findViewById(R.id.pushsetting_setting_subscribe_btn);

        openButton = (UISwitchButton) findViewById(R.id.pushsetting_setting_open_btn);
        voiceButton = (UISwitchButton) findViewById(R.id.pushsetting_setting_voice_btn);
        shockButton = (UISwitchButton) findViewById(R.id.pushsetting_setting_shock_btn);
        disturbButton = (UISwitchButton) findViewById(R.id.pushsetting_setting_disturb_btn);

        allSetLayout = (LinearLayout) findViewById(R.id.pushsetting_all_set);

        lhbProgress = (ProgressBar) findViewById(R.id.pushsetting_setting_lhb_bar);
        subscribeProgress = (ProgressBar) findViewById(R.id.pushsetting_setting_subscribe_bar);
        openProgress = (ProgressBar) findViewById(R.id.pushsetting_setting_open_bar);
        voiceProgress = (ProgressBar) findViewById(R.id.pushsetting_setting_voice_bar);
        shockProgress = (ProgressBar) findViewById(R.id.pushsetting_setting_shock_bar);
        disturbProgress = (ProgressBar) findViewById(R.id.pushsetting_setting_disturb_bar);
    }

    private void initData() {
        // Each value comes from the shared user info as a string, and setSwitchValue turns it into
        // a checked state.
        setSwitchValue(openButton, MyApplication.getInstance().getUserInfo().getNoRemind());
        setSwitchValue(lhbButton, MyApplication.getInstance().getUserInfo().getLRenew());
        setSwitchValue(subscribeButton, MyApplication.getInstance().getUserInfo().getYRenew());
        setSwitchValue(voiceButton, MyApplication.getInstance().getUserInfo().getVoice());
        setSwitchValue(shockButton, MyApplication.getInstance().getUserInfo().getShock());
        setSwitchValue(disturbButton, MyApplication.getInstance().getUserInfo().getRemindTime());
        setAllSetLayoutVisibility();
    }

    /**
     * Checks the switch only when value parses to 1, so "1" checks it and "0" or "2" unchecks it.
     * A null or non-numeric value throws NumberFormatException, which is swallowed, so the switch
     * keeps whatever state the layout gave it.
     */
    private void setSwitchValue(UISwitchButton button, String value) {
        try {
            if (Integer.valueOf(value) == 1) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same parse rule as setSwitchValue on noRemind; if the value cannot be parsed, the
     * layout keeps its current visibility.
     */
    private void setAllSetLayoutVisibility() {
        try {
            if (Integer.valueOf(MyApplication.getInstance().getUserInfo().getNoRemind()) == 1) {
                allSetLayout.setVisibility(View.VISIBLE);
            } else {
                allSetLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void initListen() {
        // Clicks are registered on the row views rather than on the switch views bound in
        // initView, and onClick routes each one by id.
        findViewById(R.id.pushsetting_setting_lhb).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_subscribe).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_open).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_voice).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_shock).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_disturb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case pairs a row with its progress bar, its switch and its server key. The key must
        // match one handled in updateSetting's callback and in hideProgress, or the bar stays
        // visible.
        switch (v.getId()) {
            case R.id.pushsetting_setting_lhb:
                lhbProgress.setVisibility(View.VISIBLE);
                updateSetting("lRenew", lhbButton.isChecked());//炼化宝到期续费服务通知
                break;
            case R.id.pushsetting_setting_subscribe:
                subscribeProgress.setVisibility(View.VISIBLE);
                updateSetting("yRenew", subscribeButton.isChecked());//支付到期续费服务通知
                break;
            case R.id.pushsetting_setting_open:
                openProgress.setVisibility(View.VISIBLE);
                updateSetting("noRemind", openButton.isChecked());
                break;
            case R.id.pushsetting_setting_voice:
                voiceProgress.setVisibility(View.VISIBLE);
                updateSetting("voice", voiceButton.isChecked());//声音
                break;
            case R.id.pushsetting_setting_shock:
                shockProgress.setVisibility(View.VISIBLE);
                updateSetting("shock", shockButton.isChecked());//震动
                break;
            case R.id.pushsetting_setting_disturb:
                disturbProgress.setVisibility(View.VISIBLE);
                updateSetting("remindTime", disturbButton.isChecked());
                break;
        }
    }

    /**
     * Sends the setting to the server; on success stores the new value locally and toggles the switch.
     */
    private void updateSetting(final String settingKey, final boolean wasChecked) {
        // The value sent is the opposite of the switch state at the moment of the tap, for example
        // checked gives "0".
        String enabledStr = wasChecked ? "0" : "1";
        // HttpMap builds the request parameters from the key and the inverted value.
        Map<String, String> map = HttpMap.setMessageSetting(settingKey, enabledStr);
        HttpUtils.getInstance().postToServer(this, map, new CallBack() {
            @Override
            public void onSuccess(JSONObject msg) {
                // The bar is hidden before the key branches, so it clears whichever branch below
                // runs.
                hideProgress(settingKey);

                // The same value as sent is stored locally, and toggle() then leaves the switch
                // matching the stored value.
                String enabledStr = wasChecked ? "0" : "1";

                // Branches are tried in turn and each returns after handling its key; an unmatched
                // key only hides the progress bar.
                if (settingKey.equals("noRemind")) {
                    MyApplication.getInstance().getUserInfo().setNoRemind(enabledStr);

                    // noRemind, voice, shock and remindTime are also written to the local
                    // database, while lRenew and yRenew are kept only in the in-memory user info.
                    DBHelper.getInstance(MyApplication.getInstance()).updateUserField("noRemind", enabledStr);
                    openButton.toggle();

                    // wasChecked true stores "0", which matches setAllSetLayoutVisibility hiding
                    // the block for any value other than 1.
                    if (wasChecked) {
                        allSetLayout.setVisibility(View.GONE);
                    } else {
                        allSetLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                if (settingKey.equals("lRenew")) {
                    MyApplication.getInstance().getUserInfo().setLRenew(enabledStr);//炼化宝到期续费服务通知
                    lhbButton.toggle();
                    return;
                }

                if (settingKey.equals("yRenew")) {
                    MyApplication.getInstance().getUserInfo().setYRenew(enabledStr);
                    subscribeButton.toggle();
                    return;
                }

                if (settingKey.equals("voice")) {
                    MyApplication.getInstance().getUserInfo().setVoice(enabledStr);
                    DBHelper.getInstance(MyApplication.getInstance()).updateUserField("voice", enabledStr);
                    voiceButton.toggle();
                    return;
                }

                if (settingKey.equals("shock")) {
                    MyApplication.getInstance().getUserInfo().setShock(enabledStr);
                    DBHelper.getInstance(MyApplication.getInstance()).updateUserField("shock", enabledStr);
                    shockButton.toggle();
                    return;
                }

                if (settingKey.equals("remindTime")) {
                    // The database column is remind_time, while the request key and the user-info
                    // field use remindTime.
                    DBHelper.getInstance(MyApplication.getInstance()).updateUserField("remind_time", enabledStr);
                    MyApplication.getInstance().getUserInfo().setRemindTime(enabledStr);
                    disturbButton.toggle();
                    return;
                }
            }

            @Override
            protected void showError(Context context, int code, String msg,
                                     boolean needToast) {
                // Whatever needToast was passed, the base handler is asked to show the message.
                // The switch and the stored value are left unchanged.
                hideProgress(settingKey);
                super.showError(context, code, msg, true);
            }
        });
    }

    /**
     * A key matching none of the branches hides nothing.
     */
    private void hideProgress(String key) {
        if (key.equals("lRenew")) {
            lhbProgress.setVisibility(View.GONE);
        } else if (key.equals("yRenew")) {
            subscribeProgress.setVisibility(View.GONE);
        } else if (key.equals("voice")) {
            voiceProgress.setVisibility(View.GONE);
        } else if (key.equals("noRemind")) {
            openProgress.setVisibility(View.GONE);
        } else if (key.equals("shock")) {
            shockProgress.setVisibility(View.GONE);
        } else if (key.equals("remindTime")) {
            disturbProgress.setVisibility(View.GONE);
        }
    }

}

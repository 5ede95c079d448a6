/*
 * Created per tap with the setting key cfg and the switch state before the tap. The key picks the
 * switch, the user field and the table column together. On either outcome the progress bar for
 * that key is hidden before anything else.
 */
package com.ft.lhb.index;

import android.content.Context;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.view.UISwitchButton;

import org.json.JSONObject;

/**
 * 推送设置保存的结果：成功时保存新值(用户信息和数据库)并把开关设为新状态，失败时开关回到原状态
 */
final class SaveSettingCallback extends CallBack {

    private final PushSettingActivity activity;
    private final String cfg;
    /** 点击前开关的状态 */
    private final boolean on;

    SaveSettingCallback(PushSettingActivity activity, String cfg, boolean on) {
        this.activity = activity;
        this.cfg = cfg;
        this.on = on;
    }

    /**
     * Maps cfg to its switch; any key other than the five listed falls to openSwitch, matching the
     * noRemind branch of onSuccess.
     */
    private UISwitchButton switchButton() {
        switch (cfg) {
            case "lRenew": return activity.lhbSwitch;
            case "yRenew": return activity.subscribeSwitch;
            case "voice": return activity.voiceSwitch;
            case "shock": return activity.shockSwitch;
            case "remindTime": return activity.disturbSwitch;
            default: return activity.openSwitch;
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        activity.hideProgressBar(cfg);
        // The new value is the opposite of the old state: on true gives "0" and an unchecked
        // switch, on false gives "1" and a checked one.
        String value = on ? "0" : "1";
        UserEntriy user = MyApplication.getInstance().getUserInfo();
        String column;
        // Column names differ from the cfg keys, e.g. lRenew is stored in lrenew and remindTime in
        // remind_time.
        switch (cfg) {
            case "lRenew": user.setLRenew(value); column = "lrenew"; break;
            case "yRenew": user.setYRenew(value); column = "yrenew"; break;
            case "voice": user.setVoice(value); column = "voice"; break;
            case "shock": user.setShock(value); column = "shock"; break;
            case "remindTime": user.setRemindTime(value); column = "remind_time"; break;
            default:
                user.setNoRemind(value);
                column = "noRemind";
                // Only this setting changes the layout: turning it off hides settingsLayout and
                // turning it on shows it.
                activity.settingsLayout.setVisibility(on ? View.GONE : View.VISIBLE);
        }
        DBHelper.getInstance(activity).updateUserField(column, value);
        switchButton().setChecked(!on);
    }

    @Override
    protected void showError(Context context, int errCode, String errmsg, boolean dialog) {
        activity.hideProgressBar(cfg);
        switchButton().setChecked(on);
        // Passes true for dialog whatever value the caller gave.
        super.showError(context, errCode, errmsg, true);
    }
}

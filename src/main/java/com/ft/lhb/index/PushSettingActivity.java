/*
 * Shows six push-notification switches, initialised from the user info held by MyApplication. Each
 * switch has a clickable row and a progress bar. A row click shows the bar and posts the key, with
 * the opposite of the switch's current state, through HttpUtils; SaveSettingCallback receives the
 * key and the state before the tap. hideProgressBar maps a key back to its bar. The group of
 * detailed settings is shown only while the stored noRemind value is 1.
 */
package com.ft.lhb.index;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.app.common.base.BaseActivity;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.view.UISwitchButton;

/**
 * Push notification settings page: lets the user toggle LHB update reminders,
 * subscription update reminders, sound, vibration and do-not-disturb mode, and
 * persists each change on the server.
 */
public class PushSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One bar per setting, shown when its row is tapped and hidden by key through hideProgressBar.
     */
    private ProgressBar lhbBar;
    private ProgressBar subscribeBar;
    private ProgressBar openBar;
    private ProgressBar voiceBar;
    private ProgressBar shockBar;
    private ProgressBar disturbBar;
    UISwitchButton lhbSwitch;
    UISwitchButton subscribeSwitch;
    UISwitchButton openSwitch;
    UISwitchButton voiceSwitch;
    UISwitchButton shockSwitch;

    UISwitchButton disturbSwitch;
    LinearLayout settingsLayout;

    /**
     * Clicks are taken on the row containers, not on the switches; onClick reads each switch's
     * state.
     */
    private void bindClickListeners() {
        findViewById(R.id.pushsetting_setting_lhb).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_subscribe).setOnClickListener(
                this);
        findViewById(R.id.pushsetting_setting_open).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_voice).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_shock).setOnClickListener(this);
        findViewById(R.id.pushsetting_setting_disturb).setOnClickListener(this);
    }

    private void bindViews() {
        lhbSwitch = (UISwitchButton) findViewById(R.id.pushsetting_setting_lhb_btn);
        subscribeSwitch = (UISwitchButton) findViewById(R.id.pushsetting_setting_subscribe_btn);
        openSwitch = (UISwitchButton) findViewById(R.id.pushsetting_setting_open_btn);
        voiceSwitch = (UISwitchButton) findViewById(R.id.pushsetting_setting_voice_btn);
        shockSwitch = (UISwitchButton) findViewById(R.id.pushsetting_setting_shock_btn);
        disturbSwitch = (UISwitchButton) findViewById(R.id.pushsetting_setting_disturb_btn);
        settingsLayout = (LinearLayout) findViewById(R.id.pushsetting_all_set);

        lhbBar = (ProgressBar) findViewById(R.id.pushsetting_setting_lhb_bar);
        subscribeBar = (ProgressBar) findViewById(R.id.pushsetting_setting_subscribe_bar);
        openBar = (ProgressBar) findViewById(R.id.pushsetting_setting_open_bar);
        voiceBar = (ProgressBar) findViewById(R.id.pushsetting_setting_voice_bar);
        shockBar = (ProgressBar) findViewById(R.id.pushsetting_setting_shock_bar);
        disturbBar = (ProgressBar) findViewById(R.id.pushsetting_setting_disturb_bar);

    }

    /**
     * Each user-info value is a numeric string, and 1 checks the switch. The do-not-disturb switch
     * follows remindTime and the master switch follows noRemind.
     */
    private void loadSettings() {
        String isEnablePush = MyApplication.getInstance().getUserInfo().getNoRemind();
        // 初始化获取当前设置状态
        checkSwitch(openSwitch, isEnablePush);
        checkSwitch(lhbSwitch, MyApplication.getInstance().getUserInfo().getLRenew());
        checkSwitch(subscribeSwitch, MyApplication.getInstance().getUserInfo().getYRenew());
        checkSwitch(voiceSwitch, MyApplication.getInstance().getUserInfo().getVoice());
        checkSwitch(shockSwitch, MyApplication.getInstance().getUserInfo().getShock());
        checkSwitch(disturbSwitch, MyApplication.getInstance().getUserInfo().getRemindTime());
        showHideSettings();
    }

    /**
     * Any value other than 1 unchecks the switch. A null or non-numeric cfg makes Integer.valueOf
     * throw NumberFormatException.
     */
    private void checkSwitch(UISwitchButton switchButton, String cfg) {
        if (Integer.valueOf(cfg) == 1) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
    }

    /**
     * Reads noRemind from the stored user info, not from the switch, so it shows the saved value.
     */
    private void showHideSettings() {
        if (Integer.valueOf(MyApplication.getInstance().getUserInfo().getNoRemind()) == 1) {
            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            settingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a setting key to its bar, using the same keys onClick passes to saveSetting; an unknown
     * key hides nothing.
     */
    final void hideProgressBar(String cfg) {

        if (cfg.equals("lRenew")) {
            lhbBar.setVisibility(View.GONE);
        }
        if (cfg.equals("yRenew")) {
            subscribeBar.setVisibility(View.GONE);
        }
        if (cfg.equals("voice")) {
            voiceBar.setVisibility(View.GONE);
        }
        if (cfg.equals("noRemind")) {
            openBar.setVisibility(View.GONE);
        }
        if (cfg.equals("shock")) {
            shockBar.setVisibility(View.GONE);
        }

        if (cfg.equals("remindTime")) {
            disturbBar.setVisibility(View.GONE);
        }
    }

    public void back(View v) {
        finish();

    }

    /**
     * Sends the switch's new state, "0" when it is on before the tap, "1" when off. The callback
     * receives the key and value so it can update the UI once the request completes.
     */
    private void saveSetting(String cfg, boolean on) {
        // Example: tapping voice while its switch is checked sends "0" under the key "voice".
        HttpUtils.getInstance().postToServer(this,
                HttpMap.setMessageSetting(cfg, on ? "0" : "1"),
                new SaveSettingCallback(this, cfg, on));
    }

    @Override
    public void onClick(View v) {

        // Each case shows its bar and then saves under one key: noRemind, voice, shock, lRenew,
        // yRenew or remindTime.
        switch (v.getId()) {
        case R.id.pushsetting_setting_open: {

            openBar.setVisibility(View.VISIBLE);
            saveSetting("noRemind", openSwitch.isChecked());
            break;
        }
        case R.id.pushsetting_setting_voice: {
            voiceBar.setVisibility(View.VISIBLE);
            saveSetting("voice", voiceSwitch.isChecked());
            break;
        }
        case R.id.pushsetting_setting_shock: {
            shockBar.setVisibility(View.VISIBLE);
            saveSetting("shock", shockSwitch.isChecked());
            // Only this row flips its switch right away; the other rows leave the switch as it is
            // here.
            shockSwitch.toggle();
            break;
        }
        case R.id.pushsetting_setting_lhb: {
            lhbBar.setVisibility(View.VISIBLE);
            saveSetting("lRenew", lhbSwitch.isChecked());
            break;
        }
        case R.id.pushsetting_setting_subscribe: {
            subscribeBar.setVisibility(View.VISIBLE);
            saveSetting("yRenew", subscribeSwitch.isChecked());
            break;
        }
        case R.id.pushsetting_setting_disturb: {
            disturbBar.setVisibility(View.VISIBLE);
            saveSetting("remindTime", disturbSwitch.isChecked());
            break;
        }

        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with IndexManager, whose finishAll IndexActivity calls.
        IndexManager.getInstance().putActivity(PushSettingActivity.class.getSimpleName(), this);
        setContentView(R.layout.activity_pushsetting);

        // Order matters: loadSettings writes to the switch fields that bindViews sets.
        bindViews();
        loadSettings();
        bindClickListeners();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // endPage here and startPage in onResume bracket each visible period for ReportHelper.
        ReportHelper.getInstance().endPage(this, getClassName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        ReportHelper.getInstance().startPage(this, getClassName());
        super.onResume();
    }

}

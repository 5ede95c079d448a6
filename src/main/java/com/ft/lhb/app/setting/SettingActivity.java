/*
 * Settings screen that opens the notification settings, clears caches, checks for updates, changes
 * the login password and logs out, all dispatched by view id through one onClick. Changing the
 * password is gated: unless the account logged in by phone or the user info reports a bound phone,
 * a prompt to bind one is shown instead. The bind-phone dialog is built when the screen starts and
 * the password dialog on first use, and both are kept in fields and reused. Logout and cache
 * clearing each ask for confirmation through DialogHelper, whose shared dialog the confirm
 * handlers dismiss.
 */
package com.ft.lhb.app.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.updata.UpdataApp;
import com.ft.lhb.utils.DataClearUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 个人设置的类
 */
public class SettingActivity extends PageActivity implements View.OnClickListener {


    /**
     * Logout row; after logout its text changes to the login label.
     */
    private TextView loginView;
    //修改登录密码
    private TextView changePwdView;
    //新版本更新
    private TextView versionView;
    //绑定手机号提示框
    private Dialog bindPhoneDialog;
    //修改密码提示框
    private Dialog changePwdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    /**
     * Binds the views, fills the version label and wires the click listeners, then sets the update
     * badge. The bind-phone dialog is also created here, so onClick normally finds it non-null.
     */
    private void initViews() {
        // 初始化控件
        loginView = (TextView) findViewById(R.id.setting_login);
        changePwdView = (TextView) findViewById(R.id.setting_changepwd);

        //版本更新
        versionView = (TextView) findViewById(R.id.item_setting_version_view);
        TextView versionTextView = (TextView) findViewById(R.id.item_setting_version_txt);
        // The resource string is a format template whose placeholder receives Config.versionName.
        String versionStr = String.format(
                getString(R.string.index_setting_version), Config.versionName);
        versionTextView.setText(versionStr);

        setTitleText("设置");
        // 添加事件
        findViewById(R.id.setting_news).setOnClickListener(this);//新消息通知设置
        findViewById(R.id.setting_cahce).setOnClickListener(this);// 缓存清理
        findViewById(R.id.setting_version).setOnClickListener(this);// 新版本更新
        loginView.setOnClickListener(this);// 账号注销/登录
        changePwdView.setOnClickListener(this);// 修改登录密码
        updateVersionBadge();

        createBindPhoneDialog();
    }

    /**
     * Both dialog buttons use this activity as listener, so their clicks arrive in onClick under
     * dialog_two_cancle and dialog_two_yes.
     */
    private void createBindPhoneDialog() {
        bindPhoneDialog = new Dialog(this, R.style.dialog_notitle);
        bindPhoneDialog.setContentView(R.layout.dialog_two_button);

        TextView reason = (TextView) bindPhoneDialog.findViewById(R.id.dialog_two_text);

        reason.setText("您还未绑定手机，暂时无法使用该功能，\n请绑定手机后尝试");
        TextView cancle = (TextView) bindPhoneDialog.findViewById(R.id.dialog_two_cancle);
        TextView yes = (TextView) bindPhoneDialog.findViewById(R.id.dialog_two_yes);

        WindowManager.LayoutParams lp = bindPhoneDialog.getWindow().getAttributes();
        // Width is 90% of Config.screenWidth; for a 1080-pixel screen that is 972 pixels.
        lp.width = (int) (0.90 * Config.screenWidth); // 设置宽度
        bindPhoneDialog.getWindow().setAttributes(lp);

        cancle.setText("取消");
        yes.setText("去绑定");

        cancle.setOnClickListener(this);
        yes.setOnClickListener(this);
    }

    private Dialog createChangePwdDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(R.layout.dialog_changepwd);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The password dialog takes 80% of the screen width, which is 864 pixels on a 1080-pixel
        // screen.
        lp.width = (int) (0.8F * Config.screenWidth); // 设置宽度
        dialog.getWindow().setAttributes(lp);

        final EditText oldPwdEdit = (EditText) dialog.findViewById(R.id.changepwd_old);
        final EditText newPwdEdit = (EditText) dialog.findViewById(R.id.changepwd_new1);
        final EditText confirmPwdEdit = (EditText) dialog.findViewById(R.id.changepwd_new2);

        // Hiding the keyboard on dismiss, against the activity's decor view, covers both the
        // cancel button and a successful change.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PackageUtils.hideSoftInput(SettingActivity.this, getWindow()
                        .getDecorView());
            }
        });

        //取消
        dialog.findViewById(R.id.changepwd_cancle).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissChangePwdDialog();

                    }
                });
        //确定
        dialog.findViewById(R.id.changepwd_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checks run in order and stop at the first failure: old password, then
                        // new password, then confirmation. Each password needs at least six
                        // characters, so "abc12" (5) is rejected and "abc123" passes. The
                        // confirmation must equal the new password exactly.
                        String oldPwd = oldPwdEdit.getText().toString();
                        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
                            NoticeUtils.showMessage(getApplicationContext(),
                                    "原密码格式不正确");
                            return;
                        }

                        String newPwd = newPwdEdit.getText().toString();

                        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
                            NoticeUtils.showMessage(getApplicationContext(),
                                    "新密码格式不正确");
                            return;
                        }

                        String confirmPwd = confirmPwdEdit.getText().toString();
                        if (!newPwd.equals(confirmPwd)) {
                            NoticeUtils.showMessage(getApplicationContext(),
                                    "新密码不重复");
                            return;
                        }

                        Map<String, String> params = HttpMap.modPassword(oldPwd,
                                newPwd);

                        // Posted with the application context. The dialog closes only on success,
                        // so after a failed attempt the typed text stays for correction.
                        HttpUtils.getInstance().postToServer(
                                getApplication(), params,
                                new CallBack() {

                                    @Override
                                    protected void showError(
                                            Context context, int code,
                                            String msg, boolean isShow) {
                                        // This override does not call the base handler, and a null
                                        // message shows nothing.
                                        if (msg != null) {
                                            NoticeUtils.showMessage(getApplication(), msg);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(JSONObject msg) {
                                        NoticeUtils.showMessage(getApplication(), "修改成功");
                                        dismissChangePwdDialog();
                                    }
                                });

                    }
                });
        return dialog;
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissChangePwdDialog() {
        if (changePwdDialog != null && changePwdDialog.isShowing()) {
            changePwdDialog.dismiss();
        }
    }

    /**
     * 如果有可更新的时候，设置提示.
     */
    private void updateVersionBadge() {
        // Reads the hasupdata flag from the device preferences. INVISIBLE rather than GONE keeps
        // the badge's space in the row.
        if (PreferencesUtils.getFlag(
                "device", SettingActivity.this,
                "hasupdata")) {
            versionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_news:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
            case R.id.setting_cahce:
                clearCache();
                break;
            case R.id.setting_changepwd:
                // A phone-login account skips the binding check. Otherwise bindingPhone must be
                // exactly "1"; null or any other value shows the bind prompt, and the break leaves
                // the switch without opening the password dialog.
                if (!PreferencesUtils.getBoolean("info", this, "is_phone_login", false)) {
                    String phoneBound = MyApplication.getInstance().getUserInfo().getBindingPhone();
                    if (phoneBound == null || !phoneBound.equals("1")) {
                        if (bindPhoneDialog == null) {
                            createBindPhoneDialog();
                        }
                        bindPhoneDialog.show();
                        break;
                    }
                }

                // Built once and reused, so its fields keep their text between shows.
                if (changePwdDialog == null) {
                    changePwdDialog = createChangePwdDialog();
                }
                changePwdDialog.show();
                break;
            case R.id.setting_version:// 新版本更新
                new UpdataApp(this).checkUpdate(2);
                break;
            case R.id.setting_login:
                logout();
                break;
            case R.id.dialog_two_cancle:
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                }
                break;
            case R.id.dialog_two_yes:
                // Starts BindPhoneActivity, then closes the prompt if it is still showing.
                Intent intent = new Intent();
                intent.setClass(this, BindPhoneActivity.class);
                this.startActivity(intent);
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The actual logout runs only when the user confirms in DialogHelper's dialog.
     */
    private void logout() {
        final Activity activity = this;
        DialogHelper.getInstance().showConfirmDialog(this, ResouceUtils.getStringById(R.string.is_login_out), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ending the session and clearing the info preferences and info database share one
                // try, so a failure is printed and the remaining steps still run. The logout time
                // written afterwards goes to the device preferences, which this clear leaves
                // alone.
                try {
                    MyApplication.getInstance().logout();
                    PreferencesUtils.clear("info", activity);
                    DataClearUtils.deleteDatabase(activity,
                            "info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 持久化记录注销时间
                PreferencesUtils.putLong("device",
                        activity, "login_out_time",
                        System.currentTimeMillis());
                loginView.setText(ResouceUtils
                        .getStringById(R.string.login));
                NoticeUtils.showMessage(activity,
                        ResouceUtils
                                .getStringById(R.string.login_out_success));
                DialogHelper.getInstance().dismiss();
                Intent intent = new Intent(activity,
                        AccountLoginActivity.class);
                // The static login flag is reset before the login screen starts, so the next
                // login from there opens MainActivity again.
                LoginDao.loginFlowPending = false;
                activity.startActivity(intent);
                IndexManager.getInstance().backToIndex();
            }

        });
    }


    /**
     * As with logout, nothing is deleted until the user confirms.
     */
    private void clearCache() {
        final Activity activity = this;
        DialogHelper.getInstance().showConfirmDialog(this,
                ResouceUtils.getStringById(R.string.is_clear_cache), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // File and database deletion run on a background thread, so the main
                        // thread is not blocked. The toast and dialog dismissal below do not wait
                        // for this thread.
                        new Thread() {
                            @Override
                            public void run() {
                                DataClearUtils.clearCache(activity);
                                DataClearUtils.cleanDatabases(activity);
                                // The WebView data folder sits beside the files directory: for
                                // files at <data>/files the path becomes <data>/app_webview.
                                final String cachePath = activity
                                        .getApplicationContext().getFilesDir().getParent()
                                        + "/app_webview";
                                DataClearUtils.clearPath(cachePath);
                                DataClearUtils.clearCache(activity);
                            }

                        }.start();
                        // 清除webView缓存
                        MyApplication app = (MyApplication) activity
                                .getApplication();
                        // The shared WebView is cleared here on the main thread, as Android
                        // requires for WebView calls, and only if the application holds one.
                        if (app.getWebView() != null) {
                            app.getWebView().clearCache(true);
                            app.getWebView().clearHistory();
                            app.getWebView().clearFormData();
                        }

                        NoticeUtils.showMessage(activity,
                                ResouceUtils.getStringById(R.string.clear_success));
                        DialogHelper.getInstance().dismiss();
                    }
                });
    }


}

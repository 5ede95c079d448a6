/*
 * Login screen: takes a phone number and password, checks them locally and hands valid input to
 * LoginBusiness. It also offers QQ, Weibo and WeChat login, a link to sign up and a link to
 * password recovery. The last phone number tried is stored in preferences and prefilled. The
 * static LoginDao.loginFlowPending flag is shared with other screens. When it is false, creating
 * this screen closes other tracked activities, and leaving goes to MainActivity. When it is true,
 * leaving just finishes. onDestroy sets the flag to true.
 */
package com.ft.lhb.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.login.dao.LoginBusiness;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;

/**
 * @Title: AccountLoginActivity.java
 * @Package com.ft.lhb.login
 * @Description: 登录
 */
public class AccountLoginActivity extends LoginBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pwdEdit;

    /**
     * Created in onCreate before initViews; login, onActivityResult and the three social handlers
     * all use it.
     */
    private LoginBusiness loginBusiness;


    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.account_phone_text);
        pwdEdit = (EditText) findViewById(R.id.account_pwd_text);
        findViewById(R.id.account_newuser).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.account_forgetpwd).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText(ResouceUtils.getStringById(R.string.login));
        // Reads key "login_phone" from the "device" preferences, the same key login writes, so the
        // last number tried reappears.
        String phoneNum = PreferencesUtils.getString("device", this,
                "login_phone");
        if (phoneNum != null) {
            phoneEdit.setText(phoneNum);
            // Puts the cursor after the prefilled number.
            phoneEdit.setSelection(phoneNum.length());
        }

    }

    public void login() {
        String phoneNum = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // Checks run in order and only the first failure is shown: empty phone, phone format,
        // empty password, then length; a valid number with a 5-character password shows the
        // pwd_lenght message.
        if (phoneNum.equals("")) {
            // 没有输入手机号码
            NoticeUtils.showMessage(this, getResources().getString(R.string.phone_null));
        } else if (!PhoneAccountActivity.isPhoneNumber(phoneNum)) {
            // 输入的手机号码不符合规定
            NoticeUtils.showMessage(this, getResources().getString(R.string.phone_type_fail));
        } else if (pwd.equals("")) { // 密码不能为空
            NoticeUtils.showMessage(this, getResources().getString(R.string.pwd_null));
        } else if (pwd.length() < 6) { // 密码少于6位
            NoticeUtils.showMessage(this, getResources().getString(R.string.pwd_lenght));
        } else {
            // The number is saved before the network call, so it is prefilled next time even if
            // login fails.
            PreferencesUtils.putString("device", this,
                    "login_phone", phoneNum);
            loginBusiness.loginByPhone(phoneNum, pwd);
        }
    }

    @Override
    protected void goBack() {
        // Hides the keyboard before leaving, whichever branch follows.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // When the flag is false there may be no screen left behind this one, so MainActivity is
        // started first.
        if (LoginDao.loginFlowPending) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * @ see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results go to LoginBusiness without calling super.
        loginBusiness.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @ see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Intent intent = getSafeIntent();
        switch (v.getId()) {
            case R.id.btn_login:
                // 登录
                login();
                break;
            case R.id.account_newuser:
                intent.setClass(this, PhoneAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.account_forgetpwd:
                String phone = phoneEdit.getText().toString();
                // The number is passed on only if it passes the format check; otherwise the
                // recovery screen opens with an empty field.
                if (PhoneAccountActivity.isPhoneNumber(phone))
                    intent.putExtra("phone", phone);
                intent.setClass(this, FindPwdActivity.class);
                startActivity(intent);
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @ see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        loginBusiness = new LoginBusiness(this);

        // 最后关闭剩下的页面
        if (!LoginDao.loginFlowPending) {
            try {
                IndexManager.getInstance().finishAllExcept(getClass().getName());
            } catch (Exception e) {

            }
        }
        initViews();
    }

    /*
     * (non-Javadoc)
     * @ see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Sets the shared flag to true for every later screen, so the next login screen skips the
        // close-all step and its back key only finishes.
        LoginDao.loginFlowPending = true;
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is consumed only when the flag is false, returning false after opening
        // MainActivity; all other keys, and back in the true case, go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!LoginDao.loginFlowPending) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                flag = false;
            }
        }
        return flag ? super.onKeyDown(keyCode, event) : flag;
    }


    /**
     * Each social handler takes a View so it can serve as a click handler, and only forwards to
     * LoginBusiness.
     */
    public void qqlogin(View v) {
        loginBusiness.loginQQ();
    }

    public void weibologin(View v) {
        loginBusiness.loginWeibo();
    }

    public void weixinlogin(View v) {
        loginBusiness.loginWechat();
    }
}

/*
 * Last step of password recovery: reads a new password twice and posts it with the phone and
 * verification code received in the intent extras. On success it saves the server's login result
 * and shows a success message. It relies on FindPwdActivity putting "phone" and "veritfy" into its
 * intent.
 */
package com.ft.lhb.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ft.lhb.R;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;

import org.json.JSONObject;

public class ChangePwdActivity extends LoginBaseActivity {

    /*
     * (non-Javadoc)
     * @ see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        setTitleText(ResouceUtils.getStringById(R.string.reset_pwd));
    }

    /**
     * 重置密码
     *
     * @param v
     */
    public void ok(View v) {
        // Only two checks run here: an empty new password first, then a mismatch with the repeat
        // field.
        String newPasswordString = ((EditText) findViewById(R.id.change_pwd)).getText()
                .toString();
        String newPasswordStringAgain = ((EditText) findViewById(R.id.rechange_pwd))
                .getText().toString();
        if (newPasswordString.equals("")) {
            // 填写新密码
            NoticeUtils.showMessage(this, getResources().getString(R.string.pwd_null));
        } else if (!newPasswordString.equals(newPasswordStringAgain)) {
            // 两个密码不一致
            NoticeUtils.showMessage(this,
                    getResources().getString(R.string.pwd_no_repeat));
        } else {
            resetPwd(newPasswordString);
        }
    }

    /**
     * 后台重置密码
     *
     * @param pwd
     */
    private void resetPwd(final String pwd) {
        Intent intent = getIntent();
        // The key is spelled "veritfy" and must match the key FindPwdActivity uses, or the code
        // arrives as null.
        String verifyCode = intent.getStringExtra("veritfy");
        final String phone = intent.getStringExtra("phone");
        LogUtils.debug("phone-->" + phone);
        // Only success has a handler here, which saves the login result through LoginDao and shows
        // a message; the screen stays open afterwards.
        HttpUtils.getInstance().postToServerWithDialog(this, HttpMap.resetPassword(phone, verifyCode, pwd),
                new CallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // 保存登录结果
                        LoginDao.saveLoginResult(ChangePwdActivity.this, json);
                        NoticeUtils.showMessage(ChangePwdActivity.this,
                                ChangePwdActivity.this.getResources().getString(R.string.pwd_change_success));
                    }
                }, true);
    }
}

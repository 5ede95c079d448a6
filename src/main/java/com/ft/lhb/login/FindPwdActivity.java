/*
 * First step of password recovery. The user enters a phone number and asks for an SMS code
 * (request type 7), which starts a countdown on the button. The user then submits the code (type
 * 6). A successful check opens ChangePwdActivity with the phone and code. Both requests share
 * sendRequest, which branches on the type when the server replies.
 */
package com.ft.lhb.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;

import java.util.Map;

import org.json.JSONObject;

public class FindPwdActivity extends LoginBaseActivity {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private Button getVerifyButton;
    /**
     * Set from the intent extra and replaced only when the get-code button is tapped; findpwd
     * checks this field, not the current text in the box.
     */
    private String phone;
    private String verifyCode;

    /**
     * Tied to the get-code button; started after a code is sent and cancelled in onDestroy.
     */
    private SMSTimer smsTimer;

    private void initViews() {
        phone = getIntent().getStringExtra("phone");
        phoneEdit = (EditText) findViewById(R.id.findpwd_text);
        if (phone != null)
            phoneEdit.setText(phone);
        getVerifyButton = (Button) findViewById(R.id.findpwd_getverifty);
        verifyEdit = ((EditText) findViewById(R.id.findpwd_verifty));

        ((TextView) findViewById(R.id.activity_title))
                .setText(ResouceUtils.getStringById(R.string.find_pwd));

        getVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneEdit.getText().toString();
                if (phone.equals("")) {
                    // 没有输入手机号码
                    NoticeUtils.showMessage(FindPwdActivity.this,
                            getResources().getString(R.string.shuru_phone));
                } else if (!PhoneAccountActivity.isPhoneNumber(phone)) {
                    // 输入的手机号码不符合规定
                    NoticeUtils.showMessage(FindPwdActivity.this,
                            getResources().getString(R.string.shuru_isphone));
                } else {
                    // Type 7 asks the server to send a code; the timer starts only after the
                    // server replies with success.
                    sendRequest(7, HttpMap.fogetPassword(phone));
                }
            }
        });
        /** 实例化定时器 **/
        smsTimer = new SMSTimer(getVerifyButton);
    }

    public void findpwd(View v) {
        /** 查找密码 */
        if (TextUtils.isEmpty(phone)) {
            NoticeUtils.showMessage(this, getResources().getString(R.string.shuru_phone));
            return;
        }
        if (!PhoneAccountActivity.isPhoneNumber(phone)) {
            NoticeUtils.showMessage(this, getResources().getString(R.string.shuru_isphone));
            return;
        }
        // The code is stored in a field so the type 6 success handler can pass it on.
        verifyCode = verifyEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            NoticeUtils.showMessage(this, getResources().getString(R.string.verityf_isnull));
            return;
        }
        sendRequest(6, HttpMap.judgeVerify(phone, verifyCode));
    }

    /*
     * (non-Javadoc)
     * @ see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        initViews();
    }

    /*
     * (non-Javadoc)
     * @ see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep running once the screen is gone.
        smsTimer.cancel();
        super.onDestroy();
    }

    /*
     * 发送网络请求type == 6 校验手机验证码 type == 7 获取验证码
     */
    private void sendRequest(final int type, Map<String, String> map) {
        // Only success is handled; the type value is captured by the callback and chooses what
        // happens when the reply arrives.
        HttpUtils.getInstance().postToServerWithDialog(this, map, new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                switch (type) {
                    case 6:
                        Intent intent = getSafeIntent();
                        // Keys "veritfy" and "phone" are the ones ChangePwdActivity reads.
                        intent.putExtra("veritfy", verifyCode);
                        intent.putExtra("phone", phone);
                        intent.setClass(FindPwdActivity.this, ChangePwdActivity.class);
                        startActivity(intent);
                        break;
                    case 7:
                        smsTimer.start();
                        NoticeUtils.showMessage(FindPwdActivity.this,
                                getResources().getString(R.string.send_success));
                        break;
                    default:
                        break;
                }
            }
        }, true);
    }
}

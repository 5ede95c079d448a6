/*
 * Lets the signed-in user change their nickname, intro text and head image, and shows whether a
 * phone is bound, with a button to claim the binding reward. onCreate fills the fields from the
 * shared user object held by MyApplication and draws the binding section through refreshBindState.
 * onClick routes taps four ways: the photo picker (request 1), saving the profile,
 * BindPhoneActivity (request 114), or claiming the reward. onActivityResult uploads the picked
 * image, then sends the returned URL to the server in a second request. Each successful change
 * updates the user object, the local database and MyApplication, and sets RESULT_OK so the caller
 * can refresh.
 */
package com.ft.lhb.app.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.image.photo.PhotoWallActivity;
import com.ft.lhb.app.image.utils.ImageUtils;
import com.ft.lhb.login.PhoneAccountActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.multipart.MultipartRequestParams;
import com.ft.lhb.network.multipart.NetError;
import com.ft.lhb.network.multipart.UpLoadCallBack;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends PageActivity implements View.OnClickListener {

    private ImageView headImage;

    private EditText introEdit;
    private EditText usernameEdit;

    /**
     * Shared user object from MyApplication. Below, a bindingPhone of "1" marks a bound phone,
     * phone is the bound number shown, and a bindingGet of "1" marks the reward as claimed.
     */
    private UserEntriy user;

    private LinearLayout bindLayout;
    private LinearLayout noBindLayout;
    private TextView bindPhoneText;
    private TextView bindButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useredit);
        introEdit= (EditText) findViewById(R.id.useredit_intro);
        usernameEdit= (EditText) findViewById(R.id.useredit_username);
        final TextView introNumView= (TextView) findViewById(R.id.useredit_intro_num);
        headImage= (ImageView) findViewById(R.id.useredit_user_head);
        bindLayout= (LinearLayout) findViewById(R.id.my_setting_bind_layout);
        bindPhoneText = (TextView) findViewById(R.id.my_setting_bind_phone);
        bindButton = (TextView) findViewById(R.id.my_setting_bind_btn);
        noBindLayout = (LinearLayout) findViewById(R.id.my_setting_no_bind_layout);
        TextView tipText = (TextView) findViewById(R.id.my_setting_no_bind_tip);
        tipText.setText(Html.fromHtml("绑定手机可获得<font color=\"#db3430\">1000</font>积分"));

        // userBitmap stays null until a head image has been loaded, so the layout's default image
        // is kept in that case.
        if(MyApplication.userBitmap!=null)
            headImage.setImageBitmap(MyApplication.userBitmap);
        // user must be read before refreshBindState and the prefill below, because both
        // dereference it.
        user=MyApplication.getInstance().getUserInfo();

        refreshBindState();

        headImage.setOnClickListener(this);
        findViewById(R.id.useredit_btn).setOnClickListener(this);
        findViewById(R.id.my_setting_no_bind_btn).setOnClickListener(this);
        findViewById(R.id.my_setting_bind_btn).setOnClickListener(this);

        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 40 characters remain, e.g. 12 typed characters display "28".
                introNumView.setText(40-s.length()+"");
            }
        });
        // The remaining-characters counter is visible only while the intro field has focus.
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    introNumView.setVisibility(View.VISIBLE);
                } else {
                    introNumView.setVisibility(View.GONE);
                }
            }
        });
        if(user.getName()!=null)
            usernameEdit.setText(user.getName());
        if(user.getIntro()!=null) {
            introEdit.setText(user.getIntro());
            introNumView.setText(40-user.getIntro().length()+"");
        }
    }

    /**
     * Shows exactly one of the bound and unbound layouts, based on the user's phone flag.
     * Visibility is changed only when it differs from the wanted state, so the method can be
     * called again after binding without side effects.
     */
    private void refreshBindState() {
        if(user.getBindingPhone() != null && user.getBindingPhone().equals("1")) { // 已绑定
            if(bindLayout.getVisibility() != View.VISIBLE) {
                bindLayout.setVisibility(View.VISIBLE);
            }
            if(noBindLayout.getVisibility() != View.GONE) {
                noBindLayout.setVisibility(View.GONE);
            }
            String phone = user.getPhone();
            // A phone-like value keeps its first and last three characters, e.g. "13800001234"
            // becomes "138*****234"; anything else is shown as is.
            if (PhoneAccountActivity.isPhoneNumber(phone)) {
                phone = phone.substring(0, 3)+ "*****" + phone.substring(phone.length() - 3, phone.length());
            }
            bindPhoneText.setText(phone);
            // The reward button stays visible until the user's bindingGet is "1", which the claim
            // handler in onClick sets.
            if(user.getBindingGet() != null && user.getBindingGet().equals("1")) { // 已领绑定积分
                if(bindButton.getVisibility() != View.GONE) {
                    bindButton.setVisibility(View.GONE);
                }
            }else { // 未领绑定积分
                if(bindButton.getVisibility() != View.VISIBLE) {
                    bindButton.setVisibility(View.VISIBLE);
                }
            }
        }else { // 未绑定
            if(noBindLayout.getVisibility() != View.VISIBLE) {
                noBindLayout.setVisibility(View.VISIBLE);
            }
            if(bindLayout.getVisibility() != View.GONE) {
                bindLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from PhotoWallActivity, which must leave the picked image in
        // MyApplication.croppedBitmap. Without that bitmap or RESULT_OK, nothing is uploaded.
        if(requestCode==1&&MyApplication.croppedBitmap!=null&&resultCode==RESULT_OK){
            DialogHelper.getInstance().showMessage(this,"更新用户信息...");
            // Two scaled 256x256 copies are made from the source: this one is kept in memory for
            // display, the one below is compressed and uploaded.
            MyApplication.userBitmap = ImageUtils.compressToBitmap(ImageUtils.scaleBitmap(MyApplication.croppedBitmap,256,256), 32);
            MultipartRequestParams requestParams=new MultipartRequestParams();
            requestParams.putText("c","UploadApi");
            requestParams.putText("a","HeadImg");
            // The uploaded file name is built from the user id, e.g. "icon_42.jpg"
            // when getUserId returns 42.
            requestParams.putFile("HeadImg",ImageUtils.compress(ImageUtils.scaleBitmap(MyApplication.croppedBitmap,256,256),32),"icon_" + MyApplication.getInstance().getUserInfo().getUserId()+".jpg",
                    "image/jpeg");
            HttpUtils.getInstance().uploadFile(requestParams, new UpLoadCallBack<String>() {
                @Override
                public void onError(NetError error) {
                    NoticeUtils.showMessage(UserEditActivity.this,"上传头像失败");
                    DialogHelper.getInstance().dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        LogUtils.log("uploadRequset-->" + json.toString());
                        // Only errcode 0 starts the second request; its "data" field is the stored
                        // image URL. Any other code ends the upload as a failure.
                        if (json.getInt("errcode") ==0) {
                            final String url=json.getString("data");
                            Map<String,String> params=ParamsHelper.getInstance().createUserParams("UserInfo","ModIconUrl");
                            params.put("IconUrl",url);
                            // Second step: registers the uploaded URL as the user's icon through
                            // ModIconUrl.
                            HttpUtils.getInstance().postToServer(getApplication(),params,new CallBack() {
                                @Override
                                protected void showError(Context context, int errorCode, String message, boolean isResCodeError) {
                                    DialogHelper.getInstance().dismiss();
                                    NoticeUtils.showMessage(getApplication(),message);
                                }

                                @Override
                                public void onSuccess(JSONObject data) {
                                    NoticeUtils.showMessage(getApplication(),"更新头像成功");
                                    DialogHelper.getInstance().dismiss();
                                    // The new URL is saved in both the local "icon" column and the
                                    // in-memory user, so later reads from either source agree.
                                    DBHelper.getInstance(getApplication()).updateUserField("icon",url);
                                    MyApplication.getInstance().getUserInfo().setIconUrl(url);
                                    // userBitmap was set before the upload; here it is passed
                                    // through toHeadBitmap and shown.
                                    MyApplication.userBitmap=ImageUtils.toHeadBitmap(MyApplication.userBitmap);
                                    headImage.setImageBitmap(MyApplication.userBitmap);
                                    // Local broadcast so other screens that show the head image
                                    // can reload it.
                                    LocalBroadcastManager.getInstance(UserEditActivity.this).sendBroadcast(new Intent("com.ft.lhb.user.icon.updata"));
                                    setResult(RESULT_OK);
                                }
                            });
                        } else {
                            NoticeUtils.showMessage(UserEditActivity.this,"上传头像失败");
                            DialogHelper.getInstance().dismiss();
                        }
                    } catch (JSONException e) {
                            NoticeUtils.showMessage(UserEditActivity.this,"上传头像失败");
                            DialogHelper.getInstance().dismiss();
                        e.printStackTrace();
                    }
                }
            });
            // The source bitmap is recycled once both scaled copies exist; the upload itself is
            // already under way.
            if(!MyApplication.croppedBitmap.isRecycled())
                MyApplication.croppedBitmap.recycle();
        } else if(requestCode == 114 && resultCode == RESULT_OK) {
            user = MyApplication.getInstance().getUserInfo();
            refreshBindState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.useredit_user_head:
                Intent intent= new Intent(this,PhotoWallActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.useredit_btn:
                final String name=usernameEdit.getText().toString();
                if(TextUtils.isEmpty(name)){
                    NoticeUtils.showMessage(getApplication(),"昵称不能为空");
                }else{
                    final String intro=introEdit.getText().toString();
                    // Rejects a save that changes nothing. The name must equal the stored one, and
                    // the intros must be either both empty or equal, e.g. an empty intro with a
                    // null stored intro counts as unchanged.
                    if(user.getName()!=null&&name.equals(user.getName())&&(TextUtils.isEmpty(intro)&&TextUtils.isEmpty(user.getIntro())||intro.equals(user.getIntro())))
                        NoticeUtils.showMessage(this,"请输入你要修改的内容！");
                    else{
                        Map<String,String> params=ParamsHelper.getInstance().createUserParams("UserInfo","ModUserInfo");
                        params.put("Name",name);
                        params.put("Desn",intro);
                        // The local copies are updated only after the server accepts the change,
                        // then the screen closes with RESULT_OK.
                        HttpUtils.getInstance().postToServerWithDialog(this,params, new CallBack() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                user.setName(name);
                                user.setIntro(intro);
                                DBHelper.getInstance(MyApplication.getInstance()).updateUserFields("name",name,"Desn",intro);
                                MyApplication.getInstance().setUser(user);
                                NoticeUtils.showMessage(getApplication(),"保存成功");
                                setResult(RESULT_OK);
                                finish();
                            }
                        },true);
                    }
                }
                break;
            case R.id.my_setting_no_bind_btn: // 去绑定
                startActivityForResult(new Intent(this, BindPhoneActivity.class), 114);
                break;
            case R.id.my_setting_bind_btn:
                // Claims the binding reward. The server's "Coin" value is stored in the user's
                // longHuB field and the "lhb" column, and bindingGet is set to "1" so
                // refreshBindState hides the button from now on.
                HttpUtils.getInstance().postToServerWithDialog(this, HttpMap.userAction(7, "7", 0), new CallBack() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        NoticeUtils.showMessage(UserEditActivity.this, ResouceUtils.getStringById(R.string.revice_success));
                        String coin = JSONUtils.getString(data, "Coin");
                        user.setLongHuB(coin);
                        DBHelper.getInstance(MyApplication.getInstance()).updateUserField("lhb",coin);
                        bindButton.setVisibility(View.GONE);
                        user.setBindingGet("1");
                        MyApplication.getInstance().setUser(user);
                        setResult(RESULT_OK);
                    }
                }, true);
                break;
        }
    }
}

/*
 * Shows a two-button prompt telling the user they are not logged in, sized to 60% of
 * Config.screenWidth. The close button only dismisses. The login button opens the login screen and
 * deletes the stored user through DBHelper before the dialog dismisses.
 */
package com.ft.lhb.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.utils.JumpUtils;
import com.ft.lhb.utils.ResouceUtils;

/**
 * 自定义弹窗-是否登陆
 *
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public LoginDialog(Context context) {
        this(context, R.style.dialog_notitle);
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        // Keeps the context for opening the login screen; the layout is built here, so the dialog
        // is ready before show.
        this.context = context;

        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_two_button);

        TextView tips = (TextView) findViewById(R.id.dialog_two_text);
        tips.setText(ResouceUtils.getStringById(R.string.tip_no_login));

        TextView colse = (TextView) findViewById(R.id.dialog_two_cancle);
        TextView login = (TextView) findViewById(R.id.dialog_two_yes);

        WindowManager.LayoutParams para = getWindow().getAttributes();

        para.width = (int) (Config.screenWidth * 0.6);
        getWindow().setAttributes(para);

        colse.setText(ResouceUtils.getStringById(R.string.dialog_share_colse));
        login.setText(ResouceUtils.getStringById(R.string.login));

        colse.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login is opened first, then the stored user record is removed; any other id,
            // including the close button, goes straight to the dismiss below.
            case R.id.dialog_two_yes:

                JumpUtils.openLogin(context);
                DBHelper.getInstance(MyApplication.getInstance()).deleteUser();
                break;
        }

        this.dismiss();
    }
}

/*
 * Shows a not-logged-in dialog with a login button and a close button, both handled by onClick.
 */
package com.ft.lhb.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.ft.lhb.R;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.JumpUtils;

/**
 * 自定义弹窗-未登陆
 *
 */
public class UnLoginTipDialog extends Dialog implements View.OnClickListener {

	public UnLoginTipDialog(Context context) {
		super(context, R.style.dialog_notitle);

		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_user_unlogin);
		findViewById(R.id.dialog_unlogin_btn).setOnClickListener(this);
		findViewById(R.id.dialog_unlogin_close).setOnClickListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (Config.screenWidth * 0.8f);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// With no break here, the login case opens the login screen and falls through to dismiss,
		// just like the close button.
		case R.id.dialog_unlogin_btn:
			JumpUtils.openLogin(getContext());
		case R.id.dialog_unlogin_close:
			dismiss();
			break;
		}
	}

}

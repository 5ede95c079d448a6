/*
 * Confirms a PC web login from a scanned code. The mark arrives as the "pcLogin_data" extra and is
 * sent to the server only when the user taps the check button; the cancel button just closes the
 * page. On a successful reply the mark is stored in the "LHDS_PREFS" preferences under a key built
 * from the current user ID, and the page closes.
 */
package com.ft.lhb.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Urls;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Pc扫码登录前的检查页面
 * 
 */
public class PCCheckLoginActivity extends PageActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pccheck_login);
		TextView titleText = (TextView) findViewById(R.id.activity_title);
		titleText.setText(ResouceUtils.getStringById(R.string.scan_login));
		findViewById(R.id.pcLogin_check).setOnClickListener(this);
		findViewById(R.id.pcLogin_cancel).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the closing transition has no animation; goBack does the same
		// before its own super call.
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void goBack() {
		this.overridePendingTransition(0, 0);
		super.goBack();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pcLogin_check:
			String mark = null;
			// A missing intent or extra leaves mark null, which shows the rescan message instead
			// of sending a request.
			if (getIntent() != null) {
				mark = getIntent().getStringExtra("pcLogin_data");
			}
			if (mark == null) {
				NoticeUtils.showMessage(MyApplication.getInstance(), "获取扫码信息失败，请重新扫码");
			} else {
				confirmPcLogin(mark);
			}
			break;
		case R.id.pcLogin_cancel:
			onBackPressed();
			break;
		}
	}

	/**
	 * 确认pc扫码登录
	 */
	private void confirmPcLogin(final String mark) {
		Map<String, String> params = ParamsHelper.getInstance()
				.createUserParams("Login", "Affirm");
		params.put("Mark", mark);
		HttpUtils.getInstance().getWithParams(this, Urls.at("https://www.app-server.example/index.php"),
				params, new CallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						// The key is "p_m_" plus the user ID, e.g. user 42 gives "p_m_42", so each
						// account keeps its own last confirmed mark.
						PreferencesUtils.putString("LHDS_PREFS", PCCheckLoginActivity.this, "p_m_" + MyApplication.getInstance().getUserID(), mark);
						NoticeUtils.showMessage(MyApplication.getInstance(), "网页版登录成功");
						onBackPressed();
					}
				}, true);
	}

}

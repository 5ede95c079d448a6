package com.ft.lhb.index;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.base.BaseActivity;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.view.webview.WebViewLayout;

/**
 * Shows one web page described by the JsJump passed under the "jump" extra; the extra must be
 * present or loadPage fails on null.
 */
public class TwoLevelActivity extends BaseActivity {

	private int reportType = 0;
	private WebViewLayout webHolder;
	
	public void loadPage() {
		JsJump jumpInfo = (JsJump) getIntent().getSerializableExtra("jump");
		
		// Only pages at this path are reported; reportType stays 0 for every other page, which
		// turns off both reporting hooks below.
		if(jumpInfo.getAction().contains("/web/ReleDep.html")){//[相关部门]要统计点击事件
			reportType = 10;
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.two_level_layout);
		webHolder = new WebViewLayout(this);
		// Clearing the layout first keeps a second call from stacking another WebViewLayout beside
		// the old one.
		layout.removeAllViews();
		layout.addView(webHolder.getRootView());

		((TextView) findViewById(R.id.two_level_title)).setText(jumpInfo.getParams());

		webHolder.getWebView().loadUrl(jumpInfo.getAction());
		
		((MyApplication) getApplication()).setWebView(webHolder.getWebView());
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_twolevel);

		IndexManager.getInstance().putActivity(String.valueOf(SystemClock.uptimeMillis()), this);

		loadPage();
	}

	@Override
	protected void onDestroy() {
		
		// webHolder is assigned in loadPage from onCreate, so it is non-null here unless onCreate
		// failed before that call.
		webHolder.destroy();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Ends the page timing of a department page (its id is the "BID=" parameter of the URL shown
		// at pause time).
		if (reportType!= 0 && webHolder.getUrl() != null) {
			String deparId = CalculateUtils.extractAfter(webHolder.getUrl(), "BID=");
			if (deparId != null) {
				ReportHelper.getInstance().endPage(this, getClassName());
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (reportType != 0) {
			ReportHelper.getInstance().startPage(this, getClassName());
		}
		super.onResume();
	}
}

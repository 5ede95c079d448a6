package com.ft.lhb.index;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.AppUtil;
import com.ft.lhb.index.support.IndexManager;
import com.ft.lhb.index.support.JumpInfo;
import com.ft.lhb.often.FontActivity;
import com.ft.lhb.report.ReportManager;
import com.ft.lhb.view.WebContainer;

/**
 * Shows one web page described by the JumpInfo passed under the "jump" extra; the extra must be
 * present or loadPage fails on null.
 */
public class TwoLevelActivity extends FontActivity {

	private int reportType = 0;
	private WebContainer webHolder;
	
	public void loadPage() {
		JumpInfo jumpInfo = (JumpInfo) getIntent().getSerializableExtra("jump");
		
		// Only pages at this path are reported; reportType stays 0 for every other page, which
		// turns off both reporting hooks below.
		if(jumpInfo.getUrl().contains("/web/ReleDep.html")){//[相关部门]要统计点击事件
			reportType = 10;
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.two_level_layout);
		webHolder = new WebContainer(this);
		// Clearing the layout first keeps a second call from stacking another WebContainer beside
		// the old one.
		layout.removeAllViews();
		layout.addView(webHolder.getView());

		((TextView) findViewById(R.id.two_level_title)).setText(jumpInfo.getTitle());

		webHolder.getWebView().loadUrl(jumpInfo.getUrl());
		
		((MyApplication) getApplication()).registerWebView(webHolder.getWebView());
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_twolevel);

		IndexManager.getInstance().addActivity(String.valueOf(SystemClock.uptimeMillis()), this);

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
		// Reports the department id read from the "BID=" parameter of the URL shown at pause time;
		// nothing is sent without that parameter.
		if (reportType!= 0 && webHolder.getCurrentUrl() != null) {
			String deparId = AppUtil.getUrlParam(webHolder.getCurrentUrl(), "BID=");
			if (deparId != null) {
				ReportManager.getInstance(this).report(reportType,deparId);
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (reportType != 0) {
			ReportManager.getInstance(this).start();
		}
		super.onResume();
	}
}

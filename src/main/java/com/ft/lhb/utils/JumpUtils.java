/*
 * Opens app screens with explicit Intents. Two web-backed screens receive a JsJump in the "jump"
 * extra, holding the page address as action and a title as params. The stock screen receives a
 * list, a position and a date under fixed extra keys that the target activity has to read back.
 */
package com.ft.lhb.utils;

import android.content.Context;
import android.content.Intent;

import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.group.GroupSettingActivity;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.login.AccountLoginActivity;

import java.util.ArrayList;

public class JumpUtils {
	/**
	 * open Hot group
	 * @param context
	 */
	public static void openHotGroup(Context context) {
			// TwoLevelActivity reads the page to load and its title from the "jump" extra.
			Intent intent = new Intent(context,TwoLevelActivity.class);
			JsJump jump = new JsJump();
			jump.setAction("https://page.app-host.example/w10/web/hotGroup.html");
			jump.setParams("热门组合");
			intent.putExtra("jump", jump);
			context.startActivity(intent);
	}

	public static void openStockList(Context context, ArrayList<Stock> stocks, int pos,
						String date) {
		// pos selects the starting entry within stocks, and date goes along unchanged.
		Intent intent = new Intent(context, StockActivity.class);
		intent.putParcelableArrayListExtra("stock_list", stocks);
		intent.putExtra("stock_list_position", pos);
		intent.putExtra("stock_list_date", date);
		context.startActivity(intent);
	}

	public static void openLogin(Context context) {
		Intent intent = new Intent(context, AccountLoginActivity.class);
		context.startActivity(intent);
	}

	public static void openBuildGroup(Context context){
		// Title comes from the build_group string resource, and the target is
		// GroupSettingActivity.
		JsJump jump = new JsJump();
		jump.setParams(ResouceUtils.getStringById(R.string.build_group));
		jump.setAction("https://page.app-host.example/w10/web/BuildGroup.html");
		Intent intent = new Intent();
		intent.putExtra("jump", jump);
		intent.setClass(context, GroupSettingActivity.class);
		context.startActivity(intent);
	}

}

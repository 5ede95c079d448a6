/*
 * Holds one sale-detail row parsed from JSON, where JoinNum and Buy come in under @JSONField names
 * and the other fields bind by property name. The buy and sell amounts are kept as strings and
 * turned into labelled text on each getter call.
 */
package com.ft.lhb.app.main.lhb.dao;

import com.alibaba.fastjson.annotation.JSONField;
import com.ft.lhb.network.callback.ListKey;
import com.ft.lhb.proguard.NotProguard;
import com.ft.lhb.utils.CalculateUtils;

@NotProguard
@ListKey
public class SaleDetail {
	@JSONField(name = "JoinNum")
	private int num;
	@JSONField(name = "Buy")
	private String buy;
	private String Sell;
	private String Name;
	private String ID;
	private String buyStr;
	private String sellStr;

	private static final String BUY_FORMAT = "买入:%1s";
	private static final String SELL_FORMAT = "卖出:%1s";

	public String getBuy() {
		return buy;
	}

	public String getBuyStr() {
		// Parses buy on every call; non-numeric text throws NumberFormatException and null throws
		// NullPointerException, with no fallback as in StockDetail.getBuyIn.
		return String.format(BUY_FORMAT, CalculateUtils.formatWan(Float.valueOf(buy)));
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public int getNum() {
		return num;
	}

	public String getSell() {
		return Sell;
	}

	public String getSellStr() {
		// Same as getBuyStr, but for Sell with the sell label.
		return String.format(SELL_FORMAT, CalculateUtils.formatWan(Float.valueOf(Sell)));
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public void setBuyStr(String buyStr) {
		this.buyStr = buyStr;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setSell(String sell) {
		Sell = sell;
	}

	public void setSellStr(String sellStr) {
		this.sellStr = sellStr;
	}
}

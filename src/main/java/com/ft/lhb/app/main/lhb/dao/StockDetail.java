/*
 * Holds one stock row on the board, parsed from JSON by property name. Each of the four flag
 * setters adds one to showNum when given true, so showNum counts the flagged sub-boards.
 */
package com.ft.lhb.app.main.lhb.dao;

import com.ft.lhb.network.callback.ListKey;
import com.ft.lhb.proguard.NotProguard;
import com.ft.lhb.utils.CalculateUtils;

import java.util.List;

@NotProguard
@ListKey
public class StockDetail {
	private String IncreaseAmount;
	private String BuyIn;//买入
	private int D3;//三日上榜
	private String JoinNum;//上榜家数
	private String Name;
	private String ID;
	private List<String> bangs;//所有榜单
	private boolean threeDay = false;
	private boolean daZong = false;
	private boolean tong = false;
	private boolean flagT = false;
	/**
	 * Only goes up: a flag set to true twice counts twice, setting it false subtracts nothing, and
	 * setShowNum overwrites the count.
	 */
	protected int showNum;//子榜单数目

	public List<String> getBangs() {
		return bangs;
	}

	public String getBuyIn() {
		String buyIn;
		try {
			// Falls back to the raw text when it does not parse, e.g. "--" or null.
			buyIn = CalculateUtils.formatWan(Float.valueOf(BuyIn));
		} catch (Exception e) {
			buyIn = BuyIn;
		}
		return buyIn;
	}

	public int getD3() {
		return D3;
	}

	public String getID() {
		return ID;
	}

	public String getIncreaseAmount() {
		return IncreaseAmount;
	}

	public String getJoinNum() {
		return JoinNum;
	}

	public String getName() {
		return Name;
	}

	public int getShowNum() {
		return showNum;
	}

	public boolean isDaZong() {
		return daZong;
	}

	public boolean isT() {
		return flagT;
	}

	public boolean isThreeDay() {
		return threeDay;
	}

	public boolean isTong() {
		return tong;
	}


	public void setBangs(List<String> bangs) {
		this.bangs = bangs;
	}

	public void setBuyIn(String buyIn) {
		BuyIn = buyIn;
	}

	public void setD3(int d3) {
		D3 = d3;
	}

	public void setDaZong(boolean daZong) {
		if (daZong) {
			// Adds to showNum as every flag setter does; see showNum.
			showNum++;
		}
		this.daZong = daZong;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setIncreaseAmount(String increaseAmount) {
		IncreaseAmount = increaseAmount;
	}

	public void setJoinNum(String joinNum) {
		JoinNum = joinNum;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

	public void setT(boolean t) {
		if (t) {
			showNum++;
		}
		this.flagT = t;
	}

	public void setThreeDay(boolean threeDay) {
		if (threeDay) {
			showNum++;
		}
		this.threeDay = threeDay;
	}

	public void setTong(boolean tong) {
		if (tong) {
			showNum++;
		}
		this.tong = tong;
	}

}

/*
 * Models one row of the search list: its fixed type chooses the layout and click behaviour, and
 * name, id and short name are what the holders display.
 */
package com.ft.lhb.app.search.view;

public class SearchBean {
	// 1: history title, 2: hot title, 3: message row, 4/5: search result rows, 6/7: hot rows
	private int type;
	private String name;
	private String id;
	private String shortName;

	/**
	 * The type has no setter, so a bean's row kind never changes.
	 */
	public SearchBean(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}
}

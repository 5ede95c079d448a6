/*
 * Serializable group record filled from JSON by fastjson. The id, name, count and added flag come
 * from the keys GroupID, Name, Num and IsAdd, and a local selection flag sits alongside them.
 */
package com.ft.lhb.app.common.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.ft.lhb.proguard.NotProguard;

import java.io.Serializable;

@NotProguard
public class Group implements Serializable {

	private static final long serialVersionUID = 5068580061920292888L;

	@JSONField(name = "GroupID")
	private String id;

	@JSONField(name = "Name")
	private String name;

	/**
	 * The field name is capitalised, which is why setNum assigns it without a this prefix.
	 */
	@JSONField(name = "Num")
	private int Num;

	@JSONField(name = "IsAdd")
	private boolean add;

	/**
	 * Has no JSONField mapping, starts false, and changes only through setSelect.
	 */
	private boolean isSelect = false;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return Num;
	}

	public boolean isAdd() {
		return add;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		Num = num;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}

/*
 * Lets the presenter read request parameters from the list screen and hand back the date, the
 * total and the rows parsed from the JSON response.
 */
package com.ft.lhb.app.main.lhb.child;

import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.app.common.mvp.BaseView;

import java.util.List;

interface ChildLHBView<E> extends BaseView<List<E>> {
	String getExtraParams();

	void setTime(String time);

	void setTotal(String total);

	String getUrl();

	List<E> parseList(JSONObject jsonObject);

	String getTime();
}

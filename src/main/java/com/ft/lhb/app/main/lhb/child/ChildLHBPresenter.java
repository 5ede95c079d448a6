/*
 * Sends one LongHuBang request per page and passes the response back to the view: date and total
 * first, then the parsed rows. Each request asks for 300 rows from a given index for the tab type,
 * and a full page means more may follow.
 */
package com.ft.lhb.app.main.lhb.child;

import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.app.common.mvp.BasePresenter;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.callback.JsonCallBack;

import java.util.List;
import java.util.Map;

class ChildLHBPresenter<E> extends BasePresenter<ChildLHBView<E>> {
	private final int pageSize = 300;
	private boolean endReached;//是否完全刷新完毕

	public void loadPage(final int index, final int type) {
		Map<String, String> params = ParamsHelper.getInstance().createUserParams("LongHuBang", getView().getExtraParams());
		params.put("st", String.valueOf(pageSize));
		params.put("Index", String.valueOf(index));
		// A null time is sent as an empty string.
		params.put("Time", getView().getTime() == null ? "" : getView().getTime());
		params.put("Type", String.valueOf(type));
		getView().showLoading();
		if (getView().getUrl() != null) {
			addRequest(getView().getUrl());
		}
		RequestFactory.requestWithTag(params, getView().getUrl()
				, new JsonCallBack() {
					@Override
					public void onFailure(int state, String msg) {
						getView().onError(state, msg);
					}

					@Override
					public void onSuccess(JSONObject responseJson) {
						getView().setTime(responseJson.getString("Time"));
						getView().setTotal(responseJson.getString("Total"));

						List<E> rows = getView().parseList(responseJson);
						// With 300 rows, more pages may follow; with 120, the end is reached. A
						// last page of exactly 300 leaves the flag false until a following request
						// comes back short.
						if (rows.size() == pageSize) endReached = false;
						else endReached = true;
						getView().onSuccess(rows);
					}
				});
	}

	/**
	 * Reports whether the last page was reached.
	 */
	public boolean isEndReached() {
		return endReached;
	}

}

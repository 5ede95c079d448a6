/*
 * Runs the stock search screen: it shows a per-user history list, a hot-stock list fetched from
 * the server, and live search results typed on a custom on-screen keyboard. loadData restores the
 * history from ACache, binds the listeners, requests hot stocks and shows the keyboard after 1.5
 * s. Each key edit rewrites the text, hides the hot and history layouts and reschedules a
 * debounced message 1 on searchHandler. searchStocks is handed that handler, and message 2 carries
 * the result list. Clicking a row opens StockActivity with request code 112; search rows also go
 * to the front of the stored history, capped at five.
 */
package com.ft.lhb.app.search.lhb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.stock.StockHelper;
import com.ft.lhb.app.search.common.SearchFragment;
import com.ft.lhb.app.search.dao.HotAdapter;
import com.ft.lhb.app.search.dao.SearchAdapter;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.KeyBroadView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStockFragment extends SearchFragment {
	private SearchAdapter searchAdapter;
	private HotAdapter historyAdapter;
	private List<Stock> historyStocks = new ArrayList<Stock>();
	protected HotAdapter hotAdapter;
	/**
	 * Cache key prefix; the current user's id is appended, so each user, and each subclass through
	 * its simple name, keeps a separate history.
	 */
	private String historyKeyPrefix = this.getClass().getSimpleName() + "_hostory_";
	/**
	 * Filled by onRetryHot and cleared on each successful hot response.
	 */
	protected List<Stock> hotStocks = new ArrayList<Stock>();
	// what == 1: run the search for the current input, what == 2: search results arrived
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The text is read when the message fires, so a burst of keys yields one search on
				// the final text.
				StockHelper.getInstance().searchStocks(searchEdit.getText().toString(), searchHandler);
				break;
			case 2:
				setSearchResults((List<Stock>) msg.obj);
				break;
			}
		}
	};

	/**
	 * A null list leaves the current results as they are. An empty list clears them and shows
	 * noUserText. Otherwise the results replace the adapter contents.
	 */
	private void setSearchResults(List<Stock> results) {
		if (results != null) {
			searchAdapter.stocks.clear();
			if (results.size() == 0) {
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
				noUserText.setVisibility(View.VISIBLE);
			} else {
				noUserText.setVisibility(View.GONE);
				searchAdapter.stocks.addAll(results);
				searchAdapter.notifyDataSetChanged();
			}
		}
	}

	private KeyBroadView keyBoard;

	/**
	 * Runs from loadData after the search and history adapters exist.
	 */
	private void bindListeners() {
		searchEdit.setHint(ResouceUtils.getStringById(R.string.stock_input_hint));

		// Keep the system soft keyboard hidden; input comes from the custom keyboard view
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			searchEdit.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				// Called by reflection; any failure is only logged and leaves the default
				// soft-input behaviour.
				Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(searchEdit, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		searchEdit.requestFocus();
		keyBoard = new KeyBroadView(activity);
		// Mode 0 is the search list and mode 1 the hot list; history rows use mode 2.
		searchList.setOnItemClickListener(new searchListener(0));
		hotList.setOnItemClickListener(new searchListener(1));
		keyBoard.setOnCustomKeyListener(keyListener);

		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				keyBoard.show();
				// Returning false lets the EditText still handle the touch, so the cursor can be
				// placed.
				return false;
			}
		});
	}

	/**
	 * mode selects which list the clicked position indexes and whether history is updated.
	 */
	private class searchListener implements AdapterView.OnItemClickListener {
		int mode;

		@SuppressWarnings("unused")
		public searchListener(int mode) {
			this.mode = mode;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (mode) {
			case 0:
				openStockDetail(position, searchAdapter.stocks);
				// Deduplicates by id, then pushes to the front: history [A,B,C] and a click on B
				// gives [B,A,C].
				Stock s = searchAdapter.stocks.get(position);
				for (int i = 0; i < historyStocks.size(); i++) {
					if (s.getId().equals(historyStocks.get(i).getId())) {
						historyStocks.remove(i);
						break;
					}
				}
				historyStocks.add(0, s);
				// Keeps only the five most recent entries.
				if (historyStocks.size() > 5) {
					historyStocks = historyStocks.subList(0, 5);
				}
				// On the first click with no stored history, the adapter is created and the
				// history layout revealed.
				if (historyAdapter == null) {
					historyLayout.setVisibility(View.VISIBLE);
					historyAdapter = new HotAdapter(activity, historyStocks, 0);
					historyList.setAdapter(historyAdapter);
					historyList.setOnItemClickListener(new searchListener(2));
				} else {
					historyAdapter.stocks = historyStocks;
				}
				// Persisted as JSON under the per-user key that loadData reads back.
				ACache.get(activity).put(historyKeyPrefix + MyApplication.getInstance().getUserInfo().getUserId(), new Gson().toJson(historyStocks));
				break;
			case 1:
				openStockDetail(position, hotStocks);
				break;
			case 2:
				openStockDetail(position, historyStocks);
				// Moves the clicked entry to the front: [A,B,C] at position 2 becomes [C,A,B,C],
				// and removing index 3 leaves [C,A,B].
				historyStocks.add(0, historyStocks.get(position));
				historyStocks.remove(position + 1);
				ACache.get(activity).put(historyKeyPrefix + MyApplication.getInstance().getUserInfo().getUserId(), new Gson().toJson(historyStocks));
			}
		}
	};

	protected void openStockDetail(int position, List<Stock> stocks) {
		// Reports the clicked id to the server before opening the detail page.
		sendStockClick(stocks.get(position).getId());
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		JsJump jump = new JsJump();
		jump.setParams(stocks.get(position).getName());
		jump.setAction("https://www.quotes.example/w10/web/StockDetails.html?SID=" + stocks.get(position).getId());
		bundle.putSerializable("jump", jump);
		i.putExtras(bundle);
		i.setClass(getActivity(), StockActivity.class);
		// Request code 112 is matched in onActivityResult.
		activity.startActivityForResult(i, 112);
	}

	protected void sendStockClick(String id) {
		// Fire-and-forget request with no response callback.
		RequestFactory.request(HttpMap.searchQuery(id, null), null);
	}

	@Override
	protected void loadData() {
		searchAdapter = new SearchAdapter(activity, new ArrayList<Stock>());
		searchList.setAdapter(searchAdapter);

		// No cached entry for this user means no history section.
		String history = ACache.get(activity).getAsString(historyKeyPrefix + MyApplication.getInstance().getUserInfo().getUserId());
		if (history != null) {
			historyStocks = new Gson().fromJson(history, new TypeToken<List<Stock>>() {
			}.getType());
			// Returning here also skips the listener binding, hot request and keyboard task below.
			if (historyStocks == null) {
				historyLayout.setVisibility(View.GONE);
				return;
			} else {
				historyLayout.setVisibility(View.VISIBLE);
				historyAdapter = new HotAdapter(activity, historyStocks, 0);
				historyList.setAdapter(historyAdapter);
				historyList.setOnItemClickListener(new searchListener(2));
			}
		} else {
			historyLayout.setVisibility(View.GONE);
		}

		bindListeners();
		onRetryHot();
		// pendingTask is an inherited field; the null check covers a keyboard that was never
		// created.
		pendingTask = new Runnable() {
			@Override
			public void run() {
				if (keyBoard != null)
					keyBoard.show();
			}
		};
		searchEdit.postDelayed(pendingTask, 1500);
	}

	@Override
	protected void onSearchReset() {
		searchLayout.setVisibility(View.GONE);
		searchAdapter.stocks.clear();
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onRetryHot() {
		// On failure the hot section changes only if nothing was loaded before, so an earlier list
		// stays visible.
		HttpUtils.getInstance().postToServer(getActivity(), HttpMap.getTodayTopList(null), new CallBack() {
			@Override
			protected void showError(Context context, int code, String msg, boolean notShow) {
				if (hotStocks.size() == 0) {
					hotList.setVisibility(View.GONE);
					noHotText.setVisibility(View.VISIBLE);
					noHotText.setText(ResouceUtils.getStringById(R.string.stock_get_hot_fail));
				}
				super.showError(context, code, msg, notShow);
			}

			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				JSONArray jsonArray = obj.getJSONArray("List");
				hotStocks.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Stock s = new Stock();
					JSONObject json = jsonArray.getJSONObject(i);
					s.setId(JSONUtils.getString(json, "StockID"));
					s.setName(JSONUtils.getString(json, "Name"));
					// A missing name is filled from the local StockHelper lookup; ids it cannot
					// find are skipped.
					if (s.getName() == null || s.getName().equals("")) {
						Stock ds = StockHelper.getInstance().findStock(s.getId());
						if(ds==null){
							continue;
						}
						s.setName(ds.getName());
					}
					hotStocks.add(s);
				}
				if (hotStocks.size() == 0) {
					noHotText.setVisibility(View.VISIBLE);
					hotList.setVisibility(View.GONE);
					noHotText.setText(ResouceUtils.getStringById(R.string.stock_no_msg));
				} else {
					hotList.setVisibility(View.VISIBLE);
					noHotText.setVisibility(View.GONE);
					// A new adapter is built on every success, bound to the shared hotStocks list.
					hotAdapter = new HotAdapter(getActivity(), hotStocks, 0);
					hotList.setAdapter(hotAdapter);
					hotAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean hideKeyboard() {
		// True only when the custom keyboard was showing and is now hidden.
		if (keyBoard != null && keyBoard.isShowing()) {
			keyBoard.hide();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws the history rows when returning from the detail page.
		if (requestCode == 112) {
			if (historyAdapter != null) {
				try {
					historyAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}

	private KeyBroadView.onCustomKeyListener keyListener = new KeyBroadView.onCustomKeyListener() {
		@Override
		public void onKeyInput(String input) {
			// Inserts the typed text at the cursor: text "600", cursor 1, input "5" gives "6500"
			// with the cursor at 2.
			Editable editable = searchEdit.getText();
			int index = searchEdit.getSelectionStart();
			SpannableStringBuilder span = new SpannableStringBuilder();
			span.append(editable.subSequence(0, index));
			span.append(input);
			span.append(editable.subSequence(index, editable.length()));
			searchEdit.setText(span);
			try {
				// The cursor is moved just past the inserted characters.
				searchEdit.setSelection(index + input.length());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// Any input switches from the hot and history layouts to the results section.
			searchLayout.setVisibility(View.VISIBLE);
			hotLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			// Debounce: each key drops the pending search and schedules a new one 150 ms later.
			searchHandler.removeMessages(1);
			searchHandler.sendEmptyMessageDelayed(1, 150);
			setDeleteVisible(true);
		}

		@Override
		public void onDeleteKey() {
			// Deletes the character before the cursor. If the field then becomes empty, results
			// are reset and the idle layouts return.
			if (!TextUtils.isEmpty(searchEdit.getText())) {
				int index = searchEdit.getSelectionStart();
				if (index > 0) {
					searchEdit.getText().delete(index - 1, index);
				}
				if (!TextUtils.isEmpty(searchEdit.getText())) {
					searchLayout.setVisibility(View.VISIBLE);
					hotLayout.setVisibility(View.GONE);
					historyLayout.setVisibility(View.GONE);
					searchHandler.removeMessages(1);
					searchHandler.sendEmptyMessageDelayed(1, 150);
				} else {
					setDeleteVisible(false);
					onSearchReset();
					showIdleLayouts();
				}
			} else {
				searchLayout.setVisibility(View.GONE);
				showIdleLayouts();
			}
		}

		@Override
		public void onDeleteRepeat() {
			// Only reschedules the search when text remains; it edits nothing itself.
			if (!TextUtils.isEmpty(searchEdit.getText())) {
				searchHandler.removeMessages(1);
				searchHandler.sendEmptyMessageDelayed(1, 150);
			}
		}
	};
}

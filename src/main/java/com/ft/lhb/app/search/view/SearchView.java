/*
 * Connects a search EditText, its clear button and a RecyclerView to a callback that supplies
 * history, hot items and search results. init builds the default list: an optional history title
 * and entries, the hot title, then hot items appended when they arrive. Typing debounces for 300
 * ms before callback.search, whose results replace the adapter's list; clearing the text puts the
 * default list back. isDefaultList records which list is shown, so hot updates redraw only when
 * visible. init must run after the constructor has found the views.
 */
package com.ft.lhb.app.search.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ft.lhb.R;
import com.ft.lhb.app.common.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class SearchView {
	private final Context context;
	private SearchAdapter adapter;
	private final GetDataAndListStatusChanged callback;
	private List<SearchBean> items;
	private boolean isDefaultList = true;
	private EditText editText;
	private View editImg, editBar, delView;
	private RecyclerView recyclerView;

	public SearchView(Context context, View container, GetDataAndListStatusChanged callback) {
		this.context = context;
		this.callback = callback;
		// Without a container the views are looked up in the Activity; if context is not an
		// Activity they stay null.
		if(container==null) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				editText = activity.findViewById(R.id.search_edit);
				editImg = activity.findViewById(R.id.search_edit_img);
				editBar = activity.findViewById(R.id.search_edit_bar);
				delView = activity.findViewById(R.id.search_edit_del);
				recyclerView = activity.findViewById(R.id.recycler_view);
			}
		}else{
			editText = container.findViewById(R.id.search_edit);
			editImg = container.findViewById(R.id.search_edit_img);
			editBar = container.findViewById(R.id.search_edit_bar);
			delView = container.findViewById(R.id.search_edit_del);
			recyclerView = container.findViewById(R.id.recycler_view);
		}
	}

	private final SearchView.OnItemClickView itemClickListener = new SearchView.OnItemClickView() {
		@Override
		public void onItemClick(SearchBean bean) {
			// Titles do nothing. A message row retries the hot load only on the default list. All
			// other rows go to onItemSelected.
			switch (bean.getType()) {
				case 1:
				case 2:
					break;
				case 3:
					if (isDefaultList) {
						callback.loadHot(hotCallBack);
					}
					break;
				default:
					callback.onItemSelected(bean);
			}
		}
	};

	private final Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs 300 ms after the last text change.
			if (!TextUtils.isEmpty(editText.getText().toString())) {
				delView.setVisibility(View.VISIBLE);
				if (callback != null) {
					callback.search(editText.getText().toString(), searchCallBack);
				}
			} else {
				delView.setVisibility(View.GONE);
				// Empty text restores the default list object.
				editText.removeCallbacks(searchRunnable);
				adapter.setItems(items);
				isDefaultList = true;
			}
		}
	};
	private final DataCallBack searchCallBack = new DataCallBack() {
		@Override
		public void onEmpty() {
			// Results arriving after the field was cleared leave the restored default list alone.
			if (TextUtils.isEmpty(editText.getText()))
				return;
			SearchBean bean = new SearchBean(3);
			bean.setName("暂无搜索信息");
			// A separate list, so the default items are not touched.
			List<SearchBean> items = new ArrayList<>(1);
			items.add(bean);
			adapter.setItems(items);
			isDefaultList = false;
		}

		@Override
		public void onSuccess(List<SearchBean> items) {
			if (TextUtils.isEmpty(editText.getText()))
				return;
			if (items.size() == 0) {
				onEmpty();
			} else {
				adapter.setItems(items);
			}
			isDefaultList = false;
		}
	};
	private final DataCallBack hotCallBack = new DataCallBack() {
		@Override
		public void onEmpty() {
			// Drops an earlier tip so retries don't stack messages.
			removeEmptyTip();
			SearchBean bean = new SearchBean(3);
			bean.setName("获取热搜信息失败，点击重试!");
			// Appended to the default list; redrawn now only if visible, otherwise shown when that
			// list is restored.
			items.add(bean);
			if (isDefaultList) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSuccess(List<SearchBean> list) {
			removeEmptyTip();
			if (list.size() == 0) {
				SearchBean bean = new SearchBean(3);
				bean.setName("暂无热搜信息");
				items.add(bean);
			} else {
				items.addAll(list);
			}
			if (isDefaultList) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Checks only the last row, since tips are always appended at the end.
	 */
	private void removeEmptyTip() {
		int size = items.size();
		if (size > 0) {
			if (items.get(size - 1).getType() == 3) {
				items.remove(size - 1);
			}
		}
	}

	public void init() {
		// 编辑框的清除按钮
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delView.setVisibility(View.GONE);
				editText.setText("");
				editText.removeCallbacks(searchRunnable);
				adapter.setItems(items);
				isDefaultList = true;
			}
		});
		// 编辑框的文本改变监听
		editText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Typing "6","0","0" within 300 ms posts one search for "600".
				editText.removeCallbacks(searchRunnable);
				editText.postDelayed(searchRunnable, 300);
			}
		});

		// The adapter shares this list, so later appends show up after a notify.
		items = new ArrayList<>();
		adapter = new SearchAdapter(items, itemClickListener);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);

		// A null history omits the history title.
		List<SearchBean> list = callback.getHistory();
		if (list != null) {
			items.add(new SearchBean(1));
			items.addAll(callback.getHistory());
		}
		items.add(new SearchBean(2));
		// Hot items or a message row are appended after the hot title.
		callback.loadHot(hotCallBack);
	}


	/**
	 * Supplied by the host: history rows, the selected-row handler, hot loading and searching.
	 */
	public interface GetDataAndListStatusChanged {
		List<SearchBean> getHistory();

		void onItemSelected(SearchBean bean);

		void loadHot(DataCallBack callBack);

		void search(String key, DataCallBack callBack);
	}

	/**
	 * Loaders report results through onSuccess; the hot loader uses onEmpty for a failed load.
	 */
	public interface DataCallBack {
		void onSuccess(List<SearchBean> list);

		void onEmpty();
	}

	interface OnItemClickView {
		void onItemClick(SearchBean bean);
	}
}

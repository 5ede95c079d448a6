/*
 * Adapts a list of SearchBean rows to a RecyclerView. The bean type doubles as the view type,
 * picking one of two inflated layouts or a built-in TextView for titles and messages. setItems
 * swaps the whole list and redraws, which is how SearchView switches between its default list and
 * search results.
 */
package com.ft.lhb.app.search.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {
	protected List<SearchBean> items;
	private final SearchView.OnItemClickView clickListener;

	public SearchAdapter(List<SearchBean> items, SearchView.OnItemClickView clickListener) {
		this.items = items;
		this.clickListener = clickListener;
	}

	/**
	 * Types 4/5 use the content layout, 6/7 the hot layout, 1/2 a title TextView and 3 a centred
	 * message TextView. Any other type returns null.
	 */
	public BaseHolder createHolder(ViewGroup parent, int viewType) {
		BaseHolder holder = null;
		Context context = parent.getContext();
		switch (viewType) {
			case 4:
			case 5:
				holder = new BaseHolder.SearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_content, parent, false));
				break;
			case 6:
			case 7:
				holder = new BaseHolder.HotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot, parent, false));
				break;
			case 1:
			case 2:
				TextView textView = new TextView(context);
				int padding = CalculateUtils.dpToPx(context, 10);
				// Left 20 dp, top and right 10 dp, bottom 5 dp.
				textView.setPadding(CalculateUtils.dpToPx(context, 20), padding, padding, CalculateUtils.dpToPx(context, 5));
				textView.setTextSize(14);
				textView.setTextColor(context.getResources().getColor(R.color.text_search_hot));
				// Type 1 is the history title and type 2 the hot title.
				textView.setText(viewType == 1 ? "搜索历史" : "今日热搜");
				holder = new BaseHolder(textView);
				break;
			case 3:
				TextView noHotText = new TextView(context);
				noHotText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				int messagePadding = CalculateUtils.dpToPx(context, 10);
				noHotText.setPadding(0, messagePadding, 0, messagePadding);
				noHotText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				// Placeholder text; bindHolder overwrites it with the bean's name.
				noHotText.setText("暂无热搜信息");
				holder = new BaseHolder(noHotText);
				break;
		}
		return holder;
	}

	public void bindHolder(BaseHolder holder, int position) {
		SearchBean bean = items.get(position);
		// Type 3 serves several messages, such as no search results or a hot-load failure, so its
		// text comes from the bean.
		if (bean.getType() == 3) {
			((TextView)holder.itemView).setText(bean.getName());
		}
		holder.bind(items.get(position), clickListener);
	}

	/**
	 * Keeps the given list reference itself, so later changes to that list appear after a notify.
	 */
	public void setItems(List<SearchBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type equals the bean type, so createHolder switches on SearchBean types.
		return items.get(position).getType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}

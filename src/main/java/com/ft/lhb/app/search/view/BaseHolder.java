/*
 * Holds the row views of the search RecyclerView. The base holder makes the whole row clickable
 * and passes the bound bean to the listener; title and message rows use it alone. HotHolder and
 * SearchHolder fill in the name and show the id, plus the short name for search rows, only for
 * types 6 and 4.
 */
package com.ft.lhb.app.search.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;

class BaseHolder extends RecyclerView.ViewHolder {

	BaseHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Every row becomes clickable, titles included; SearchView's listener ignores title types.
	 */
	public void bind(final SearchBean bean, final SearchView.OnItemClickView listener) {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(bean);
			}
		});
	}

	static class HotHolder extends BaseHolder {
		private TextView nameView;
		private TextView idView;

		HotHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.item_search_hot_name);
			idView = itemView.findViewById(R.id.item_search_hot_id);
		}

		@Override
		public void bind(SearchBean bean, SearchView.OnItemClickView listener) {
			nameView.setText(bean.getName());
			// Type 6 shows the id and type 7 hides it. Visibility is set both ways because holders
			// are recycled.
			if (bean.getType() == 6) {
				idView.setText(bean.getId());
				idView.setVisibility(View.VISIBLE);
			} else {
				idView.setVisibility(View.GONE);
			}
			// The click listener is attached after the fields are filled.
			super.bind(bean, listener);
		}
	}

	static class SearchHolder extends BaseHolder {
		private TextView nameView;
		private TextView idView;
		private TextView shortNameView;

		SearchHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.item_search_content_name);
			idView = itemView.findViewById(R.id.item_search_content_id);
			shortNameView = itemView.findViewById(R.id.item_search_content_sname);
		}

		@Override
		public void bind(SearchBean bean, SearchView.OnItemClickView listener) {
			nameView.setText(bean.getName());
			// Type 4 shows id and short name; type 5 shows only the name.
			if (bean.getType() == 4) {
				idView.setText(bean.getId());
				shortNameView.setText(bean.getShortName());
				idView.setVisibility(View.VISIBLE);
				shortNameView.setVisibility(View.VISIBLE);
			} else {
				idView.setVisibility(View.GONE);
				shortNameView.setVisibility(View.GONE);
			}
			super.bind(bean, listener);
		}
	}
}

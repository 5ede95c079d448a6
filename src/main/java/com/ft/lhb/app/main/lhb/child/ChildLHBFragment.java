/*
 * Shows one paged list of board rows inside a parent LHBFragment, loading pages of up to 300 rows
 * through ChildLHBPresenter and appending each page to the adapter. Subclasses supply the header
 * layout, adapter, tab titles, row comparison and detail screen. The date and total are shared
 * with the parent: each response pushes them up, and each time the list is shown the parent's date
 * is checked against the stored one, reloading from index 0 when they differ. The checked tab sets
 * selectedIndex, which is sent as the request type, and a refresh asked for while hidden waits in
 * pendingRefresh until reportShow.
 */
package com.ft.lhb.app.main.lhb.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.DataBindAdapter;
import com.ft.lhb.app.common.mvp.BasePresenter;
import com.ft.lhb.app.common.mvp.MVPViewPagerFragment;
import com.ft.lhb.app.main.lhb.LHBFragment;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.view.MyRadioButton;
import com.ft.lhb.view.ScrollTopView;
import com.ft.lhb.view.listview.DefaultItemDivider;
import com.ft.lhb.view.listview.LoadMoreRecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 股票市场龙虎榜基类
 * 实现下拉刷新 上拉加载
 * 进入视图 初始化控件 包括Adapter clickListener为Recyclerview的滑动 监听加载
 * 数据分三页:ADAPTER刷新前自动清空数据
 * 点击子Fragment的RadioButton刷新时 若后台数据获取完毕 直接对原数据SORT
 */
public abstract class ChildLHBFragment<E> extends MVPViewPagerFragment<ChildLHBView<E>, BasePresenter<ChildLHBView<E>>, List<E>> implements RadioGroup.OnCheckedChangeListener, ChildLHBView<E> {

	protected View rootView;

	protected DataBindAdapter.DataBindSimpleAdapter<E> adapter;

	private String total;

	protected final String percentSign = "%";

	private String time;
	// 不可见时收到的刷新请求 重新显示时再执行
	private boolean pendingRefresh;
	// 当前选中的标签下标
	protected int selectedIndex = 0;

	// 当前标签种类 最多为三个
	protected static final int[] radioIds = {R.id.item_lhb_stock_1, R.id.item_lhb_stock_2, R.id.item_lhb_stock_3};

	private LoadMoreRecyclerView recyclerView;

	/**
	 * Checks the button only when its position matches selectedIndex, so a rebuilt view shows the
	 * tab chosen before.
	 */
	protected void checkRadioButton(int index, MyRadioButton radioButton) {
		if (selectedIndex == index)
			radioButton.setChecked(true);
	}

	@Override
	public void onError(int state, String msg) {
		super.onError(state, msg);
		// Puts the list into its error state and stops the parent's refresh indicator so it does
		// not keep spinning.
		recyclerView.onLoadError();
		if (getParentFragment() != null) {
			((LHBFragment) getParentFragment()).setRefreshing(false);
		}
	}

	protected abstract void openDetail(E bean, int pos);

	public void onSuccess(List<E> list) {
		super.onSuccess(list);
		// Rows are appended, not replaced; refresh, reportShow and a tab change clear the items
		// before asking for page 0, so a request at index 300 extends the first 300 rows.
		adapter.getItems().addAll(list);
		adapter.notifyDataSetChanged();

		// The presenter sets the end flag just before this callback, from whether the page came
		// back short; showNoMore is passed whether any rows are loaded at all.
		if (((ChildLHBPresenter) presenter).isEndReached()) {
			recyclerView.showNoMore(adapter.getItemCount() != 0);
		}

		if (getParentFragment() != null) {
			((LHBFragment) getParentFragment()).setRefreshing(false);
		}
	}

	@Override
	public void setTime(String str) {
		if (str != null && getParentFragment() != null) {
			((LHBFragment) getParentFragment()).setDate(str);
		}
		// Whatever str is, null included, time ends up equal to it, so the next reportShow
		// compares the parent's date with the date of the last response.
		if (!CalculateUtils.equalsSafe(str, this.time))
			this.time = str;//传递时间戳
	}

	@Override
	public void setTotal(String str) {
		if (str != null && getParentFragment() != null) {
			((LHBFragment) getParentFragment()).setTotal(str);
		}
		if (!CalculateUtils.equalsSafe(str, this.total))
			this.total = str;//传递总计
	}

	/**
	 * A changed parent date means the loaded rows are stale, so they are dropped and page 0 is
	 * fetched again; otherwise a refresh deferred while hidden runs now. Runs each time the list
	 * is shown: swiped to, or shown with its parent.
	 */
	@Override
	protected void reportShow() {
		if (getParentFragment() != null) {
			LHBFragment parentFragment = (LHBFragment) getParentFragment();
			// Pushes this list's last total back to the parent so the header shows it again when
			// this list is shown.
			if (total != null)
				parentFragment.setTotal(total);
			//对数据变化进行检查
			if (adapter != null && !CalculateUtils.equalsSafe(parentFragment.getDate(), time)) {
				// The date is stored before reloading, so showing the list again with the same
				// date does not fetch a second time.
				time = parentFragment.getDate();
				adapter.getItems().clear();
				adapter.notifyDataSetChanged();
				((ChildLHBPresenter<E>) presenter).loadPage(0, selectedIndex);
			} else if (pendingRefresh) {
				// A refresh deferred while hidden runs only when the date is unchanged; the branch
				// above already reloads page 0.
				refresh();
			}
		}
		super.reportShow();
	}

	@Override
	public void showLoading() {
		super.showLoading();
		recyclerView.onLoadStart();
	}

	@Override
	protected void loadData() {
		// the first load is fresh: a refresh asked for before it has nothing left to do
		pendingRefresh = false;
		// canLoadMore blocks while a request is running or after a short page; onLoadMore uses the
		// item count as the start index, so after 300 rows it asks for Index 300.
		recyclerView.setPagerListener(new LoadMoreRecyclerView.LoadPagerListener() {
			@Override
			public boolean canLoadMore() {
				return !loading && !((ChildLHBPresenter<E>) presenter).isEndReached();
			}

			@Override
			public void onLoadMore() {
				((ChildLHBPresenter<E>) presenter).loadPage(adapter.getItemCount(), selectedIndex);
			}
		});
		// The adapter exists only from here on, which is why reportShow and onCheckedChanged check
		// it for null.
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setRefreshing(true);
		recyclerView.setOnItemClickListener(new LoadMoreRecyclerView.OnItemClickListener() {
			@Override
			public void onReload() {
				refresh();
			}

			@Override
			public void onItemClick(View itemView, int pos) {
				openDetail(adapter.getItems().get(pos), pos);
			}
		});
		((ChildLHBPresenter<E>) presenter).loadPage(0, selectedIndex);
		((ScrollTopView) rootView.findViewById(R.id.lhb_topview))
				.bindRecyclerView(recyclerView);
	}

	@Override
	protected BasePresenter createPresenter() {
		return createLHBPresenter();
	}

	protected abstract int getChildLayoutId();

	protected abstract DataBindAdapter.DataBindSimpleAdapter<E> createAdapter();

	protected abstract String[] getTabTitles();

	/**
	 * Fills up to three fixed buttons with titles and hides any button past the title count; with
	 * two titles, item_lhb_stock_3 is hidden.
	 */
	protected void initTabs() {
		String[] titles = getTabTitles();
		int countTitles = titles.length;
		MyRadioButton radioButton;
		for (int i = 0; i < radioIds.length; i++) {
			if (i < countTitles) {
				radioButton = (MyRadioButton) rootView.findViewById(radioIds[i]);
				radioButton.setText(titles[i]);
			} else {
				radioButton = (MyRadioButton) rootView.findViewById(radioIds[i]);
				radioButton.setVisibility(View.GONE);
			}
			checkRadioButton(i, radioButton);
		}
	}

	public boolean isAtTop() {// 是否在顶部
		// An empty list counts as at the top.
		if (recyclerView.getAdapter().getItemCount() <= 0) {
			return true;
		}
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
				.getLayoutManager();
		// True only when the first row is fully visible and its top edge is at the list's top, so
		// a partly scrolled first row counts as not at the top.
		return layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && recyclerView.getChildAt(0).getTop() == 0;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id not in the switch leaves selectedIndex unchanged.
		switch (checkedId) {
			case R.id.item_lhb_stock_1:
				selectedIndex = 0;
				break;
			case R.id.item_lhb_stock_2:
				selectedIndex = 1;
				break;
			case R.id.item_lhb_stock_3:
				selectedIndex = 2;
				break;
		}
		// Ignores a tab index past the title count and a change that comes before loadData.
		if (selectedIndex < getTabTitles().length && adapter != null) {
			// When the last page was short, every row is already loaded, so the rows are sorted
			// locally and no request is made; an exception from compareItems is printed and the
			// list is still redrawn.
			if (((ChildLHBPresenter<E>) presenter).isEndReached()) {
				try {
					Collections.sort(adapter.getItems(), new LHBComparator());
				} catch (Exception e) {
					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();
			} else {
				// Otherwise the server orders rows by type, so the list is cleared and page 0 is
				// requested with the new index.
				adapter.getItems().clear();
				adapter.notifyDataSetChanged();
				((ChildLHBPresenter<E>) presenter).loadPage(0, selectedIndex);
			}
		}
	}

	/**
	 * Ordering used by LHBComparator when a tab change sorts rows that are fully loaded.
	 */
	protected abstract int compareItems(E bean1, E bean2);

	/**
	 * A sort column's number without its percent sign; a missing or non-numeric text counts as the
	 * lowest, so rows compare the same whichever way round.
	 */
	protected float sortValue(String text) {
		try {
			// For example "-3.2%" gives -3.2, while "--" or null gives negative infinity.
			return Float.parseFloat(text.replace(percentSign, ""));
		} catch (Exception e) {
			return Float.NEGATIVE_INFINITY;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_lhb_stock, container, false);
		LinearLayout rootLayoutView = (LinearLayout) rootView
				.findViewById(R.id.root_view);
		// Inserts the subclass's header layout at child index 2 of root_view, ahead of the
		// children that follow in the base layout.
		rootLayoutView.addView(
				inflater.inflate(getChildLayoutId(), rootLayoutView, false),
				2);
		recyclerView = (LoadMoreRecyclerView) rootView
				.findViewById(R.id.item_lhb_stock_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DefaultItemDivider(activity,
				R.drawable.recyclerdivider));
		initTabs();
		((RadioGroup) rootView.findViewById(R.id.item_lhb_stock_group))
				.setOnCheckedChangeListener(this);
		return rootView;
	}

	/**
	 * While hidden, only the flag is set and reportShow performs the reload later.
	 */
	public void refresh() {
		// When visible, the list is cleared and page 0 is reloaded for the current tab, and any
		// deferred request is cancelled.
		if (visible) {
			pendingRefresh = false;
			adapter.getItems().clear();
			adapter.notifyDataSetChanged();
			((ChildLHBPresenter<E>) presenter).loadPage(0, selectedIndex);
		} else {
			pendingRefresh = true;
		}
	}

	// 自定义的比较器
	protected final class LHBComparator implements Comparator<E> {

		@Override
		public int compare(E bean1, E bean2) {
			return ChildLHBFragment.this.compareItems(bean1, bean2);
		}
	}

	protected ChildLHBPresenter<E> createLHBPresenter() {
		// Subclasses may override this to supply a presenter of their own.
		return new ChildLHBPresenter<>();
	}

	@Override
	public String getTime() {
		// While attached, the parent's date replaces the stored time; the presenter sends this
		// value as the Time parameter.
		if (getParentFragment() != null) {
			time = ((LHBFragment) getParentFragment()).getDate();
		}
		return time;
	}

}

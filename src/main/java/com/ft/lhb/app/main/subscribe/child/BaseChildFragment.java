/*
 * Shows one page of a subscription list inside a pager. It builds its own view tree in code,
 * creates a SubscribeExpandAdapter and a SubscribeChildMode in loadData, and receives the model's
 * results through the SubscribeView callbacks. The first page arrives in showListWithFlags, which
 * fills the cleared list and adds a trailing footer row. Later pages arrive in showList and are
 * inserted before that footer, each led by a date row. The adapter's mode is shared state:
 * onLoadMore and the model set it to 2, and the scroll listener pages further only while it stays
 * 2.
 */
package com.ft.lhb.app.main.subscribe.child;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.group.GroupDetailsActivity;
import com.ft.lhb.app.main.subscribe.SubscribeFragment;
import com.ft.lhb.app.main.subscribe.bean.BaseBean;
import com.ft.lhb.app.main.subscribe.bean.ChildBean;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.app.main.subscribe.holder.ParentHistoryHolder;
import com.ft.lhb.app.ui.dialog.SubEdit;
import com.ft.lhb.app.web.SalesDetailsActivity;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.JumpUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.ScrollTopView;

import java.util.List;

public abstract class BaseChildFragment extends ViewPagerChildFragment implements SubscribeItemClickListener,SubscribeView,ParentHistoryHolder.OnLoadMoreClick{

    private RecyclerView recyclerView;
    private ImageView loadingView;
    /**
     * Full-screen retry text shown by showError; tapping it hides it and calls refresh.
     */
    protected TextView failView;
    protected SubscribeExpandAdapter adapter;
    /**
     * Set when refresh is requested while the page is not visible but already loaded, so
     * reportShow can run the reload later.
     */
    private boolean needRefresh;
    /**
     * Day of the most recently received page; loadMore sends it as the Day parameter to fetch the
     * page after it.
     */
    protected String day;
    /**
     * Day of the first page from showListWithFlags; used as NDate in group links and returned by
     * getDate.
     */
    protected String date;
    /**
     * Created in initChildMode; its loading flag also gates the scroll-triggered paging.
     */
    protected SubscribeChildMode childMode;

    /**
     * Opens the login screen when no user is logged in and returns true, so click handlers stop
     * there.
     */
    private boolean redirectToLoginIfNeeded() {
        if (!MyApplication.getInstance().isLoggedIn()) {
            JumpUtils.openLogin(activity);
            return true;
        }
        return false;
    }

    private void showLoadingView(){
        // The cast below requires the webview_loading drawable to be an animation list;
        // hideLoadingView stops the same drawable.
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingView.getDrawable()).start();
    }

    /**
     * Sets short item animation times for expand and collapse, and adds the scroll listener that
     * pages automatically.
     */
    private void initRecyclerView() {
        recyclerView.getItemAnimator().setAddDuration(100);
        recyclerView.getItemAnimator().setRemoveDuration(100);
        recyclerView.getItemAnimator().setMoveDuration(200);
        recyclerView.getItemAnimator().setChangeDuration(100);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalCount = recyclerView.getAdapter().getItemCount();
                // Pages only while the adapter's mode is 2, which onLoadMore or showLoadingMore
                // set; showListWithFlags resets it to 1 or 3, so after a fresh load, paging by
                // scrolling starts only after the first load-more request. With 20 rows and last
                // visible position 19, 20 - 19 = 1 triggers it.
                if (adapter.getMode() == 2 && totalCount - lastVisiblePosition <= 1) {
                    // Skips onLoadMore while the model still has a request in flight, so repeated
                    // scroll events send no overlapping requests.
                    if (childMode != null && !childMode.isLoading()) {
                        onLoadMore();
                    }
                }
            }
        });

    }

    /**
     * The value chooses click handling: 1 sends every child click to the owning parent, 2 ignores
     * clicks on type-1 parents, 3 routes parent clicks by row type. It also sets the adapter's
     * initial showDetail and the login type of type-8 rows.
     */
    protected abstract int getChildType();

    @Override
    public void showError(int code, String msg) {
        // Handles failures of the first-page load: stops the loading view and the parent's refresh
        // indicator, then shows the retry text over the list.
        hideLoadingView();
        if (getParentFragment() != null) {
            ((SubscribeFragment) getParentFragment()).setRefreshing(false);
        }
        failView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChildClick(ChildBean item, int position) {
        if (redirectToLoginIfNeeded()) {
            return;
        }
        // walk back to the parent item (type 1 or 2) that owns this child
        BaseBean base = adapter.getItem(position);
        // For a parent at 3, a menu row at 4 and a stock at 5, clicking 5 walks 5, 4, 3 and stops
        // at the parent; afterwards position holds the parent's index, which the note editor
        // reuses.
        while (base != null && position > 0) {
            if (base.getType() != 1 && base.getType() != 2) {
                position--;
                base = adapter.getItem(position);
            } else {
                break;
            }
        }
        // Null when the walk ran off the list, because getItem returns null for out-of-range
        // positions.
        final ParentBean parent = base != null ? (ParentBean) base : null;
        // Child type 1 treats every child click as a click on its parent; without a parent the
        // click is ignored.
        if (getChildType() == 1) {
            if (parent == null) {
                return;
            }
            onParentClick(parent);
        } else {
            // Type 4 rows open the stock detail page. The owning parent's date field holds the list
            // date set in parseItems, so it supplies the Date parameter.
            if (item.getType() == 4) {
                JsJump jump = new JsJump();
                jump.setParams(item.getName());
                jump.setAction(new StringBuilder()
                        .append("https://page.app.example/w10/web/StockDetails.html?SID=")
                        .append(item.getTitle())
                        .append(parent != null ? "&Date=" + parent.getDate() : ""
                        ).toString()
                );
                Intent intent = new Intent(activity, StockActivity.class);
                intent.putExtra("jump", jump);
                startActivity(intent);
            }

            // Note rows of a type-2 parent open an editor seeded with the parent's title, subtitle
            // and description.
            if(item.getType() == 5 && parent !=null && parent.getType() == 2){

                // Captured so the callback can find the parent again; updateNote then matches by
                // the parent's title and refreshes both the parent and its note row.
                final int finalPosition = position;
                new SubEdit(activity, parent.getTitle(),parent.getSubtitle(),
                        parent.getDescription(),
                        new SubEdit.SubBZEdit(){
                    @Override
                    public void onChanged(String str) {
                        try {
                            BaseChildFragment.this.adapter.updateNote(((ParentBean)BaseChildFragment.this.adapter.getItem(finalPosition)).getTitle(),str);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onParentClick(ParentBean item) {
        if (redirectToLoginIfNeeded()) {
            return;
        }
        // Child type 2 ignores clicks on type-1 parents.
        if (getChildType() == 2 && item.getType() == 1) {
            return;
        }
        Intent intent = new Intent();
        JsJump jump = new JsJump();
        // Every destination receives the parent's subtitle as the jump parameters.
        jump.setParams(item.getSubtitle());
        // Child type 3 routes by row type: type 1 opens group details, type 2 opens sales details,
        // type 11 dismisses the tip, and any other type does nothing.
        if (getChildType() == 3) {
            switch (item.getType()) {
                case 1:
                    // NDate comes from the fragment's first-page day, Time from the item's own
                    // date, which parseItems sets to the response day.
                    jump.setAction(String.format("https://page.app.example/w10/web/Group.html?GID=%1s&NDate=%2s&Time=%3s&Type=custom",
                            item.getTitle(), date, item.getDate()));
                    intent.setClass(activity, GroupDetailsActivity.class);
                    break;
                case 2:
                    jump.setAction(String.format("https://page.app.example/w10/web/DepkDetails.html?DID=%1$s&Name=%2$s",
                            item.getTitle(), item.getDate()));
                    intent.setClass(activity, SalesDetailsActivity.class);
                    break;
                case 11:
                    // Records when the tip was dismissed, then removes row 0, so this branch
                    // expects the tip row to be first; returning skips the navigation below.
                    PreferencesUtils.putLong("LHDS_PREFS", activity, "zdy_show_tip_time", System.currentTimeMillis());
                    adapter.removeRange(0, 1);
                    adapter.notifyItemRangeChanged(0, 1);
                    return;
                default:
                    return;
            }
        } else {
            jump.setAction(String.format("https://page.app.example/w10/web/Group.html?GID=%1s&NDate=%2s&Time=%3s", item.getTitle(), date, item.getDate()));
            intent.setClass(activity, GroupDetailsActivity.class);
        }
        intent.putExtra("jump", jump);
        startActivity(intent);
    }

    @Override
    public void showList(List<BaseBean> items, String date) {
        // An empty day ends paging by switching the footer to mode 3, and the received items are
        // not shown.
        if (TextUtils.isEmpty(date)) {
            adapter.setMode(3);
        } else {
            // Stored so the next loadMore asks for the page after this one; the local ParentBean
            // below shadows the field, hence this.day.
            day = date;
            // A type-7 row becomes the date header and shows its title.
            ParentBean day = new ParentBean(7);
            day.setTitle(this.day);
            items.add(0, day);
            // appendItems inserts before the last row, so the footer stays at the end.
            adapter.appendItems(items);
        }
    }

    @Override
    public void showListWithFlags(List<BaseBean> items, String day, boolean user, boolean isTake) {
        // Both fields take the first page's day: day as the paging cursor, date for links and
        // getDate.
        this.day = day;
        date = day;

        // Mode 3 when the first page is empty, otherwise 1; either way the scroll listener stays
        // idle until a load-more request sets mode 2.
        if(items.size() == 0 ){
            adapter.setMode(3);
        }else{
            adapter.setMode(1);
        }

        // Footer row: type 6, the load-more holder, when logged in and the server reports a user;
        // otherwise type 8, the login prompt.
        if (MyApplication.getInstance().isLoggedIn() && user) {
            items.add(new BaseBean(6));
        } else {
            items.add(new BaseBean(8));
        }
        // Must come before insertItems so the new holders are built with the correct detail flag.
        adapter.setShowDetail(childMode.getHasNum());
        // Inserted at 0 into the list that refresh has just cleared, so the page replaces the old
        // content.
        adapter.insertItems(items, 0);
        hideLoadingView();
        if (getParentFragment() != null) {
            ((SubscribeFragment) getParentFragment()).setRefreshing(false);
        }
    }

    @Override
    public void showMessage(int code, String msg) {
        // A failed load-more sets the footer to mode 4.
        adapter.setMode(4);
    }

    @Override
    protected void onDataRefresh(boolean isRefresh) {
        // Pager refreshes go through refresh, so they are deferred the same way while the page is
        // hidden.
        refresh();
    }


    @Override
    protected void loadData() {
        // The adapter must exist before initChildMode runs, because the model's callbacks write
        // into it; the model is therefore created last.
        initRecyclerView();
        adapter = new SubscribeExpandAdapter(this,this,getChildType());
        recyclerView.setAdapter(adapter);
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failView.setVisibility(View.GONE);
                refresh();
            }
        });
        initChildMode();
    }

    @Override
    protected void reportShow() {
        super.reportShow();
        // Runs a reload that refresh deferred while the page was hidden.
        if (needRefresh) {
            refresh();
        }
    }

    protected void initChildMode(){
        // The default creates the model with this fragment as its view and starts the first load
        // at once.
        childMode = new SubscribeChildMode(this);
        childMode.load();
    }
    protected void hideLoadingView() {
        // Fades only when the view is visible, so repeated calls do nothing; the end callback
        // hides the view and stops the frame animation.
        if (loadingView.getVisibility() == View.VISIBLE) {
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(350);
            loadingView.startAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingView.setVisibility(View.GONE);
                    ((AnimationDrawable) loadingView.getDrawable()).stop();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Switching to mode 2 rebinds the footer and enables paging by scrolling; the model then
        // requests the page after day.
        if (adapter.getMode() != 2) {
            adapter.setMode(2);
        }
        childMode.loadMore(day);
    }

    @Override
    public void onRetry() {
        // Repeats the load-more request for the same day; the model sets mode 2 again through
        // showLoadingMore.
        childMode.loadMore(day);
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views added later draw on top: list, scroll-to-top button, retry text, then the loading
        // image, which starts visible and covers everything until hideLoadingView fades it.
        FrameLayout frame = new FrameLayout(activity);
        failView = new TextView(activity);
        failView.setText(R.string.laoddata_fail_reload);
        failView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        failView.setTextSize(14);
        failView.setTextColor(ResouceUtils.getColorById(R.color.text_hui));
        failView.setGravity(Gravity.CENTER);
        failView.setBackgroundResource(R.color.webbackgroup);
        failView.setVisibility(View.GONE);

        loadingView = new ImageView(activity);
        loadingView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView.setBackgroundResource(R.color.webbackgroup);
        loadingView.setScaleType(ImageView.ScaleType.CENTER);
        loadingView.setImageResource(R.drawable.webview_loading);

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setBackgroundResource(R.color.webbackgroup);

        ScrollTopView toTop = new ScrollTopView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        // Bottom-end corner with 20 dp and 30 dp margins, converted to pixels.
        params.setMargins(0, 0, CalculateUtils.dpToPx(activity, 20), CalculateUtils.dpToPx(activity, 30));
        toTop.setLayoutParams(params);
        toTop.setVisibility(View.GONE);
        toTop.bindRecyclerView(recyclerView, 5);

        frame.addView(recyclerView);
        frame.addView(toTop);
        frame.addView(failView);
        frame.addView(loadingView);
        return frame;
    }

    @Override
    public void showLoadingMore() {
        // Called by the model when a load-more request starts; setMode rebinds the footer only if
        // the mode actually changes.
        adapter.setMode(2);
    }

    public boolean isAtTop() {
        // True for an empty list, or when row 0 is fully visible and its top edge sits at 0.
        return recyclerView.getAdapter().getItemCount() <= 0 || (
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0 &&
                        recyclerView.getChildAt(0).getTop() == 0);
    }

    public void refresh() {
        // When visible, clears the list and reloads; when hidden but already loaded, only marks
        // needRefresh; otherwise does nothing.
        if (visible) {
            needRefresh = false;
            adapter.clear();
            childMode.load();
        } else if (loaded) {
            needRefresh = true;
        }
    }


    /**
     * Null until the first page has arrived through showListWithFlags.
     */
    public String getDate() {
        return date;
    }



}

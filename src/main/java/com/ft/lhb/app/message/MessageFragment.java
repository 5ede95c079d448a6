/*
 * Base of both message tabs: loads pages of messages through MessagePresenter, sorts each page
 * newest first, inserts date header rows and appends the result to the shared MessageAdapter list.
 * loadData sets up the list and sends the first request; further pages are requested by the
 * load-more listener with an Index equal to the count of real messages already shown. Responses
 * return through onSuccess to showMessages or through onError, and subclasses supply the request
 * parameters and the click action for each message type.
 */
package com.ft.lhb.app.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.mvp.BasePresenter;
import com.ft.lhb.app.common.mvp.MVPViewPagerFragment;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.view.ScrollTopView;
import com.ft.lhb.view.listview.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 基础消息fragment
 */
public abstract class MessageFragment extends MVPViewPagerFragment<MessageView, BasePresenter<MessageView>, List<MessageBean>> implements MessageView {
    protected TextView emptyTipView;
    protected LoadMoreRecyclerView recyclerView;
    protected MessageAdapter adapter;
    /**
     * A page shorter than this size tells showMessages that no further page exists.
     */
    protected int pageSize = 30;
    /**
     * Once set, it stops canLoadMore from asking for more pages.
     */
    private boolean hasNoMore;

    /**
     * Works in place on the sorted page and returns the same list. Wherever two neighbours differ
     * in day, a header carrying the later row's time goes between them, then one more header for
     * the first row goes in front. Example: days A, A, B become H(A), A, A, H(B), B.
     */
    private static List<MessageBean> insertDateHeaders(List<MessageBean> messages) {
        int count = messages.size();
        if (count == 0) {
            return messages;
        }
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                continue;
            }
            if (!messages.get(i).getDay().equals(messages.get(i + 1).getDay())) {
                if (messages.get(i + 1).getViewType() == 2) {
                    continue;
                }
                MessageBean message = new MessageBean();
                message.setTime(messages.get(i + 1).getTime());
                message.setViewType(2);
                messages.add(i + 1, message);
                // The list grew by one, so the bound is refreshed and i skips the new header,
                // making the next pass compare the moved message with its successor.
                count = messages.size();
                i += 1;
            }
        }
        // Only reached with a non-empty list, so index 0 exists.
        MessageBean message = new MessageBean();
        message.setTime(messages.get(0).getTime());
        message.setID(messages.get(0).getID());
        message.setViewType(2);
        messages.add(0, message);
        return messages;
    }

    /**
     * Each subclass builds the full request, including the paging keys taken from pageSize and
     * messageCount.
     */
    protected abstract Map<String, String> buildParams();

    /** Messages shown so far, header rows left out: the server's Index counts messages only. */
    protected int messageCount() {
        int count = 0;
        for (MessageBean bean : adapter.messages) if (bean.getViewType() != 2) count++;
        return count;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.message_detail_recyclerview);
        emptyTipView = (TextView) view.findViewById(R.id.message_detail_notip);
        ScrollTopView topView = (ScrollTopView) view.findViewById(R.id.message_detail_topview);
        topView.bindRecyclerView(recyclerView);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected MessagePresenter newPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void onSuccess(List<MessageBean> data) {
        super.onSuccess(data);
        showMessages(data);
    }

    /**
     * Any failed load, first page or later, shows a reload tip; tapping it resends with freshly
     * built parameters and hides the tip again.
     */
    @Override
    public void onError(int code, String message) {
        super.onError(code, message);
        recyclerView.onLoadError();

        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setText(R.string.laoddata_fail_reload);
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MessagePresenter) presenter).loadMessages(buildParams());
                emptyTipView.setVisibility(View.GONE);
                emptyTipView.setOnClickListener(null);
            }
        });
    }

    /**
     * Replaces the adapter with an empty one, so every call starts a fresh list and its first
     * request goes out with Index 0.
     */
    @Override
    protected void loadData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager
                .VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        //设置消息列表为空
        adapter = new MessageAdapter(new ArrayList<MessageBean>(), activity);
        recyclerView.setAdapter(adapter);

        ((MessagePresenter) presenter).loadMessages(buildParams());

        recyclerView.setPagerListener(new LoadMoreRecyclerView.LoadPagerListener() {
            // More pages are requested only while no request runs and the last page was full.
            @Override
            public boolean canLoadMore() {
                return !loading && !hasNoMore;
            }

            @Override
            public void onLoadMore() {
                ((MessagePresenter)presenter).loadMessages(buildParams());
            }
        });
        recyclerView.setOnItemClickListener(new LoadMoreRecyclerView.OnItemClickListener() {
            @Override
            public void onReload() {
                ((MessagePresenter) presenter).loadMessages(buildParams());
            }

            @Override
            public void onItemClick(View v, int position) {
                // The click position indexes adapter.messages directly, so header rows count too
                // and are ignored below.
                MessageBean bean = adapter.messages.get(position);
                if (bean.getViewType() == 2) {
                    return;
                }
                onMessageClick(bean, position);
            }
        });
    }


    protected abstract void onMessageClick(MessageBean bean, int position);


    public void showMessages(List<MessageBean> messages) {
        int messageCount = messages.size();
        if (messageCount < pageSize) {
            hasNoMore = true;
            // An empty first page shows the no-message tip; any other short page shows the end
            // footer.
            if (messageCount == 0 && adapter.getItemCount() == 0) {
                recyclerView.showNoMore(false);
                emptyTipView.setText(R.string.no_message);
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.showNoMore(true);
            }
        }
        if (messageCount != 0) {
            // Sorting must come before header insertion, which only compares neighbours.
            Collections.sort(messages, new MessageComparator());
            List<MessageBean> newMessages = insertDateHeaders(messages);
            if (adapter.getItemCount() == 0) {
                // 首次加载时清除未读提示
                Intent intent = new Intent("com.ft.lhb.index.unread.news");
                intent.putExtra("unread_user", 0);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else {
                // A later page that starts on the same day as the last row already shown drops its
                // leading header, so one day never gets two headers at the seam.
                if (newMessages.get(0).getDay().equals(adapter.messages.get(adapter.messages
                        .size() - 1).getDay())) {
                    newMessages.remove(0);
                }
            }
            adapter.messages.addAll(newMessages);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        recyclerView.onLoadStart();
    }

    /**
     * Orders beans newest first. Example: times 100 and 200 compare as 1, so 100 goes after 200.
     * On equal times, a header as first argument returns 1 and any other pair returns -1.
     */
    private static class MessageComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((MessageBean) o1, (MessageBean) o2);
        }

        public int compareByTime(MessageBean bean1, MessageBean bean2) {
            if (Long.valueOf(bean1.getTime()) <= Long.valueOf(bean2.getTime())) {
                if (CalculateUtils.equalsSafe(bean1.getTime(), bean2.getTime())) {
                    if (bean1.getViewType() == 2) {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
            return -1;
        }
    }

    /**
     * Cancels the presenter's latest tagged request before the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        ((MessagePresenter) presenter).cancelRequests();
        super.onDestroyView();
    }

    @Override
    public Context getViewContext() {
        return activity;
    }
}

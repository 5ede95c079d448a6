/*
 * Footer row for loading older history, switching between a load-more button, a progress bar and a
 * tip text. setState picks one of four layouts from codes 1 to 4. Taps on the button, or on the
 * tip after a failure, notify the OnLoadMoreClick listener and switch to the progress bar at once,
 * without waiting for a new state.
 */
package com.ft.lhb.app.main.subscribe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ft.lhb.R;

public class ParentHistoryHolder extends RecyclerView.ViewHolder {
    private TextView loadMoreView;
    private TextView tipView;
    private ProgressBar progressBar;
    private OnLoadMoreClick loadMoreListener;

    public ParentHistoryHolder(View view, OnLoadMoreClick loadMoreListener) {
        super(view);
        this.loadMoreListener = loadMoreListener;
        loadMoreView = (TextView) view.findViewById(R.id.subscribe_child_load_more_history);
        tipView = (TextView) view.findViewById(R.id.subscribe_child_load_more_tip);
        progressBar = (ProgressBar) view.findViewById(R.id.subscribe_child_load_more_bar);


        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch to the progress bar happens locally; only a later setState call
                // replaces it with another layout.
                ParentHistoryHolder.this.loadMoreListener.onLoadMore();
                showLoading();
            }
        });
    }

    /**
     * Codes outside 1 to 4 leave every view as it was.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                showLoadMore();
                break;
            case 2:
                showLoading();
                break;
            case 3:
                showFinished();
                break;
            case 4:
                showFailed();
                break;
        }

    }

    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadMoreView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showFinished() {
        loadMoreView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText("加载完成");
        // Clearing the listener stops a tip recycled from the failed state from still sending a
        // retry.
        tipView.setOnClickListener(null);
    }

    private void showFailed() {
        loadMoreView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText("加载失败");
        tipView.setOnClickListener(new View.OnClickListener() {// 失败了点击重新加载
            @Override
            public void onClick(View v) {
                ParentHistoryHolder.this.loadMoreListener.onRetry();
                showLoading();
                // After one tap the tip no longer retries until showFailed sets a fresh listener
                // again.
                tipView.setOnClickListener(null);
            }
        });
    }

    /**
     * Load more is sent only from the button, retry only from the tip shown after a failure.
     */
    public interface OnLoadMoreClick {
        void onLoadMore();

        void onRetry();
    }

}

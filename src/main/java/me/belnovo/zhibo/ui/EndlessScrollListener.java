/*
 * Signals a callback when a list comes to rest with its last item visible. onScroll only caches
 * the latest positions; the decision is made in onScrollStateChanged when the state becomes
 * SCROLL_STATE_IDLE.
 */
package me.belnovo.zhibo.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 无限滚动,自动加载更多
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleItemCount; // 当前可见的item个数
    private int firstVisibleItem;

    private int totalItemCount;

    LoadMoreCallback loadMoreCallback;

    public EndlessScrollListener(LoadMoreCallback callback) {
        loadMoreCallback = callback;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.totalItemCount = totalItemCount;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The bottom test uses the cached values: first 15 plus visible 5 equal to total 20
        // triggers; an empty list (0 + 0 == 0) also counts as bottom.
        switch (scrollState) {
            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Skipped while a load runs or everything is loaded, so the callback decides
                    // when paging stops.
                    if (!loadMoreCallback.isLoading() && !loadMoreCallback.isAllLoaded()) {
                        ListAdapter listAdapter = view.getAdapter();
                        // Header and footer wrapping is removed so the callback gets the adapter
                        // it supplied; the view must be a ListView for the cast below.
                        if (listAdapter instanceof HeaderViewListAdapter) {
                            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
                        }
                        loadMoreCallback.onReachBottom((ListView) view, listAdapter);
                    }
                }
                break;
        }
    }

    public static interface LoadMoreCallback {
        public boolean isLoading();

        public boolean isAllLoaded();

        public void onReachBottom(ListView from, ListAdapter ada);
    }
}

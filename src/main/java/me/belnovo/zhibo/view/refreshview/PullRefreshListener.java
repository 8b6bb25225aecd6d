/*
 * Callbacks the list view makes: onRefresh for pulls and empty-hint taps, and onLoadMore on
 * reaching the list bottom.
 */
package me.belnovo.zhibo.view.refreshview;

/**刷新监听*/
public interface PullRefreshListener {
    public void onRefresh(boolean fromButton);
    public void onLoadMore();
}

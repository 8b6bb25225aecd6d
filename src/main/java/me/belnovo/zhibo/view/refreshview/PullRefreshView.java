/*
 * Contract for a list container with pull refresh, automatic loading at the scroll end, and state
 * switching driven by load completion.
 */
package me.belnovo.zhibo.view.refreshview;

import android.widget.ListView;

import me.belnovo.zhibo.adapter.base.BaseListAdapter;

public interface PullRefreshView  {
    public void loadComplete(int totalPage, int nextPageIndex);//加载完毕时调用
    public ListView getListView();
    public void setOnRefreshListener(PullRefreshListener listener);
    public void setScrollAdapter(BaseListAdapter pullRefreshAdapter);//设置需要滑动自动加载的adatper
    public void setState(int state);//设置当前状态
}

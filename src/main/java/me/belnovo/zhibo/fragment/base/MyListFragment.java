/*
 * List fragment base with a fixed layout. It registers itself as the listener of that layout's
 * pull-to-refresh view and starts the first load through onRefresh(false).
 */
package me.belnovo.zhibo.fragment.base;

import android.view.View;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.view.refreshview.PullRefreshListener;
import me.belnovo.zhibo.view.refreshview.PullRefreshView;

public abstract class MyListFragment extends
        BaseFragment implements PullRefreshListener {

    private PullRefreshView listView;

    public PullRefreshView getListView() {
        return this.listView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_stlib;
    }

    @Override
    protected void initViews(View view) {

        // The layout must contain a PullRefreshView with this id; otherwise the cast or the next
        // line throws.
        this.listView = (PullRefreshView) findView(R.id.lv);
        this.listView.setOnRefreshListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public final void initData() {
        onRefresh(false);
    }
}

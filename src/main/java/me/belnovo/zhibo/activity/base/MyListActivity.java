package me.belnovo.zhibo.activity.base;

import android.view.View;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.view.refreshview.PullRefreshListener;
import me.belnovo.zhibo.view.refreshview.PullRefreshView;

/**
 * 下拉刷新、上拉加载列表的界面（布局中的列表 id 为 lv），设置内容后开始第一次加载
 */
public abstract class MyListActivity extends BaseActivity implements PullRefreshListener {

    private PullRefreshView listView;

    public PullRefreshView getRefreshView() {
        return listView;
    }

    @Override
    protected void initViews(View contentView) {
        listView = (PullRefreshView) contentView.findViewById(R.id.lv);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        onRefresh(false);
    }
}

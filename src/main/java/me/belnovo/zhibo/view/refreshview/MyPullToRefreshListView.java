/*
 * Combines a ListView inside a SwipeRefreshLayout with a full-size empty view and a loading
 * footer, and keeps paging data in a PageInfo. setScrollAdapter must run before paging, because it
 * creates the footer and routes scroll events to an EndlessScrollListener. When the list reaches
 * the bottom, the footer shows its spinner and onLoadMore runs. A pull or a tap on the empty hint
 * runs onRefresh(true), after an optional pager reset. The caller then calls loadComplete or
 * finishLoad, which stops the spinner, stores page info and picks the state from the adapter's
 * data count.
 */
package me.belnovo.zhibo.view.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.BaseListAdapter;
import me.belnovo.zhibo.adapter.paging.model.PageInfo;
import me.belnovo.zhibo.ui.EndlessScrollListener;

public class MyPullToRefreshListView extends FrameLayout implements PullRefreshView {
    private ListView listView;
    private TextView emptyHint;
    private View emptyView;
    private SwipeRefreshLayout swipeLayout;
    private boolean firstLoad=true;
    private PageInfo pager=new PageInfo();
    private LoadingFooterView footerView;
    private PullRefreshListener refreshListener;
    /**
     * Callback for the scroll helper. onReachBottom uses footerView, which exists only after
     * setScrollAdapter.
     */
    private EndlessScrollListener scrollHelper=new EndlessScrollListener(new EndlessScrollListener.LoadMoreCallback() {
        @Override
        public void onReachBottom(ListView listView, ListAdapter listAdapter) {
            showFooter();
            footerView.showLoading();
            if(refreshListener !=null)
                refreshListener.onLoadMore();
        }

        @Override
        public boolean isLoading() {
            return pager.isLoading();
        }

        @Override
        public boolean isAllLoaded() {
            return footerView.isLoading();
        }
    });
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Flags for whether an empty result shows the empty view, and whether a pull or an empty-hint
     * tap resets the pager first.
     */
    private boolean showNoDataEnable =true;
    private boolean resetPagerOnPull=true;

    public MyPullToRefreshListView(Context context) {
        super(context);
        initView();
    }

    public MyPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_pullrefresh_view_stlib, this, true);
        listView = (ListView) view.findViewById(R.id.lv_inner);
        emptyView = view.findViewById(R.id.view_empty_view);
        emptyHint =(TextView)view.findViewById(R.id.tv_empty_view_hint);
        // Tapping the empty view retries: an optional pager reset, then loading text in the empty
        // view, then a refresh request.
        emptyHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(resetPagerOnPull) {
                    pager.reset();
                }
                setState(STATE_LOADING);
                if(refreshListener !=null)
                    refreshListener.onRefresh(true);
            }
        });

        swipeLayout=(SwipeRefreshLayout)view.findViewById(R.id.srl);
        // The empty view starts hidden; setState shows it for the loading and no-data states.
        emptyView.setVisibility(GONE);
        listView.setSelector(R.drawable.selector_btn_back_tran_grey_stlib);
    }

    /**显示listview底部的加载框*/
    private void showFooter(){
        // footerAdded keeps the footer from being added twice. A null footer means
        // setScrollAdapter has not run, so nothing is added.
        if(footerView !=null&&!footerAdded){
            addFooter(footerView);
            footerAdded=true;
        }
    }

    private boolean footerAdded=false;

    /**获取adapter,未处于header和footer包裹下的未处理的数据的count*/
    private int getRawAdpaterCount(){
        ListAdapter adapter=listView.getAdapter();
        // Unwraps the header/footer wrapper so only data rows count: with no rows but an added
        // footer, the list count is 1 and the raw count is 0. An adapter must be set before this
        // runs.
        ListAdapter hvfAdapter=adapter instanceof HeaderViewListAdapter?((HeaderViewListAdapter)adapter).getWrappedAdapter():adapter;
        return hvfAdapter.getCount();
    }

    /**不设置总页数,以及下一页页码*/
    public final void finishLoad(){
        // -1 leaves the total page count unchanged, but the next page index is still overwritten
        // with -1.
        loadComplete(-1,-1);
    }

    @Override
    public final void loadComplete(int totalPage, int nextPageIndex) {
        swipeLayout.setRefreshing(false);
        if(totalPage!=-1)
            pager.setTotalPage(totalPage);
        pager.setNextPageIndex(nextPageIndex);
        if(getRawAdpaterCount()==0){//原生adapter的count不能使用listview.getCount(),由于此时外层包裹了footer和header
            if(showNoDataEnable) {
                setState(STATE_NO_DATA);
            } else {
                setState(STATE_NORMAL);
                // Removal comes after setState because STATE_NORMAL re-adds the footer when one
                // exists. Clearing footerAdded lets showFooter add it again later.
                removeFooter(footerView);
                footerAdded=false;
            }
        } else {
            if(firstLoad) {
                setState(STATE_NORMAL);
            } else {
                setState(STATE_CAN_LOAD_MORE);
            }
        }
        firstLoad=false;
    }
    /**新增一个footer*/
    public void addFooter(View view) {
        getListView().addFooterView(view);
    }
    /**删除一个footer*/
    public void removeFooter(View view) {
        getListView().removeFooterView(view);
    }
    /**获取listview的adapter,供数据处理*/
    public ListAdapter getAdapter(){
        return listView.getAdapter();
    }
    @Override
    public ListView getListView() {
        return listView;
    }
    public int getNextPageIndex(){
        return pager.getNextPageIndex();
    }
    public int getPageStart() {
        return pager.getPageStart();
    }
    public void setAdapter(ListAdapter adatper){
        getListView().setAdapter(adatper);
    }
    public void setOnItemClickListener(OnListItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
    /**设置刷新监听,比如下拉刷新监听等等*/
    @Override
    public void setOnRefreshListener(final PullRefreshListener listener){
        this.refreshListener =listener;
        // A pull does the same as the empty-hint tap but leaves the state unchanged, and also
        // passes true.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               if(resetPagerOnPull) {
                   pager.reset();
               }
                if(listener !=null)
                    listener.onRefresh(true);
            }
        });
    }
    /**
     * The scroll wrapper reads this field on every event, so it may be set before or after
     * setScrollAdapter.
     */
    public void setOnScrollListener(OnListScrollListener listener){
        this.scrollListener =listener;
    }
    /**设置单页包括的item数量*/
    public void setPageSize(int pageSize) {
        pager.setPageSize(pageSize);
    }
    public void setPullEnable(int mode, boolean enable){
    }
    /**设置刷新状态*/
    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }
    /**下拉刷新时是否重置pager*/
    public void setResetPagerInfoWhenPull(boolean resetPagerInfo){
        this.resetPagerOnPull=resetPagerInfo;
    }
    @Override
    public void setScrollAdapter(BaseListAdapter adapter) {
        // Each call creates a new footer. The helper sees scroll events before the caller's
        // listener.
        footerView=new LoadingFooterView(getContext());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView v, int i, int i1, int i2) {
                scrollHelper.onScroll(v,i,i1,i2);
                if(scrollListener !=null)
                    scrollListener.onScroll(v, i, i1, i2);
            }
            @Override
            public void onScrollStateChanged(AbsListView v, int i) {
                scrollHelper.onScrollStateChanged(v, i);
                if(scrollListener !=null)
                    scrollListener.onScrollStateChanged(v, i);
            }
        });
        setAdapter(adapter);
    }
    /**设置空数据是否显示提示界面*/
    public void setShowNoDataEnable(boolean showEnable){
        this.showNoDataEnable =showEnable;
    }
    /**
     * Values accepted by setState. Any other value changes no view but is still stored.
     */
    public static final int STATE_LOADING=0;
    public static final int STATE_LOADING_MORE=1;
    public static final int STATE_NO_DATA=2;
    public static final int STATE_NORMAL=3;
    public static final int STATE_CAN_LOAD_MORE=4;
    private int state;
    @Override
    public void setState(int state){
        switch (state) {
            case STATE_LOADING:
                emptyView.setVisibility(VISIBLE);
                swipeLayout.setVisibility(GONE);
                emptyHint.setText("加载中...");
                break;
            // Requires setScrollAdapter to have run, since footerView is used directly here.
            case STATE_LOADING_MORE:
                emptyView.setVisibility(GONE);
                swipeLayout.setVisibility(VISIBLE);
                showFooter();
                footerView.showLoading();
                break;
            case STATE_NO_DATA:
                emptyView.setVisibility(VISIBLE);
                swipeLayout.setVisibility(GONE);
                emptyHint.setText("无数据，点击刷新");
                break;
            case STATE_NORMAL:
            case STATE_CAN_LOAD_MORE:
                emptyView.setVisibility(GONE);
                swipeLayout.setVisibility(VISIBLE);
                // Both states hide the empty view and put the footer in hint-only mode, with its
                // text chosen by pager.isLoading().
                if(footerView!=null) {
                    showFooter();
                    footerView.showHint(
                            pager.isLoading()?"全部加载完毕":"继续向上拉加载"
                            );
                }
                break;
            default:
                break;
        }
        this.state=state;
    }
    /**设置总页数*/
    public void setTotalPage(int totalPage) {
        pager.setTotalPage(totalPage);
    }

    public interface OnListItemClickListener extends AdapterView.OnItemClickListener {
    }

    public interface OnListScrollListener extends AbsListView.OnScrollListener {
    }
}

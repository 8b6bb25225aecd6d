/*
 * One tab page of the on-demand home, which fetches the sections of a single category and flattens
 * them into one row list for the adapter. Loading waits until the page is selected: loadAdData
 * creates the ad manager once and starts loading ads, and timeout, failure and success all go on
 * to loadCategories. Each section becomes a title row (type 0), its items merged with ads (type 1)
 * and a "more" row (type 2). A user pull-to-refresh reloads the categories with the same ad
 * manager.
 */
package me.belnovo.zhibo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.SearchActivity;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.ad.AdItem;
import me.belnovo.zhibo.ad.AdProvider;
import me.belnovo.zhibo.ad.FlowAdManager;
import me.belnovo.zhibo.adapter.DianboCategoryAdapter;
import me.belnovo.zhibo.bean.VodCategoryBody;
import me.belnovo.zhibo.bean.VodCategoryDetail;
import me.belnovo.zhibo.fragment.base.MyListFragment;
import me.belnovo.zhibo.model.VodCategoryControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.ActivityUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.view.refreshview.MyPullToRefreshListView;

/**
 * 首页点播滑动切换的各个分类主页
 */
public class VodCategoryFragment extends MyListFragment {
    private MyPullToRefreshListView pullListView;
    private View layoutSearch;
    private int categoryId;
    DianboCategoryAdapter categoryAdapter;
    /**
     * Null until the page is first selected; once set, later selections start no new load.
     */
    private FlowAdManager adManager;

    /**
     * The category id goes into the arguments under "id" and is read back in initViews.
     */
    public static Fragment newInstance(Context context, int category_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", category_id);
        Fragment fragment = Fragment.instantiate(context, VodCategoryFragment.class.getName(),bundle);
        return fragment;
    }

    private void loadCategories() {
        VodCategoryControl vodModel = new VodCategoryControl((BaseActivity) getActivity());
        vodModel.getVodHomepageBody(categoryId, new ResponseListener<VodCategoryBody>() {
            @Override
            public void onSuccess(RequestResult<VodCategoryBody> response) {
                // Each response rebuilds every row, and reset is called before any row is
                // appended.
                categoryAdapter.reset();
                // Example: two sections with 3 and 4 items, if mergeAds adds nothing, give (1 + 3
                // + 1) + (1 + 4 + 1) = 11 rows.
                for (int i = 0; i < response.data.getList().size(); i++) {
                    VodCategoryDetail vodCategoryDetail = response.data.getList().get(i);
                    DianboCategoryAdapter.DianboCategoryItem titleItem = new DianboCategoryAdapter.DianboCategoryItem(0,
                            vodCategoryDetail.getTitle(), vodCategoryDetail.getId(), vodCategoryDetail.getTitle());
                    categoryAdapter.getItems().add(titleItem);
                    //把已加载的广告合并进分类内容
                    List adItemList=adManager.mergeAds(vodCategoryDetail.getList());
                    for(int j=0;j<adItemList.size();j++ ){
                        DianboCategoryAdapter.DianboCategoryItem categoryItem = new DianboCategoryAdapter.DianboCategoryItem(1,
                                adItemList.get(j), vodCategoryDetail.getId(), vodCategoryDetail.getTitle());
                        categoryAdapter.getItems().add(categoryItem);
                    }

                    DianboCategoryAdapter.DianboCategoryItem moreItem = new DianboCategoryAdapter.DianboCategoryItem(2, "点击查看更多", vodCategoryDetail.getId(),vodCategoryDetail.getTitle());
                    categoryAdapter.getItems().add(moreItem);
                    // The adapter is notified after each section, not once at the end.
                    categoryAdapter.notifyDataSetChanged();
                }
                // Ends the loading state that onRefresh or the pull gesture started.
                pullListView.finishLoad();
            }
        });
    }

    @Override
    public void onRefresh(boolean refreshFromUser) {
        // The automatic first refresh only shows the loading state; the data itself waits for
        // loadAdData when the page is selected.
        if(refreshFromUser==false){
            getListView().setState(MyPullToRefreshListView.STATE_LOADING);
            LogUtils.debug("no need load data for first onPullDownToRefresh");
        }else{
            loadCategories();
        }

    }

    /**
     * 切换到该页时调用，首次会先加载广告再加载数据
     */
    public void loadAdData(){
        LogUtils.logDebug("VodCategoryFragment__", "loadWhenPagerSelected");
        if(adManager==null){
            adManager=new FlowAdManager();
            // Every outcome of the ad request leads to loadCategories, so content loads whether or
            // not ads arrive.
            adManager.loadFlowAds(getActivity(), 1000, new AdProvider.AdListener() {
                @Override
                public void onTimeout() {
                    loadCategories();
                }

                @Override
                public void onFailed(String message) {
                    loadCategories();
                }

                @Override
                public void onLoaded(List<AdItem> provider) {
                    loadCategories();
                }
            });
        }
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_vod_category;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Assumes the arguments exist, as newInstance always sets them.
        categoryId = getArguments().getInt("id");
        categoryAdapter = new DianboCategoryAdapter(categoryId);
        pullListView = (MyPullToRefreshListView) findView(R.id.lv);
        layoutSearch = findView(R.id.layout_search);
        pullListView.setAdapter(categoryAdapter);
        pullListView.getListView().setDivider(null);
    }
    @Override
    protected void bindListeners() {
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(v.getContext(), SearchActivity.class);
            }
        });
    }
}

/*
 * Paged list of video programs for one category and subcategory, with feed ads mixed in. Ad
 * loading starts first, and each of its three outcomes triggers the first page, so the list
 * appears with or without ads. loadedCount tracks the next offset: the first load resets it, and
 * each load-more adds the returned page size. programs holds every item fetched, so ads are merged
 * again over the full list each time.
 */
package me.belnovo.zhibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.MyListActivity;
import me.belnovo.zhibo.ad.AdItem;
import me.belnovo.zhibo.ad.AdProvider;
import me.belnovo.zhibo.ad.FlowAdManager;
import me.belnovo.zhibo.adapter.VodTwoItemAdapter;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.VodCategoryDetail;
import me.belnovo.zhibo.model.VodCategoryControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.ActivityUtils;
import me.belnovo.zhibo.utils.LogUtils;

public class VodCategoryDetailActivity extends MyListActivity {

    /**
     * id1 and id2 become categoryId and subId when read back in initViews, with 0 when missing.
     */
    public static void start(int id1, int id2, String title, Context context) {
        Intent intent = new Intent(context, VodCategoryDetailActivity.class);
        intent.putExtra("id1", id1);
        intent.putExtra("id2", id2);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    int categoryId;
    int subId;
    String title;
    VodTwoItemAdapter adapter = new VodTwoItemAdapter();
    /**
     * Offset for the next page. Example: with a page size of 20, the first load sets it to 20, so
     * load-more asks from 20 and then moves it to 40.
     */
    int loadedCount = 0;
    private FlowAdManager adHelper;
    /**
     * Program list without ads; adHelper merges ads over it each time the adapter is refreshed.
     */
    private List<DianboBean.list.programList> programs;

    private void loadData() {
        VodCategoryControl control = new VodCategoryControl(this);
        control.getVodMoreProgram(categoryId, subId, 0, new ResponseListener<VodCategoryDetail>() {


            @Override
            public void onSuccess(RequestResult<VodCategoryDetail> requestResult) {
                // Assigned rather than added, so a refresh from the start restarts paging at the
                // first page size.
                loadedCount = requestResult.data.getPageSize();
                adapter.reset();
                programs = requestResult.data.getList();
                adapter.replaceAll(adHelper.mergeAds(programs));
                getRefreshView().loadComplete(-1, requestResult.data.getList().size());
            }
        });
    }

    @Override
    public void onRefresh(boolean fromStart) {
        // A pull that is not from the start only resets the refresh state; the list is reloaded
        // only for a refresh from the start.
        if (!fromStart) {
            getRefreshView().setState(0);
            LogUtils.debug("jim no need load data for first onPullDownToRefresh");
        } else {
            loadData();
        }

    }

    @Override
    public void onLoadMore() {
        VodCategoryControl control = new VodCategoryControl(this);
        getRefreshView().setState(1);
        control.getVodMoreProgram(categoryId, subId, loadedCount, new ResponseListener<VodCategoryDetail>() {


            @Override
            public void onSuccess(RequestResult<VodCategoryDetail> requestResult) {
                loadedCount += requestResult.data.getPageSize();
                // If no first page has arrived yet, programs is null and this page is dropped,
                // while loadedCount still moves forward.
                if (programs != null) {
                    programs.addAll(requestResult.data.getList());
                }
                adapter.replaceAll(adHelper.mergeAds(programs));
                getRefreshView().loadComplete(-1, requestResult.data.getList().size());
            }
        });
    }

    @Override
    protected void initViews(View inflate) {
        super.initViews(inflate);
        getRefreshView().getListView().setDivider(null);
        getRefreshView().setScrollAdapter(adapter);
        categoryId = getIntent().getIntExtra("id1", 0);
        subId = getIntent().getIntExtra("id2", 0);
        title = getIntent().getStringExtra("title");
        adHelper = new FlowAdManager();
        // All three outcomes call loadData, so the first page is requested whether the ads arrive,
        // fail or time out.
        adHelper.loadFlowAds(VodCategoryDetailActivity.this, 1000, new AdProvider.AdListener() {
            @Override
            public void onTimeout() {
                loadData();
            }

            @Override
            public void onFailed(String msg) {
                loadData();
            }

            @Override
            public void onLoaded(List<AdItem> adItems) {
                loadData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_category_detail);
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add("搜索");
        menuItem.setIcon(me.belnovo.zhibo.R.drawable.detail_serach);
        // 2 is the show-always flag, so the search icon stays on the action bar.
        MenuItemCompat.setShowAsAction(menuItem, 2);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityUtils.startActivity(VodCategoryDetailActivity.this, SearchActivity.class);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}

/*
 * Shows the channel and program list for one category, with feed ads merged into it. The category
 * is read from the fragment arguments in initViews. The list is drawn by showProgramData, which
 * runs on a LiveDataEvent with code 1 from the EventBus or on any of the three ad-loading
 * callbacks started by loadFlowAd. showProgramData needs both the category and the FlowAdManager,
 * so nothing is listed until loadFlowAd has been called at least once. The fragment registers with
 * the EventBus in onCreate and unregisters in onDestroy.
 */
package me.belnovo.zhibo.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.ad.AdItem;
import me.belnovo.zhibo.ad.AdProvider;
import me.belnovo.zhibo.ad.FlowAdManager;
import me.belnovo.zhibo.adapter.LiveItemAdapter;
import me.belnovo.zhibo.bean.LiveDataEvent;
import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.fragment.base.BaseFragment;
import me.belnovo.zhibo.model.ChannelOrProgramCategory;
import me.belnovo.zhibo.model.ChannelProgramPair;
import me.belnovo.zhibo.model.TvRefreshControl;
import me.belnovo.zhibo.utils.LogUtils;

/**
 * Live data fragment
 */

public class LiveItemFragment extends BaseFragment {

    private ListView listView;
    private LiveItemAdapter programAdapter;
    /**
     * Read once from the "LiveData" argument. While it is null, every event and redraw is only
     * logged.
     */
    private ChannelOrProgramCategory category;
    /**
     * Created only by loadFlowAd and never cleared. A non-null value both allows showProgramData
     * to draw and stops a second ad request.
     */
    private FlowAdManager flowAdManager;


    @Override
    protected int getLayoutId() {
        return R.layout.fragemnt_live_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Once registered, EventBus delivers LiveDataEvent
        // to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews(View parentView) {
        listView = (ListView) parentView.findViewById(R.id.live_item_list);
        programAdapter = new LiveItemAdapter();
        listView.setAdapter(programAdapter);
        View emptyView = findView(R.id.live_list_empty);
        // The empty view stays visible until showProgramData first fills the adapter, or for good
        // if no category name matches.
        listView.setEmptyView(emptyView);
        Bundle args = getArguments();
        // With no arguments bundle at all, the category stays null and no error is logged.
        if (args != null) {
            category = (ChannelOrProgramCategory) args.getSerializable("LiveData");
            if (category == null) {
                LogUtils.error("LiveItemFragment: mCategory = null");
            }
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    public void onEventMainThread(LiveDataEvent event) {
        if (category != null) {
            int code = event.getCode();
            // Only code 1 triggers a redraw; any other code is ignored.
            if (code == 1) {
                LogUtils.buildTag(category.getName() + "：接收到直播数据");
                showProgramData();
            }
        } else {
            LogUtils.error("mCategory = null");
        }
    }

    /**
     * 展示直播列表
     */
    private void showProgramData() {
        if (category == null) {
            LogUtils.error("showProgramData: mCategory == null");
            return;
        }

        if (flowAdManager != null) {
            // Categories are matched by name, not by object identity, and the first match in the
            // sorted list wins.
            CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> allValues = TvRefreshControl.instance.getSortedCategories();
            Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>> cateProgramPair = null;
            for (Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>> data : allValues) {
                ChannelOrProgramCategory key = data.getFirst();
                if (category.getName().equals(key.getName())) {
                    cateProgramPair = data;
                    break;
                }
            }

            List<ProgramTwoViewItem<ChannelProgramPair>> data = null;
            //** 展示列表
            if (cateProgramPair != null) {
                ChannelOrProgramCategory programCategory = cateProgramPair.getFirst();
                LogUtils.buildTag(programCategory.getName().replace(" ", "") + "：更新界面");
                //** 插入广告
                CopyOnWriteArrayList<ChannelProgramPair> rawData = cateProgramPair.getSecond();
                // The merged list replaces the adapter's whole content rather than being appended.
                // This also runs when the ad load failed or timed out.
                data = flowAdManager.mergeAds(rawData);
                programAdapter.replaceAll(data);
            }

        } else {
            LogUtils.error("showProgramData: mFlowADManager == null");
        }

    }

    /**
     * 加载当前分类下的广告
     */
    public void loadFlowAd() {
        // Only the first call starts an ad request; later calls do nothing.
        if (flowAdManager == null) {
            flowAdManager = new FlowAdManager();
            // All three outcomes end in showProgramData, so the list appears whether the ads load,
            // fail or time out.
            flowAdManager.loadFlowAds(getActivity(), 1000, new AdProvider.AdListener() {
                @Override
                public void onTimeout() {
                    //** 广告加载超时
                    showProgramData();
                }

                @Override
                public void onFailed(String msg) {
                    //** 广告加载失败
                    showProgramData();
                }

                @Override
                public void onLoaded(List<AdItem> data) {
                    //** 广告结果
                    showProgramData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

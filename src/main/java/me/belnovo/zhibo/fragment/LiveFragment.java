package me.belnovo.zhibo.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.view.FragmentListAdapter;
import me.belnovo.zhibo.bean.LiveDataEvent;
import me.belnovo.zhibo.fragment.base.BaseFragment;
import me.belnovo.zhibo.model.ChannelOrProgramCategory;
import me.belnovo.zhibo.model.ChannelProgramPair;
import me.belnovo.zhibo.model.TvRefreshControl;
import me.belnovo.zhibo.utils.MainThreadUtils;
import me.belnovo.zhibo.view.MultiStateView;

/**
 * 直播页：按直播分类分页（每页一个 LiveItemFragment），数据来自 TvRefreshControl
 */
public class LiveFragment extends BaseFragment {

    private ArrayList<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LivePagerAdapter pagerAdapter;
    private MultiStateView stateView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        TvRefreshControl.Companion.acquire();
    }

    @Override
    protected void initViews(View view) {
        stateView = (MultiStateView) view.findViewById(R.id.live_page_state);
        tabLayout = (TabLayout) stateView.getView(MultiStateView.ViewState.CONTENT).findViewById(R.id.live_tabLayout);
        viewPager = (ViewPager) stateView.getView(MultiStateView.ViewState.CONTENT).findViewById(R.id.live_view_pager);

        pagerAdapter = new LivePagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void bindListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPage(position);
            }
        });
    }

    @Override
    protected void loadData() {
        showCategories();
    }

    public void onEventMainThread(LiveDataEvent event) {
        if (event.getCode() == 1 && pagerAdapter.getCount() == 0) {
            showCategories();
        }
    }

    private void showCategories() {
        CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> categories = TvRefreshControl.instance.getSortedCategories();
        if (categories.isEmpty()) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
            return;
        }
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        List<Fragment> fragments = new ArrayList<>();
        titles.clear();
        for (Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>> category : categories) {
            Bundle args = new Bundle();
            args.putSerializable("LiveData", category.getFirst());
            Fragment fragment = new LiveItemFragment();
            fragment.setArguments(args);
            fragments.add(fragment);
            titles.add(category.getFirst().getName());
        }
        pagerAdapter.clearFragments();
        pagerAdapter.addFragments(fragments);
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                loadPage(viewPager.getCurrentItem());
            }
        });
    }

    private void loadPage(final int position) {
        if (getView() != null && position >= 0 && position < pagerAdapter.getCount()) {
            LiveItemFragment fragment = (LiveItemFragment) pagerAdapter.getFragment(position);
            if (fragment.getView() == null) {
                // the pager creates the page's view on its next layout
                MainThreadUtils.postDelayed(null, new Runnable() {
                    @Override
                    public void run() {
                        loadPage(position);
                    }
                }, 100);
                return;
            }
            fragment.loadFlowAd();
        }
    }

    private class LivePagerAdapter extends FragmentListAdapter {

        public LivePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TvRefreshControl.Companion.release();
    }
}

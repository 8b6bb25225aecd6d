/*
 * Hosts the on-demand home: a tab strip and pager holding one VodCategoryFragment per category
 * fetched from the server, inside a multi-state view that switches between loading, empty and
 * content. loadData requests the tab list. On success the pager fragments and the titles list are
 * replaced together, and page 0 is loaded through a posted task. Later page selections load the
 * chosen page, and tapping the empty view retries. titles feeds the adapter's getPageTitle, so it
 * must stay index-aligned with the fragment list.
 */
package me.belnovo.zhibo.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.view.FragmentListAdapter;
import me.belnovo.zhibo.bean.VodCategory;
import me.belnovo.zhibo.bean.VodDataEvent;
import me.belnovo.zhibo.fragment.base.BaseFragment;
import me.belnovo.zhibo.model.VodCategoryControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.MainThreadUtils;
import me.belnovo.zhibo.view.MultiStateView;

public class VodFragment extends BaseFragment{

    /**
     * Index-aligned with the pager fragments; getPageTitle reads it by position.
     */
    private ArrayList<String> titles=new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private VodPagerAdapter pagerAdapter;
    private MultiStateView stateView;
    private View emptyView;
    /**
     * Built with a null activity, unlike VodCategoryFragment, which passes its own.
     */
    VodCategoryControl vodModel = new VodCategoryControl(null);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vod;
    }
    @Override
    protected void initViews(View view) {
        stateView = (MultiStateView)view.findViewById(R.id.vod_page_state);
        tabLayout= (TabLayout) stateView.getView(MultiStateView.ViewState.CONTENT).findViewById(R.id.vod_tabLayout);
        viewPager = (ViewPager) stateView.getView(MultiStateView.ViewState.CONTENT).findViewById(R.id.vod_view_pager);
        emptyView=stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_view);

        pagerAdapter = new VodPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void bindListeners() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadData does not set the loading state itself, so the retry sets it first.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadData();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Called on every selection; VodCategoryFragment starts loading only the first
                // time, because of its adManager check.
                loadPage(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void loadData(){
        // false means a failure shows the empty state instead of posting an event.
        requestVodCategories(false);
    }

    private void requestVodCategories(final boolean postEvent) {
        vodModel.getVodHomepageTab( new ResponseListener<VodCategory>() {
            @Override
            public void onFailure(RequestResult<VodCategory> response) {
                super.onFailure(response);
                // With postEvent true, a failure is posted as a VodDataEvent with null data, and
                // the view state is left as it is.
                if (postEvent) {
                    EventBus.getDefault().post(new VodDataEvent(null));
                } else {
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onResponseError(RequestResult<VodCategory> response) {
                super.onResponseError(response);
                if (postEvent) {
                    EventBus.getDefault().post(new VodDataEvent(null));
                } else {
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onSuccess(RequestResult<VodCategory> response) {
                // Switches to content only if another state is showing.
                if(stateView.getViewState()!= MultiStateView.ViewState.CONTENT) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                List<Fragment> fragments = new ArrayList<>();
                // Titles are cleared and refilled in the same pass as the fragments, so index i
                // names fragment i.
                titles.clear();
                for (int i = 0; i < response.data.getList().size(); i++) {
                    VodCategory.list vodCategory = response.data.getList().get(i);
                    fragments.add(VodCategoryFragment.newInstance(getActivity(), vodCategory.getId()));
                    titles.add(vodCategory.getName());
                }
                pagerAdapter.clearFragments();
                pagerAdapter.addFragments(fragments);
                pagerAdapter.notifyDataSetChanged();
                // Page 0 is loaded explicitly because the first page shown is not reached through
                // a selection change; posting defers this until after the current main-thread
                // task, once the adapter change is done.
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(0);
                    }
                });

            }
        });
    }

    private void loadPage(int position) {
        // Valid positions run from 0 to count - 1; with 3 pages that is 0 to 2, and with no pages
        // every position is logged as invalid.
        if(position>=0&&position<=pagerAdapter.getCount()-1){
            Fragment fragment = pagerAdapter.getFragment(position);
            if(fragment instanceof VodCategoryFragment){
                ((VodCategoryFragment) fragment).loadAdData();
            }else{
                LogUtils.logDebug("VodFragment",position+" position can not loadWhenPagerSelected Vod ");
            }
        }else{
            LogUtils.logError("VodFragment","invalid position "+position);
        }
    }

    private class VodPagerAdapter extends FragmentListAdapter {

        public VodPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if titles has fewer entries than the adapter has pages.
            return titles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

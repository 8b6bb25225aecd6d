/*
 * Feeds a ViewPager from a list of fragments through the given FragmentManager. The first time a
 * fragment is needed it is added to the pager's container; after that it is only shown or hidden,
 * so fragments stay added while off screen. Adding or clearing fragments calls
 * notifyDataSetChanged. Because getItemPosition reports every item as gone, the pager then
 * rebuilds all its pages.
 */
package me.belnovo.zhibo.adapter.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment的列表
 */
public class FragmentListAdapter extends PagerAdapter {

    FragmentManager fragmentManager;

    /**
     * Public and mutable. Editing it directly skips notifyDataSetChanged, so the pager is not told
     * about the change.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * POSITION_NONE makes the pager destroy and re-instantiate every page on each data change,
     * which here only hides and re-shows the fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment already added by an earlier pass is only shown again, since adding the same
        // fragment to the manager twice throws.
        if (!fragment.isAdded()) {
            ft.add(container.getId(), fragment);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((Fragment) arg1).getView();
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void addFragments(List<Fragment> fragments) {
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    /**
     * Removes from the manager only the fragments that are currently added, then empties the list.
     * The clear has to come after the loop, because the loop reads the list.
     */
    public void clearFragments() {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        //移除所有的fragment
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                ft.remove(fragment);
            }
        }
        ft.commit();
        fragments.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        //当前要移除的fragment
        if (position < getCount()) {
            Fragment f = fragments.get(position);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.hide(f);
            ft.commit();
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // 让本次添加、显示、隐藏立即生效，之后的 isAdded() 才准确
        fragmentManager.executePendingTransactions();
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }

}

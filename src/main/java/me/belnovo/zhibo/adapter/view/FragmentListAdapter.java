package me.belnovo.zhibo.adapter.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.m;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment的列表
 */
public class FragmentListAdapter extends PagerAdapter {

    j fragmentManager;

    public List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(j fm) {
        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        m ft = fragmentManager.a();
        if (!fragment.r()) {
            ft.a(container.getId(), fragment);
        } else {
            ft.c(fragment);
        }
        ft.c();
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((Fragment) arg1).v();
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void addFragments(List<Fragment> fragments) {
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    public void clearFragments() {

        m ft = fragmentManager.a();
        //移除所有的fragment
        for (Fragment fragment : fragments) {
            if (fragment.r()) {
                ft.a(fragment);
            }
        }
        ft.c();
        fragments.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        //当前要移除的fragment
        if (position < getCount()) {
            Fragment f = fragments.get(position);
            m ft = fragmentManager.a();
            ft.b(f);
            ft.c();
        }
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }

}

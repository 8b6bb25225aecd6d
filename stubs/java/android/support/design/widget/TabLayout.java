// Stand-in for the design library's TabLayout (Google's Maven only, not served here): a scrollable row of
// tab titles taken from a ViewPager's adapter; tapping a tab shows its page, the current page's tab is marked.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setupWithViewPager(final ViewPager pager) {
        viewPager = pager;
        // r7's PagerAdapter can't be observed from outside its package: pick up data changes when the pager lays out again
        pager.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null && tabs.size() != adapter.getCount()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            populate();
                        }
                    });
                }
            }
        });
        // r7's ViewPager holds one public page listener, which the page may set for itself: follow the pager
        // through its internal one (as r7's PagerTitleStrip does; the library adds its listener beside the page's)
        try {
            Method internal = ViewPager.class.getDeclaredMethod("setInternalPageChangeListener", ViewPager.OnPageChangeListener.class);
            internal.setAccessible(true);
            internal.invoke(pager, new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectedTab = position;
                    select(position);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        populate();
    }

    /** Rebuilds the tabs from the pager's adapter (call after the adapter's data changed). */
    public void populate() {
        removeAllTabs();
        selectedTab = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));
        }
        select(selectedTab);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setTextColor(i == position ? Color.RED : Color.DKGRAY);
        }
    }

    // The first tab added is selected; a tap selects a tab (and shows its page when there is a pager).
    private final List<Tab> tabs = new ArrayList<Tab>();
    private int selectedTab = -1;
    private OnTabSelectedListener tabSelectedListener;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final TextView view;
        private int position = -1;

        Tab() {
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, 0, padding, 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            int previous = selectedTab;
            selectedTab = position;
            TabLayout.this.select(position);
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
            if (tabSelectedListener != null) {
                if (previous == position) {
                    tabSelectedListener.onTabReselected(this);
                } else {
                    if (previous >= 0 && previous < tabs.size()) {
                        tabSelectedListener.onTabUnselected(tabs.get(previous));
                    }
                    tabSelectedListener.onTabSelected(this);
                }
            }
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (selectedTab < 0) {
            tab.select();
        }
    }

    public int getSelectedTabPosition() {
        return selectedTab;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        tabs.clear();
        selectedTab = -1;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }
}

/*
 * TabLayout subclass that rebuilds its tabs from a list of names and reports selections as plain
 * indexes through TabSelectListener. setTabs replaces all tabs, reports index 0 once itself, and
 * then installs the listener that forwards later selections by tab position.
 */
package me.belnovo.zhibo.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import java.util.List;

public class ChooseSourceTabView extends TabLayout {
    public ChooseSourceTabView(Context context) {
        super(context);
        setupTabs();
    }

    public ChooseSourceTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabs();
    }

    /**
     * Appends the tab at the end; the position argument does not affect where it goes.
     */
    private void addTab(String menuName, int position) {
        Tab tab = newTab().setText(menuName);
       this.addTab(tab);
    }

    private void setupTabs() {

    }

    /**
     * Returns -1 when no tab is selected.
     */
    public int getSelectIndex() {
        return getSelectedTabPosition();
    }

    ChooseSourceTabView.TabSelectListener tabSelectListener;
    public interface TabSelectListener{
        void onTabSelected(int index);
    }

    public void setOnTabSelectListener(ChooseSourceTabView.TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Out-of-range indexes are ignored because getTabAt returns null for them.
     */
    public void setSelectIndex(int index) {
        Tab tabAt = getTabAt(index);
        if (tabAt != null)
            tabAt.select();
    }

    public void setTabs(List<String> menuNames) {
        setTabs(menuNames.toArray(new String[0]));
    }

    public void setTabs(String[] menuNames) {
        removeAllTabs();
        for (int i = 0; i < menuNames.length; i++) {
            addTab(menuNames[i], i);
        }
        // Index 0 is reported on every setTabs call, even when menuNames is empty.
        if (tabSelectListener != null)
            tabSelectListener.onTabSelected(0);
        // This replaces any listener set by an earlier setTabs call, so only one forwarding
        // listener is active.
        setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (tabSelectListener != null)
                    tabSelectListener.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {

            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }
}

/*
 * Shows one fragment out of a fixed array inside a container and hides all the others, giving each
 * fragment a tag equal to its array index. setFragments must run before any switch: it stores the
 * manager and container, and it swaps in fragments the manager already holds under those tags,
 * such as after the activity is recreated. switchTo adds a fragment on its first use and only
 * shows it afterwards. It then records the previous and current index and tells the optional
 * listener, passing whether the fragment was newly added.
 */
package me.belnovo.zhibo.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class FragmentSwitcher {
    Fragment[] fragments;
    FragmentManager fragmentManager;
    int currentIndex = -1;
    int previousIndex = -1;
    int containerId;
    OnSwitchListener listener;

    public FragmentSwitcher() {
    }

    public FragmentSwitcher(Fragment[] fragments, FragmentManager fragmentManager, int containerId) {
        setFragments(fragments, fragmentManager, containerId);
    }

    /**
     * Each tag is just the array index, so every fragment must keep its array position for
     * restoration to find it again.
     */
    private String tagFor(int i) {
        return "" + i;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * only switch when not current
     */
    public void switchTo(int i, int enterAnimId, int exitAnimId) {
        boolean added = false;
        if (i != currentIndex) {
            // Only the upper bound is checked. Before setFragments, or from the no-argument
            // constructor, fragments is null and any index other than the current -1 throws.
            if (null == this.fragments || this.fragments.length <= i) {
                throw new IllegalAccessError("越界");
            }
            Fragment fragment = this.fragments[i];
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enterAnimId, exitAnimId);
            // Whether a fragment was already added is looked up by tag in the manager, not tracked
            // locally. This is what makes a restored fragment count as not new.
            if (null == fragmentManager.findFragmentByTag(tagFor(i))) {
                added = true;
                fragmentTransaction.add(containerId, fragment, tagFor(i));
                Log.d("test FragmentSwitcher", "new add fragment");
            } else {
                Log.d("test FragmentSwitcher", "found old fragment");
            }
            fragmentTransaction.show(fragment);
            // Every other fragment in the array is hidden in the same transaction, even ones never
            // added, so only one stays visible.
            for (int ii = 0; ii < fragments.length; ii++) {
                if (i == ii) continue;
                fragmentTransaction.hide(fragments[ii]);
            }

            try {
                // A failed commit is printed and swallowed. The index bookkeeping and the listener
                // call below still run as if the switch happened.
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            {
                previousIndex = currentIndex;
                currentIndex = i;
                if (null != this.listener) {
                    this.listener.onFragmentSwitched(fragments, currentIndex, previousIndex, added);
                }
            }
        }
    }

    public void setFragments(Fragment[] fragments, FragmentManager fragmentManager, int containerId) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        // Writes into the caller's array in place, replacing entries with the manager's existing
        // instances of the same tag.
        for (int i = 0; i < fragments.length; i++) {
            Fragment existingFragment = fragmentManager.findFragmentByTag(tagFor(i));
            if (null != existingFragment) {
                fragments[i] = existingFragment;
                Log.d("test FragmentSwitcher", "restore " + i);
            }
        }
    }

    public boolean isFragmentAdded(int i) {
        return null != fragmentManager.findFragmentByTag(tagFor(i));
    }

    public int getFragmentCount() {
        return null != fragments ? fragments.length : 0;
    }

    public void selectIndex(int i) {
        switchTo(i, 0, 0);
    }

    public interface OnSwitchListener {
        void onFragmentSwitched(Fragment[] fragments, int currentIndex, int previousIndex, boolean createNew);
    }
}

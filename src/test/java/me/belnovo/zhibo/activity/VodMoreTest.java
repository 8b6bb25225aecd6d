package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.bean.ProgramViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VOD "more": pages of a section, next page from start + pageSize, a pull from the top reloads; programs missing a field are dropped; search in the title bar. */
@RunWith(RobolectricTestRunner.class)
public class VodMoreTest {

    private static List<String> names(VodCategoryDetailActivity activity) {
        List<String> names = new ArrayList<>();
        for (ProgramTwoViewItem<DianboBean.list.programList> row : activity.adapter.getItems()) {
            for (ProgramViewItem<DianboBean.list.programList> item : row.getProgramViewItems()) {
                if (item != null && item.getProgram() != null) {
                    names.add(item.getProgram().getName());
                }
            }
        }
        return names;
    }

    private static VodCategoryDetailActivity open(int tab, int section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodCategoryDetailActivity.class)
                .putExtra("id1", tab).putExtra("id2", section).putExtra("title", "more");
        return Robolectric.buildActivity(VodCategoryDetailActivity.class, intent).setup().get();
    }

    @Test
    public void loadMoreAsksForTheNextPage() throws Exception {
        final VodCategoryDetailActivity more = open(1, 1);
        Await.until(() -> names(more).size() == 6);
        more.onLoadMore();
        Await.until(() -> names(more).size() == 7);
        assertEquals("山海情", names(more).get(0));
        assertEquals(7, new java.util.HashSet<>(names(more)).size());
    }

    @Test
    public void programsWithoutThumbAreDropped() throws Exception {
        final VodCategoryDetailActivity more = open(1, 4);
        Await.until(() -> !names(more).isEmpty());
        assertEquals(4, names(more).size());
    }

    @Test
    public void pullFromTheTopReloadsTheFirstPage() throws Exception {
        final VodCategoryDetailActivity more = open(1, 1);
        Await.until(() -> names(more).size() == 6);
        more.onLoadMore();
        Await.until(() -> names(more).size() == 7);
        int[] at = new int[2];
        more.getRefreshView().getListView().getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 30; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 30 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            more.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, action, at[0] + 50, at[1] + 20 + i * 10, 0));
        }
        Await.until(() -> names(more).size() == 6);
    }

    @Test
    public void searchIconInTheTitleBarOpensSearch() throws Exception {
        VodCategoryDetailActivity more = open(1, 1);
        View search = ((ViewGroup) more.findViewById(R.id.ll_actionbar_custom_right_item_bucket)).getChildAt(0);
        assertTrue(search.isShown());
        search.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}

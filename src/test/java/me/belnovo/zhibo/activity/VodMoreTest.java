package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.bean.ProgramViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VOD "more": pages of a section, next page from start + pageSize; programs missing a field are dropped. */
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
}

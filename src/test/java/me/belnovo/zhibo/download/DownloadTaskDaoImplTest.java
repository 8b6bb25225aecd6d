package me.belnovo.zhibo.download;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import me.belnovo.zhibo.bean.db.DownloadTaskDBOrmBean;
import me.belnovo.zhibo.download2.FreshState;
import store.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskDaoImplTest {
    @Test
    public void addThenPartialUpdateWritesOnlyModifiedFieldsThenRemove() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshState.reset(app);
        DownloadTaskDaoImpl dao = new DownloadTaskDaoImpl(app, DownloadTaskDBOrmBean.class);

        DownloadInfo info = new DownloadInfo();
        info.setTaskId("t1");
        info.setUrl("http://a/1.m3u8");
        info.setDir("/d");
        info.setPlayUrlJson("{}");
        assertTrue(info.isUrlModified());
        dao.add(info);
        assertFalse(info.isUrlModified());

        // a record of the same task where only two fields were set: the rest of the row must stay
        DownloadInfo part = new DownloadInfo();
        part.setTaskId("t1");
        part.setFinishedCount(2);
        part.setReadLength(42);
        assertFalse(part.isUrlModified());
        dao.update(part);
        assertFalse(part.isReadLengthModified() || part.isFinishedCountModified());

        List<DownloadInfo> all = dao.getAll();
        assertEquals(1, all.size());
        DownloadInfo back = all.get(0);
        assertEquals("t1", back.getTaskId());
        assertEquals("http://a/1.m3u8", back.getUrl());
        assertEquals("/d", back.getDir());
        assertEquals("{}", back.getPlayUrlJson());
        assertEquals(2, back.getFinishedCount());
        assertEquals(42, back.getReadLength());

        dao.remove("t1");
        assertTrue(dao.getAll().isEmpty());
    }
}

package me.belnovo.zhibo.download2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

import http.util.LocalHttp;
import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.EpiDownloadDao;
import me.belnovo.zhibo.receiver.NetStatusReceiver;
import store.DownloadStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpiDownloadTaskManagerTest {
    private Application app;
    private EpiDownloadTaskManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FreshState.reset(app);
        manager = EpiDownloadTaskManager.getInstance();
    }

    /** Holds the download queue, for the checks of the states the manager stores, not of the downloads. */
    private void holdQueue() {
        final CountDownLatch gate = new CountDownLatch(1);
        manager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    @After
    public void tearDown() {
        manager.executor.shutdownNow();
        DownloadStore.setDao(null);
    }

    private EpiDownloadTaskDBBean task(int secId, int status) {
        EpiDownloadTaskDBBean bean = bean(secId);
        EpiDownloadTaskManager.updateStatus(bean, status);
        return bean;
    }

    private EpiDownloadTaskDBBean bean(int secId) {
        EpiDownloadTaskDBBean bean = new EpiDownloadTaskDBBean();
        bean.setProgramId("p1");
        bean.setTypeId("1");
        bean.setSecId(secId);
        bean.setTask_id("task" + secId);
        return bean;
    }

    private EpiDownloadTaskDBBean episode(int secId, String url) {
        EpiDownloadTaskDBBean bean = bean(secId);
        // source 0: the videoId is the URL itself
        bean.setVodDatasBean("{\"title\":\"" + secId + "\",\"secId\":" + secId
                + ",\"videoDataList\":[{\"sourceId\":0,\"source\":\"direct\",\"videoId\":\"" + url + "\"}]}");
        return bean;
    }

    private int stored(EpiDownloadTaskDBBean bean) throws Exception {
        return new EpiDownloadDao(app).getByEpi(bean.getProgramId(), bean.getTypeId(), bean.getSecId()).getDownload_status();
    }

    @Test
    public void pauseResumeCancelAndNetworkLost() throws Exception {
        holdQueue();
        EpiDownloadTaskDBBean a = task(1, 3), b = task(2, 3);

        manager.pauseTask(a);
        assertEquals(6, stored(a));
        assertFalse("only a paused task resumes", manager.resumeTask(b));
        assertTrue(manager.resumeTask(a));
        assertEquals(1, stored(a));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetStatusReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(7, stored(a));
        assertEquals(7, stored(b));

        manager.cancelAndDeleteTask(b);
        assertNull(EpiDownloadTaskDataSource.getInstance().findTask(2, "p1", "1"));
        assertEquals(1, new EpiDownloadDao(app).getAll().size());
    }

    @Test
    public void anEpisodeWithoutUrlEndsFailedAndTheQueueMovesOn() throws Exception {
        try (LocalHttp srv = new LocalHttp()) {
            srv.put("/v/i.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXT-X-ENDLIST\n").put("/v/a.ts", "AAAA");
            EpiDownloadTaskDBBean noUrl = episode(1, ""), next = episode(2, srv.url("/v/i.m3u8"));
            manager.addTask(noUrl);
            manager.addTask(next);
            Await.until(() -> stored(next) == 4);
            assertEquals(5, stored(noUrl));
        }
    }
}

package me.belnovo.zhibo.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import http.util.LocalHttp;
import me.belnovo.zhibo.bean.db.DownloadTaskDBOrmBean;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.DownloadTaskDaoImpl;
import me.belnovo.zhibo.download.EpiDownloadDao;
import me.belnovo.zhibo.download2.FreshState;
import store.DownloadInfo;
import store.DownloadStore;

/** A task left "downloading" (status 3) by the last run is taken up again when the service starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    private final LocalHttp srv;

    public DownloadServiceTest() throws Exception {
        srv = new LocalHttp();
    }

    @After
    public void stop() {
        srv.close();
        DownloadStore.setDao(null);
    }

    @Test
    public void onCreateResumesStoredTaskToDownloadedFile() throws Exception {
        srv.put("/v/i.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n")
                .put("/v/a.ts", "AAAA").put("/v/b.ts", "BBBBBB");
        Application app = RuntimeEnvironment.getApplication();
        FreshState.reset(app);
        EpiDownloadDao epiDao = new EpiDownloadDao(app);
        EpiDownloadTaskDBBean row = new EpiDownloadTaskDBBean();
        row.setProgramId("p1");
        row.setTypeId("1");
        row.setSecId(1);
        row.setTask_id("t1");
        row.setDownload_status(3);
        // source 0: the videoId is the URL itself, no parser plugin
        row.setVodDatasBean("{\"title\":\"1\",\"secId\":1,\"videoDataList\":[{\"sourceId\":0,\"source\":\"direct\",\"videoId\":\""
                + srv.url("/v/i.m3u8") + "\"}]}");
        epiDao.insert(row);

        Robolectric.buildService(DownloadService.class).create();

        EpiDownloadTaskDBBean done = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the URL is handed over on the main thread
            done = epiDao.getByEpi("p1", "1", 1);
            if (done.getDownload_status() == 4 || done.getDownload_status() == 5) break;
        }
        assertEquals(4, done.getDownload_status());
        assertEquals(srv.url("/v/i.m3u8"), done.getUrl());
        String playlist = Files.readString(Path.of(done.getFilePath()));
        assertEquals("#EXTM3U\n#EXTINF:1,\n1.ts\n#EXTINF:1,\n2.ts\n#EXT-X-ENDLIST\n", playlist);
        Path dir = Path.of(done.getFilePath()).getParent();
        assertEquals("AAAA", Files.readString(dir.resolve("1.ts")));
        assertEquals("BBBBBB", Files.readString(dir.resolve("2.ts")));

        // the library's record went through DownloadTaskDaoImpl into the database
        DownloadInfo record = new DownloadTaskDaoImpl(app, DownloadTaskDBOrmBean.class).getAll().get(0);
        assertEquals("t1", record.getTaskId());
        assertEquals(done.getFilePath(), record.getFinalPath());
        assertEquals(2, record.getFinishedCount());
    }
}

package download;

import static org.junit.Assert.*;

import android.app.Application;
import app.download.DownloadManager2;
import app.download.DownloadResult;
import app.download.DownloadTask;
import com.fasterxml.jackson.databind.ObjectMapper;
import http.util.LocalHttp;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import playurl.M3U8SectionUrl;
import playurl.PlayUrl;
import playurl.SinglePlayUrl;
import store.DownloadInfo;

/** Downloads from a local HTTP server into a temp folder, through DownloadManager2 / DownloadTask. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LocalHttp srv;

    public DownloaderTest() throws Exception {
        srv = new LocalHttp();
    }

    @After
    public void stop() {
        srv.close();
    }

    private String read(String path) throws Exception {
        return Files.readString(Path.of(path));
    }

    @Test
    public void m3u8SegmentsAndKeyAreSavedWithLocalPlaylistAndSurviveRestart() throws Exception {
        srv.put("/v/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/i.m3u8\n")
                .put("/v/low/i.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.bin\"\n#EXTINF:1,\na.ts\n#EXTINF:1,\n/b.ts\n")
                .put("/v/low/k.bin", "KEY").put("/v/low/a.ts", "AAAA").put("/b.ts", "BBBBBB");
        String dir = tmp.getRoot().getPath();
        DownloadTask task = DownloadManager2.getInstance().addTask("m3u8", srv.url("/v/master.m3u8"), dir, null);
        DownloadResult r = task.download(null);

        assertEquals(r.message, 0, r.code);
        String base = dir + "/m3u8/";
        assertEquals(base + "m3u8.m3u8", r.message);
        assertEquals("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n1.m3u8\n", read(r.message));
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"1.key\"\n#EXTINF:1,\n1.ts\n#EXTINF:1,\n2.ts\n", read(base + "1.m3u8"));
        assertEquals("KEY|AAAA|BBBBBB", read(base + "1.key") + "|" + read(base + "1.ts") + "|" + read(base + "2.ts"));
        assertEquals(3, task.getRecord().getFinishedCount());

        PlayUrl back = new ObjectMapper().readValue(task.getRecord().getPlayUrlJson(), PlayUrl.class);
        assertTrue(back.getClass() == M3U8SectionUrl.class);
        assertEquals(task.getPlayUrl(), back);
        DownloadManager2.instance = null; // restart: the task comes back from the store and is already complete
        DownloadTask again = DownloadManager2.getInstance().getTask("m3u8");
        assertEquals(task.getPlayUrl(), again.getPlayUrl());
        assertEquals(r.message, again.download(null).message);
    }

    @Test
    public void segmentVideoIsJoinedIntoFfconcatWithoutRangeSupport() throws Exception {
        srv.rangeSupport = false;
        srv.put("/j/1", "{\"l\":\"" + srv.url("/s/1.flv") + "?a=1\",\"z\":\"x\"}").put("/s/1.flv", "one")
                .put("/j/2", "{\"l\":\"" + srv.url("/s/2.flv") + "?a=2\",\"z\":\"y\"}").put("/s/2.flv", "two");
        String dir = tmp.getRoot().getPath();
        DownloadTask task = DownloadManager2.getInstance().addTask("seg",
                "5000|" + srv.url("/j/1") + "\n3500|" + srv.url("/j/2"), dir, null);
        DownloadResult r = task.download(null);

        assertEquals(r.message, 0, r.code);
        assertEquals("ffconcat version 1.0\nfile '1.ts'\nduration 5\nfile '2.ts'\nduration 3.5\n", read(r.message));
        assertEquals("one two", read(dir + "/seg/1.ts") + " " + read(dir + "/seg/2.ts"));
        assertEquals(2, task.getRecord().getRangeSupport());
    }

    private DownloadTask singleTask(String id, String path) {
        SinglePlayUrl p = new SinglePlayUrl();
        p.url = srv.url(path);
        p.type = "single";
        DownloadInfo rec = new DownloadInfo();
        rec.setDir(tmp.getRoot().getPath());
        DownloadTask task = new DownloadTask(id, rec);
        task.setPlayUrl(p);
        return task;
    }

    @Test
    public void singleFileResumesWithRangeAndMissingFileFails() throws Exception {
        srv.put("/f.ts", "0123456789");
        DownloadTask task = singleTask("resume", "/f.ts");
        new File(tmp.getRoot(), "resume").mkdirs();
        Files.writeString(tmp.getRoot().toPath().resolve("resume/tmp.ts.tmp"), "ABCD"); // 4 bytes of an earlier run
        task.getRecord().setFileLength(10);
        task.getRecord().setReadLength(4);
        task.getRecord().setRangeSupport((short) 1);

        DownloadResult r = task.download(null);
        assertEquals(r.message, 0, r.code);
        assertEquals(tmp.getRoot() + "/resume/resume.ts", r.message);
        assertEquals("ABCD456789", read(r.message));
        assertEquals("[/f.ts bytes=4-]", srv.ranges.toString());

        DownloadResult fail = singleTask("gone", "/gone.ts").download(null);
        assertEquals(1, fail.code);
        assertFalse(new File(tmp.getRoot(), "gone/gone.ts").exists());
    }

    @Test
    public void singleFileSendsTheTasksHeadersFromTheFirstRequest() throws Exception {
        srv.referer = "http://site/";
        srv.put("/r.ts", "0123456789");
        DownloadResult r = singleTask("ref", "/r.ts").download(Map.of("Referer", "http://site/"));
        assertEquals(r.message, 0, r.code);
        assertEquals("0123456789", read(r.message));
    }

    @Test
    public void taskUpdatedToAnotherAddressIsKeptAndDownloadsIt() throws Exception {
        srv.put("/old.ts", "OLD").put("/new.ts", "NEWER");
        String dir = tmp.getRoot().getPath();
        DownloadManager2.getInstance().addTask("upd", srv.url("/old.ts"), dir, null);
        assertFalse(DownloadManager2.getInstance().updateTask("upd", srv.url("/new.ts"), dir, null));
        DownloadTask task = DownloadManager2.getInstance().getTask("upd");
        assertEquals("NEWER", read(task.download(null).message));
    }

    @Test
    public void aSlowTaskIsFoundStalledWhileAnotherDownloadsAtSpeed() throws Exception {
        DownloadTask slow = singleTask("a", "/a.ts"), fast = singleTask("b", "/b.ts"); // "a" is checked before "b"
        for (DownloadTask t : new DownloadTask[]{slow, fast}) {
            t.setState(DownloadManager2.STATE_DOWNLOADING);
            DownloadManager2.getInstance().tasks.put(t.getTaskId(), t);
        }
        for (long end = System.currentTimeMillis() + 40000; !slow.isStalled() && System.currentTimeMillis() < end; Thread.sleep(200)) {
            fast.getByteCounter().set(1 << 20); // 128 KB/s over the manager's 8 s check
        }
        assertTrue(slow.isStalled()); // after 3 slow checks
        assertFalse(fast.isStalled());
    }
}

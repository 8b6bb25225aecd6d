package app.resolve;

import static org.junit.Assert.*;

import android.app.Application;
import http.util.LocalHttp;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import playurl.IQiyiSingleUrl;
import playurl.M3U8SectionUrl;
import playurl.PlayUrl;
import playurl.SectionPlayUrl;
import playurl.SinglePlayUrl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResolveTest {
    private final LocalHttp srv;

    public ResolveTest() throws Exception {
        srv = new LocalHttp();
    }

    @After
    public void stop() {
        srv.close();
    }

    private static List<String> describe(List<PlayUrl> list) {
        List<String> out = new ArrayList<>();
        for (PlayUrl p : list) out.add(p.getClass().getSimpleName() + " " + p.url);
        return out;
    }

    @Test
    public void m3u8ParserFollowsVariantRewritesKeyAndResolvesUrls() throws Exception {
        srv.put("/v/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n");
        srv.put("/v/low/index.m3u8", "#EXTM3U\r\n#EXT-X-KEY:METHOD=AES-128,URI=\"/keys/k1\"\r\n#EXTINF:4.0,\r\nseg1.ts\r\n"
                + "#EXTINF:4.0,\r\n" + srv.url("/abs/seg2.ts") + "\r\n#EXT-X-ENDLIST\r\n");

        M3U8SectionUrl master = (M3U8SectionUrl) M3u8Parser.parse(srv.url("/v/master.m3u8"), null);
        assertEquals("m3u8", master.type);
        assertEquals(3, master.totalUrlNum);
        assertEquals("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n1.m3u8\n", master.m3u8Data);
        M3U8SectionUrl sub = (M3U8SectionUrl) master.getList().get(0);
        assertEquals(srv.url("/v/low/index.m3u8"), sub.url);
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"1.key\"\n#EXTINF:4.0,\n1.ts\n#EXTINF:4.0,\n2.ts\n#EXT-X-ENDLIST\n",
                sub.m3u8Data);
        assertEquals(List.of("M3U8SingleKeyUrl " + srv.url("/keys/k1"), "M3U8SingleTSUrl " + srv.url("/v/low/seg1.ts"),
                "M3U8SingleTSUrl " + srv.url("/abs/seg2.ts")), describe(sub.getList()));

        srv.put("/root.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/i.m3u8?t=1\n").put("/low/i.m3u8", "#EXTM3U\n#EXTINF:4,\ns.ts\n");
        M3U8SectionUrl root = (M3U8SectionUrl) M3u8Parser.parse(srv.url("/root.m3u8"), null);
        assertEquals(List.of("M3U8SectionUrl " + srv.url("/low/i.m3u8?t=1")), describe(root.getList()));
        assertEquals(List.of("M3U8SingleTSUrl " + srv.url("/low/s.ts")), describe(((M3U8SectionUrl) root.getList().get(0)).getList()));

        srv.put("/bad.m3u8", "<html>no playlist</html>");
        assertThrows(Exception.class, () -> M3u8Parser.parse(srv.url("/bad.m3u8"), null));
    }

    @Test
    public void segmentUrlParserReadsDurationUrlLinesAndFfconcat() throws Exception {
        srv.put("/j/1", "{\"l\":\"http://cdn/a.ts?k=1\",\"z\":\"7\"}").put("/j/2", "{\"l\":\"http://cdn/b.ts?k=2\",\"z\":\"8\"}");
        SectionPlayUrl s = (SectionPlayUrl) SegmentUrlParser.parseSegmentUrl(
                "5000|" + srv.url("/j/1") + "\n6000|" + srv.url("/j/2"), null);
        assertEquals("segment_video", s.type);
        assertEquals(2, s.totalUrlNum);
        assertEquals(List.of("IQiyiSingleUrl http://cdn/a.ts?k=1&pri_idc=7", "IQiyiSingleUrl http://cdn/b.ts?k=2&pri_idc=8"),
                describe(s.getList()));
        assertEquals("6000", ((IQiyiSingleUrl) s.getList().get(1)).duration);

        assertThrows(Exception.class, () -> SegmentUrlParser.parseSegmentUrl("5000", null));
        assertThrows(NumberFormatException.class, () -> SegmentUrlParser.parseSegmentUrl("5s|http://x/", null));
        assertNull(SegmentUrlParser.parseSegmentUrl("5000|" + srv.url("/gone"), null));

        File ff = File.createTempFile("list", ".ffconcat");
        Files.writeString(ff.toPath(), "ffconcat version 1.0\nfile http://h/1.ts\nduration 5\nfile 'http://h/2.ts'\nduration 2.5\n");
        s = (SectionPlayUrl) SegmentUrlParser.parseSegmentUrl(ff.getPath(), null);
        assertEquals(List.of("IQiyiSingleUrl http://h/1.ts", "IQiyiSingleUrl http://h/2.ts"), describe(s.getList()));
        assertEquals("2500", ((IQiyiSingleUrl) s.getList().get(1)).duration);
        Files.writeString(ff.toPath(), "ffconcat version 1.0\nfile http://h/1.ts\n");
        assertNull(SegmentUrlParser.parseSegmentUrl(ff.getPath(), null));
        ff.delete();
    }

    @Test
    public void urlResolverPicksParserByContent() throws Exception {
        srv.put("/live.m3u8", "#EXTM3U\n#EXTINF:2,\nx.ts\n").put("/movie.mp4", "0123456789");
        assertTrue(UrlResolver.resolve(srv.url("/live.m3u8"), null) instanceof M3U8SectionUrl);
        PlayUrl single = UrlResolver.resolve(srv.url("/movie.mp4"), null);
        assertTrue(single instanceof SinglePlayUrl);
        assertEquals("single", single.type);
        assertNull(UrlResolver.resolve(srv.url("/missing.mp4"), null));
    }
}

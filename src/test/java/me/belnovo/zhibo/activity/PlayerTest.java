package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.bean.live.DemandJarBean;
import me.belnovo.zhibo.popup.PluginOutdateDialog;
import me.belnovo.zhibo.popup.UpgradeDialog;
import me.belnovo.zhibo.utils.UrlParserManager;
import me.belnovo.zhibo.view.videoview.TVMaoVideoView;

import parserplugin.SectionParserFactory;

/**
 * A live channel opened through the companion (as the home, search and history screens do) is found in the
 * replacement server's TV wall, its direct (vendor 0) source is handed to the video view, and the player
 * leaves Idle for its preparing (TryToPlay) or Playing state. A program whose plugin is missing offers the
 * upgrade; a segmented source ("duration|url" lines) plays section by section through its plugin's parser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void liveChannelByCidStartsPlaying() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity3.Companion.startProgramByCid(host, "101", "CCTV1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivityB.class.getName(), intent.getComponent().getClassName());

        final PlayerActivityB player = Robolectric.buildActivity(PlayerActivityB.class, intent).setup().get();
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.TryToPlay
                || player.getPlayState() == PlayerActivity3.State.Playing);

        assertEquals("101", player.getCurrentPair().getCid());
        String uri = player.getVideoView().getUri();
        assertTrue(uri, uri != null && uri.endsWith("/media/hls/stream.m3u8"));
    }

    @Test
    public void programWithoutItsPluginOffersTheUpgrade() throws Exception {
        TestApp.server().setUpgrade(2, false);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PlayerActivity3.Companion.startProgram(host, "满江红", "5010", "4");
            Robolectric.buildActivity(PlayerActivityB.class, shadowOf(host).getNextStartedActivity()).setup();
            Await.until(() -> ShadowDialog.getLatestDialog() instanceof PluginOutdateDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_to_update).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        } finally {
            TestApp.server().setUpgrade(0, false);
        }
    }

    @Test
    public void segmentedSourcePlaysSectionBySectionThroughItsPluginsParser() throws Exception {
        DemandJarBean jar = new DemandJarBean();   // source 6's plugin as the start installs it (StartTest)
        jar.vendorId = 6;
        jar.url = "source-parser.jar";
        jar.factoryClass = SectionParserFactory.class.getName();
        UrlParserManager.demandJarMap.put(jar.vendorId, jar);
        final TVMaoVideoView view = new TVMaoVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        final String hls = TestApp.server().baseUrl() + "/media/hls/";
        view.playAndStart("2000|" + hls + "seg0.ts\n2000|" + hls + "seg1.ts", null, 0, 1, jar.vendorId);
        Await.until(() -> view.getMediaplayer().isPlaying());
        assertEquals(4000, view.getMediaplayer().getDuration());
        assertEquals(hls + "seg0.ts", view.getMediaplayer().getIjkPlayer().getDataSource());
        view.seekTo(3000);
        Await.until(() -> (hls + "seg1.ts").equals(view.getMediaplayer().getIjkPlayer().getDataSource()));
    }
}

package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.belnovo.zhibo.AppConfig;
import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.bean.live.DemandJarBean;
import me.belnovo.zhibo.model.ChannelProgramPair;
import me.belnovo.zhibo.popup.InputCommandDialogTest;
import me.belnovo.zhibo.popup.InputDialog;
import me.belnovo.zhibo.popup.PluginOutdateDialog;
import me.belnovo.zhibo.popup.UpgradeDialog;
import me.belnovo.zhibo.utils.UrlParserManager;
import me.belnovo.zhibo.view.videoview.MediaPlayerProxy;
import me.belnovo.zhibo.view.videoview.TVMaoVideoView;

import parserplugin.SectionParserFactory;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live player: a channel opened through the companion (as the home, search and history screens do) plays
 * its direct (vendor 0) source from the replacement server; orientation, back, the left menu, the mobile-network
 * tip, the debug command dialog's commands, the test player's header rows and the A version's bare start.
 * A program whose plugin is missing offers the upgrade; a segmented source ("duration|url" lines) plays section by
 * section through its plugin's parser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @After
    public void bVersionInPortrait() {
        AppConfig.appVersion = AppConfig.AppVersion.B;
        RuntimeEnvironment.setQualifiers("port");
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ActivityController<PlayerActivityB> open(String cid) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity3.Companion.startProgramByCid(host, cid, "CCTV");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivityB.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivityB.class, intent).setup();
    }

    /** Playing, not only prepared: the player reports playing and its position moves on. */
    private static void awaitPlaying(PlayerActivity3 player) throws Exception {
        Await.until(() -> player.getVideoView().getMediaplayer() != null && player.getVideoView().getMediaplayer().isPlaying());
        MediaPlayerProxy mp = player.getVideoView().getMediaplayer();
        long at = mp.getCurrentPosition();
        Await.until(() -> mp.getCurrentPosition() > at);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void rotate(ActivityController<?> controller, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
    }

    @Test
    public void liveChannelPlaysAndTheLeftMenuSwitchesAndSearches() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<PlayerActivityB> controller = open("101");
        PlayerActivityB player = controller.get();
        awaitPlaying(player);
        assertEquals("101", player.getCurrentPair().getCid());
        String uri = player.getVideoView().getUri();
        assertTrue(uri, uri != null && uri.endsWith("/media/hls/stream.m3u8"));

        rotate(controller, "land");
        View touchView = player.findViewById(R.id.touchView);
        touch(touchView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(touchView, MotionEvent.ACTION_UP, 10, 10);
        player.findViewById(R.id.iv_left_menu_drawer).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_left_settings).getVisibility());
        assertTrue(player.findViewById(R.id.et_search_program).isShown());
        player.findViewById(R.id.ll_choose_channel).performClick();
        ListView channels = player.findViewById(R.id.lv_channel_program_list);
        Await.until(() -> channels.getCount() > 2);
        int last = channels.getCount() - 1;
        ChannelProgramPair other = (ChannelProgramPair) channels.getItemAtPosition(last);
        assertNotEquals("101", other.getCid());
        channels.performItemClick(null, last, channels.getItemIdAtPosition(last));
        assertEquals(other.getCid(), player.getCurrentPair().getCid());
        Await.until(() -> player.getVideoView().getMediaplayer().getCurrentPosition() == 0);
        awaitPlaying(player);

        ((EditText) player.findViewById(R.id.et_search_program)).setText("CCTV5");
        player.findViewById(R.id.btn_search_program).performClick();
        assertEquals(2, channels.getCount());

        float right = touchView.getResources().getDisplayMetrics().widthPixels * 3 / 4f;
        touch(touchView, MotionEvent.ACTION_DOWN, right, 100);
        touch(touchView, MotionEvent.ACTION_MOVE, right, 300);
        assertEquals("亮度", ((TextView) player.findViewById(R.id.volumu_or_bright_name)).getText().toString());
    }

    @Test
    public void portraitShowsFullscreenButtonAndBackOrReturnFromPortraitCloses() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<PlayerActivityB> controller = open("101");
        PlayerActivityB player = controller.get();
        awaitPlaying(player);
        View fullscreen = player.findViewById(R.id.iv_enter_fullscreen);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ll_right_buttons).getVisibility());

        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        rotate(controller, "land");
        assertEquals(View.GONE, fullscreen.getVisibility());
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());

        rotate(controller, "port");
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        PlayerActivityB second = open("102").get();
        awaitPlaying(second);
        second.findViewById(R.id.iv_return_back).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void onAMobileNetworkTheChannelWaitsForContinuePlay() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        PlayerActivityB player = open("101").get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_mobile_net_tips).getVisibility());
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.Playing);
        assertFalse(player.getVideoView().getMediaplayer().isPlaying());

        player.findViewById(R.id.btn_continue_play_with_mobile_net).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.ll_mobile_net_tips).getVisibility());
        awaitPlaying(player);
    }

    /** The debug command dialog's commands reach the player; a broadcast any app could send does not. */
    @Test
    public void commandDialogDrivesThePlayerAndOtherBroadcastsDoNot() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        PlayerActivityB player = open("101").get();
        awaitPlaying(player);
        View settings = player.findViewById(R.id.ll_choose_settings);
        player.sendBroadcast(new Intent("player_activity_command_receiver").putExtra("cmd", "show_settings"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.getVisibility());

        InputCommandDialogTest.type(player, "show_settings");
        Await.until(() -> settings.getVisibility() == View.VISIBLE);

        InputCommandDialogTest.type(player, "set_speed");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof InputDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();   // left empty
        InputCommandDialogTest.type(player, "set_speed");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof InputDialog);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_command)).setText("1.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(1.5f, player.getVideoView().getMediaplayer().getPlaybackSpeed(), 0f);
    }

    @Test
    public void testPlayersHeaderRowNamesItsOwnHeaderAfterARowAboveIsDeleted() throws Exception {
        TestPlayerActivity test = Robolectric.buildActivity(TestPlayerActivity.class).setup().get();
        final ListView rows = test.findViewById(R.id.lv_headers);
        ((ViewGroup) ((ViewGroup) rows.getParent()).getChildAt(1)).getChildAt(0).performClick();   // 添加header
        Await.until(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.header_value).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_command)).setText("Mozilla");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        Await.until(() -> rows.getChildCount() == 1);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonMap("Cookie", "Mozilla"), test.getHeaderAdapter().toHeaderMap());
    }

    @Test
    public void aVersionStartOpensThePlayer() throws Exception {
        AppConfig.appVersion = AppConfig.AppVersion.A;
        ActivityController<PlayerActivity3> controller = Robolectric.buildActivity(PlayerActivity3.class).setup();
        final View mobileNetTips = controller.get().findViewById(R.id.ll_mobile_net_tips);
        Await.until(() -> mobileNetTips.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.iv_return_back).getVisibility());
        controller.pause().stop().destroy();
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

    /** Source 6's plugin as the start installs it (StartTest); answers its vendor id. */
    private static short installSectionParser() {
        DemandJarBean jar = new DemandJarBean();
        jar.vendorId = 6;
        jar.url = "source-parser.jar";
        jar.factoryClass = SectionParserFactory.class.getName();
        UrlParserManager.demandJarMap.put(jar.vendorId, jar);
        return jar.vendorId;
    }

    @Test
    public void segmentedSourcePlaysSectionBySectionThroughItsPluginsParser() throws Exception {
        final TVMaoVideoView view = new TVMaoVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        final String hls = TestApp.server().baseUrl() + "/media/hls/";
        view.playAndStart("2000|" + hls + "seg0.ts\n2000|" + hls + "seg1.ts", null, 0, 1, installSectionParser());
        Await.until(() -> view.getMediaplayer().isPlaying());
        assertEquals(4000, view.getMediaplayer().getDuration());
        assertEquals(hls + "seg0.ts", view.getMediaplayer().getIjkPlayer().getDataSource());
        view.seekTo(3000);
        Await.until(() -> (hls + "seg1.ts").equals(view.getMediaplayer().getIjkPlayer().getDataSource()));
    }

    @Test
    public void aSegmentedSourceStoppedWhileItsSectionIsParsedStaysReleased() throws Exception {
        TVMaoVideoView view = new TVMaoVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        String hls = TestApp.server().baseUrl() + "/media/hls/";
        view.playAndStart("2000|" + hls + "seg0.ts\n2000|" + hls + "seg1.ts", null, 0, 1, installSectionParser());
        IjkMediaPlayer section = view.getMediaplayer().getIjkPlayer();
        view.stopPlayback();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(section.getDataSource());
        assertFalse(section.isPlaying());
    }
}

package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.EpiDownloadDao;
import me.belnovo.zhibo.download2.FreshState;
import store.DownloadStore;

/** Episode downloads: the episode grid (EpiDownloadActivity) and the download list (DownloadListActivity). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @After
    public void tearDown() {
        DownloadStore.setDao(null);
    }

    /** A fresh download layer, a Wi-Fi network and mounted storage. */
    private static Context online() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FreshState.reset(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return app;
    }

    /** 山海情's download page (EpiDownloadActivity). */
    private static EpiDownloadActivity downloadPage(Context app) {
        Bundle args = new Bundle();
        args.putString("programName", "山海情");
        args.putString("typeId", "1");
        args.putString("pid", "5001");
        return Robolectric.buildActivity(EpiDownloadActivity.class,
                new Intent(app, EpiDownloadActivity.class).putExtra("bundle", args)).setup().get();
    }

    /** The episode grid of 山海情's download page. */
    private static GridView episodes(Context app) throws Exception {
        final GridView grid = (GridView) downloadPage(app).findViewById(R.id.epi_download_gv_videoinfo_choose_num);
        Await.until(() -> grid.getCount() == 6);
        return grid;
    }

    @Test
    public void episodesAnsweredWithoutDataLeaveTheGridEmpty() throws Exception {
        TestApp.server().answerWithoutData("/m/objectvodv3");
        try {
            EpiDownloadActivity page = downloadPage(online());
            final View loading = page.findViewById(R.id.epi_download_pb_choose_num_loading);
            Await.until(() -> loading.getVisibility() == View.INVISIBLE);
            assertEquals(0, ((GridView) page.findViewById(R.id.epi_download_gv_videoinfo_choose_num)).getCount());
        } finally {
            TestApp.server().answerWithoutData(null);
        }
    }

    @Test
    public void oneTapRetriesAFailedEpisodeAndTheListNamesIt() throws Exception {
        Context app = online();
        final EpiDownloadDao dao = new EpiDownloadDao(app);
        EpiDownloadTaskDBBean failed = new EpiDownloadTaskDBBean();
        failed.setProgramId("5001");
        failed.setTypeId("1");
        failed.setSecId(1);
        failed.setTask_id("t1");
        failed.setDownload_status(5);
        failed.setVodDatasBean("{\"title\":\"1\",\"secId\":1,\"videoDataList\":[{\"sourceId\":0,\"source\":\"直连\",\"videoId\":\""
                + TestApp.server().baseUrl() + "/media/hls/stream.m3u8\"}]}");
        dao.insert(failed);

        GridView grid = episodes(app);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNotEquals("queued again on the first tap", 5, dao.getByEpi("5001", "1", 1).getDownload_status());
        Await.until(() -> dao.getByEpi("5001", "1", 1).getDownload_status() == 4);

        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.dl_listview);
        Await.until(() -> rows.getChildCount() == 1);
        assertEquals("山海情 第1集", ((TextView) rows.getChildAt(0).findViewById(R.id.dl_item_tv_title)).getText().toString());
    }

    /** The player the given screen started, once it plays. */
    private static ActivityController<PlayerActivityB> player(Activity from) throws Exception {
        ActivityController<PlayerActivityB> player = Robolectric.buildActivity(PlayerActivityB.class, shadowOf(from).getNextStartedActivity()).setup();
        Await.until(() -> player.get().getPlayState() == PlayerActivity3.State.Playing);
        return player;
    }

    @Test
    public void aDownloadedEpisodePlaysItsFileOfflineFromThePlayersGridAndFromTheList() throws Exception {
        Context app = online();
        final EpiDownloadDao dao = new EpiDownloadDao(app);
        GridView episodes = episodes(app);
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        Await.until(() -> dao.getByEpi("5001", "1", 2) != null && dao.getByEpi("5001", "1", 2).getDownload_status() == 4);
        final String file = dao.getByEpi("5001", "1", 2).getFilePath();

        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        PlayerActivity3.Companion.startProgram(list, "山海情", "5001", "1");
        ActivityController<PlayerActivityB> first = player(list);
        final PlayerActivityB player = first.get();
        assertNotEquals(file, player.getVideoView().getUri());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GridView grid = (GridView) player.findViewById(R.id.gv_choose_num);
        grid.performItemClick(grid, 2, 2);
        assertEquals("无网络，只能播放下载的视频", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid, 1, 1);
        Await.until(() -> file.equals(player.getVideoView().getUri()) && player.getPlayState() == PlayerActivity3.State.Playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        first.pause().stop().destroy();

        ListView rows = (ListView) list.findViewById(R.id.dl_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PlayerActivityB again = player(list).get();
        assertEquals(file, again.getVideoView().getUri());
        long position = again.getVideoView().getMediaplayer().getCurrentPosition();
        assertTrue("resumed at " + position, position >= 55000 && position < 60000);
    }
}

package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.CommentInputDialog;
import me.belnovo.zhibo.popup.SetValueDialog;
import me.belnovo.zhibo.popup.VipSuccessDialog;

/** VOD in the player: a program opened from outside (a card, search, history) plays as the current program. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    @Before
    public void setUp() throws Exception {
        UserConfig.instance.setEnableDianbo(true);
        UserConfig.instance.setAllowPlayVideoWithMobileNet(true);
        ActivityController<TouristLoginsActivity> login = Robolectric.buildActivity(TouristLoginsActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.email_rg_name)).setText("小明");
        login.get().findViewById(R.id.email_rg_login).performClick();
        Await.until(() -> UserSession.instance.getUserId() != null);
    }

    /** Opens a program as a VOD card does and waits until its episode plays. */
    private static ActivityController<PlayerActivityB> open(String programId, String name) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DianboBean.list.programList program = new DianboBean.list.programList();
        program.setProgramId(programId);
        program.setName(name);
        program.setTypeId(programId.equals("5004") ? "4" : "1");
        PlayerActivity3.Companion.startProgram(host, program);
        ActivityController<PlayerActivityB> controller = Robolectric.buildActivity(PlayerActivityB.class, shadowOf(host).getNextStartedActivity()).setup();
        PlayerActivityB player = controller.get();
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.Playing);
        return controller;
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsWithItsTitleAndResumesTheLastEpisodeAndPosition() throws Exception {
        ActivityController<PlayerActivityB> first = open("5001", "山海情");
        PlayerActivityB player = first.get();
        assertEquals("视频点播:山海情(第1集)", text(player, R.id.tv_video_info_title));
        assertEquals("山海情", text(player, R.id.tv_program_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_epi_download).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.vg_loading).getVisibility());

        GridView grid = player.findViewById(R.id.gv_choose_num);
        grid.performItemClick(grid, 2, 2);
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.Playing);
        assertEquals("视频点播:山海情(第3集)", text(player, R.id.tv_video_info_title));
        play(60000);
        first.pause().stop().destroy();

        PlayerActivityB again = open("5001", "山海情").get();
        assertEquals(2, again.getChooseNumAdapter().getSelectedPosition());
        long position = again.getVideoView().getMediaplayer().getCurrentPosition();
        assertTrue("resumed at " + position, position >= 55000 && position < 60000);
    }

    @Test
    public void completionPlaysTheNextEpisodeUntilTheLastAndThePanelChoosesEpisodes() throws Exception {
        PlayerActivityB player = open("5002", "人世间").get();
        player.findViewById(R.id.rb_shipin).performClick();
        Await.until(() -> player.findViewById(R.id.gv_videoinfo_choose_num) != null
                && ((GridView) player.findViewById(R.id.gv_videoinfo_choose_num)).getCount() == 4);
        GridView panel = player.findViewById(R.id.gv_videoinfo_choose_num);
        panel.performItemClick(panel, 2, 2);
        Await.until(() -> player.getChooseNumAdapter().getSelectedPosition() == 2 && player.getPlayState() == PlayerActivity3.State.Playing);

        player.getVideoView().seekTo(player.getVideoView().getMediaplayer().getDuration() - 1000);
        play(2000);
        assertEquals(3, player.getChooseNumAdapter().getSelectedPosition());
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.Playing);
        player.getVideoView().seekTo(player.getVideoView().getMediaplayer().getDuration() - 1000);
        play(2000);
        assertEquals("已经是最后一集啦!", ShadowToast.getTextOfLatestToast());
    }
}

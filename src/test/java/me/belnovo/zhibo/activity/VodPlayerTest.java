package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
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
import me.belnovo.zhibo.adapter.CommentListAdapter;
import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.VipPackageBean;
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
        HomeTest.loginAsTourist();
    }

    /** UserConfig keeps the first test application's preferences: put the defaults back for the other tests. */
    @After
    public void defaults() {
        UserConfig.instance.setAllowPlayVideoWithMobileNet(false);
        UserConfig.instance.setDisableVip(true);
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
        assertEquals("视频点播:山海情(1)", text(player, R.id.tv_video_info_title));
        assertEquals("山海情", text(player, R.id.tv_program_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_epi_download).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.vg_loading).getVisibility());

        GridView grid = player.findViewById(R.id.gv_choose_num);
        grid.performItemClick(grid, 2, 2);
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.Playing);
        assertEquals("视频点播:山海情(3)", text(player, R.id.tv_video_info_title));
        play(60000);
        first.pause().stop().destroy();

        PlayerActivityB again = open("5001", "山海情").get();
        assertEquals(2, again.getChooseNumAdapter().getSelectedPosition());
        long position = again.getVideoView().getMediaplayer().getCurrentPosition();
        assertTrue("resumed at " + position, position >= 55000 && position < 60000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Await.until(() -> home.findViewById(R.id.tv_resume_last_play).isShown());
        assertEquals("继续观看：山海情 3", text(home, R.id.tv_resume_last_play));
    }

    @Test
    public void anEpisodeOpenedByItselfIsWhereItsProgramResumes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity3.Companion.startProgram(host, "狂飙", "5009", "1", 2);
        ActivityController<PlayerActivityB> first = Robolectric.buildActivity(PlayerActivityB.class, shadowOf(host).getNextStartedActivity()).setup();
        Await.until(() -> first.get().getPlayState() == PlayerActivity3.State.Playing);
        assertEquals("视频点播:狂飙(2)", text(first.get(), R.id.tv_video_info_title));
        play(60000);
        first.pause().stop().destroy();

        PlayerActivityB again = open("5009", "狂飙").get();
        assertEquals("视频点播:狂飙(2)", text(again, R.id.tv_video_info_title));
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

    @Test
    public void aProgramChosenInTheLeftMenusVodListIsTheInfoPanelsProgram() throws Exception {
        PlayerActivityB player = Robolectric.buildActivity(PlayerActivityB.class).setup().get();
        ListView programs = player.findViewById(R.id.lv_dianbo_program_list);
        Await.until(() -> programs.getCount() > 2);
        programs.performItemClick(null, 2, programs.getItemIdAtPosition(2));
        assertEquals("人世间", text(player, R.id.tv_program_title));
    }

    private static void post(String programId, String text) throws Exception {
        final boolean[] done = new boolean[1];
        new TvControl(null).postComment(programId, text, new ResponseListener<Object>() {
            @Override
            public void onSuccess(RequestResult<Object> result) {
                done[0] = true;
            }
        });
        Await.until(() -> done[0]);
    }

    /** The comments the 互动 list holds, oldest first (time tags left out). */
    private static String comments(PlayerActivityB player) {
        CommentListAdapter adapter = (CommentListAdapter) ((ListView) player.findViewById(R.id.lv_comments)).getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getBean(i).comment != null) all.append(adapter.getBean(i).comment.getContent()).append(' ');
        }
        return all.toString().trim();
    }

    @Test
    public void infoPanelShowsTheDescriptionAndTheCommentsAndPostsOne() throws Exception {
        for (int i = 1; i <= 21; i++) post("5002", "c" + i);
        PlayerActivityB player = open("5002", "人世间").get();
        Await.until(() -> comments(player).startsWith("c2 c3 ") && comments(player).endsWith(" c21"));
        ListView list = player.findViewById(R.id.lv_comments);
        Await.until(() -> list.getChildCount() > 0);
        TextView newest = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_user_name);
        assertEquals("小明：c21", newest.getText().toString());

        post("5002", "c22");
        Await.until(() -> comments(player).endsWith(" c21 c22"));
        list.setSelection(0);
        Await.until(() -> !list.canScrollVertically(-1));
        View pull = player.findViewById(R.id.swipe_refresh_layout);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        Await.until(() -> comments(player).startsWith("c1 c2 "));

        player.findViewById(R.id.tv_input_comments).performClick();
        CommentInputDialog input = (CommentInputDialog) ShadowDialog.getLatestDialog();
        input.findViewById(R.id.btn_post_comment).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_input_comments)).setText("好看");
        input.findViewById(R.id.btn_post_comment).performClick();
        assertTrue(comments(player).endsWith(" c22 好看"));
        Calendar yearAgo = Calendar.getInstance(); // same day of the month, not today: its tag names the date
        yearAgo.add(Calendar.YEAR, -1);
        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        String tag = adapter.formatTime(yearAgo.getTimeInMillis());
        assertTrue(tag, tag.startsWith(new SimpleDateFormat("yyyy年MM月dd日").format(yearAgo.getTime())));
        Calendar night = Calendar.getInstance();
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 30);
        assertEquals("凌晨12:30", adapter.formatTime(night.getTimeInMillis()));

        player.findViewById(R.id.rb_jianjie).performClick();
        Await.until(() -> player.findViewById(R.id.tv_videoinfo_jianjie) != null
                && text(player, R.id.tv_videoinfo_jianjie).startsWith("周家三兄妹"));
    }

    @Test
    public void aPullOnAnEmptyCommentListStopsRefreshing() throws Exception {
        PlayerActivityB player = open("5003", "繁花").get();
        SwipeRefreshLayout pull = player.findViewById(R.id.swipe_refresh_layout);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        assertEquals("", comments(player));
        assertFalse(pull.isRefreshing());
    }

    /** A player debug command that asks for a time (as InputCommandDialog sends it), answered with the given value. */
    private static void setTime(PlayerActivityB player, String command, int millis) throws Exception {
        PlayerActivity3.Companion.sendCommand(player, command, null);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof SetValueDialog && ShadowDialog.getLatestDialog().isShowing());
        SetValueDialog dialog = (SetValueDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.pb_set_value)).setProgress(millis);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void holdingPlusInTheTimeDialogStepsUntilTheTouchIsCancelled() throws Exception {
        PlayerActivityB player = open("5003", "繁花").get();
        PlayerActivity3.Companion.sendCommand(player, "set_skip_start", null);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof SetValueDialog && ShadowDialog.getLatestDialog().isShowing());
        View plus = ShadowDialog.getLatestDialog().findViewById(R.id.tv_add);
        SeekBar value = ShadowDialog.getLatestDialog().findViewById(R.id.pb_set_value);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Await.until(() -> value.getProgress() >= 2000);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        play(100);
        int held = value.getProgress();
        Thread.sleep(500);
        play(100);
        assertEquals(held, value.getProgress());
    }

    @Test
    public void skipStartSkipEndAndEpisodeOrderAreKeptPerProgramForTheNextPlay() throws Exception {
        ActivityController<PlayerActivityB> first = open("5002", "人世间");
        PlayerActivityB player = first.get();
        setTime(player, "set_skip_start", 90000);
        Await.until(() -> player.getDianboConfig() != null && player.getDianboConfig().getStartPlayPosition() == 90000);
        setTime(player, "set_skip_end", 120000);
        Await.until(() -> player.getDianboConfig().getEndPlayPosition() == 120000);
        PlayerActivity3.Companion.sendCommand(player, "set_ep_sort_type", null);
        Await.until(() -> player.getDianboConfig().getEpSortType() == 1);
        assertEquals("4", player.getChooseNumAdapter().getBean(0).getTitle());

        GridView grid = player.findViewById(R.id.gv_choose_num);
        grid.performItemClick(grid, 1, 1);
        assertEquals("自动跳过片头：00:01:30", ShadowToast.getTextOfLatestToast());
        Await.until(() -> player.getPlayState() == PlayerActivity3.State.Playing);
        assertTrue(player.getVideoView().getMediaplayer().getCurrentPosition() >= 85000);
        first.pause().stop().destroy();

        PlayerActivityB again = open("5002", "人世间").get();
        assertEquals("4", again.getChooseNumAdapter().getBean(0).getTitle());
        assertEquals("视频点播:人世间(3)", text(again, R.id.tv_video_info_title));
        again.getVideoView().seekTo(again.getVideoView().getMediaplayer().getDuration() - 110000);
        play(2000);
        assertEquals("视频点播:人世间(2)", text(again, R.id.tv_video_info_title));
    }

    /** Opens 流浪地球 (a VIP episode): the trial banner shows and playback stops at the limit; 开通VIP opens the pay page with its packages. */
    private static PayActivity trialThenPayPage(PlayerActivityB player) throws Exception {
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_rechange_vip).getVisibility());
        assertEquals("可试看30秒", text(player, R.id.tv_not_vip_try_play));
        play(31000);
        assertFalse(player.getVideoView().getMediaplayer().isPlaying());
        player.findViewById(R.id.tv_go_to_vip).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ListView packages = pay.findViewById(R.id.lv_vips_list);
        Await.until(() -> "月度会员".equals(((VipPackageBean.list.li) packages.getAdapter().getItem(0)).getName()));
        return pay;
    }

    @Test
    public void anUnpaidOrderAnswersTheServersMessageAndTheUserStaysNonVip() throws Exception {
        PayActivity pay = trialThenPayPage(open("5004", "流浪地球").get());
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        Await.until(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertFalse(UserSession.instance.isVip());
        assertEquals("您还不是VIP会员", text(pay, R.id.tv_vip_tpis));
    }

    @Test
    public void aPaidOrderLiftsThePlayersLimitAndTheMeTabShowsTheVipDate() throws Exception {
        UserConfig.instance.setDisableVip(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rd_menu_user).performClick();
        Await.until(() -> home.findViewById(R.id.tv_item_vip_my) != null && text(home, R.id.tv_item_vip_my).equals("开通VIP"));

        PlayerActivityB player = open("5004", "流浪地球").get();
        PayActivity pay = trialThenPayPage(player);
        long until = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        TestApp.server().markPaid(UserSession.instance.getUserId(), until);
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof VipSuccessDialog);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Await.until(pay::isFinishing);
        assertEquals("我的VIP", text(home, R.id.tv_item_vip_my));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日到期").format(new Date(until)), text(home, R.id.tv_item_vip_date));

        shadowOf(player).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.GONE, player.findViewById(R.id.rl_rechange_vip).getVisibility());
        play(5000);
        assertTrue(player.getVideoView().getMediaplayer().getCurrentPosition() > 31000);
        assertEquals(View.GONE, open("5004", "流浪地球").get().findViewById(R.id.rl_rechange_vip).getVisibility());
    }
}

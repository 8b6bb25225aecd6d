package me.belnovo.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.bean.db.PlayHistory;
import me.belnovo.zhibo.model.dao.PlayHistoryDao;
import me.belnovo.zhibo.model.dao.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/** Home: the VOD, live and Me tabs (with the avatar change), the signature screen, "continue watching" and About's build details. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        UserConfig.instance.setEnableDianbo(true);
        new PlayHistoryDao(RuntimeEnvironment.getApplication()).clearTable();
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View await(final HomeActivity home, final String text) throws Exception {
        final View[] found = new View[1];
        Await.until(() -> (found[0] = findText(home.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    @Test
    public void opensOnVodAndTheBottomBarSwitchesTabs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(home, "热播剧");
        home.findViewById(R.id.rd_menu_live).performClick();
        assertEquals(1, home.switcher.getCurrentIndex());
        home.findViewById(R.id.rd_menu_user).performClick();
        assertEquals(2, home.switcher.getCurrentIndex());

        assertEquals(View.GONE, home.findViewById(R.id.rd_menu_feed_ad).getVisibility());

        UserConfig.instance.setEnableDianbo(false);
        UserConfig.instance.setDisableDiscover(false);
        HomeActivity liveFirst = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(1, liveFirst.switcher.getCurrentIndex());
        assertEquals(View.GONE, liveFirst.findViewById(R.id.rd_menu_vod).getVisibility());
        assertEquals(View.VISIBLE, liveFirst.findViewById(R.id.rd_menu_feed_ad).getVisibility());
        UserConfig.instance.setDisableDiscover(true);
    }

    @Test
    public void vodTabStripFollowsASwipe() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(home, "热播剧");
        ViewPager pager = (ViewPager) home.findViewById(R.id.vod_view_pager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 14; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 14 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            home.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, action, at[0] + pager.getWidth() - 10 - i * 20, at[1] + 100, 0));
        }
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((TabLayout) home.findViewById(R.id.vod_tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void vodEmptyViewRetriesWhenTheTabsFailed() throws Exception {
        AppConfig2.INSTANCE.setLiveHost("http://127.0.0.1:1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View retry = await(home, "暂无数据，点击重试");
        AppConfig2.INSTANCE.setLiveHost(TestApp.server().baseUrl());
        retry.performClick();
        await(home, "热播剧");
    }

    @Test
    public void vodCardOpensThePlayerAndMoreOpensTheCategory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clickable(await(home, "山海情")).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivityB.class.getName(), player.getComponent().getClassName());
        assertNotNull(player.getSerializableExtra("programList"));

        ListView list = (ListView) clickable(await(home, "热播剧")).getParent();
        list.setSelection(list.getCount() - 1);
        clickable(await(home, "点击查看更多")).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(VodCategoryDetailActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("id1", 0));
    }

    @Test
    public void liveTabShowsChannelCardsWithTheCurrentProgram() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rd_menu_live).performClick();
        View card = clickable(await(home, "CCTV5"));
        TextView program = (TextView) card.findViewById(R.id.live_item_one_chname);
        assertTrue(program.getText().length() > 0);
        card.performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivityB.class.getName(), player.getComponent().getClassName());
        assertEquals("102", player.getStringExtra("cid"));
    }

    @Test
    public void homeClosedBeforeItsLiveTabIsLaidOutLeavesNothingRunning() throws Exception {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        first.get().findViewById(R.id.rd_menu_live).performClick();
        await(first.get(), "CCTV5");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.rd_menu_live).performClick();
        home.get().getSupportFragmentManager().executePendingTransactions();   // the tab's views, not yet laid out
        home.pause().stop().destroy();
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        UserSession.instance.setUserName("小明");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rd_menu_user).performClick();
        await(home, "小明");
        home.findViewById(R.id.me_setting_item).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.me_setting_item_history).performClick();
        assertEquals(MyHistoryPlayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.me_setting_item_download_list).performClick();
        assertEquals(DownloadListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.me_setting_item_vip).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabsAvatarComesFromTheAlbumThroughACropThatMayWriteItsOutput() throws Exception {
        loginAsTourist();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rd_menu_user).performClick();
        Await.until(() -> home.findViewById(R.id.me_user_item) != null);
        home.findViewById(R.id.me_user_item).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.user_icon_view).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Await.until(() -> findText(sheet, "从相册选择") != null);
        findText(sheet, "从相册选择").performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://gallery.example/photos/7");
        RoboCursor noPath = album(picked, "_display_name", "IMG_7"); // a picked image without a file path: nothing to crop
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(noPath.isClosed());

        File photo = new File(info.getCacheDir(), "DCIM.2024/IMG_8"); // a dot in the folder, none in the file
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        RoboCursor row = album(picked, MediaStore.Images.Media.DATA, photo.getPath());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals(out, crop.getClipData().getItemAt(0).getUri());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        assertTrue(row.isClosed());

        Bitmap cropped = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888); // the crop app writes its result, as asked
        cropped.eraseColor(Color.RED);
        try (OutputStream os = info.getContentResolver().openOutputStream(out)) {
            assertTrue(cropped.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Await.until(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream in = new URL(UserSession.instance.getUserIcon()).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(200, avatar.getWidth()); // PhotoPicker samples 400 down by 2 for its 180×180 box
            assertEquals(Color.RED, avatar.getPixel(100, 100));
        }
    }

    static void loginAsTourist() throws Exception {
        TouristLoginsActivity login = Robolectric.buildActivity(TouristLoginsActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_rg_name)).setText("小明");
        login.findViewById(R.id.email_rg_login).performClick();
        Await.until(login::isFinishing);
    }

    private static RoboCursor album(Uri uri, String column, String value) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(column));
        cursor.setResults(new Object[][]{{value}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
        return cursor;
    }

    @Test
    public void signatureScreenSavesTheSignatureAndReturnsIt() throws Exception {
        loginAsTourist();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlertUserNameActivity.start(host, 1, UserSession.instance.getUserId(), "", 4);
        final AlertUserNameActivity signature = Robolectric.buildActivity(AlertUserNameActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) signature.findViewById(R.id.et_input_sign)).setText("爱看剧");
        ((ViewGroup) signature.findViewById(R.id.ll_actionbar_custom_right_item_bucket)).getChildAt(0).performClick();
        Await.until(signature::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        assertEquals("爱看剧", AlertUserNameActivity.getResultSign(shadowOf(signature).getResultIntent()));
    }

    @Test
    public void continueWatchingShowsTheLastPlayAndReplaysIt() throws Exception {
        new PlayHistoryDao(RuntimeEnvironment.getApplication()).savePlayHistory(new PlayHistory("102", "CCTV5"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View banner = home.findViewById(R.id.vg_last_play_tips);
        Await.until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("继续观看：CCTV5", ((TextView) home.findViewById(R.id.tv_resume_last_play)).getText().toString());
        banner.performClick();
        assertEquals("102", shadowOf(home).getNextStartedActivity().getStringExtra("cid"));
        home.findViewById(R.id.iv_close_tips).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aboutLongPressShowsTheBuildTimeAndRevision() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.iv_app_icon).performLongClick();
        String info = ((TextView) about.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(info, info.matches(".*_buildtime\\d{12}_v\\w+"));
    }
}

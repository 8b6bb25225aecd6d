package me.belnovo.zhibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.jar.JarFile;

import me.belnovo.zhibo.activity.HomeActivity;
import me.belnovo.zhibo.activity.TouristLoginsActivity;
import me.belnovo.zhibo.bean.live.DemandJarBean;
import me.belnovo.zhibo.bean.live.LiveJarBean;
import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.model.TvRefreshControl;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.popup.ApkDownloadDialog;
import me.belnovo.zhibo.popup.UpgradeDialog;
import me.belnovo.zhibo.service.DownloadService;
import me.belnovo.zhibo.plugin.UrlParserPlugin;
import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.UrlParserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App start: login page, tourist / QQ login, start-up config and upgrade check, then Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() {
        UserSession.instance.clearUserId(app);
        AppConfig2.INSTANCE.setLiveHost(TestApp.server().baseUrl());
        TestApp.server().setUpgrade(0, false);
    }

    @After
    public void noUpgrade() {
        TestApp.server().setUpgrade(0, false);
    }

    private Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loggedOutShowsLoginButtonsAndAsksPermissions() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertNotNull(logo.findViewById(R.id.qq));
        assertNotNull(logo.findViewById(R.id.weixin));
        assertNotNull(logo.findViewById(R.id.email_login));
        assertNotNull(shadowOf(logo).getLastRequestedPermission());
    }

    @Test
    public void touristLoginStoresTheUserAndEmptyNicknameSendsNothing() throws Exception {
        ActivityController<TouristLoginsActivity> controller = Robolectric.buildActivity(TouristLoginsActivity.class).setup();
        TouristLoginsActivity login = controller.get();
        login.findViewById(R.id.email_rg_login).performClick();
        assertEquals("请先填写昵称", ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.instance.getUserId());

        ((EditText) login.findViewById(R.id.email_rg_name)).setText("小明");
        login.findViewById(R.id.email_rg_login).performClick();
        Await.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(UserSession.instance.getUserId());
        assertEquals("小明", UserSession.instance.getUserName());
    }

    @Test
    public void qqLoginErrorToastsAndOpensTouristLogin() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        logo.findViewById(R.id.qq).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the sign-in failure reaches the screen through the main thread
        Intent next = nextStarted(logo);
        assertEquals(TouristLoginsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("login_type", -1));
        assertEquals("授权登录失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInSplashLoadsParamsThenOpensHome() throws Exception {
        UserSession.instance.setUserId("1");
        long start = System.currentTimeMillis();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent next = nextStarted(logo);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(300, TvRefreshControl.instance.getFullInterval());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void failedParamsStillOpensHome() throws Exception {
        UserSession.instance.setUserId("1");
        AppConfig2.INSTANCE.setLiveHost("http://127.0.0.1:1");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
    }

    @Test
    public void paramsWithoutDataStillOpensHome() throws Exception {
        UserSession.instance.setUserId("1");
        TestApp.server().answerWithoutData("/m/params");
        try {
            LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
            assertEquals(HomeActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
        } finally {
            TestApp.server().answerWithoutData(null);
        }
    }

    @Test
    public void upgradeDialogCanIgnoreTheVersion() throws Exception {
        UserSession.instance.setUserId("1");
        TestApp.server().setUpgrade(2, false);
        Robolectric.buildActivity(LogoActivity.class).setup();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cb_extra).performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("2", PrefsStore.getInstance().getString("ignore_version", null));
    }

    @Test
    public void forcedUpgradeDownloadsTheApkAndCancellingClosesTheApp() throws Exception {
        UserSession.instance.setUserId("1");
        TestApp.server().setUpgrade(2, true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ApkDownloadDialog);
        Dialog download = ShadowDialog.getLatestDialog();
        Intent install = nextStarted(logo);
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_progress_text)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue(app.getContentResolver().openInputStream(install.getData()).read() >= 0);
        shadowOf(logo).receiveResult(install, Activity.RESULT_CANCELED, null);
        assertTrue(logo.isFinishing());
    }

    @Test
    public void startInstallsTheListedParserJarsPlainAndDecrypted() throws Exception {
        UserSession.instance.setUserId("1");
        TestApp.server().listParserJars("jar-key");
        try {
            nextStarted(Robolectric.buildActivity(LogoActivity.class).setup().get());
        } finally {
            TestApp.server().listParserJars(null);
        }
        String live = UrlParserManager.getLiveJar((short) 5).url, source = UrlParserManager.getDemandJar((short) 6).url;
        assertEquals(new File(app.getFileStreamPath("tvmaolivelib"), "live-parser.jar").getPath(), live);
        assertEquals(new File(app.getFileStreamPath("tvmaodemanlib"), "source-parser.jar").getPath(), source);
        for (String jar : new String[]{live, source}) {
            try (JarFile file = new JarFile(jar)) {
                assertNotNull(file.getEntry("classes.dex"));
            }
        }
        assertTrue(PrefsStore.getInstance().getString(UrlParserPlugin.SHAREDPRE_VENDOR_AUTO_LIB_KEY, "").contains(live));
        assertTrue(PrefsStore.getInstance().getString(UrlParserPlugin.SHAREDPRE_SOURCE_AUTO_LIB_KEY, "").contains(source));
    }

    @Test
    public void anUpgradeThatFailsToDecryptKeepsTheInstalledJars() throws Exception {
        UserSession.instance.setUserId("1");
        TestApp.server().listParserJars("jar-key");
        try {
            nextStarted(Robolectric.buildActivity(LogoActivity.class).setup().get());
            LiveJarBean live = new LiveJarBean();
            DemandJarBean source = new DemandJarBean();
            live.vendorId = 5;
            source.vendorId = 6;
            live.version = source.version = 2;
            live.url = source.url = TestApp.server().baseUrl() + "/plugins/live-parser"; // encrypted with jar-key
            UrlParserManager.updateAllJars(Arrays.asList(live), Arrays.asList(source), "another-key");
        } finally {
            TestApp.server().listParserJars(null);
        }
        assertEquals(1, UrlParserManager.getLiveJar((short) 5).version);
        assertTrue(new File(UrlParserManager.getLiveJar((short) 5).url).isFile());
        assertEquals(1, UrlParserManager.getDemandJar((short) 6).version);
        assertTrue(new File(UrlParserManager.getDemandJar((short) 6).url).isFile());
    }
}

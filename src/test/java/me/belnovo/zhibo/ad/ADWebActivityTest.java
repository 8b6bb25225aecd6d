package me.belnovo.zhibo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ad page: its title while loading, and a confirmed download handed through Home to ApkDownloader and the installer. */
@RunWith(RobolectricTestRunner.class)
public class ADWebActivityTest {

    @Test
    public void confirmedDownloadIsFetchedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String page = TestApp.server().baseUrl() + "/ad", apk = TestApp.server().baseUrl() + "/media/app-upgrade.apk";
        ADWebActivity.start(home, page);
        ADWebActivity ad = Robolectric.buildActivity(ADWebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(page, ad.getTitleView().getText().toString());

        WebView web = (WebView) ad.findViewById(R.id.webView_wv);
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(ad.isFinishing());

        // The system's download service (Robolectric only records requests) fetches the request and reports completion.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(apk, shadowOf(request).getUri().toString());
        File file = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(apk).openStream()) {
            Files.copy(in, file.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));

        final Intent[] install = new Intent[1];
        Await.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(file.length(), app.getContentResolver().openInputStream(install[0].getData()).readAllBytes().length);
    }
}

package me.belnovo.zhibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app's launcher Activity under Robolectric, prints its views and saves a PNG.
 * The class name does not match surefire's default includes (*Test, Test*, *Tests, *TestCase),
 * so plain `mvn test` skips it; run it with:
 *   mvn -q test -Dtest=LaunchApp [-Dscreenshot=target/screen.png] [-Dqualifiers=w360dp-h640dp-xhdpi]
 *       [-Dactivity=me.belnovo.zhibo.activity.HomeActivity] [-Dclick=rd_menu_live]
 * The app talks to the replacement server (stubs/server), which TestApp starts and points the app at.
 * It waits a few seconds for the screen's requests; -Dclick taps the views with those ids first (comma-separated, in
 * turn), as a user would, and goes on in the screen a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("qualifiers"); // e.g. -Dqualifiers=w360dp-h640dp-xhdpi
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        String activity = System.getProperty("activity"); // optional: start this Activity instead
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        String name = activity != null ? activity : found.get(0).activityInfo.name;
        System.out.println("LAUNCHER: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity a = Robolectric.buildActivity(cls, main.setClassName(ctx, name)).setup().get();
        settle();
        String click = System.getProperty("click"); // view ids, comma-separated, tapped in turn
        for (String id : click == null ? new String[0] : click.split(",")) {
            a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
            settle();
            Intent next = shadowOf(a).getNextStartedActivity(); // the tap opened another screen: go on there
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                a = Robolectric.buildActivity(nextCls, next).setup().get();
                settle();
            }
        }
        View root = a.getWindow().getDecorView();
        System.out.println("WINDOW " + root.getWidth() + "x" + root.getHeight() + " title=" + a.getTitle());
        dump(root, "");
        File out = new File(System.getProperty("screenshot", "target/launcher.png"));
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("SCREENSHOT " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
    }

    /** Lets the screen's requests answer and the main looper (with its clock) run, for a few seconds. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("settle", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() == View.VISIBLE) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}

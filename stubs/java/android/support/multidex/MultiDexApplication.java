// Stand-in for android.support.multidex.MultiDexApplication (Google's Maven only, not served here).
// On the JVM there is no dex limit, so it is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}

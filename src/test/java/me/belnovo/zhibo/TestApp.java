package me.belnovo.zhibo;

import java.io.IOException;
import java.lang.reflect.Field;

import me.belnovo.zhibo.model.database.AppDatabaseHelper;
import me.belnovo.zhibo.receiver.NetStatusReceiver;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.UrlParserManager;
import stubserver.StubServer;

/**
 * The app as its users run it, pointed at the replacement server (stubs/server) through the app's own
 * settings: "host_url" (the API host MyApplication reads) and "ip_location_url" (the IP lookup).
 * The server is started once per JVM, on a free port.
 */
public class TestApp extends MyApplication {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Robolectric gives every test a new Application in the same JVM: start the app's singletons afresh, as in a new process. */
    private void freshProcess() throws Exception {
        set(DeviceUtils.class, "appContext", this);
        set(PrefsStore.class, "instance", new PrefsStore(getSharedPreferences("default", 0)));
        set(AppDatabaseHelper.class, "instance", null);
        set(NetStatusReceiver.class, "instance", null);
        UrlParserManager.liveJarMap.clear();
        UrlParserManager.demandJarMap.clear();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    public void onCreate() {
        try {
            freshProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("default", 0).edit()
                .putString("host_url", server().baseUrl())
                .putString("ip_location_url", server().baseUrl() + "/service/getIpInfo.php?ip=myip")
                .commit();
        super.onCreate();
    }
}

package me.belnovo.zhibo;

import java.io.IOException;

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

    @Override
    public void onCreate() {
        getSharedPreferences("default", 0).edit()
                .putString("host_url", server().baseUrl())
                .putString("ip_location_url", server().baseUrl() + "/service/getIpInfo.php?ip=myip")
                .commit();
        super.onCreate();
    }
}

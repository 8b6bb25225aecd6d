package me.belnovo.zhibo.download2;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import app.download.DownloadManager2;
import me.belnovo.zhibo.model.database.AppDatabaseHelper;
import me.belnovo.zhibo.receiver.NetStatusReceiver;
import me.belnovo.zhibo.utils.DeviceUtils;

/** The download layer keeps process-wide singletons; every Robolectric test starts them again on its own app. */
public class FreshState {
    public static void reset(Context app) throws Exception {
        set(DeviceUtils.class, "appContext", app);
        set(AppDatabaseHelper.class, "instance", null);
        set(EpiDownloadTaskDataSource.class, "instance", null);
        set(EpiDownloadTaskManager.class, "instance", null);
        set(EpiDownloadTaskManager.class, "canAutoResume", true);
        ((List<?>) get(NetStatusReceiver.class, "listeners")).clear();
        DownloadManager2.instance = null;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }

    private static Object get(Class<?> c, String name) throws Exception {
        return field(c, name).get(null);
    }
}

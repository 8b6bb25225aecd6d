package me.belnovo.zhibo.utils.prefs;

import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.PreferenceStore;

public class PrefsHelper {
    public static String getString(String  key) {
        return getStore().getString(key);
    }

    static PreferenceStore getStore() {
        return PreferenceStore.getInstance(DeviceUtils.getAppContext());
    }

    public static void putString(String key, String value) {
        getStore().putString(key, value);
    }
}

/*
 * Thin static access to the shared PrefsStore instance for reading and writing string values;
 * getString returns null when the key is absent.
 */
package me.belnovo.zhibo.utils.prefs;

import me.belnovo.zhibo.utils.PrefsStore;

public class PrefsHelper {
    public static String getString(String  key) {
        return getStore().getString(key, null);
    }

    static PrefsStore getStore() {
        return PrefsStore.getInstance();
    }

    public static void putString(String key, String value) {
        getStore().putString(key, value);
    }
}

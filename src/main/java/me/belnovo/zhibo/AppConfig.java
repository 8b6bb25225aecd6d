/*
 * Holds app-wide settings: a fixed debug flag, the selected app version (B, set again at startup)
 * and the file provider authority read from resources.
 */
package me.belnovo.zhibo;

import me.belnovo.zhibo.utils.DeviceUtils;

public class AppConfig {

    public static boolean isDebugMode() {
        return false;
    }

    public static AppVersion appVersion = AppVersion.B;

    public enum AppVersion {
        A, B
    }

    public static String getFileProviderAuthority() {
        return DeviceUtils.getAppContext().getString(R.string.file_provider_authorities);
    }
}

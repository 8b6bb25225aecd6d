package log;

import android.util.Log;

/** Log sink of the download library (app.*, download.*, http.util.*). */
public class Logger {
    private static final String TAG = "download";

    /** @param level "info", "warn", "error" or "debug" (anything else logs as info) */
    public static void log(String msg, String level) {
        msg = String.valueOf(msg);
        if ("error".equals(level)) {
            Log.e(TAG, msg);
        } else if ("warn".equals(level)) {
            Log.w(TAG, msg);
        } else if ("debug".equals(level)) {
            Log.d(TAG, msg);
        } else {
            Log.i(TAG, msg);
        }
    }
}

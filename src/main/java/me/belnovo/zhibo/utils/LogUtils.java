/*
 * Logging that can be silenced. A single shared instance created at class load reads the
 * debuggable flag from DeviceUtils, so the app context must be ready the first time this class is
 * used. The static debug, info and error calls go through that instance. It logs only when
 * debugging is enabled, using a tag built from the calling stack frame, and it may also record the
 * message in a newest-first in-memory list. logDebug and logError write straight to Log and skip
 * both the flag and the list.
 */
package me.belnovo.zhibo.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {
    private boolean debugEnabled;
    /**
     * The debug flag is fixed when the class initialises, so later changes to the app's debuggable
     * state are not picked up.
     */
    public static LogUtils instance = new LogUtils(DeviceUtils.isDebuggable(DeviceUtils.getAppContext()));
    public static List<String> logCache;
    public static boolean cacheEnabled = false;

    public LogUtils(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public static LogUtils getInstance() {
        return instance;
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg){
        getInstance().printInfo(msg);
    }
    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String buildTag(String tag) {
        debug(tag);
        return makeTag(tag);
    }

    private static String makeTag(String tag) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Uses the fifth frame of the stack trace, so the class, method and line named depend on
        // how many calls lie between the logging call site and makeTag. Adding or removing a
        // wrapper shifts which frame is reported.
        StackTraceElement s = stackTraceElements[4];
        String className = s.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String tmp = String.format("%s.%s(Line:%d)", className, s.getMethodName(), s.getLineNumber());
        if (!TextUtils.isEmpty(tag))
            tmp = tag + ":" + tmp;
        return tmp;
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(Object obj) {
        getInstance().printDebug(obj);
    }

    public static void error(Object obj) {
        getInstance().printError(obj);
    }

    private static void cacheMessage(Object obj) {
        if (cacheEnabled) {
            if (null == logCache) logCache = new ArrayList<>();
            // Newest messages are inserted at index 0. Once the list holds 101 entries, the entry
            // at index 100 is dropped before each insert, so the list stays at 101. The cache is
            // filled even when debug output is off.
            if (logCache.size() > 100) {
                logCache.remove(100);
            }
            logCache.add(0, toText(obj));
        }
    }

    private static String toText(Object obj) {
        return null == obj ? "null" : obj.toString();
    }

    public void printDebug(Object obj) {
        if (debugEnabled) {
            Log.d(makeTag("Test"), toText(obj));
        }
        cacheMessage(obj);
    }

    public void printInfo(String msg){
        if (debugEnabled) {
            Log.i(makeTag("Test"), toText(msg));
        }
        cacheMessage(msg);
    }

    public void printError(Object obj) {
        if (debugEnabled) {
            Log.e(makeTag("Test"), toText(obj));
        }
        cacheMessage(obj);
    }

}

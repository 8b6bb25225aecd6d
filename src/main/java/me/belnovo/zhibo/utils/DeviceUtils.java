/*
 * Static helpers that share one application context, which initContext stores once. Most methods
 * reach that context through getAppContext, so initContext must run before them. The helpers cover
 * storage sizes and cache cleanup, the soft keyboard and clipboard, and image pick, capture and
 * crop intents launched through an ActivityProvider with URIs from getFileUri. They also cover
 * network and IP queries, package data joined into a build summary, and a device identifier.
 * getDeviceId tries the IMEI, then a MAC address, then the Android ID, then a random UUID, and
 * persists the first valid one in PrefsStore. Two nested classes lazily fetch the AudioManager for
 * music volume and an application label.
 */
package me.belnovo.zhibo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import me.belnovo.zhibo.AppConfig;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.ui.ActivityProvider;

public class DeviceUtils {

    /**
     * Null until initContext stores the application context; every static call that goes through
     * getAppContext throws NullPointerException before then.
     */
    static Context appContext;
    /**
     * Free space on external storage in megabytes, or 0 when it is not mounted; e.g. 500000 free
     * blocks of 4096 bytes is 2048000000 bytes, and two integer divisions by 1024 give 1953.
     */
    public static long getAvailableStorageMb() {
        long size = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Both operands are long, so the product of blocks and block size cannot overflow int
            // on large volumes.
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            size = availCount * blockSize / 1024 / 1024;
        }
        return size;
    }

    /**
     * Same computation as getAvailableStorageMb, but it counts every block, giving total capacity
     * rather than free space.
     */
    public static long getTotalStorageMb() {
        long size = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getBlockCount();
            size = availCount * blockSize / 1024 / 1024;
        }
        return size;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), AppConfig.getFileProviderAuthority(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Needs initContext to have run, since the resources come from the stored context.
     */
    public static String getStringRes(int res) {
        return getAppContext().getResources().getString(res);
    }

    /**
     * 毫秒时间转字符串
     */
    public static String formatDuration(long timeInMs) {
        // Splits the time into whole hours, minutes within the hour and seconds within the minute,
        // and appends only the nonzero units; e.g. 3725000 ms gives 1, 2 and 5, so "1小时2分5秒".
        // Anything under 1000 ms, or a negative value, gives "0秒".
        StringBuilder buf = new StringBuilder();
        long hour = timeInMs / (60 * 60 * 1000);
        long min = (timeInMs % (60 * 60 * 1000)) / (60 * 1000);
        long second = (timeInMs % (60 * 1000)) / 1000;

        if (hour > 0) {
            buf.append(hour + "小时");
        }
        if (min > 0) {
            buf.append(min + "分");
        }
        if (second > 0) {
            buf.append(second + "秒");
        }
        if (buf.length() == 0) {
            buf.append("0秒");
        }
        return buf.toString();
    }

    /**
     * A file: URI yields its path directly; any other URI is queried for the MediaStore DATA
     * column. The result is null when the cursor is null or empty or the column is absent.
     * data.getData() must not be null.
     */
    public static String getPathFromIntent(Intent data) {
        String picturePath;
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            picturePath = uri.getPath();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getAppContext().getContentResolver().query(uri, proj, null, null, null);
            picturePath = null;
            if (cursor != null) {
                int colunmIndex = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst() && colunmIndex >= 0) {
                    picturePath = cursor.getString(colunmIndex);
                }
                cursor.close();
            }
        }
        return picturePath;
    }


    /**
     * Writes each hardware-address byte as two uppercase hex digits followed by a colon, then
     * drops the last colon. b & 0xff stops sign extension, so the byte 0xAB prints as "AB".
     * Returns null when the interface has no hardware address and "" for an empty one.
     */
    private static String formatMacAddress(NetworkInterface nif) throws SocketException {
        byte[] hardwareAddress = nif.getHardwareAddress();
        if (hardwareAddress == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : hardwareAddress) {
            buf.append(String.format("%02X:", b & 0xff));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * Returns the MD5 digest as lowercase hex, padding single-digit bytes with "0" so every byte
     * takes two characters (32 in all). If MD5 is unavailable, the result is the empty string.
     */
    public static String md5Hex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(b);
            byte[] messageDigest = md.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1)
                    buf.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                else
                    buf.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Only the first call stores a context; later calls keep the original. With setDebugSetting in
     * debug mode it turns the interface error toast flag on, and it never turns it off.
     */
    public static void initContext(Context context, boolean setDebugSetting) {
        if(getAppContext () == null) {
            appContext = context.getApplicationContext();
        }
        if(setDebugSetting) {
            if(AppConfig.isDebugMode()) {
                ResponseListener.isInterfaceErrorToastOn = true;
            }
        }
    }

    /**
     * Wipes shared prefs, internal cache, files dir, external cache, each extra path and then
     * databases, in that order. deleteRecursive removes each directory itself as well as its
     * contents.
     */
    public static void clearCaches(Context context, String... paths) {
        clearSharedPrefs(context);
        clearInternalCache(context);
        clearFilesDir(context);
        clearExternalCache(context);
        for (String path : paths) {
            deletePath(path);
        }
        clearDatabases(context);
    }

    /**
     * Uses a 100 ms delay before requesting the keyboard.
     */
    public static void showKeyboard(final View view) {
        showKeyboardDelayed(view, 100);
    }


    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; the forced show request runs after delay milliseconds.
     */
    public static void showKeyboardDelayed(final View view, long delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) DeviceUtils.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, delay);
    }

    /**
     * The text is trimmed before copying, so a null argument throws NullPointerException.
     */
    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text.trim());
    }

    /**
     * Opens a picker over external MediaStore images; the result arrives in the provider's
     * activity result with the given request code.
     */
    public static void pickImage(ActivityProvider activityProvider, int request) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activityProvider.startActivityForResult(intent, request);
    }

    /**
     * The camera writes the full image to toFile through the EXTRA_OUTPUT URI, and the grant flags
     * let it read and write a content URI. Does nothing when activityProvider is null.
     */
    public static void captureImage(ActivityProvider activityProvider, File toFile, int request) {
        if (activityProvider != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activityProvider.getActivity(), toFile));
            activityProvider.startActivityForResult(intent, request);
        }
    }

    /**
     * Aspect and output size both take boxWidth by boxHeight, so the crop keeps that ratio and
     * comes out at exactly that size. With return-data false the image is written to the `to` file
     * rather than returned inside the result intent.
     */
    public static void cropImage(ActivityProvider activityProvider, File file, File to, int boxWidth, int boxHeight, int request) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(getFileUri(activityProvider.getActivity(), file), "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", boxWidth);
        intent.putExtra("aspectY", boxHeight);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", boxWidth);
        intent.putExtra("outputY", boxHeight);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        Uri uriP = getFileUri(activityProvider.getActivity(), to);
        LogUtils.buildTag("uriP:" + uriP);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriP);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uriP)); // the grant flags cover the output too
        activityProvider.startActivityForResult(intent, request);

    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception leaves the result false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                debuggable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }

    /**
     * Tries three hide requests in turn: implicit-only, then not-always, then flag 0 but only
     * while the input method is active. Returns true if any of them reports the keyboard hidden,
     * and logs each result.
     */
    public static boolean hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) DeviceUtils.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean first = imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
        LogUtils.buildTag("hideKeyboard:frist,"+first);
        boolean second = imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        LogUtils.buildTag("hideKeyboard:second,"+second);
        boolean third = false;
        if(imm.isActive()) {
            third = imm.hideSoftInputFromWindow(windowToken, 0);
            LogUtils.buildTag("hideKeyboard:third,"+third);
        }

        return first || second || third;
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. Only the root's delete result is returned; failures on children are
     * ignored. A null root returns false.
     */
    private static boolean deleteRecursive(File rootDir) {
        if (rootDir != null) {
            if (rootDir.isDirectory()) {
                File[] files = rootDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
            return rootDir.delete();
        }
        return false;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity. Stops when
     * a context is not a wrapper, e.g. the application context's base.
     */
    public static Activity getActivity(Context context) {
        if (!(context instanceof Activity)) {

            Context newContext = context;

            while (newContext instanceof ContextWrapper) {
                if (newContext instanceof Activity) {
                    return (Activity) newContext;
                }
                newContext = ((ContextWrapper) newContext).getBaseContext();
            }

            //最后返回了一个null
            return null;
        }
        return (Activity) context;
    }


    /**
     * getExternalCacheDir returns null when external storage is unavailable, so the internal cache
     * dir is used then.
     */
    public static File getCacheDirectory() {
        File file = getAppContext().getExternalCacheDir();
        if (file == null) {
            file = getAppContext().getCacheDir();
        }
        return file;
    }


    /**
     * 毫秒时间转化成标准时间字符串
     */
    public static String formatTime(long timeInMs) {
        // Gives zero-padded HH:MM:SS, e.g. 3725000 ms becomes "01:02:05". Hours are not capped, so
        // 100 hours gives "100:00:00".
        long hour = timeInMs / (60 * 60 * 1000);
        long min = (timeInMs % (60 * 60 * 1000)) / (60 * 1000);
        long second = (timeInMs % (60 * 1000)) / 1000;

        return twoDigits(hour) + ":" + twoDigits(min) + ":" + twoDigits(second);
    }


    /**
     * Returns a resolver that looks up the label lazily on first use.
     */
    public static AppLabelResolver appLabelOf(String pkg) {
        return new AppLabelResolver(pkg);
    }


    /**
     * Compares the active network's type with a ConnectivityManager TYPE_ constant; with no active
     * network the result is false.
     */
    public static boolean isNetworkType(int networkType){
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info!=null && info.getType() == networkType){
            return true;
        }else{
            return false;
        }
    }
    /**
     * @param target 软键盘要隐藏的目标EditText View
     * @return 软键盘是否隐藏成功
     */
    public static boolean hideKeyboardFrom(View target) {
        return hideKeyboard(target.getWindowToken());
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 10 dp at
     * density 2.75 is 27.5 + 0.5, giving 28.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getCacheDirPath() {
        return getCacheDirectory().getAbsolutePath();
    }


    private static String twoDigits(long n) {
        // Pads one-character values with a leading "0": 5 becomes "05" and 12 stays "12". A
        // negative single digit such as -5 is already two characters and is left as "-5".
        return ("" + n).length() == 1 ? "0" + n : "" + n;
    }

    /**
     * Reads a string from the app's manifest meta-data bundle; returns null when the package
     * lookup fails or the key is absent.
     */
    public static String getMetaData(String key) {
        ApplicationInfo iInf = null;
        try {
            iInf = getAppContext().getPackageManager().getApplicationInfo(DeviceUtils.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return iInf.metaData.getString(key);
    }

    public static void clearInternalCache(Context context) {
        deleteRecursive(context.getCacheDir());
    }

    public static int pxToDp(int px) {
        return (int) (px / getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void clearDatabases(Context context) {
        // Builds the databases path from the package name under /data/data instead of asking the
        // Context for it.
        deleteRecursive(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    public static void deletePath(String rootPath) {
        deleteRecursive(new File(rootPath));
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info==null){
            return false;
        }else{
            return info.isAvailable();
        }
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static void clearSharedPrefs(Context context) {
        deleteRecursive(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    public static boolean isMobileNetwork() {
        return isNetworkType(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Rejects empty or null ids, ids made of one repeated character (such as an all-zero IMEI),
     * "unknown" and the literal address string shown. isEmpty must come first because allSameChars
     * reads charAt(0).
     */
    private static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !allSameChars(id) && !id.equals("unknown")
                && !id.equals("02:00:00:00:00:00");
    }

    public static int getScreenHeight() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static void clearFilesDir(Context context) {
        deleteRecursive(context.getFilesDir());
    }

    /**
     * Assumes a non-empty string; isValidId guarantees that before calling.
     */
    private static boolean allSameChars(String s) {
        char c = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != c)
                return false;
        }
        return true;
    }

    public static int getScreenWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Skipped when external storage is not mounted.
     */
    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    public static int getMaxScreenSide() {
        return Math.max(getScreenHeight(), getScreenWidth());
    }

    /**
     * 获取当前连接的IPv4地址：移动网络取网卡地址，WiFi取连接信息中的地址
     */
    public static String getIpAddress(Context context) {
        // On a mobile network, returns the first non-loopback IPv4 address found across all
        // interfaces in enumeration order. Returns null when there is no connected network, for
        // other network types, or after a SocketException.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface nif = en.nextElement();
                        for (Enumeration<InetAddress> addrs = nif.getInetAddresses(); addrs.hasMoreElements(); ) {
                            InetAddress inetAddress = addrs.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                return intToIp(wifi.getConnectionInfo().getIpAddress());
            }
        }
        return null;
    }

    public static int getMinScreenSide() {
        return Math.min(getScreenHeight(), getScreenWidth());
    }

    public static boolean isLandscape(){
        return Configuration.ORIENTATION_LANDSCAPE == getAppContext().getResources().getConfiguration().orientation;
    }

    public static void logScreenInfo() {
        DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
        Log.i("Test", "widthPx:" + dm.widthPixels);
        Log.i("Test", "heightPx:" + dm.heightPixels);
        Log.i("Test", "widthDp:" + pxToDp(dm.widthPixels));
        Log.i("Test", "heightDp:" + pxToDp(dm.heightPixels));
        Log.i("Test", "desity:" + dm.density);
        Log.i("Test", "desityDpi:" + dm.densityDpi);
    }
    /**
     * Returns trimmed clipboard text, or null when the clipboard holds none.
     */
    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText() != null ? clipboard.getText().toString().trim() : null;
    }
    /**
     * Returns the MD5 hex of the first signing certificate, or an empty string if the package
     * lookup fails.
     */
    public static String getAppSignature() {
        String signatureString = "";
        try {
            PackageInfo packageInfo = DeviceUtils.getAppContext().getPackageManager().getPackageInfo(DeviceUtils.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] signature = signatures[0].toByteArray();
            signatureString = md5Hex(signature);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return signatureString;
    }
    /**
     * Returns -1 if the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = DeviceUtils.getAppContext().getPackageManager().getPackageInfo(DeviceUtils.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null if the package lookup fails.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            versionName = DeviceUtils.getAppContext().getPackageManager().getPackageInfo(DeviceUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads the manifest meta-data entry under the key shown.
     */
    public static String getUmengAppKey() {
        return DeviceUtils.getMetaData("UMENG_APPKEY");
    }

    public static String getUmengChannel() {
        return DeviceUtils.getMetaData("UMENG_CHANNEL");
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * Joins the app name, version name and code, debug or release, build time, the svn_version
     * string resource, package name, channel meta-data and the session build summary with
     * underscores.
     */
    public static String getBuildInfo() {
        String build = getStringRes(R.string.app_name) + "_" + getVersionName() + "_" + getVersionCode()
                + "_" + (DeviceUtils.isDebuggable(DeviceUtils.getAppContext()) ? "debug" : "release")
                + "_buildtime" + getStringRes(R.string.build_time)
                + "_v" + getStringRes(R.string.svn_version)
                + "_" + getPackageName()
                + "_" + getUmengChannel() + "_" +UserSession.AppBuildInfo.getSummary();
        return build;
    }
    /**
     * Once a non-empty value is stored under "key_imei" it is returned without asking
     * TelephonyManager again. Any exception, such as a missing permission, returns null and stores
     * nothing.
     */
    public static String getImei() {
        PrefsStore sp = PrefsStore.getInstance();
        String imei = sp.getString("key_imei", null);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) DeviceUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        sp.putString("key_imei", imei);
        return imei;
    }
    /**
     * Computed once and persisted under "key_device_id", so later calls return the stored value
     * even if its sources change. Each candidate must pass isValidId before the next fallback is
     * skipped; the random UUID is the last resort.
     */
    public static String getDeviceId() {

        PrefsStore sharedPrefs = PrefsStore.getInstance();
        String deviceId = sharedPrefs.getString("key_device_id", null);

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getImei();
            if (!isValidId(deviceId)) {
                deviceId = getMacAddress();
                if (!isValidId(deviceId)) {
                    deviceId = getAndroidId();
                    if (!isValidId(deviceId)) {
                        deviceId = UUID.randomUUID().toString();
                    }
                }
            }
            sharedPrefs.putString("key_device_id", deviceId);
        }

        return deviceId;
    }

    /**
     * Logs every interface and returns the MAC of the first one named eth0 or wlan0, ignoring
     * case. That value can be null if the interface has no hardware address, and it is returned
     * without fallback. If no such interface exists, or any exception occurs, the WifiInfo address
     * is used instead.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif == null) {
                    LogUtils.buildTag("nif is null");
                    continue;
                }
                LogUtils.buildTag("MAC Address " + nif.getName() + " mac " + formatMacAddress(nif));
                if (nif.getName().equalsIgnoreCase("eth0") || nif.getName().equalsIgnoreCase("wlan0")) {
                    return formatMacAddress(nif);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getWifiMacAddress();
    }

    public static String getWifiMacAddress() {
        WifiManager wifi = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns 0 when the brightness setting is not found.
     */
    public static int getScreenBrightness() {
        int value = 0;
        try {
            value = Settings.System.getInt(getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static VolumeController getVolumeController() {
        return new VolumeController();
    }


    /**
     * Controls only the music stream; the AudioManager is fetched on first use and then reused.
     */
    public static class VolumeController {
        private int streamType = AudioManager.STREAM_MUSIC;
        AudioManager audioManager;
        public AudioManager getAudioManager() {
            if(audioManager == null) {
                audioManager = (AudioManager)DeviceUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            }
            return audioManager;
        }
        /**
         * The volume step is truncated, not rounded; e.g. a maximum of 15 at 0.5 gives 7.
         */
        public void setVolumePercent(float percent) {
            int keyV = (int)(getMaxVolume() * percent);
            setVolume(keyV);

        }
        public void setVolume(int keyV) {
            // Flag 0 changes the volume without showing the system volume UI or playing a sound.
            getAudioManager().setStreamVolume(streamType, keyV, 0);
        }

        public int getMaxVolume() {
            return getAudioManager().getStreamMaxVolume(streamType);
        }

        public int getVolume() {
            return getAudioManager().getStreamVolume(streamType);
        }

        public float getVolumePercent() {
            // Multiplying by 1F forces float division; e.g. volume 7 of 15 gives about 0.467, not
            // 0.
            return 1F * getVolume() / getMaxVolume();
        }

    }

    /**
     * Caches the PackageManager and ApplicationInfo after the first lookup. A failed lookup leaves
     * appInfo null, so each later call retries it, and getAppLabel returns null.
     */
    public static class AppLabelResolver {
        private final String packageName;
        private ApplicationInfo appInfo;
        private PackageManager packageManager;

        public AppLabelResolver(String packageName) {
            this.packageName = packageName;
        }

        private PackageManager getPackageManager() {
            if(packageManager == null) {
                packageManager = DeviceUtils.getAppContext().getPackageManager();
            }
            return packageManager;
        }

        private ApplicationInfo getApplicationInfo() {
            if(appInfo == null) {
                try {
                    appInfo = getPackageManager().getApplicationInfo(packageName, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return appInfo;
        }

        public String getAppLabel() {
            return getApplicationInfo() != null ? (String) getPackageManager().getApplicationLabel(getApplicationInfo()) : null;
        }
    }
}

/*
 * Shows short or long toasts with the application context, so no activity is needed.
 */
package me.belnovo.zhibo.utils;

import android.widget.Toast;

/**
 * 显示Toast
 */
public class ToastUtils {


    public static void showShort(String message) {
        Toast.makeText(DeviceUtils.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }


    public static void showLong(String message) {
        Toast.makeText(DeviceUtils.getAppContext(), message, Toast.LENGTH_LONG).show();
    }


}

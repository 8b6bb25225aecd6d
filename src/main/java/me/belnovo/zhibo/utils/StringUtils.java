package me.belnovo.zhibo.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 颜色值的 #RRGGBB 形式
     */
    public static String colorToString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * 超过长度时截断并以 ... 结尾
     */
    public static String formatToLength(String str, int length) {
        if (str == null || str.length() <= length) {
            return str;
        }
        return str.substring(0, length) + "...";
    }
}

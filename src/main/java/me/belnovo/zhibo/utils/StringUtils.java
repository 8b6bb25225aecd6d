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

    /**
     * 每 width 个字符插入一个换行
     */
    public static String wrap(String str, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += width) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(str, i, Math.min(str.length(), i + width));
        }
        return sb.toString();
    }

    /**
     * 对象的字符串形式，null 时为空串
     */
    public static String asString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    /**
     * 显示用文本：null 时为空串，统一换行符，去掉首尾空白
     */
    public static String normalizeText(CharSequence text) {
        if (text == null) {
            return "";
        }
        return text.toString().replace("\r\n", "\n").replace('\r', '\n').trim();
    }
}

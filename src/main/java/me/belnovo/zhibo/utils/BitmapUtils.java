package me.belnovo.zhibo.utils;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * 截图比较：画面是否在动（TVMaoVideoView 的 MotionCheckTask 用）
 */
public class BitmapUtils {

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 两张图的相似度 0..1：按 16x16 网格取样，颜色相同的样点所占比例
     */
    public static float compare(Bitmap b1, Bitmap b2) {
        if (b1 == null || b2 == null || b1.isRecycled() || b2.isRecycled()) {
            return 0f;
        }
        int same = 0;
        int total = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                int x1 = b1.getWidth() * i / 16;
                int y1 = b1.getHeight() * j / 16;
                int x2 = b2.getWidth() * i / 16;
                int y2 = b2.getHeight() * j / 16;
                if (b1.getPixel(x1, y1) == b2.getPixel(x2, y2)) {
                    same++;
                }
                total++;
            }
        }
        return same / (float) total;
    }

    public static String format(float similarity) {
        return String.format(Locale.US, "%.2f", similarity);
    }
}

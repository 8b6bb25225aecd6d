/*
 * Static setup hooks for an activity and a context, with empty bodies.
 */
package me.belnovo.zhibo.utils;

import android.app.Activity;
import android.content.Context;

public class ContextHelper {
    public static void setupActivity(Activity activity) {
    }

    public static void setupContext(Context context) {
    }
}

/*
 * Shows a short toast using the application context.
 */
package me.belnovo.zhibo.utils;

import android.widget.Toast;

public class SimpleToast {


        public static void showShort(String msg) {
            Toast.makeText(DeviceUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }

}

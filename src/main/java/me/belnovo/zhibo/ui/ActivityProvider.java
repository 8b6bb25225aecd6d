/*
 * Gives access to an Activity and to starting activities for a result.
 */
package me.belnovo.zhibo.ui;

import android.app.Activity;
import android.content.Intent;

public interface ActivityProvider {
    Activity getActivity();
    void startActivityForResult(Intent intent, int requestCode);
}

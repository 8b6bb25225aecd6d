/*
 * Implements ActivityProvider by holding one Activity and forwarding startActivityForResult to it;
 * the activity is held strongly for the wrapper's lifetime.
 */
package me.belnovo.zhibo.ui;

import android.app.Activity;
import android.content.Intent;

public class ActivityWrapper implements ActivityProvider {
    final Activity activity;

    public ActivityWrapper(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

}

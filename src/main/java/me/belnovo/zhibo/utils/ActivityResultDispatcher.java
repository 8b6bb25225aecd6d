/*
 * Maps request codes to one-shot callbacks: dispatchResult finds the callback for a finished
 * request, removes it so it fires only once, and invokes it if it is non-null.
 */
package me.belnovo.zhibo.utils;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultDispatcher {
    Map<Integer, ResultCallback> callbacks = new HashMap<>();

    public boolean dispatchResult(int requestCode, int resultCode, Intent intent) {
        if (!this.callbacks.containsKey(requestCode)) {
            return false;
        }
        ResultCallback resultCallback = this.callbacks.get(requestCode);
        // The entry is removed before the callback runs, so a second result for the same code
        // returns false.
        this.callbacks.remove(requestCode);
        if (resultCallback == null) {
            return true;
        }
        resultCallback.onResult(requestCode, resultCode, intent);
        return true;
    }

    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, Intent intent);
    }
}

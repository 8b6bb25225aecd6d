package me.belnovo.zhibo.utils;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultDispatcher {
    Map<Integer, ResultCallback> callbacks = new HashMap<>();

    public boolean dispatchResult(int i, int i2, Intent intent) {
        if (!this.callbacks.containsKey(Integer.valueOf(i))) {
            return false;
        }
        ResultCallback resultCallback = this.callbacks.get(Integer.valueOf(i));
        this.callbacks.remove(Integer.valueOf(i));
        if (resultCallback == null) {
            return true;
        }
        resultCallback.onResult(i, i2, intent);
        return true;
    }

    public interface ResultCallback {
        void onResult(int i, int i2, Intent intent);
    }
}

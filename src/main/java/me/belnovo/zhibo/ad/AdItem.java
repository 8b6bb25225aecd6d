/*
 * Wraps a raw ad object and forwards its impression to the SDK once, while counting every display.
 */
package me.belnovo.zhibo.ad;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

import me.belnovo.zhibo.utils.LogUtils;

public class AdItem {
    //原始数据
    private Object data;
    private int impressionCount = 0;

    public int getImpressionCount() {
        return impressionCount;
    }

    /**
     * 记录曝光
     */
    public void recordImpression(View view) {
        // A non-NativeResponse returns before the counter is touched, so its count stays 0.
        if(!(data instanceof NativeResponse)) {
            LogUtils.logError("ADItem__", "Error ! data is not NativeResponse!");
            return;
        }
        NativeResponse nativeResponse = (NativeResponse) data;

        // Only the first call reaches the SDK. The counter goes from 0 to 1 then, and later calls
        // only raise it further.
        if (getImpressionCount() < 1) {
            LogUtils.logDebug("ADItem__", String.format("previous count = %s, %s recordImpression now ", getImpressionCount(), nativeResponse.getTitle()));
            nativeResponse.recordImpression(view);
        } else {
            LogUtils.logDebug("ADItem__", String.format("previous count = %s, no need recordImpression %s", getImpressionCount(), nativeResponse.getTitle()));
        }
        impressionCount ++;

    }


    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

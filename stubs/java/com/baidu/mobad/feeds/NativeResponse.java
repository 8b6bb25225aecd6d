// Stand-in for the Baidu Mob SSP SDK's feed ad (see BaiduNative.java); the stand-in never hands one out.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    boolean isAdAvailable(Context context);

    void recordImpression(View view);

    void handleClick(View view);
}

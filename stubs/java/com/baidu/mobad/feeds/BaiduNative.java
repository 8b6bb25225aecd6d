// Stand-in for the Baidu Mob SSP feed-ad SDK (an ad service, not served here and not rebuilt):
// every request answers "no ad", so the app's lists show without ad slots.
package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.List;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode code);

        void onNativeLoad(List<NativeResponse> responses);
    }

    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
    }
}

// Stand-in for the Baidu Mob SSP pre-roll video-ad SDK (an ad service, not served here and not rebuilt):
// every request answers "no ad".
package com.baidu.mobad.nativevideo;

import android.content.Context;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.List;

public class BaiduVideoNative {

    public interface BaiduVideoNativeListener {
        void onNativeLoad(List<BaiduVideoResponse> responses);

        void onNativeFail(NativeErrorCode code);
    }

    private final BaiduVideoNativeListener listener;

    public BaiduVideoNative(Context context, String placeId, BaiduVideoNativeListener listener) {
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
    }
}

/*
 * Implements AdProvider with the BaiduNative feed SDK. It builds a native ad manager for the
 * placement and sends a request. An SDK failure is passed to onFailed as a reason string. A
 * non-empty response is filtered to non-null ads that report themselves available, and those are
 * wrapped as AdItems for onLoaded. A null or empty response is only logged and calls no listener
 * method. A NullPointerException thrown while setting up or sending the request is caught and
 * logged.
 */
package me.belnovo.zhibo.ad;

import android.content.Context;
import android.util.Log;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;

public class BaiduAdProvider extends AdProvider{

    @Override
    public void loadAds(Context context, String placementId, final AdListener listener){
        try {
            com.baidu.mobad.feeds.BaiduNative adManager = new com.baidu.mobad.feeds.BaiduNative(context, placementId, new com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(final NativeErrorCode code) {
                    // The error code's enum name becomes the failure text, even though the
                    // listener parameter is called failUrl.
                    Log.w("InfoFlowActivity", "onNativeFail reason:" + code.name());

                    // The listener may be null; in that case outcomes are only logged.
                    if(listener != null){
                        listener.onFailed("onNativeFail reason:" + code.name());
                    }
                }

                @Override
                public void onNativeLoad(List<NativeResponse> arg0) {
                    if (arg0 != null && arg0.size() > 0) {
                        List<AdItem> baiduADsNew = new ArrayList<>();
                        for (NativeResponse nres : arg0) {
                            if (nres != null) {
                                // Availability is checked against the application context, not the
                                // context passed to loadAds.
                                if (nres.isAdAvailable(DeviceUtils.getAppContext())) {
                                    AdItem adItem = new AdItem();
                                    adItem.setData(nres);
                                    baiduADsNew.add(adItem);
                                }
                            }
                        }
                        // The list can be empty when every response was null or unavailable, and
                        // onLoaded is still called.
                        if(listener != null){
                            listener.onLoaded(baiduADsNew);
                        }

                    } else {
                        // No listener method runs here, so a caller such as FlowAdManager hears
                        // back only through its own timeout.
                        LogUtils.error("Error : arg0 is null or empty" + arg0);
                    }
                }
            });
            // Sets the SDK's download-confirmation policy before the feed request is sent.
            com.baidu.mobad.feeds.RequestParameters requestParameters = new com.baidu.mobad.feeds.RequestParameters.Builder().downloadAppConfirmPolicy(2).build();
            // 加载信息流广告
            adManager.makeRequest(requestParameters);
        } catch (NullPointerException ex) {
            LogUtils.logError("ADBaidu__", "get ad error " + Log.getStackTraceString(ex));
        }

    }
}

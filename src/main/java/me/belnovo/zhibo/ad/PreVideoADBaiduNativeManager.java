package me.belnovo.zhibo.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.nativevideo.BaiduVideoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.utils.LogUtils;

/**
 * Shows a countdown of Baidu picture pre-roll ads in a container and reports through AdCallback
 * when done. State goes IDLE, LOADING, then PLAYING, which can switch with PAUSE. It becomes END
 * when the timer is cancelled and IDLE after finishing.
 */
public class PreVideoADBaiduNativeManager {
    //自动播放间隔
    private int adShowInterval = 5;
    //最长播放时间
    private int adSeconds = 15;
    //本次广告剩余秒数
    private int timerCount = 15;
    //是否显示倒计时
    private boolean showCountdown = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ADState state = ADState.IDLE;
    private List<AdItem> ads;
    private Timer timer;
    private ViewGroup adContainer;

    enum ADState {
        IDLE, LOADING, PLAYING, PAUSE, END
    }

    /**
     * 设置广告列表
     */
    private void setAds(List<AdItem> ads) {
        this.ads = ads;
    }

    /**
     * With no ads the callback fires at once. Otherwise any earlier timer and views are cleared
     * before the new ad view is added.
     */
    private void startAd(final AdCallback callback) {
        if (getAds() == null || getAds().isEmpty()) {
            LogUtils.logError("PreVideoADBaiduNativeManager__", "no AD to play");
            finishAd(callback);
        } else {
            stopPlayback();
            state = ADState.PLAYING;
            final PreMovieAdView adView = new PreMovieAdView(getAdContainer().getContext());
            getAdContainer().addView(adView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            timerCount = adSeconds;
            timer = new Timer();
            // Ticks once a second on the Timer thread, starting now. With adSeconds 15 and
            // adShowInterval 5, the ad changes at 15, 10 and 5 seconds left, at index timerCount %
            // size; for two ads that is 1, 0, 1.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //开始轮询
                    if (timerCount > 0) {
                        // A paused tick returns before counting down, so pausing extends the total
                        // time instead of using it up.
                        if (state == ADState.PAUSE) {
                            return;
                        }
                        LogUtils.buildTag("PreVideoADBaiduNativeManager__current mTimerCount " + timerCount);
                        if (isShowCountdown()) {
                            adView.showCountdown(timerCount);
                        } else {
                            adView.hideCountdown();
                        }
                        // If adSeconds is not a multiple of adShowInterval, no ad is chosen until
                        // the count reaches one. With 12, the first ad appears at 10, two seconds
                        // in.
                        if (timerCount % adShowInterval == 0) {
                            LogUtils.logDebug("PreVideoADBaiduNativeManager__", "nextPreMovieAd mTimerCount: " + timerCount);
                            AdItem ad = getAds().get(timerCount % getAds().size());
                            adView.showAd(ad);
                        }
                        timerCount--;
                    } else {
                        //轮询结束...
                        cancelTimer();
                        // cancelTimer has set END. Finishing is posted to the main thread because
                        // it removes container views, and it ends in IDLE.
                        finishOnMainThread(callback);
                        LogUtils.buildTag("PreVideoADBaiduNativeManager__pre video ad time ended mTimerCount =" + timerCount);
                    }
                }
            }, 0, 1000);
        }
    }

    private void finishOnMainThread(final AdCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                clearContainer();
                finishAd(callback);
            }
        });
    }

    private void finishAd(AdCallback callback) {
        state = ADState.IDLE;
        if (callback != null) {
            callback.onAdFinished();
        }
    }

    /**
     * Always returns true.
     */
    private boolean stopPlayback() {
        LogUtils.buildTag("PreVideoADBaiduNativeManager__stop() invoked" + " mTimer = " + timer + " mADLayout = " + getAdContainer());
        boolean result = true;
        cancelTimer();
        clearContainer();
        return result;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * 设置广告倒计时总秒数
     */
    public void setTimerCount(int timerCount) {
        // Sets the total used by the next startAd. A running countdown keeps its current count.
        this.adSeconds = timerCount;
    }

    public void configure(int adTime, boolean showTimeLeft) {
        setShowCountdown(showTimeLeft);
        // Zero or negative keeps the previous duration.
        if (adTime > 0) {
            setTimerCount(adTime);
        }
    }

    public void loadAndPlay(final Context context, ViewGroup container, final AdCallback callback) {
        if (UserConfig.instance.getDisableAd()) {
            finishAd(callback);
        } else {
            // Cleared first, so a failed request finds no ads and finishes at once instead of
            // showing old ones.
            setAds(null);
            //先停止播放
            stopPlayback();
            state = ADState.LOADING;
            if (context != null && container != null) {
                setAdContainer(container);
                com.baidu.mobad.nativevideo.BaiduVideoNative nativeVideoAd = new com.baidu.mobad.nativevideo.BaiduVideoNative(context,
                        "PRE_VIDEO_AD_PLACEMENT_ID", new com.baidu.mobad.nativevideo.BaiduVideoNative.BaiduVideoNativeListener() {
                    // 视频广告请求成功接口回调
                    @Override
                    public void onNativeLoad(List<BaiduVideoResponse> baiduVideoResponse) {
                        if (baiduVideoResponse != null && baiduVideoResponse.size() > 0) {
                            List<AdItem> baiduADsNew = new ArrayList<AdItem>();
                            for (int i = 0; i < baiduVideoResponse.size(); i++) {
                                BaiduVideoResponse ad = baiduVideoResponse.get(i);
                                LogUtils.logDebug("PreVideoADBaiduNativeManager__", "baiduVideoResponse.getMaterialType() = " + ad.getMaterialType());
                                // Only NORMAL picture material is kept. If none remains, startAd
                                // finishes without showing an ad.
                                if (ad.getMaterialType() == BaiduVideoResponse.PrerollMaterialType.NORMAL) { //普通广告图片
                                    AdItem ad1 = new AdItem();
                                    ad1.setData(ad);
                                    baiduADsNew.add(ad1);
                                }

                            }
                            if (!baiduADsNew.isEmpty()) {
                                LogUtils.logDebug("PreVideoADBaiduNativeManager__", "New pic ads got, mAds.size = " + baiduADsNew.size());
                                setAds(baiduADsNew);
                            } else {
                                LogUtils.logDebug("PreVideoADBaiduNativeManager__", "New pic ads not got, will showPreVideoAD");
                            }
                        } else {
                            LogUtils.logError("PreVideoADBaiduNativeManager__", "New Ad load Error : arg0 is null or empty, showPreVideoAD");
                        }
                        startAd(callback);
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        LogUtils.logError("PreVideoADBaiduNativeManager__", "onAdFail: " + nativeErrorCode + " try cache");
                        startAd(callback);
                    }
                });

                com.baidu.mobad.feeds.RequestParameters requestParameters =
                        new com.baidu.mobad.feeds.RequestParameters.Builder().setHeight(context.getResources().getDisplayMetrics().heightPixels).setWidth(context.getResources()
                                .getDisplayMetrics().widthPixels).build();

                // 以屏幕宽高作为请求参数加载广告
                nativeVideoAd.makeRequest(requestParameters);

            } else {
                // Without a context and container nothing is requested, the state stays LOADING
                // and the callback is not called.
                LogUtils.buildTag("PreVideoADBaiduNativeManager__gao: loadPreMovieAd context == null or target = null");
            }
        }
    }


    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    /**
     * 暂停广告
     */
    public boolean pausePlayback() {
        boolean result = false;
        // Only PLAYING can pause and only PAUSE can resume. Any other state returns false.
        if (state == ADState.PLAYING) {
            state = ADState.PAUSE;
            result = true;
            LogUtils.buildTag("PreVideoADBaiduNativeManager__paused invoked");
        } else {
            LogUtils.buildTag("PreVideoADBaiduNativeManager__mADState = " + state + "," + "no need to pause");
        }
        return result;
    }

    /**
     * 暂停恢复
     */
    public boolean resumePlayback() {
        boolean result = false;
        if (state == ADState.PAUSE) {
            state = ADState.PLAYING;
            result = true;
            LogUtils.buildTag("PreVideoADBaiduNativeManager__resumed invoked");
        } else {
            LogUtils.buildTag("PreVideoADBaiduNativeManager__mADState = " + state + "," + "no need to resume");
        }
        return result;
    }

    /**
     * 停止
     */
    public boolean stop() {
        boolean result = true;
        LogUtils.buildTag("PreVideoADBaiduNativeManager__stop() invoked" + " mTimer = " + timer + " mADLayout = " + getAdContainer());
        stopPlayback();
        return result;
    }

    /**
     * 取消计时器
     */
    public boolean cancelTimer() {
        boolean result = false;
        // END is set only when a timer existed, so calling this while idle leaves the state
        // unchanged.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            result = true;
            LogUtils.buildTag("PreVideoADBaiduNativeManager__Timer was canceled");
            state = ADState.END;
        }
        return result;
    }


    public void clearContainer() {
        if (getAdContainer() != null) {
            getAdContainer().removeAllViews();
        }
    }


    public List<AdItem> getAds() {
        return ads;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }
}

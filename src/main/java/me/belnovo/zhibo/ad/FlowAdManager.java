/*
 * Loads feed ads with a caller-set timeout and merges them into a program list shown two items per
 * row. loadFlowAdsFor resets loaded, asks the provider, and posts a delayed timeout on the main
 * looper. Success, failure and timeout each check and set loaded under the manager's lock, so
 * while no other load is started only the first of them reaches adListener. The ads stored by
 * onLoaded are what mergeAds later interleaves.
 */
package me.belnovo.zhibo.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.bean.ProgramTwoViewItem;
import me.belnovo.zhibo.bean.ProgramViewItem;
import me.belnovo.zhibo.utils.LogUtils;

public class FlowAdManager {
    /**
     * Replaced by each onLoaded, even one arriving after the caller was told of a timeout;
     * mergeAds reads it.
     */
    private List<AdItem> ads;
    //广告插入间隔
    private int adInterval = 6;
    private AdProvider adProvider = new BaiduAdProvider();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronized on this manager and reset at the start of each load.
     */
    boolean loaded = false;

    public int getAdInterval() {
        return adInterval;
    }


    /**
     * Trace with 11 programs and enough ads: after program 5 the list size is 5, and (5+1)%6==0
     * inserts ad 0 as item 6. After program 10 the size is 11, and 12%6==0 inserts ad 1 as item
     * 12. That gives 13 items in 7 rows.
     */
    public <T> List<ProgramTwoViewItem<T>> mergeAds(List<T> programs) {
        List<ProgramViewItem<T>> programViewItems = new ArrayList<ProgramViewItem<T>>();
        int adIndex = 0;
        for (int i = 0; i < programs.size(); i++) {
            ProgramViewItem<T> programViewItem = new ProgramViewItem<T>();
            programViewItem.setProgram(programs.get(i));
            programViewItems.add(programViewItem);
            LogUtils.buildTag("FlowADManager__ProgramPair added  index i = " + i + " name " + programViewItem.getProgram().toString());
            // Once the ads run out or none were loaded, the remaining programs are added without
            // ads.
            if (ads != null && !ads.isEmpty() && adIndex < ads.size()) {
                // A null ad or ad data still advances adIndex but inserts nothing, so the next
                // check that passes comes at size 11, not 5 items later.
                if ((programViewItems.size() + 1) % getAdInterval() == 0) {
                    ProgramViewItem<T> adViewItem = new ProgramViewItem<T>();
                    LogUtils.buildTag("aDIndex = " + adIndex);
                    AdItem ad = ads.get(adIndex);
                    adIndex ++;
                    if (ad != null && ad.getData() != null) {
                        adViewItem.setAdItem(ad);
                        programViewItems.add(adViewItem);
                        LogUtils.buildTag("FlowADManager__" + ad.getData() + " AD added  index i = " + i + " programViewItems .size = " + programViewItems.size());
                    } else {
                        LogUtils.error("FlowADManager__Error : ad = null or ad.getData = null ad = " + ad);
                    }
                }

            } else {
                LogUtils.error("FlowADManager__Error : mADS = null or empty or no more ads");
            }
        }
        List<ProgramTwoViewItem<T>> result = new ArrayList<ProgramTwoViewItem<T>>();
        ProgramViewItem<T>[] entry = null;
        // Even indices open a new row holding the item on the left; odd indices fill the right
        // cell of that row. An odd total leaves the last row's right cell null.
        for (int i = 0; i < programViewItems.size(); i++) {
            ProgramViewItem<T> programViewItem = programViewItems.get(i);
            //偶数个
            if (i % 2 == 0) {
                @SuppressWarnings("unchecked")
                ProgramViewItem<T>[] array = new ProgramViewItem[2];
                entry = array;

                ProgramTwoViewItem<T> twoColumnView = new ProgramTwoViewItem<T>();
                twoColumnView.setProgramViewItems(array);
                result.add(twoColumnView);
                entry[0] = programViewItem;
            } else {
                //奇数个
                if (entry == null) {
                    LogUtils.error("FlowADManager__Surprise ! ProgramViewItem array = null !");
                } else {
                    entry[1] = programViewItem;
                }


            }

        }
        return result;
    }

    /**
     * 获取cpu ads
     */
    public void loadFlowAds(Context context, final int timeoutMS, final AdProvider.AdListener adListener) {
        // Uses the fixed placement string FLOW_AD_PLACEMENT_ID.
        loadFlowAdsFor(context, "FLOW_AD_PLACEMENT_ID", timeoutMS, adListener);
    }

    /**
     * 获取cpu ads
     */
    void loadFlowAdsFor(Context context, String placeMentId, final int timeoutMS, final AdProvider.AdListener adListener) {

        LogUtils.buildTag("FlowADManager__loadFlowAds, placeMentId " + placeMentId);

        // Clears the flag so this load's first outcome can report, even if an earlier load already
        // reported.
        loaded = false;
        try{
            adProvider.loadAds(context, placeMentId,new AdProvider.AdListener() {
                @Override
                public void onTimeout() {
                    // The provider's own timeout is only logged; the caller's onTimeout comes from
                    // the delayed runnable below.
                    LogUtils.buildTag("AdEngine onTimeout");
                }
                @Override
                public void onFailed(String failUrl) {
                    LogUtils.error("FlowADManager__" + failUrl);
                    synchronized(FlowAdManager.this) {
                        if(adListener != null && !loaded) {
                            loaded = true;
                            adListener.onFailed(failUrl);
                            LogUtils.buildTag("FlowADManager__ adListener.onFailed");
                        }
                    }
                }
                @Override
                public void onLoaded(List<AdItem> ads) {
                    // Assigned before taking the lock and whatever the state of loaded, so a late
                    // result still feeds later mergeAds calls.
                    FlowAdManager.this.ads = ads;
                    LogUtils.error("FlowADManager__mAds.size = " + FlowAdManager.this.ads.size());
                    synchronized (FlowAdManager.this) {
                        if (adListener != null && !loaded) {
                            loaded = true;
                            adListener.onLoaded(FlowAdManager.this.ads);
                            LogUtils.buildTag("FlowADManager__  adListener.onADLoaded(mAds);");
                        }
                    }
                }
            });
        }catch(Exception e) {
            LogUtils.logError("FlowADManager__","loadFlowAds");
            e.printStackTrace();
        }

        // The runnable is not cancelled when ads arrive; it does nothing then, because loaded is
        // already true.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized(FlowAdManager.this) {
                    if(adListener != null && !loaded) {
                        loaded = true;
                        adListener.onTimeout();
                        LogUtils.buildTag("FlowADManager__mHandler.postDelayed onTimeout after " + timeoutMS + "ms");
                    }
                }
            }
        }, timeoutMS);

    }

}

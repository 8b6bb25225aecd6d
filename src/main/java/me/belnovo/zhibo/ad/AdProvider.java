/*
 * An abstract ad source: loadAds requests ads for a placement and reports a list, a failure text
 * or a timeout to an AdListener.
 */
package me.belnovo.zhibo.ad;

import android.content.Context;

import java.util.List;

public abstract class AdProvider {

    public abstract void loadAds(Context context, String placementId, AdListener adListener);
    public interface AdListener {
        void onLoaded(List<AdItem> ads);
        void onFailed(String failUrl);

        void onTimeout();
    }
}

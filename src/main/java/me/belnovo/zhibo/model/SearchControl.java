/*
 * Activity-bound model that sends a search with a keyword, a chinfo value and a query type,
 * parsing the reply as SearchResult.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;

import me.belnovo.zhibo.bean.SearchResult;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

public class SearchControl extends ActivityBoundModel {
    public SearchControl(LifecycleObservable<Activity> activity) {
        super(activity);
    }

    public RequestManager<SearchResult> search(String key, String chinfo, Type type, ResponseListener<SearchResult> responseListener) {
        HttpParams params = new HttpParams();
        params.addParam("key", key);
        params.addParam("chinfo", chinfo);
        // The type is sent as its ordinal, so All is 0 and ZhiboOnly is 1; reordering or inserting
        // constants changes what the server receives.
        params.addIntParam("type", type.ordinal());
        return exec("/m/search", params, SearchResult.class, responseListener);
    }

    public static enum Type {
        All, //全部查询
        ZhiboOnly//只查询直播
    }
}

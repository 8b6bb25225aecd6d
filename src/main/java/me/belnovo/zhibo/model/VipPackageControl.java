/*
 * Activity-bound model that fetches the VIP price list with an empty parameter set, parsing the
 * reply as VipPackageBean, and returns the RequestManager from exec.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;

import me.belnovo.zhibo.bean.VipPackageBean;
import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

public class VipPackageControl extends ActivityBoundModel {
    public VipPackageControl(LifecycleObservable<Activity> activity) {
        super(activity);
    }

    public RequestManager<VipPackageBean> getVipPackages(ResponseListener<VipPackageBean> responseListener) {
        // The encrypt=0 query is written into the path string itself rather than added as an
        // HttpParams entry.
        return exec(new CachingRequest("m/price?encrypt=0", new HttpParams(), VipPackageBean.class), responseListener);
    }
}

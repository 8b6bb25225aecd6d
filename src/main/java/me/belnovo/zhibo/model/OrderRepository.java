package me.belnovo.zhibo.model;

import android.app.Activity;

import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

/**
 * VIP 套餐下单（/m/createorder）
 */
public class OrderRepository extends ActivityBoundModel {

    public OrderRepository(LifecycleObservable<Activity> observable) {
        super(observable);
    }

    public void createOrder(Activity activity, String packageId, ResponseListener listener) {
        HttpParams params = new HttpParams();
        params.addParam("packageId", packageId);
        exec("/m/createorder", params, null, listener);
    }
}

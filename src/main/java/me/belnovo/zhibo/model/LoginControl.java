/*
 * Activity-bound model that sends a guest login request carrying only the user name. It returns
 * the RequestManager from exec, typed to parse the reply as LoginBean.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;

import me.belnovo.zhibo.bean.LoginBean;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

public class LoginControl extends ActivityBoundModel {
    public LoginControl(LifecycleObservable<Activity> activity) {
        super(activity);
    }

    public RequestManager<LoginBean> login(String userName, ResponseListener<LoginBean> responseListener) {
        HttpParams params = new HttpParams();
        params.addParam("userName", userName);
        return exec("/m/loginguest", params, LoginBean.class, responseListener);
    }
}

package me.belnovo.zhibo.model;

import android.app.Activity;

import me.belnovo.zhibo.bean.UserInfoBean;
import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

/**
 * 用户信息（/m/userinfo），取到后保存 VIP 到期时间
 */
public class UserRepository extends ActivityBoundModel {

    public UserRepository(LifecycleObservable<Activity> observable) {
        super(observable);
    }

    public void loadUserInfo(ResponseListener<UserInfoBean> listener) {
        exec(new CachingRequest<UserInfoBean>("/m/userinfo", new HttpParams(), UserInfoBean.class) {
            @Override
            public void onResult(UserInfoBean bean) {
                UserSession.instance.setVipDate(bean.getVipDate());
            }
        }, listener);
    }
}

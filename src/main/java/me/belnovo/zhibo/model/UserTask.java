/*
 * Activity-bound model that uploads an avatar file and updates profile fields, both through
 * NetTaskProxy with a CachingRequest. Each request also carries an ek parameter made from the
 * current time in milliseconds and passed through encryptKey.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;

import java.io.File;

import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

public class UserTask extends ActivityBoundModel {
    public enum Sex {
        Unknow("u"),
        Man("m"),
        Woman("f");

        public final String value;

        private Sex(String value) {
            this.value = value;
        }

        /**
         * Returns the one-letter value rather than the constant name, e.g. Man gives "m".
         */
        @Override
        public String toString() {
            return this.value;
        }
    }

    public UserTask(LifecycleObservable<Activity> activity) {
        super(activity);
    }

    private static String encryptKey(String sourcekey) {
        return sourcekey;
    }

    public void uploadAvatar(File file, ResponseListener responseListener) {
        HttpParams params = new HttpParams();
        params.addFile("file", file);
        params.addParam("ek", encryptKey(String.valueOf(System.currentTimeMillis())));

        // Nothing is returned to the caller; the outcome arrives only through responseListener.
        NetTaskProxy(new CachingRequest("/m/updateuseravatar", params), responseListener);
    }

    public void updateUserInfo(String userName, Sex sex, String signature, String areaId, ResponseListener responseListener) {
        HttpParams params = new HttpParams();
        params.addParam("userName", userName);
        params.addObjectParam("sex", sex);
        params.addParam("signature", signature);
        params.addParam("areaId", areaId);
        params.addParam("ek", encryptKey(String.valueOf(System.currentTimeMillis())));

        // Same request path as uploadAvatar, so the ek value here is likewise computed at call
        // time and differs between calls made in different milliseconds.
        NetTaskProxy(new CachingRequest("/m/updateuserinfo", params), responseListener);
    }
}

/*
 * Signs a user in with a third-party account through ShareSDK and then with the app's own server.
 * loginWechat and loginQQ pick a platform and a numeric source and call authorize, which shows a
 * loading dialog and starts the platform's user request. On completion the platform's token and
 * profile go to externalLogin, which sends them to the server and stores the returned user in
 * UserSession before the caller's listener sees the response. On cancel or error the dialog is
 * dismissed and a failure result is reported instead.
 */
package me.belnovo.zhibo.model.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import me.belnovo.zhibo.bean.LoginBean;
import me.belnovo.zhibo.model.ActivityBoundModel;
import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.popup.LoadingDialog;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.MainThreadUtils;
import me.belnovo.zhibo.utils.ThrowableUtil;
import me.belnovo.zhibo.utils.download.HttpParams;

public class LoginTask extends ActivityBoundModel {


    public LoginTask(LifecycleObservable<Activity> activityObserver) {
        super(activityObserver);
    }

    /**
     * Keeps defaultName whenever it is non-null or res is null; otherwise returns the value of the
     * first key that holds a String, or null when none does. For example, a null platform name and
     * res holding a String under nickname gives that nickname.
     */
    private String findUserName(HashMap<String, Object> res, String defaultName, String... keys) {

        if (res != null && defaultName == null) {

            for (int i = 0; i < keys.length; i++) {
                Object temp = res.get(keys[i]);
                if (temp instanceof String) {
                    defaultName = (String) temp;
                    break;
                }
            }
        }
        return defaultName;
    }

    /**
     * 外部账号登录认证
     *
     * @param thumbUrl 缩略图
     * @param name     用户名
     */
    private void externalLogin(final Dialog dialog, String anonUserId, String source, String userId, String token, String tokenSecret, String expiresTime, final String thumbUrl, final String name,
                               String country, String province, String city, String sex, final ResponseListener<LoginBean> listener) {
        HttpParams httpParams = new HttpParams();
        httpParams.addParam("anonUserId", anonUserId);
        httpParams.addParam("source", source);
        httpParams.addParam("openid", userId);
        httpParams.addParam("accessToken", token);
        httpParams.addParam("tokenSecret", tokenSecret);
        httpParams.addParam("expireTime", expiresTime);
        httpParams.addParam("thumbUrl", thumbUrl);
        httpParams.addParam("name", name);
        httpParams.addParam("city", city);
        httpParams.addParam("country", country);
        httpParams.addParam("province", province);
        httpParams.addParam("sex", sex);
        log("接口请求");

        NetTaskProxy(new CachingRequest("/m/externallogin", httpParams, LoginBean.class), new ResponseListener<LoginBean>() {
            @Override
            public void onResponse(RequestResult<LoginBean> response) {
                // super.onResponse runs first and calls onSuccess for a successful result, so
                // UserSession is already updated when the caller's listener gets the same
                // response; the dialog is dismissed only after that.
                super.onResponse(response);

                if (listener != null)
                    listener.onResponse(response);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(RequestResult<LoginBean> data) {
                UserSession.instance.setUserId(data.data.getUserId());
                UserSession.instance.setUserName(data.data.getName());
                // Stores the server's thumb when present, otherwise the avatar URL the platform
                // supplied.
                UserSession.instance.setUserIcon(data.data.getThumb() == null ? thumbUrl : data.data.getThumb());
                log("uid:" + data.data.getUserId());
            }
        });
    }

    /**
     * The source number is sent as a string in the login request. The dialog shown here is
     * dismissed on cancel or error, or else after the server login responds.
     */
    private void authorize(final Context context, final String anondId, Platform platform, final int source, final ResponseListener<LoginBean> listener) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onCancel(Platform arg0, int arg1) {
                log("onCancel");

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (listener != null) {
                            // Cancel and error build a result holding only a code and a message
                            // (1002 on cancel, 1001 on error) and call the listener's onFailure
                            // directly, so its onResponse and any Loader hiding there do not run.
                            RequestResult<LoginBean> response = new RequestResult<>();
                            response.setCode(1002);
                            response.setMessage("取消授权登录");
                            listener.onFailure(response);
                        }
                    }
                });

            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> res) {
                // The platform database name wins; the nickname in res is used only when that name
                // is null.
                final String userName = findUserName(res, platform.getDb().getUserName(), "nickname");

                log("onComplete");
                log(res != null ? res.toString() : "null map");
                log("id:" + platform.getId());
                log("username:" + userName);
                log("userid:" + platform.getDb().getUserId());
                log("icon:" + platform.getDb().getUserIcon());

                final PlatformDb db = platform.getDb();
                MainThreadUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        log("登录请求");
                        externalLogin(dialog, anondId, "" + source, db.getUserId(), db.getToken(), db.getTokenSecret(), db.getExpiresTime() + "", db.getUserIcon(), userName, db.get("country"), db.get("province"), db.get("city")
                                , db.getUserGender(), listener);
                    }
                });
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable e) {
                log("onError:" + ThrowableUtil.getStackTraceString(e));

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (listener != null) {
                            RequestResult<LoginBean> response = new RequestResult<>();
                            response.setCode(1001);
                            response.setMessage("授权登录失败，请重试");
                            listener.onFailure(response);
                        }
                    }
                });
            }
        });
        // 执行登录，登录后的信息会在onComplete中返回
        platform.removeAccount(true);
        // Runs after removeAccount(true) has dropped any stored authorization; the action listener
        // must already be set, because results arrive only through it.
        platform.showUser(null);
    }

    private static void log(String msg) {
        Log.d("LoginTask", msg);
    }

    /**
     * 微信登录
     */
    public void loginWechat(Context context, String anondId, ResponseListener<LoginBean> listener) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);

        // Sends 4 as the source for this platform.
        authorize(context, anondId, platform, 4, listener);
    }

    /**
     * QQ登录
     */
    public void loginQQ(Context context, String anondId, ResponseListener<LoginBean> listener) {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);

        // Sends 3 as the source for this platform.
        authorize(context, anondId, platform, 3, listener);
    }

}

/*
 * Looks up the device's public IP location and registers it with the app's server to obtain a
 * location id (posid). getIpAndLocationFromNet is the entry point. It first checks for a user id,
 * a network and a ten-second throttle. Then, on a background thread, it fetches the location JSON,
 * adds the user id, stores the result in AppConfig2 and posts it to /m/userpos, and a returned
 * posid is stored in AppConfig2 too. A failure stops the chain at that step, and nothing is
 * retried.
 */
package me.belnovo.zhibo.bean;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import me.belnovo.zhibo.model.ActivityBoundModel;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.settings.AppConfig2;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.FileUtils;
import me.belnovo.zhibo.utils.MainThreadUtils;
import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.StringUtils;
import me.belnovo.zhibo.utils.download.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLocationControl extends ActivityBoundModel {


    private static final String TAG = "IpLocationControl";

    public IpLocationControl(LifecycleObservable<Activity> boundActivity) {
        super(boundActivity);
    }

    /**
     * 同步获取淘宝ip信息的json
     *
     * @return 获取失败时返回null
     */
    private String getTaobaoIpSync() {
        try {
            // The lookup address can be replaced through the "ip_location_url" preference;
            // otherwise the built-in default is used.
            URL url = new URL(PrefsStore.getInstance().getString("ip_location_url", "http://ip.taobao.com/service/getIpInfo.php?ip=myip"));

            URLConnection connection = url.openConnection();
            connection.setRequestProperty("Host", "ip.taobao.com");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:54.0) Gecko/20100101 Firefox/54.0");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            connection.setDoOutput(true);
            connection.connect();


            InputStream inputStream = connection.getInputStream();
            String jsonStr = FileUtils.readStreamToString(1, inputStream, Charset.forName("utf-8"));

            return jsonStr;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only on a malformed URL or an I/O error, after the trace is printed.
        return null;
    }


    /**
     * Blocks on network I/O on the calling thread, so it cannot run on the main thread;
     * getIpAndLocationFromNet calls it through postBackground.
     */
    private void getTaobaoIpThenTokenSync() throws JSONException {
        final String taobaoIpJson = getTaobaoIpSync();

        final String content = "taobao ip json:" + taobaoIpJson;
        Log.d(TAG, content);

        // Expects a top-level object that contains a "data" object. A null or malformed response
        // makes this throw, which ends the chain before anything is saved.
        JSONObject rootData = new JSONObject(taobaoIpJson);
        JSONObject data = rootData.getJSONObject("data");
        // The user id is merged into the location object, so both the saved JSON and the request
        // payload carry it.
        data.put("uid", UserSession.instance.getUserId());
        final String ipJson = data.toString();

        // 保存淘宝ip信息
        AppConfig2.instance.setIpLocationTaobaoJson(ipJson);

        final String jsonContent = "重新组装的ip信息：" + ipJson;
        Log.d(TAG, jsonContent);

        getTokenAndSaveSync(ipJson);
    }

    private void getTokenAndSaveSync(final String ipJson) {
        HttpParams params = new HttpParams();
        params.addParam("d", ipJson);

        try {
            // The location JSON is sent as the single parameter "d". Only onBackgroudSuccess is
            // overridden here.
            exec("/m/userpos", params, LogPostIdBean.class, new ResponseListener<LogPostIdBean>() {

                @Override
                public void onBackgroudSuccess(RequestResult<LogPostIdBean> data) {
                    LogPostIdBean logBean = data.data;
                    String token = logBean.getPosid();
                    // A null posid leaves the previously stored value in place.
                    if (token != null) {
                        AppConfig2.instance.setIpLocationPostid(token);
                    }
                    Log.d(TAG, "获取到的token:" + token);
                }

            }, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 记录上一次调用该方法的时间
     * 10秒内调用无效
     */
    private static long lastInvokeTime = 0;

    public void getIpAndLocationFromNet() {

        if (StringUtils.isEmpty(UserSession.instance.getUserId())) {
            Log.d(TAG, "用户id为空直接返回");
            return;
        }
        if (!DeviceUtils.isNetworkAvailable()) {
            Log.d(TAG, "网络不可用");
            return;
        }

        // lastInvokeTime is static, so the throttle covers all instances. For example, a call at
        // 100000 ms followed by one at 105000 ms sees 5000 < 10000 and returns. The time is
        // recorded before the background work starts, so a failed lookup still blocks retries for
        // ten seconds.
        long current = System.currentTimeMillis();
        if (current - lastInvokeTime < 10 * 1000) {
            Log.d(TAG, "距离上次调用不足10S," + (current - lastInvokeTime));
            return;
        } else {
            lastInvokeTime = current;
        }

        // Any exception from the chain is caught and printed here, so it never reaches the
        // background executor.
        MainThreadUtils.postBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    getTaobaoIpThenTokenSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

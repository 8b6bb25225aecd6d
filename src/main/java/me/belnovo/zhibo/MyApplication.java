/*
 * Application entry point that initialises app-wide services when the process starts and passes
 * memory-pressure callbacks on to Glide's image cache. onCreate runs initSdks once. initSdks picks
 * the live host from BuildFlags and lets a value saved under "host_url" override it. It then
 * starts HTTP parameters, the app model, ShareSDK, the context helper, error logging and an IP and
 * location lookup, in that order.
 */
package me.belnovo.zhibo;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;

import me.belnovo.zhibo.bean.IpLocationControl;
import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.model.ErrorLogWriter;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.ContextHelper;
import me.belnovo.zhibo.utils.download.HttpUtil;

public class MyApplication extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        initSdks(this, true);

    }

    private static void initSdks(Context context, boolean isMainProcess) {
        //init app
        DeviceUtils.initContext(context, false);


        // With all flags false, the host comes from getLiveBelnovoHost; if both flags are set,
        // IS_TEST wins over IS_PRE.
        String url;
        if(BuildFlags.IS_TEST){
            url = AppConfig2.INSTANCE.getLiveCnHost();
        } else  if(BuildFlags.IS_PRE){
            url = AppConfig2.INSTANCE.getLiveComHost();
        } else {
            url = AppConfig2.INSTANCE.getLiveBelnovoHost();
        }
        AppConfig.appVersion = AppConfig.AppVersion.B;
        //从SharedPrefs中取url
        String value= PrefsStore.getInstance().getString("host_url", url);
        if(value != null){
            AppConfig2.INSTANCE.setLiveHost(value);
        }

        HttpUtil.initCommonParams();

        AppModel.getInstance().init();
        //share
        ShareSDK.initSDK(context);

        // Store context.
        ContextHelper.setupContext(context);

        DeviceUtils.logScreenInfo();

        // onCreate always passes true, so this channel setup runs on every start.
        if (isMainProcess) {
            // init channel info.
            TvControl tvControl = new TvControl(null);
            TvControl.CategoryNames.getDefaultType();
        }
        ErrorLogWriter.init();
        AppModel.getInstance();
        AppModel.setStartTime(System.currentTimeMillis());
        IpLocationControl ipLocationControl = new IpLocationControl(null);
        ipLocationControl.getIpAndLocationFromNet();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, the whole memory cache is cleared; at other levels Glide trims
        // according to the level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        } else {
            Glide.get(this).trimMemory(level);
        }
    }
}

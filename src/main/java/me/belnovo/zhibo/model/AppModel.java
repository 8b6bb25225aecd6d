package me.belnovo.zhibo.model;

import java.util.Collections;

import me.belnovo.zhibo.bean.DianboNetSuckBean;
import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.utils.GsonUtil;
import me.belnovo.zhibo.utils.download.HttpParams;
import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.UmengUtils;

/**
 * 应用运行状态（启动时间、用户注册时间、是否正在退出）与登录流程的统计事件
 */
public class AppModel {
    private static final AppModel instance = new AppModel();
    private static long startTime;

    private boolean exiting;

    public static AppModel getInstance() {
        return instance;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public void init() {
        exiting = false;
    }

    public long getCreateDate() {
        return PrefsStore.getInstance().getLong("user_create_date", 0);
    }

    public void setCreateDate(long createDate) {
        PrefsStore.getInstance().putLong("user_create_date", createDate);
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public void onAppLaunch() {
        UmengUtils.onEvent("app_launch");
    }

    public void onShowLoginPage() {
        UmengUtils.onEvent("show_login_page");
    }

    public void onTouristLogin() {
        UmengUtils.onEvent("tourist_login");
    }

    public void onThirdPartyLogin() {
        UmengUtils.onEvent("third_party_login");
    }

    public void onLoginRefused() {
        UmengUtils.onEvent("login_refused");
    }

    public void onLoginFailed() {
        UmengUtils.onEvent("login_failed");
    }

    public void onSearchResultClicked() {
        UmengUtils.onEvent("search_result_clicked");
    }

    public void notifyDownloadFinished() {
        UmengUtils.onEvent("download_finished");
    }

    public void notifyDownloadFailed() {
        UmengUtils.onEvent("download_failed");
    }

    public void refresh() {
    }

    /**
     * 从外部直接打开点播节目时调用（目前没有需要清除的启动状态）
     */
    public void clearLaunchState() {
    }

    /**
     * 从外部直接打开直播频道时调用（目前没有需要清除的频道状态）
     */
    public void clearCidState() {
    }

    /**
     * 上报卡顿/超时换源（logid 105），与换源统计同走 /m/statlog
     */
    public void onEventDianboNetSucks(DianboNetSuckBean bean, ResponseListener<Object> listener) {
        HttpParams params = new HttpParams();
        params.addParam("d", GsonUtil.toJsonList(Collections.singletonList(bean)));
        new RequestManager<Object>(new CachingRequest<Object>("/m/statlog", params), listener, false, null).executeAsync();
    }
}

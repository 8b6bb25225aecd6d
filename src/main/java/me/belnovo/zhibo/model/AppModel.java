package me.belnovo.zhibo.model;

import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.UmesgUtils;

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
        UmesgUtils.onEvent("app_launch");
    }

    public void onShowLoginPage() {
        UmesgUtils.onEvent("show_login_page");
    }

    public void onTouristLogin() {
        UmesgUtils.onEvent("tourist_login");
    }

    public void onThirdPartyLogin() {
        UmesgUtils.onEvent("third_party_login");
    }

    public void onLoginRefused() {
        UmesgUtils.onEvent("login_refused");
    }

    public void onLoginFailed() {
        UmesgUtils.onEvent("login_failed");
    }

    public void onSearchResultClicked() {
        UmesgUtils.onEvent("search_result_clicked");
    }

    public void notifyDownloadFinished() {
        UmesgUtils.onEvent("download_finished");
    }

    public void notifyDownloadFailed() {
        UmesgUtils.onEvent("download_failed");
    }

    public void refresh() {
    }
}

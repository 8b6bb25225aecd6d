/*
 * Activity-bound model that holds a download DAO, building one from the application context when
 * the caller passes null.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;

import me.belnovo.zhibo.download.EpiDownloadDao;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.DeviceUtils;

public class ConfigModel extends ActivityBoundModel {
    private EpiDownloadDao config;

    public ConfigModel(LifecycleObservable<Activity> observable, EpiDownloadDao config) {
        super(observable);
        this.config = config == null ? new EpiDownloadDao(DeviceUtils.getAppContext()) : config;
    }
}

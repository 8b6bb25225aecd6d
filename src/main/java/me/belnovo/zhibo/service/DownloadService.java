/*
 * Started service whose creation resumes the download tasks held by EpiDownloadTaskManager; it
 * offers no binding.
 */
package me.belnovo.zhibo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import me.belnovo.zhibo.download2.EpiDownloadTaskManager;
import me.belnovo.zhibo.utils.LogUtils;

public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logDebug("DownloadService__", "onBind");
        // Null means clients cannot bind, so the service is used only through start.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug("DownloadService__", "onCreate");
        // Runs once per service instance; further start calls reach only onStartCommand and do not
        // resume again.
        EpiDownloadTaskManager.getInstance().resumeAllTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug("DownloadService__", "onDestroy");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("DownloadService__", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }
}

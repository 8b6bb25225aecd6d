package me.belnovo.zhibo.ad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.encrypt.EncryptUtil;

public class ApkDownloader {

    private Context context;
    private String url;
    private String filePath;


    public ApkDownloader(Context context, String url){
        this.context = context;
        this.url = url;

    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File file = new File(filePath);
        Uri uri = DeviceUtils.getFileUri(context, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void startDownload(){
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        context.registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Uri resource = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("cpu apk downloadInner..." + resource);
        request.setVisibleInDownloadsUi(true);

        String path = DeviceUtils.getCacheDirPath();
        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        String filename = EncryptUtil.base64(url);
        filePath = String.format("%s/%s.apk", path, filename);
        Uri destination = Uri.fromFile(new File(filePath));

        request.setDestinationUri(destination);

        downloadManager.enqueue(request);
        LogUtils.logDebug("ADDownloadTask", String.format("Start downloading url %s mFilePath %s ", url, filePath));
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, Intent in) {

            installApk();
            LogUtils.logDebug("ADDownloadTask", "downloadInner complete, start install apk");
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        }
    };

}

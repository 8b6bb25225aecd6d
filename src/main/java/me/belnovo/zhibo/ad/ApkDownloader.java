/*
 * Downloads an APK from a URL with the system DownloadManager into the cache directory, then opens
 * the package installer. startDownload registers a completion receiver, enqueues the request, and
 * stores both the download id and the target file path. The receiver ignores broadcasts for other
 * downloads and checks the row status. It launches the install intent only on success, then
 * unregisters itself. Each instance therefore serves one download.
 */
package me.belnovo.zhibo.ad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
    /**
     * Set by enqueue in startDownload; the receiver compares each completion broadcast's id
     * against it.
     */
    private long downloadId;


    public ApkDownloader(Context context, String url){
        this.context = context;
        this.url = url;

    }

    /**
     * Relies on filePath, which startDownload sets before the receiver can call this.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when startActivity is called from a Context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read and write grants let the installer open the URI returned by
        // DeviceUtils.getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File file = new File(filePath);
        Uri uri = DeviceUtils.getFileUri(context, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void startDownload(){
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        // The receiver is registered before enqueueing, so a fast completion broadcast is not
        // missed.
        context.registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Uri resource = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is guessed from the file extension in the URL.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("cpu apk downloadInner..." + resource);
        request.setVisibleInDownloadsUi(true);

        // The download target is the cache directory, created here when it is not already a
        // directory.
        String path = DeviceUtils.getCacheDirPath();
        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        String filename = EncryptUtil.base64(url);
        // For example, cache path /c and encoded name abc give /c/abc.apk, which is also the file
        // installApk opens.
        filePath = String.format("%s/%s.apk", path, filename);
        Uri destination = Uri.fromFile(new File(filePath));

        request.setDestinationUri(destination);

        downloadId = downloadManager.enqueue(request);
        LogUtils.logDebug("ADDownloadTask", String.format("Start downloading url %s mFilePath %s ", url, filePath));
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, Intent in) {
            // Completion broadcasts for other downloads return early and leave the receiver
            // registered.
            if (in.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            Cursor cursor = ((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
            // Installs only when the row exists and its status is successful. A failed download
            // still falls through to unregistering.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                installApk();
            }
            cursor.close();
            LogUtils.logDebug("ADDownloadTask", "downloadInner complete, start install apk");
            // Nulling the field after unregistering prevents a second unregister call on the same
            // instance.
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        }
    };

}

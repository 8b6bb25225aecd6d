/*
 * Downloads an upgrade APK into the app cache on a worker thread, shows its percentage in a
 * progress bar, and opens the system package installer when the download finishes. The worker
 * never touches views; it posts numbered messages to a Handler that updates the bar, starts the
 * install or shows a cancelled toast. The download starts in onCreate, so it begins when the
 * dialog is first shown, and dismissing the dialog interrupts the worker.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.popup.dialog.BaseDialog;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.ToastUtils;
import me.belnovo.zhibo.utils.download.HttpUtil;

public class ApkDownloadDialog extends BaseDialog {

    /**
     * Evaluated once at class load; every download writes to this same file, and installApk reads
     * it from here.
     */
    private static final String apkPath = DeviceUtils.getCacheDirPath() + "/beauty_upgrade.apk";
    private String url;
    private ProgressBar progressBar;
    private Thread downloadThread;
    private TextView progressText;
    /**
     * Passed to startActivityForResult, so the hosting activity sees the installer's result under
     * this code.
     */
    private int requestCode;

    public ApkDownloadDialog(Context context, String url, boolean cancelable, int requestCode) {
        super(context);
        this.url = url;
        setCancelable(cancelable);
        this.requestCode = requestCode;
    }


    /**
     * Built with no Looper argument, so it runs on the thread that constructs the dialog. Codes: 1
     * is progress in arg1, 2 is finished, 3 is interrupted.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(msg.arg1);
                    progressText.setText(msg.arg1 + "%");
                    break;
                case 2:
                    // Dismiss comes first so the dialog is gone when the installer screen opens.
                    dismiss();
                    installApk();
                    break;
                case 3:
                    ToastUtils.showShort("下载已取消");
                    break;
            }

        }
    };


    private void installApk() {
        File apkfile = new File(apkPath);
        // If the file is missing, nothing is launched.
        if (apkfile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read and write grants apply to the URI from DeviceUtils.getFileUri so the
            // installer can open it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = DeviceUtils. getFileUri(getContext(), apkfile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The activity is resolved from the dialog's context, and the result arrives in its
            // onActivityResult with requestCode.
            getActivity().startActivityForResult(intent, requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseDialog's setContentView also widens the window to 90% of the screen; the views below
        // exist only after this call.
        setContentView(R.layout.dialog_update);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressText = (TextView) findViewById(R.id.tv_progress_text);

        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.buildTag("cache:" + DeviceUtils.getCacheDirPath());
                try {
                    HttpUtil.downloadFile(url, apkPath, new HttpUtil.DownloadListenerAdapter() {
                        @Override
                        public void onProgress(long total, long downloaded) {
                            Message msg = new Message();
                            msg.what = 1;
                            // Percentage by float division, truncated: 512 of 2048 bytes gives
                            // 0.25 * 100 = 25.
                            msg.arg1 = (int) (((float) downloaded / total) * 100);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFinish(long total, long downloaded) {
                            LogUtils.buildTag("finish:" + total + "," + downloaded);

                            handler.sendEmptyMessage(2);
                        }
                    });
                } catch (InterruptedException e) {
                    // HttpUtil signals interruption by throwing; the toast is posted back to the
                    // handler's thread instead of being shown from the worker.
                    handler.sendEmptyMessage(3);
                }
            }
        });
        downloadThread.start();
        // Dismissing the dialog cancels the running download
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloadThread.interrupt();
            }
        });
    }
}

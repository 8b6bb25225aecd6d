/*
 * Resumes a download already registered for the bean and records the outcome as a status. Whenever
 * the resume yields nothing, an error, a blocking result or an unknown code, it falls back to
 * UrlParseDownloadTask on the same thread to resolve a source again.
 */
package me.belnovo.zhibo.download2;

import app.download.DownloadResult;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.utils.LogUtils;

public class ResumeDownloadTask extends BaseDownloadTask {


    public ResumeDownloadTask(EpiDownloadTaskDBBean epiDownloadBean) {
        super(epiDownloadBean);
    }

    /**
     * Progress is stored before the code is read. Code 0 means success, with the file path taken
     * from the message; 3 removes the record; 2 pauses; 1, 5 and any other code, including 4, fall
     * back to URL parsing.
     */
    private void handleResult(DownloadResult downloadResult) {
        // Null covers a missing task, an exception, and shouldRun() turning false. In that last
        // case the fallback starts, but UrlParseDownloadTask checks shouldRun() first and does
        // nothing.
        if (downloadResult == null) {
            LogUtils.logError("EpiDownloadTask__resume__", "downloadResult = null ,need startNewEpiDownloadTask");
            startUrlParseDownload();
        } else {
            bean.setPercent(EpiDownloadTaskManager.getInstance().getTaskProgress(bean));
            if (downloadResult.code == 0) {
                bean.setFilePath(downloadResult.message);

                bean.setFile_size(EpiDownloadTaskManager.getInstance().getTaskSize(bean));


                updateStatus(bean, EpiDownloadTaskDBBean.STATUS_SUCCESS);
                AppModel.getInstance().notifyDownloadFinished();


                LogUtils.logDebug("EpiDownloadTask__resume__", String.format("Download finished.... epiDownloadBean %s ,downloadResult %s", bean.toString(), downloadResult.toString()));

            } else if (downloadResult.code == 3) {
                LogUtils.logDebug("EpiDownloadTask__resume__", String.format("Download canceled.... epiDownloadBean %s ,downloadResult %s", bean.toString(), downloadResult.toString()));
                EpiDownloadTaskManager.removeFromDb(bean);
            } else if (downloadResult.code == 2) {
                updateStatus(bean, EpiDownloadTaskDBBean.STATUS_PAUSED);
                LogUtils.logDebug("EpiDownloadTask__resume__", String.format("Download paused.... epiDownloadBean %s ,downloadResult %s", bean.toString(), downloadResult.toString()));
            } else if (downloadResult.code == 1) {
                LogUtils.logDebug("EpiDownloadTask__resume__", String.format("Download error.... epiDownloadBean %s ,downloadResult %s", bean.toString(), downloadResult.toString()));
                startUrlParseDownload();
            } else if (downloadResult.code == 5) {
                LogUtils.logDebug("EpiDownloadTask__resume__", "Download RESULT_CODE_BLOCKING....try another");
                startUrlParseDownload();
            } else {
                LogUtils.logError("EpiDownloadTask__resume__", "Download Surprise! invalid downloadInner code got" + downloadResult + " epiDownloadBean " + bean);

                startUrlParseDownload();
            }


        }
    }

    private void startUrlParseDownload() {
        LogUtils.logDebug("EpiDownloadTask__resume__", "Download resume downloadInner failed, start new EpiDownloadTask");
        // run() is called directly rather than on a new thread, so this thread blocks until the
        // whole parse-and-download loop ends.
        new UrlParseDownloadTask(bean).run();
    }

    @Override
    public void run() {
        // A pending, waiting, paused or stopped bean is left untouched; the downloading status is
        // written only after this check passes.
        if (shouldRun()) {
            updateStatus(bean, EpiDownloadTaskDBBean.STATUS_DOWNLOADING);
            LogUtils.logDebug("EpiDownloadTask__resume__", String.format("Download resume.... epiDownloadBean %s", bean.toString()));
            DownloadResult downloadResult = resume(bean);
            handleResult(downloadResult);
        }
    }
}

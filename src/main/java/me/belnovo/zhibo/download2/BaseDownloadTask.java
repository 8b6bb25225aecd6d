/*
 * Runnable base for episode downloads, each instance bound to one EpiDownloadTaskDBBean, with
 * subclasses supplying run(). download() looks up the DownloadManager2 task under the bean's task
 * id, refreshes it with the current URL, save path and headers if it exists or adds it if not,
 * then downloads only while shouldRun() allows. retryDownload() and resume() reuse an existing
 * task and never create one. Headers come from the bean's JSON header string, and every status
 * check and status write goes through the EpiDownloadTaskManager singleton.
 */
package me.belnovo.zhibo.download2;

import android.util.Log;

import java.util.HashMap;

import app.download.DownloadManager2;
import app.download.DownloadResult;
import app.download.DownloadTask;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.utils.GsonUtil;
import me.belnovo.zhibo.utils.LogUtils;

public abstract class BaseDownloadTask implements Runnable {
    /**
     * Bean this task works for; shouldRun() and retryDownload() read it, and subclasses write URL,
     * headers, progress and paths into it.
     */
    EpiDownloadTaskDBBean bean;

    public BaseDownloadTask(EpiDownloadTaskDBBean epiDownloadBean) {
        this.bean = epiDownloadBean;
    }

    /**
     * Returns null both when the manager has no task for the id and when getTask throws, since the
     * exception is only printed.
     */
    public static DownloadTask findDownloadTask(String keyTaskId) {
        DownloadTask downloadTask = null;
        try {
            downloadTask = DownloadManager2.getInstance().getTask(keyTaskId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadTask;
    }

    /**
     * Finds the task through EpiDownloadTaskManager and builds headers from the field bean, not
     * from a parameter. There is no shouldRun() check here. Returns null when no task exists or
     * when download throws.
     */
    public DownloadResult retryDownload(String keyTaskId) {
        DownloadTask downloadTask = EpiDownloadTaskManager.getInstance().getDownloadTask(keyTaskId);

        DownloadResult downloadResult = null;
        if (downloadTask != null) {
            try {
                HashMap<String, String> headers = buildHeaders(bean);

                //retry first
                downloadResult = downloadTask.download(headers);
            } catch (Exception e) {
                LogUtils.logError("EpiDownloadTask__Base__", String.format("Download retryDownloadInner failed.... epiDownloadBean %s\n %s", bean.toString(), Log.getStackTraceString(e)));

            }
        } else {
            LogUtils.logError("EpiDownloadTask__Base__", "retryDownloadInner failed, downloadTask = null");
        }
        return downloadResult;
    }

    /**
     * Null means nothing final happened: a bad bean, any exception, a task that could not be
     * obtained, or shouldRun() returning false.
     */
    public DownloadResult download(EpiDownloadTaskDBBean epiDownloadBean) {
        DownloadResult downloadResult = null;
        if (epiDownloadBean == null || epiDownloadBean.getUrl() == null) {
            LogUtils.logError("EpiDownloadTask__Base__", "epiDownloadBean not right, download failed" + epiDownloadBean);
            return null;
        }
        HashMap<String, String> headers = buildHeaders(epiDownloadBean);

        DownloadTask downloadTask = null;
        try {
            // A failed lookup is logged and treated like a missing task, so addTask below creates
            // one.
            downloadTask = DownloadManager2.getInstance().getTask(epiDownloadBean.getTask_id());
        } catch (Exception e) {
            LogUtils.logError("EpiDownloadTask__Base__", String.format("getDownloadTask failed.... epiDownloadBean %s\n %s", epiDownloadBean.toString(), Log.getStackTraceString(e)));
        }
        try {
            if (downloadTask != null) {
                LogUtils.logDebug("EpiDownloadTask__Base__", "downloadTask != null  start compare task: " + epiDownloadBean);
                // The returned flag is only logged; fetching the task again picks up whatever the
                // manager now holds for this id.
                boolean same = DownloadManager2.getInstance().updateTask(epiDownloadBean.getTask_id(), epiDownloadBean.getUrl(), EpiDownloadTaskManager.savePath, headers);
                LogUtils.logDebug("EpiDownloadTask__Base__", String.format("compareTask result: same = %s now getDownloadTask", same));
                downloadTask = DownloadManager2.getInstance().getTask(epiDownloadBean.getTask_id());
            }
        } catch (Exception e) {
            LogUtils.logError("EpiDownloadTask__Base__", String.format("compareTask failed.... epiDownloadBean %s\n %s", epiDownloadBean.toString(), Log.getStackTraceString(e)));
        }

        try {
            if (downloadTask == null) {
                LogUtils.logDebug("EpiDownloadTask__Base__", "downloadTask == null , will create a new Task");

                downloadTask = DownloadManager2.getInstance().addTask(epiDownloadBean.getTask_id(), epiDownloadBean.getUrl(), EpiDownloadTaskManager.savePath, headers);
            }
            // The task is registered or updated even when this returns false, so only the transfer
            // itself is skipped.
            if (shouldRun()) {
                if (downloadTask != null) {
                    LogUtils.logDebug("EpiDownloadTask__Base__", "download now...");
                    downloadResult = downloadTask.download(headers);
                } else {
                    LogUtils.logError("EpiDownloadTask__Base__", "Error! downloadResult = null");
                }
            }
        } catch (Exception e) {
            LogUtils.logError("EpiDownloadTask__Base__", String.format("Download failed.... epiDownloadBean %s\n %s", epiDownloadBean.toString(), Log.getStackTraceString(e)));
        }

        return downloadResult;
    }

    void updateStatus(EpiDownloadTaskDBBean epiDownloadBean, int status) {
        EpiDownloadTaskManager.getInstance().updateStatus(epiDownloadBean, status);
    }

    /**
     * Checks the field bean, not any parameter. The checks run in order pending, waiting for
     * network, paused, stopped; the first match logs and returns false, and every other status
     * returns true.
     */
    boolean shouldRun() {
        if (EpiDownloadTaskManager.getInstance().isPending(bean)) {
            LogUtils.logError("EpiDownloadTask__Base__", "isNaStatus, should not run task\n epiDownloadBean: " + bean);
            return false;
        } else if (EpiDownloadTaskManager.getInstance().isWaitingNetwork(bean)) {
            LogUtils.logError("EpiDownloadTask__Base__", "isNetWorkUnavailableStatus, should not run task\n epiDownloadBean: " + bean);
            return false;
        } else if (EpiDownloadTaskManager.getInstance().isPaused(bean)) {
            LogUtils.logError("EpiDownloadTask__Base__", "isPauseStatus, should not run task\n epiDownloadBean: " + bean);
            return false;
        } else if (EpiDownloadTaskManager.getInstance().isStopped(bean)) {
            LogUtils.logError("EpiDownloadTask__Base__", "isEndStatus, should not run task\n epiDownloadBean: " + bean);
            return false;
        }
        return true;
    }

    /**
     * Returns null when the bean has no header string, and Gson parses the string into a raw
     * HashMap. The bean itself must be non-null.
     */
    HashMap<String, String> buildHeaders(EpiDownloadTaskDBBean epiDownloadBean) {
        HashMap<String, String> headers = null;
        if (epiDownloadBean.getHeader() != null) {
            headers = GsonUtil.fromJson(epiDownloadBean.getHeader(), HashMap.class);
            LogUtils.logDebug("EpiDownloadTask__Base__", "Header got: " + GsonUtil.toJson(headers));
        } else {
            LogUtils.logError("EpiDownloadTask__Base__", "Header is null");
        }
        return headers;

    }

    /**
     * Only resumes a task the manager already has and never adds one. Returns null when the task
     * is missing, shouldRun() is false, or anything throws, including a null bean.
     */
    public DownloadResult resume(EpiDownloadTaskDBBean epiDownloadBean) {
        DownloadResult downloadResult = null;
        try {

            DownloadTask downloadTask = DownloadManager2.getInstance().getTask(epiDownloadBean.getTask_id());
            if (shouldRun()) {
                if (downloadTask != null) {
                    downloadResult = downloadTask.resume(buildHeaders(epiDownloadBean));
                } else {
                    LogUtils.logError("EpiDownloadTask__Base__", "resume Task failed downloadTask is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadResult;
    }
}

/*
 * Controls episode downloads: each episode's record is kept through EpiDownloadTaskDataSource, and
 * its stored status decides what the manager will do with it. New and resumed downloads are first
 * saved as STATUS_PENDING, then queued as runnables on a single-thread executor, so they run one
 * after another. A network listener registered in the constructor pauses unfinished tasks when
 * connectivity drops and re-opens a one-shot bulk resume for when it returns. Live downloader
 * tasks are looked up by task_id through BaseDownloadTask, and pause, delete and progress calls go
 * to them when found.
 */
package me.belnovo.zhibo.download2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.DownloadManager2;
import app.download.DownloadTask;
import me.belnovo.zhibo.bean.db.DownloadTaskDBOrmBean;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.DownloadTaskDaoImpl;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.receiver.NetStatusReceiver;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.SimpleToast;
import store.DownloadStore;

public class EpiDownloadTaskManager {
    /**
     * Set by the constructor, so it stays null until getInstance first builds the manager.
     */
    public static String savePath;

    private static EpiDownloadTaskManager instance = null;

    /**
     * Gate for resumeAllTasks: starts true, is cleared when a bulk resume begins, and is set true
     * again only when the network listener sees connectivity lost, so after one bulk resume, later
     * calls return early until the next disconnect.
     */
    private static boolean canAutoResume = true;

    /**
     * One worker thread: parse and resume runnables run strictly in the order they were queued,
     * never in parallel.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    private Context context;

    /**
     * Fails fast with a RuntimeException when no application context exists, because the save path
     * and the DAO both need it; the DAO is installed on DownloadStore here, before this manager
     * queues any task.
     */
    private EpiDownloadTaskManager() {
        context = DeviceUtils.getAppContext();
        if (null == context) {
            throw new RuntimeException("EpiDownloadTaskManager__: Surprise ! DeviceUtil.getContext() = null !");
        }

        savePath = context.getExternalFilesDir("xbdownloads").toString();

        LogUtils.logDebug("EpiDownloadTaskManager__", "SAVE_PATH: " + savePath);

        // 设置下载任务的数据库访问
        DownloadStore.setDao(new DownloadTaskDaoImpl(context, DownloadTaskDBOrmBean.class));

        // On loss, unfinished tasks with a live downloader are set inactive and those without one
        // are saved as STATUS_NETWORK_UNAVAILABLE; canAutoResume is then reset so the next
        // available event can resume them.
        NetStatusReceiver.addListener(new NetStatusReceiver.NetStatusListener() {
            @Override
            public void onStatusChanged(boolean netWorkAvailable, int netStatus) {
                if (netWorkAvailable) {
                    // 网络可用
                    LogUtils.logDebug("EpiDownloadTaskManager__", "network is  available, resume all work");
                    // resumeAllTasks re-checks the network and the canAutoResume gate itself, so
                    // repeated available events start the tasks only once.
                    resumeAllTasks();  //重新触发下载任务
                } else {
                    // 网络不可用
                    LogUtils.logDebug("EpiDownloadTaskManager__", "network is not available, pause all work");
                    pauseAllTasks(false);
                    canAutoResume = true; //下次有网络,触发下载任务
                }
            }
        });
    }

    /**
     * Lazily creates the shared manager on first call; the constructor's side effects (save path,
     * DAO, network listener) happen only then.
     */
    public static EpiDownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new EpiDownloadTaskManager();
        }
        return instance;
    }

    /**
     * 更新剧集下载状态并保存
     *
     * @param bean
     * @param status
     */
    public static void updateStatus(EpiDownloadTaskDBBean bean, int status) {
        // Mutates the passed bean before persisting, so callers holding the same instance see the
        // new status at once.
        bean.setDownload_status(status);
        EpiDownloadTaskDataSource.getInstance().saveTask(bean);
    }

    /**
     * 剧集是否是待下载(状态0)
     *
     * @param bean
     * @return
     */
    public static boolean isPending(EpiDownloadTaskDBBean bean) {
        return bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_NA;
    }

    /**
     * 剧集是否是暂停(状态6)
     *
     * @param bean
     * @return
     */
    public static boolean isPaused(EpiDownloadTaskDBBean bean) {
        return bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_PAUSED;
    }

    /**
     * 网络是否可用
     *
     * @return
     */
    private boolean isNetworkAvailable() {
        boolean isNetWorking = DeviceUtils.isNetworkAvailable();
        LogUtils.logError("EpiDownloadTaskManager__", "isNetworkAvailable = " + isNetWorking);
        return isNetWorking;
    }

    /**
     * 是否是等待网络(状态7)
     *
     * @param bean
     * @return
     */
    public static boolean isWaitingNetwork(EpiDownloadTaskDBBean bean) {
        return bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_NETWORK_UNAVAILABLE;
    }

    /**
     * 未完成的任务(排除待下载和已停止的任务), 顺序反转
     *
     * @return 没有任务时返回null
     */
    private List<EpiDownloadTaskDBBean> getUnfinishedTasks() {

        // Keeps only tasks that are neither STATUS_NA nor failed, paused or succeeded, then
        // reverses the data source's order.
        List<EpiDownloadTaskDBBean> origTasks = EpiDownloadTaskDataSource.getInstance().getSortedTasks();
        List<EpiDownloadTaskDBBean> unfinishedEpiDownloadTaskDBBeans = null;
        // Null comes back only when the source has no tasks; if every task is filtered out, an
        // empty list is returned, which callers must also handle.
        if (origTasks == null || origTasks.isEmpty()) {
            LogUtils.logError("EpiDownloadTaskManager__", "unfinishedDownloadTasks = null or empty");
            return unfinishedEpiDownloadTaskDBBeans;
        }
        unfinishedEpiDownloadTaskDBBeans = new ArrayList<EpiDownloadTaskDBBean>();

        for (EpiDownloadTaskDBBean tmpEpiDownloadBean : origTasks) {
            if (!isStopped(tmpEpiDownloadBean) && !isPending(tmpEpiDownloadBean)) {
                unfinishedEpiDownloadTaskDBBeans.add(tmpEpiDownloadBean);
            }
        }

        // Reversing means resumes are queued opposite to getSortedTasks; e.g. sorted A, B, C is
        // resumed as C, B, A.
        Collections.reverse(unfinishedEpiDownloadTaskDBBeans);
        LogUtils.logDebug("EpiDownloadTaskManager__", "unfinishedEpiDownloadTaskDBBeans size : " + unfinishedEpiDownloadTaskDBBeans.size());
        return unfinishedEpiDownloadTaskDBBeans;
    }

    /**
     * 已停止: 状态为5, 6或4
     *
     * @param bean
     * @return
     */
    public static boolean isStopped(EpiDownloadTaskDBBean bean) {
        return bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_FAILED ||
                bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_PAUSED ||
                bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_SUCCESS;
    }

    /**
     * 是否是活跃的: 状态为1, 3或2
     *
     * @param bean
     * @return
     */
    public static boolean isActive(EpiDownloadTaskDBBean bean) {
        // STATUS_NA and STATUS_NETWORK_UNAVAILABLE are in neither this set nor isStopped's, so
        // pauseTask refuses beans in those states.
        return bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_PENDING ||
                bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_DOWNLOADING ||
                bean.getDownload_status() == EpiDownloadTaskDBBean.STATUS_PARSING;
    }

    /**
     * remove从数据库
     *
     * @param epiDownloadBean
     */
    public static void removeFromDb(EpiDownloadTaskDBBean epiDownloadBean) {
        // Deletes only the stored record; any live downloader task is left running, unlike
        // cancelAndDeleteTask.
        EpiDownloadTaskDataSource.getInstance().deleteTask(epiDownloadBean);
    }

    /**
     * 走全新的下载
     *
     * @param epiDownloadBean
     */
    private void startNewDownload(EpiDownloadTaskDBBean epiDownloadBean) {
        // STATUS_PENDING is saved before queueing so the stored state shows the episode as waiting
        // while earlier work holds the single executor thread.
        LogUtils.logDebug("EpiDownloadTaskManager__", "putEpiDownloadTask " + epiDownloadBean);
        //在队列等待中
        updateStatus(epiDownloadBean, EpiDownloadTaskDBBean.STATUS_PENDING);
        UrlParseDownloadTask urlParseDownloadTask = new UrlParseDownloadTask(epiDownloadBean);
        executor.execute(urlParseDownloadTask);

    }
    /**
     * Same as startNewDownload except that it queues a ResumeDownloadTask instead of a
     * UrlParseDownloadTask.
     */
    private void startResumeDownload(EpiDownloadTaskDBBean epiDownloadBean) {
        LogUtils.logDebug("EpiDownloadTaskManager__", "putResumeDownloadTask " + epiDownloadBean);
        //在队列等待中
        updateStatus(epiDownloadBean, EpiDownloadTaskDBBean.STATUS_PENDING);
        //开始下载
        ResumeDownloadTask resumeTask = new ResumeDownloadTask(epiDownloadBean);
        executor.execute(resumeTask);}

    public DownloadTask getDownloadTask(String taskId) {
        // Returns null when no downloader task is registered for the id; every caller in this
        // class checks for that.
        return BaseDownloadTask.findDownloadTask(taskId);
    }

    /**
     * 暂停所有未完成的下载任务, 网络断开的时候调用
     * 没有下载线程的任务改为等待网络状态
     *
     * @param active 设置给每个下载任务的active状态
     */
    public synchronized void pauseAllTasks(boolean active) {
        List<EpiDownloadTaskDBBean> tobeStopDownLoadAsks = getUnfinishedTasks();

        // An empty list passes this check; the loop below then does nothing.
        if (tobeStopDownLoadAsks == null) {
            LogUtils.logError("EpiDownloadTaskManager__", "notifyNewWorkNotAvailable: unfinishedDownloadTasks = null, no need");
            return;
        }

        // The active flag goes straight to each live downloader task (the network listener passes
        // false) and their stored status is not changed here; only tasks without a downloader get
        // STATUS_NETWORK_UNAVAILABLE.
        for (EpiDownloadTaskDBBean tmpEpiDownloadBean : tobeStopDownLoadAsks) {
            DownloadTask task = getDownloadTask(tmpEpiDownloadBean.getTask_id());
            if (null != task) {
                task.setActive(active);
                LogUtils.logDebug("EpiDownloadTaskManager__", "setNetworking false: pause task " + tmpEpiDownloadBean);
            } else {
                updateStatus(tmpEpiDownloadBean, EpiDownloadTaskDBBean.STATUS_NETWORK_UNAVAILABLE);
            }
        }
    }

    /**
     * 自动下载：网络可用的时候自动触发
     * 自动下载之前的未完成任务
     */
    public synchronized void resumeAllTasks() {
        // Returns before touching canAutoResume when offline, so the gate stays open for the next
        // attempt.
        if (!isNetworkAvailable()) {
            return;
        }
        List<EpiDownloadTaskDBBean> goContinueDownLoads = getUnfinishedTasks();

        if (null == goContinueDownLoads || goContinueDownLoads.isEmpty()) {
            LogUtils.logDebug("EpiDownloadTaskManager__", "no downloadInner task need to downloadInner");
            return;
        }

        // Checked after the empty-list test, so a call with nothing to resume does not use up the
        // one-shot gate.
        if (!canAutoResume) {

            LogUtils.logError("EpiDownloadTaskManager__", "canAutoResumeAllTasks = false, autoResumeAllTasks() has been invoke in this process");

            return;
        }
        // 有待恢复的下载，并且当前有网络时候才恢复
        canAutoResume = false; // only one time

        // Each task is re-saved as STATUS_PENDING and queued in the reversed order from
        // getUnfinishedTasks.
        for (int i = 0; i < goContinueDownLoads.size(); i++) {

            EpiDownloadTaskDBBean continueAskBean = goContinueDownLoads.get(i);
            startResumeDownload(continueAskBean);

            LogUtils.logError("EpiDownloadTaskManager__", "putResumeDownloadTask ,resume task " + continueAskBean);
        }
    }


    /**
     * 重试失败(状态5)的任务
     *
     * @param epiDownloadBean
     */
    public synchronized void retryFailedTask(EpiDownloadTaskDBBean epiDownloadBean) {

        if (epiDownloadBean == null) {

            LogUtils.logError("EpiDownloadTaskManager__", "updateFailedTask failed epiDownloadBean == null");

            return;
        }
        int status = epiDownloadBean.getDownload_status();

        if (status != EpiDownloadTaskDBBean.STATUS_FAILED) {

            LogUtils.logDebug("EpiDownloadTaskManager__", "updateFailedTask: tmpEpiDownloadBean not failed \n" + epiDownloadBean);

            return;
        }

        LogUtils.logDebug("EpiDownloadTaskManager__", "updateFailedTask: tmpEpiDownloadBean STATUS_FAILED remove and cancel self " + epiDownloadBean.toString());

        // Any existing downloader task for this id is deleted before the retry queues a new
        // ResumeDownloadTask; exceptions from delete are only printed.
        DownloadTask task = getDownloadTask(epiDownloadBean.getTask_id());
        if (null != task) {
            try {
                task.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When offline the toast is shown and the bean keeps STATUS_FAILED, so a later retry still
        // passes the status check.
        if (!isNetworkAvailable()) {
            SimpleToast.showShort("网络异常, 请稍后重试");
        } else {
            startResumeDownload(epiDownloadBean);
        }
    }

    /**
     * 新增一个任务
     *
     * @param epiDownloadBean
     */
    public synchronized void addTask(EpiDownloadTaskDBBean epiDownloadBean) {
        if (epiDownloadBean == null) {
            LogUtils.logError("EpiDownloadTaskManager__", "add task failed epiDownloadBean == null");
            return;
        }

        AppModel.getInstance().refresh();
        //找到该剧集的信息
        EpiDownloadTaskDBBean origEpisodeInfo = EpiDownloadTaskDataSource.getInstance().findTask(
                epiDownloadBean.getSecId(),
                epiDownloadBean.getProgramId(),
                epiDownloadBean.getTypeId()
        );

        //如果该剧集已存在, 并且传过来的任务不是待下载状态, 直接返回
        if (origEpisodeInfo != null && !isPending(epiDownloadBean)) {
            LogUtils.logError("EpiDownloadTaskManager__", "addTask: no need add task " + origEpisodeInfo.toString());
            return;
        }

        // Reached when no record matches the secId/programId/typeId triple, or when the incoming
        // bean is still STATUS_NA; e.g. re-adding a stored episode with a STATUS_NA bean starts it
        // again as a new download.
        if (!isNetworkAvailable()) {
            SimpleToast.showShort("网络异常, 请稍后重试");
        } else {
            //走全新的下载
            startNewDownload(epiDownloadBean);
        }
    }

    /**
     * 恢复暂停状态的任务, 其他状态不处理
     *
     * @param epiDownloadBean
     * @return 是否已开始恢复下载
     */
    public boolean resumeTask(EpiDownloadTaskDBBean epiDownloadBean) {
        // hasFileExists ends true only when the bean was paused and the network was up, that is,
        // when a ResumeDownloadTask was queued.
        boolean hasFileExists = false;
        if (epiDownloadBean.getDownload_status() != EpiDownloadTaskDBBean.STATUS_PAUSED) {

            LogUtils.logError("EpiDownloadTaskManager__", "resumeTask , not resume task status not STATUS_PAUSED  :  " + epiDownloadBean);

            return hasFileExists;
        }
        if (!isNetworkAvailable()) {
            SimpleToast.showShort("网络异常, 请稍后重试");
        } else {
            startResumeDownload(epiDownloadBean);
            hasFileExists = true;
        }
        return hasFileExists;
    }


    /**
     * 暂停一个任务
     *
     * @param bean 任务bean
     */
    public void pauseTask(EpiDownloadTaskDBBean bean) {
        if (!isActive(bean)) {
            LogUtils.logError("EpiDownloadTaskManager__", "not working status, cannot pause: status = " + bean.getDownload_status());
            return;
        }
        LogUtils.logDebug("EpiDownloadTaskManager__", "pauseTask " + bean);
        // STATUS_PAUSED is saved before touching the downloader, so the stored state is paused
        // even when no downloader exists or pause() throws.
        updateStatus(bean, EpiDownloadTaskDBBean.STATUS_PAUSED);

        DownloadTask task = getDownloadTask(bean.getTask_id());
        if (null != task) {
            try {
                task.pause();
                LogUtils.logDebug("EpiDownloadTaskManager__", "downloadTask.pauseDownLoadTask " + bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 没有下载线程的,只更新状态
            LogUtils.logDebug("EpiDownloadTaskManager__", "Warning download task = null");
        }
    }


    /**
     * 从数据库删除任务并取消下载
     *
     * @param epiDownloadBean
     * @return
     */
    public boolean cancelAndDeleteTask(EpiDownloadTaskDBBean epiDownloadBean) {
        // The record is removed first, then any downloader task is deleted; exceptions from the
        // lookup or delete are printed, and the method returns true in every case.
        LogUtils.logDebug("EpiDownloadTaskManager__", "cancelAndDeleteTask " + epiDownloadBean);
        //从数据库中删除
        removeFromDb(epiDownloadBean);
        try {
            DownloadTask downloadTask = getDownloadTask(epiDownloadBean.getTask_id());
            if (downloadTask != null) {
                LogUtils.logError("EpiDownloadTaskManager__", "cancel downloadTask of downloader_v2 ");
                downloadTask.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 异步的删除
     *
     * @param epiDownloadBean
     */
    public void cancelTaskAsync(final EpiDownloadTaskDBBean epiDownloadBean) {
        // Runs cancelAndDeleteTask on a new plain thread per call, so the caller is not blocked
        // and gets no result or completion signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelAndDeleteTask(epiDownloadBean);
            }
        }).start();
    }

    /**
     * 任务下载中的进度
     *
     * @param epiDownloadBean
     * @return
     */
    public int getTaskProgress(EpiDownloadTaskDBBean epiDownloadBean) {

        int progress = 0;
        DownloadTask task = getDownloadTask(epiDownloadBean.getTask_id());
        if (null != task) {
            // Multiplies the downloader's getTotalCount() value by 100 and truncates; e.g. 0.456
            // gives 45. Stays 0 when no downloader task is found.
            progress = (int) (task.getTotalCount() * 100.0);
        }

        return progress;
    }

    /**
     * 根据task_id 获取已经下载的大小
     */
    public long getTaskSize(EpiDownloadTaskDBBean epiDownloadBean) {
        long size = 0;
        try {
            // Uses DownloadManager2 directly rather than getDownloadTask; any exception from the
            // lookup or computeSize is printed and the size stays 0.
            DownloadTask task = DownloadManager2.getInstance().getTask(epiDownloadBean.getTask_id());
            size = task.computeSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}

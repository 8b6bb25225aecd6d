/*
 * Process-wide singleton that keeps download task records in an EpiDownloadDao table and mirrors
 * them in a map keyed by EpiDownloadTaskDBBean.Key. The map loads lazily on first access. Lookups,
 * status reads and the sorted list are served from the map, while saveTask and deleteTask change
 * the map and the database together under the instance lock. queryAllTasks builds the sorted list
 * on a new thread and hands it to the callback on the main thread.
 */
package me.belnovo.zhibo.download2;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.EpiDownloadDao;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.MainThreadUtils;

public class EpiDownloadTaskDataSource {
    private static EpiDownloadTaskDataSource instance = null;
    /**
     * Orders by insert time, newest first: compare(5, 9) returns 1, so the bean with time 9 comes
     * before the one with time 5. Equal times return 0.
     */
    public static Comparator<EpiDownloadTaskDBBean> insertTimeComparator = new Comparator<EpiDownloadTaskDBBean>() {
        @Override
        public int compare(EpiDownloadTaskDBBean lhs, EpiDownloadTaskDBBean rhs) {
            int i = 0;
            if (lhs.getInsert_time() > rhs.getInsert_time()) {
                i = -1;
            } else if (lhs.getInsert_time() < rhs.getInsert_time()) {
                i = 1;
            }
            return i;
        }
    };
    /**
     * Stays null until the table yields at least one row, because loadAll() returns null for an
     * empty or failed read.
     */
    private HashMap<EpiDownloadTaskDBBean.Key, EpiDownloadTaskDBBean> cache = null;
    EpiDownloadDao dbHelper = null;

    private EpiDownloadTaskDataSource(Context context) {
        dbHelper = new EpiDownloadDao(context);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; it is built from the
     * application context.
     */
    public static synchronized EpiDownloadTaskDataSource getInstance() {
        if (instance == null) {
            instance = new EpiDownloadTaskDataSource(DeviceUtils.getAppContext());
        }
        return instance;
    }

    /**
     * While the table is empty, cache stays null and every call queries the database again.
     */
    private synchronized HashMap<EpiDownloadTaskDBBean.Key, EpiDownloadTaskDBBean> getCache() {
        if (cache == null) {
            cache = loadAll();
        }
        return cache;
    }

    /**
     * Not synchronized and does not touch the field; the local map shadows it. Returns null, not
     * an empty map, on a SQLException or zero rows. Rows sharing a key overwrite one another, so
     * the last row read wins.
     */
    public HashMap<EpiDownloadTaskDBBean.Key, EpiDownloadTaskDBBean> loadAll() {
        LogUtils.logDebug("EpiDownloadTaskDataSource__", "initInner....................");

        List<EpiDownloadTaskDBBean> epiDownloadBeans = null;
        HashMap<EpiDownloadTaskDBBean.Key, EpiDownloadTaskDBBean> cache = null;
        try {
            epiDownloadBeans = dbHelper.getAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (epiDownloadBeans == null || epiDownloadBeans.isEmpty()) {
            LogUtils.logError("EpiDownloadTaskDataSource__", "epiDownloadBeans = null or empty");
        } else {
            cache = new HashMap<EpiDownloadTaskDBBean.Key, EpiDownloadTaskDBBean>();
            for (EpiDownloadTaskDBBean epiDownloadTaskDBBean : epiDownloadBeans) {
                cache.put(epiDownloadTaskDBBean.getKey(), epiDownloadTaskDBBean);
            }
            LogUtils.logDebug("EpiDownloadTaskDataSource__", "initInner cache.size = " + cache.size());

        }
        return cache;
    }

    public synchronized EpiDownloadTaskDBBean findTask(int categoryKey, String program_id, String epi_id) {
        return getCache() != null ? getCache().get(new EpiDownloadTaskDBBean.Key(categoryKey, program_id, epi_id)) : null;
    }

    /**
     * There are three paths. With no cache, the bean is inserted and the whole table reloaded, so
     * the cache holds the database's copies. When a cached entry exists, the new values are merged
     * into that cached object, which is then saved, so the instance callers already hold stays
     * current; this happens even for a stopped bean. Otherwise the bean is inserted and cached as
     * the caller's own object. A stopped bean that is not yet stored is never inserted.
     */
    public synchronized void saveTask(EpiDownloadTaskDBBean epiDownloadBean) {


        try {
            if (getCache() == null) {
                if (EpiDownloadTaskManager.isStopped(epiDownloadBean)) {
                    LogUtils.logDebug("EpiDownloadTaskDataSource__", "getCache() = null, but isEndStatus, will not insert task : " + epiDownloadBean);
                } else {
                    LogUtils.logDebug("EpiDownloadTaskDataSource__", "getCache() = null, insert and refresh cache: " + epiDownloadBean);

                    dbHelper.insert(epiDownloadBean);

                    // After the insert the table has at least this row, so the cache becomes
                    // non-null unless the reload fails.
                    cache = loadAll();

                }


            } else {
                EpiDownloadTaskDBBean currentTask = getCache().get(epiDownloadBean.getKey());
                if (currentTask != null) {

                    currentTask.update(epiDownloadBean);
                    LogUtils.logDebug("EpiDownloadTaskDataSource__", "update EpiDownloadTaskDBBean:" + currentTask);

                    dbHelper.save(currentTask);


                } else {
                    if (EpiDownloadTaskManager.isStopped(epiDownloadBean)) {
                        LogUtils.logDebug("EpiDownloadTaskDataSource__", "exist = null but epiDownloadBean isEndStatus, will not insert task:" + epiDownloadBean);
                    } else {
                        LogUtils.logDebug("EpiDownloadTaskDataSource__", "exist = null, insert EpiDownloadTaskDBBean: " + epiDownloadBean);

                        dbHelper.insert(epiDownloadBean);
                        getCache().put(epiDownloadBean.getKey(), epiDownloadBean);

                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback may be null. A null list, meaning no cache because the table is empty, reaches
     * onFailure with code 0; an existing cache always gives onSuccess, even with an empty list.
     */
    public void queryAllTasks(final TaskListCallback<List<EpiDownloadTaskDBBean>> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final List<EpiDownloadTaskDBBean> epiDownloadList = getSortedTasks();

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {

                        LogUtils.logDebug("EpiDownloadTaskDataSource__", "getEpiDownloadTaskDBs = " + epiDownloadList);

                        if (epiDownloadList == null) {
                            if (cb != null) {
                                cb.onFailure(0, "暂无下载任务");
                            }
                        } else {
                            if (cb != null) {
                                cb.onSuccess(epiDownloadList);
                            }

                        }
                    }
                });
            }
        }).start();
    }

    public interface TaskListCallback<T> {
        void onSuccess(T data);

        void onFailure(int code, String errorMsg);
    }

    /**
     * 缓存中没有该任务时返回 0
     */
    public int getDownloadStatus(int categoryKey, String program_id, String epi_id) {
        // Relies on findTask's lock; the status is whatever the cached bean last received through
        // saveTask.
        EpiDownloadTaskDBBean bean = findTask(categoryKey, program_id, epi_id);
        if (bean == null) {
            return EpiDownloadTaskDBBean.STATUS_NA;
        } else {
            return bean.getDownload_status();
        }
    }

    /**
     * The database delete runs even when no cache is loaded, so the row is removed either way.
     */
    public synchronized void deleteTask(EpiDownloadTaskDBBean epiDownloadBean) {
        LogUtils.logDebug("EpiDownloadTaskDataSource__", "delete: " + epiDownloadBean);
        try {
            if (getCache() != null) {
                getCache().remove(epiDownloadBean.getKey());
            }

            dbHelper.delete(epiDownloadBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list, so sorting it does not reorder the map, but it holds the same bean
     * objects as the cache. Returns null while the cache is null.
     */
    public synchronized List<EpiDownloadTaskDBBean> getSortedTasks() {
        List<EpiDownloadTaskDBBean> list = null;
        if (getCache() != null) {
            list = new ArrayList<EpiDownloadTaskDBBean>(getCache().values());
            Collections.sort(list, insertTimeComparator);
        }

        return list;
    }
}

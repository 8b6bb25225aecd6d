/*
 * Persists download tasks for a DownloadStore through an ORMLite DAO over the
 * DownloadTaskDBOrmBean table, converting between that bean and DownloadInfo in each direction.
 * The constructor makes sure the table exists. getAll reads every row, add inserts or replaces a
 * whole task, remove deletes by taskId on the raw SQLite database inside a transaction, and update
 * writes only the columns the task marks as modified. add and update clear the task's modified
 * flags after writing, so the next update sends only later changes.
 */
package me.belnovo.zhibo.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.bean.db.DownloadTaskDBOrmBean;
import me.belnovo.zhibo.model.dao.BaseDao;
import me.belnovo.zhibo.model.database.AppDatabaseHelper;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import store.DownloadInfo;
import store.DownloadStore;

public class DownloadTaskDaoImpl extends BaseDao<DownloadTaskDBOrmBean> implements DownloadStore.Dao {

    public DownloadTaskDaoImpl(Context context, Class<DownloadTaskDBOrmBean> clazz) {
        super(context, clazz);
        try {
            // A failure here is logged and swallowed, so the object is still built and any problem
            // shows up in later queries.
            TableUtils.createTableIfNotExists(getDao().getConnectionSource(), clazz);
        } catch (SQLException e) {
            LogUtils.logError(LOG_TAG,Log.getStackTraceString(e));
        }
    }

    private static final String LOG_TAG = "DownloadTaskDaoORMLiteImpl__";

    /**
     * Null input yields an empty list, so getAll returns a list rather than null.
     */
    private List<DownloadInfo> toTaskList(List<DownloadTaskDBOrmBean> downloadTaskDBOrmBeans) {
        List<DownloadInfo> list = new ArrayList<>();
        if (downloadTaskDBOrmBeans != null) {
            for (DownloadTaskDBOrmBean downloadTaskDBOrmBean : downloadTaskDBOrmBeans) {
                list.add(downloadTaskDBOrmBean.toDownloadTaskDB());
            }
        }
        return list;
    }

    @Override
    public List<DownloadInfo> getAll() throws Exception {
        List<DownloadTaskDBOrmBean> dbBeans = getDao().queryForAll();
        LogUtils.logDebug(LOG_TAG, "getAllDownloadTaskDB = " + dbBeans);
        return toTaskList(dbBeans);
    }

    @Override
    public void remove(String taskId) throws Exception {
        // Goes through AppDatabaseHelper's writable database rather than the DAO. The ?
        // placeholder binds taskId as a value, so quotes inside it don't change the statement.
        SQLiteDatabase database = AppDatabaseHelper.getInstance(DeviceUtils.getAppContext()).getWritableDatabase();
        database.beginTransaction();
        // Built only for the debug log below; the statement that runs is the parameterized one on
        // the next line.
        String sql = String.format("delete from DownloadTaskDBOrmBean where taskId = '%s'", taskId);
        database.execSQL("delete from DownloadTaskDBOrmBean where taskId = ?", new Object[]{taskId});
        // endTransaction commits the delete only because the transaction was marked successful
        // here; otherwise it would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
        LogUtils.logDebug(LOG_TAG, "deleteDownloadTaskToDB sql = " + sql);
    }

    @Override
    public void add(DownloadInfo task) throws Exception {
        DownloadTaskDBOrmBean dbOrmBean = DownloadTaskDBOrmBean.fromDownloadTaskDB(task);
        // createOrUpdate inserts when no row has the bean's id and overwrites that row when one
        // does.
        getDao().createOrUpdate(dbOrmBean);
        LogUtils.logDebug(LOG_TAG, "addDownloadTaskToDB " + dbOrmBean);
        // Clearing the flags after the full write keeps the next update from resending fields that
        // are already stored.
        task.clearModified();
    }


    @Override
    public void update(DownloadInfo task) throws Exception {

        long startTime = System.currentTimeMillis();
        // 只更新被修改过的字段
        StringBuilder cmd = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Each modified field appends a "column=?," fragment and puts its value at the matching
        // index in args, so placeholders and values stay aligned. Example: with only url and
        // readLength modified, cmd becomes "url=?,curUrlReadLength=?," and args is [url,
        // readLength].
        if (task.isUrlModified()) {
            cmd.append("url=?,");
            args.add(String.valueOf(task.getUrl()));
        }
        if (task.isDirModified()) {
            cmd.append("savePath=?,");
            args.add(String.valueOf(task.getDir()));
        }
        if (task.isTotalCountModified()) {
            cmd.append("totalUrlNum=?,");
            args.add(String.valueOf(task.getTotalCount()));
        }
        if (task.isFinishedCountModified()) {
            cmd.append("downloadedUrlNum=?,");
            args.add(String.valueOf(task.getFinishedCount()));
        }
        if (task.isFileLengthModified()) {
            cmd.append("curUrlTotalLength=?,");
            args.add(String.valueOf(task.getFileLength()));
        }
        if (task.isReadLengthModified()) {
            cmd.append("curUrlReadLength=?,");
            args.add(String.valueOf(task.getReadLength()));
        }
        if (task.isFinalPathModified()) {
            cmd.append("finalFilePath=?,");
            args.add(String.valueOf(task.getFinalPath()));
        }
        if (task.isPlayUrlJsonModified()) {
            cmd.append("parsedData=?,");
            args.add(String.valueOf(task.getPlayUrlJson()));
        }
        if (task.isRangeSupportModified()) {
            cmd.append("supportBreak=?,");
            args.add(String.valueOf(task.getRangeSupport()));
        }

        String setStr = cmd.toString();
        if (!TextUtils.isEmpty(setStr)) {
            // substring drops the trailing comma; for the example above this gives "update
            // DownloadTaskDBOrmBean set url=?,curUrlReadLength=? where taskId = ?".
            String sql = String.format("update DownloadTaskDBOrmBean set %s where taskId = ?", setStr.substring(0, setStr.length() - 1));
            // taskId goes last because its placeholder comes after all the SET placeholders.
            args.add(String.valueOf(task.getTaskId()));
            LogUtils.logDebug(LOG_TAG, "updating task :  isParsedDataModify() " + task.isPlayUrlJsonModified());
            getDao().updateRaw(sql, args.toArray(new String[0]));
        }else{
            LogUtils.logError(LOG_TAG,"No need update , setStr is empty."+"  task = "+task.toString());
        }

        LogUtils.logDebug(LOG_TAG, "update time cost: " + (System.currentTimeMillis() - startTime));
        // Runs only if updateRaw returned. If it throws, the flags stay set, so a later update
        // sends those fields again.
        task.clearModified();

    }

}

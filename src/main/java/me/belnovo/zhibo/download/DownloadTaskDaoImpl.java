package me.belnovo.zhibo.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.d.e_2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.bean.db.DownloadTaskDBOrmBean;
import me.belnovo.zhibo.download2.BaseDownloadTask;
import me.belnovo.zhibo.download2.ResumeDownloadTask;
import me.belnovo.zhibo.model.dao.BaseDao;
import me.belnovo.zhibo.model.database.AppDatabaseHelper;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;

public class DownloadTaskDaoImpl extends BaseDao<DownloadTaskDBOrmBean> implements ResumeDownloadTask {

    public DownloadTaskDaoImpl(Context context, Class<DownloadTaskDBOrmBean> clazz) {
        super(context, clazz);
        try {
            e_2.a(getDao().m(), clazz);
        } catch (SQLException e) {
            LogUtils.logError(LOG_TAG,Log.getStackTraceString(e));
        }
    }

    private static final String LOG_TAG = "DownloadTaskDaoORMLiteImpl__";

    private List<BaseDownloadTask> toTaskList(List<DownloadTaskDBOrmBean> downloadTaskDBOrmBeans) {
        List<BaseDownloadTask> list = new ArrayList<>();
        if (downloadTaskDBOrmBeans != null) {
            for (DownloadTaskDBOrmBean downloadTaskDBOrmBean : downloadTaskDBOrmBeans) {
                list.add(downloadTaskDBOrmBean.toDownloadTaskDB());
            }
        }
        return list;
    }

    @Override
    public List<BaseDownloadTask> shouldRun() throws Exception {
        List<DownloadTaskDBOrmBean> dbBeans = getDao().b();
        LogUtils.logDebug(LOG_TAG, "getAllDownloadTaskDB = " + dbBeans);
        return toTaskList(dbBeans);
    }

    @Override
    public void retryDownload(String taskId) throws Exception {
        SQLiteDatabase database = AppDatabaseHelper.getInstance(DeviceUtils.getAppContext()).getWritableDatabase();
        database.beginTransaction();
        String sql = String.format("delete from DownloadTaskDBOrmBean where taskId = '%s'", taskId);
        database.execSQL("delete from DownloadTaskDBOrmBean where taskId = ?", new Object[]{taskId});
        database.setTransactionSuccessful();
        database.endTransaction();
        LogUtils.logDebug(LOG_TAG, "deleteDownloadTaskToDB sql = " + sql);
    }

    @Override
    public void handleResult(BaseDownloadTask task) throws Exception {
        DownloadTaskDBOrmBean dbOrmBean = DownloadTaskDBOrmBean.fromDownloadTaskDB(task);
        getDao().b(dbOrmBean);
        LogUtils.logDebug(LOG_TAG, "addDownloadTaskToDB " + dbOrmBean);
        task.u();
    }


    @Override
    public void updateDownloadTask(BaseDownloadTask task) throws Exception {

        long startTime = System.currentTimeMillis();
        // 只更新被修改过的字段
        StringBuilder cmd = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (task.l()) {
            cmd.append("url=?,");
            args.add(String.valueOf(task.d()));
        }
        if (task.m()) {
            cmd.append("savePath=?,");
            args.add(String.valueOf(task.e()));
        }
        if (task.n()) {
            cmd.append("totalUrlNum=?,");
            args.add(String.valueOf(task.f()));
        }
        if (task.o()) {
            cmd.append("downloadedUrlNum=?,");
            args.add(String.valueOf(task.g()));
        }
        if (task.p()) {
            cmd.append("curUrlTotalLength=?,");
            args.add(String.valueOf(task.h()));
        }
        if (task.q()) {
            cmd.append("curUrlReadLength=?,");
            args.add(String.valueOf(task.i()));
        }
        if (task.r()) {
            cmd.append("finalFilePath=?,");
            args.add(String.valueOf(task.a()));
        }
        if (task.s()) {
            cmd.append("parsedData=?,");
            args.add(String.valueOf(task.b()));
        }
        if (task.t()) {
            cmd.append("supportBreak=?,");
            args.add(String.valueOf(task.j()));
        }

        String setStr = cmd.toString();
        if (!TextUtils.isEmpty(setStr)) {
            String sql = String.format("update DownloadTaskDBOrmBean set %s where taskId = ?", setStr.substring(0, setStr.length() - 1));
            args.add(String.valueOf(task.c()));
            LogUtils.logDebug(LOG_TAG, "updating task :  isParsedDataModify() " + task.s());
            getDao().a(sql, args.toArray(new String[0]));
        }else{
            LogUtils.logError(LOG_TAG,"No need update , setStr is empty."+"  task = "+task.toString());
        }

        LogUtils.logDebug(LOG_TAG, "update time cost: " + (System.currentTimeMillis() - startTime));
        task.u();

    }

}

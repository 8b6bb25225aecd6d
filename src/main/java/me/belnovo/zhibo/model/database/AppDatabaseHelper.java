/*
 * Opens the app's ORMLite SQLite database "ormlite_sql.db" at schema version 6 through one shared
 * instance built on the application context. getDao caches one DAO per entity class and creates
 * that class's table the first time it is requested. onCreate creates the tables of the listed
 * entities, and onUpgrade drops all of them and creates them again, so an upgrade discards every
 * stored row. close clears the DAO cache.
 */
package me.belnovo.zhibo.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import me.belnovo.zhibo.bean.db.ChannelConfigBean;
import me.belnovo.zhibo.bean.db.DianBoHistory;
import me.belnovo.zhibo.bean.db.DianboConfig;
import me.belnovo.zhibo.bean.db.DownloadTaskDBOrmBean;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.bean.db.PlayHistory;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;

public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Keyed by fully qualified class name. close clears this map and sets it to null.
     */
    private Map<String, Dao> daoCache = new HashMap<>();

    private static AppDatabaseHelper instance;

    private String tag = "DataBaseHelper_";


    /**
     * createTables and recreateTables both work from this list. A class outside it gets its table
     * only when getDao first asks for it.
     */
    Class[] entityClasses = new Class[]{
            ChannelConfigBean.class,
            DianBoHistory.class,
            PlayHistory.class,
            DianboConfig.class,
            EpiDownloadTaskDBBean.class,
            DownloadTaskDBOrmBean.class
    };

    /**
     * The context argument is ignored; the instance is always built on
     * DeviceUtils.getAppContext().
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabaseHelper.class) {
                if (instance == null) {
                    instance = new AppDatabaseHelper(DeviceUtils.getAppContext());
                }
            }
        }
        return instance;
    }

    public AppDatabaseHelper(Context context) {
        // Raising the version number makes SQLite call onUpgrade on existing installs.
        super(context, "ormlite_sql.db", null, 6);
    }


    private void createTables(ConnectionSource connectionSource) {
        try {
            // One SQLException ends the loop, so the classes after the failing one get no table
            // here.
            for (int i = 0; i < entityClasses.length; i++) {
                TableUtils.createTableIfNotExists(connectionSource, entityClasses[i]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the tables, ignoring errors for tables that are missing. onUpgrade creates them
     * again afterwards.
     */
    private void recreateTables(ConnectionSource connectionSource) {
        try {
            for (int i = 0; i < entityClasses.length; i++) {
                TableUtils.dropTable(connectionSource, entityClasses[i], true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        String key = clazz.getName();
        Dao dao = null;
        if (daoCache.containsKey(key)) {
            dao = daoCache.get(key);
        } else {
            // Makes sure the table exists before the DAO is first handed out, which also covers
            // classes missing from entityClasses.
            TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
            dao = super.getDao(clazz);
            daoCache.put(key, dao);
        }
        return (D) dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        LogUtils.logDebug(tag, "lin: DataBaseHelper");
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtils.buildTag("database upgrade :" + oldVersion + " to " + newVersion);
        // 由低到高升级，则需要累积升级
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    recreateTables(connectionSource);
                    break;
                default:
                    recreateTables(connectionSource);
                    break;
            }
        }
        // Needed after the drops, because recreateTables leaves no tables behind.
        createTables(connectionSource);
        LogUtils.buildTag("upgrade database to:");
    }


    @Override
    public void close() {
        super.close();
        // Cached DAOs are bound to the connection source being closed, so they are discarded.
        daoCache.clear();
        daoCache = null;
    }
}

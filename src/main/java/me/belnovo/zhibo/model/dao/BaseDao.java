/*
 * Wraps an ORMLite Dao keyed by Integer ids, obtained from the shared AppDatabaseHelper singleton.
 * Every SQLException is caught and printed rather than passed to the caller. saveUnique asks a
 * DuplicateFinder for existing rows and either updates the first one or inserts a new row.
 */
package me.belnovo.zhibo.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import me.belnovo.zhibo.model.database.AppDatabaseHelper;

public class BaseDao<T> {

    private Context context;

    private AppDatabaseHelper dbHelper;

    private Dao<T, Integer> dao;

    /**
     * findExisting returns matching rows, where null or empty means there are none. copyId moves
     * the stored id onto the new object so that update overwrites that row.
     */
    public interface DuplicateFinder<T> {
        List<T> findExisting(T t);

        void copyId(T src, T target);
    }

    public BaseDao(Context context, Class<T> clazz) {
        this.context = context;
        dbHelper = AppDatabaseHelper.getInstance(context);
        try {
            // If this throws, dao stays null.
            dao = dbHelper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int create(T data) {
        // The result is -1 when create throws, and otherwise the count ORMLite returns.
        int i = -1;
        try {
            i = getDao().create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    public void saveUnique(T data, DuplicateFinder<T> finder) {
        try {
            List<T> lists = finder.findExisting(data);
            if (lists != null && lists.size() > 0) {
                // Only the first match is reused. Any further duplicates stay as they are.
                finder.copyId(lists.get(0), data);
                getDao().update(data);
            } else {
                getDao().create(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<T, Integer> getDao() {
        return dao;
    }

    public void clearTable() {
        try {
            // Deletes every row but keeps the table.
            getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps per-program playback settings, one row per programId. Each save method builds a config
 * holding one value and lets updateField upsert only that column. It returns the entity with the
 * new value set, or null on SQL failure.
 */
package me.belnovo.zhibo.model.dao;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import me.belnovo.zhibo.bean.db.DianboConfig;

public class DianboConfigDao extends BaseDao<DianboConfig> {

    public DianboConfigDao(Context context) {
        super(context, DianboConfig.class);
    }

    // Inserts the config if its program has no row yet, otherwise sets the given column
    private DianboConfig updateField(DianboConfig config, String fieldName, Object value) {
        try {
            List<DianboConfig> lists = getDao().queryForEq("programId", config.getProgramId());
            if (lists != null && lists.size() > 0) {
                // The returned object is the row as read before the update, so it still holds the
                // old column value. The save methods set the new value on it afterwards.
                config = lists.get(0);
                UpdateBuilder<DianboConfig, Integer> updateBuilder = getDao().updateBuilder();
                updateBuilder.updateColumnValue(fieldName, value);
                // Every row with this programId is updated, not only the first one fetched.
                updateBuilder.where().eq("programId", config.getProgramId());
                updateBuilder.update();
            } else {
                // A new row holds only the programId and the one field being saved. Every other
                // field keeps the value a fresh DianboConfig has.
                getDao().create(config);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // null tells the save methods that the write failed.
            config = null;
        }
        return config;
    }

    public DianboConfig findByProgramId(String proId) {
        try {
            List<DianboConfig> lists = getDao().queryForEq("programId", proId);
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public DianboConfig saveStartPlayPosition(String proId, long startPlayPosition) {
        DianboConfig config = new DianboConfig();
        config.setProgramId(proId);
        config.setStartPlayPosition(startPlayPosition);
        // For example, with a stored value of 1000 and a new value of 5000, updateField writes
        // 5000 but returns the row read with 1000. The line below corrects it to 5000.
        config = updateField(config, "startPlayPosition", startPlayPosition);
        if (config != null) {
            config.setStartPlayPosition(startPlayPosition);
        }
        return config;
    }

    public DianboConfig saveEpSortType(String proId, int epSortType) {
        DianboConfig config = new DianboConfig();
        config.setProgramId(proId);
        config.setEpSortType(epSortType);
        config = updateField(config, "epSortType", epSortType);
        if(config!=null){
            config.setEpSortType(epSortType);
        }
        return config;
    }

    public DianboConfig saveEndPlayPosition(String proId, long endPlayPosition) {
        DianboConfig config = new DianboConfig();
        config.setProgramId(proId);
        config.setEndPlayPosition(endPlayPosition);
        config = updateField(config, "endPlayPosition", endPlayPosition);
        if(config!=null){
            config.setEndPlayPosition(endPlayPosition);
        }
        return config;
    }
}

/*
 * Saves play history as at most one row per cid, or per pid when there is no cid. It does this
 * through BaseDao.saveUnique, with a finder that looks up an existing row and copies its id.
 */
package me.belnovo.zhibo.model.dao;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import me.belnovo.zhibo.bean.db.PlayHistory;

public class PlayHistoryDao extends BaseDao<PlayHistory> {


    public PlayHistoryDao(Context context) {
        super(context, PlayHistory.class);
    }

    public void savePlayHistory(PlayHistory playHistory) {
        DuplicateFinder<PlayHistory> finder = new DuplicateFinder<PlayHistory>(){

            @Override
            public List<PlayHistory> findExisting(PlayHistory playHistory) {
                try {
                    // cid wins whenever it is set, and pid is consulted only without one. With
                    // both null, the result is null and saveUnique inserts a new row.
                    if(playHistory.getCid()!=null) {
                        return getDao().queryForEq("cid",playHistory.getCid());
                    }
                    if(playHistory.getPid()!=null){
                        return getDao().queryForEq("pid",playHistory.getPid());
                    }
                } catch (SQLException e) {
                    // After an SQL error the finder returns null, so saveUnique creates a new row
                    // instead of updating one.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void copyId(PlayHistory src, PlayHistory target) {
                target.setId(src.getId());
            }
        };
        saveUnique(playHistory, finder);
    }
}

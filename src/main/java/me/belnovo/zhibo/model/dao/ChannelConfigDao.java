/*
 * Stores channel configs that are identified either by cid or by the pair of pid and secId.
 * Lookups return the first matching row, or null when the key is null, nothing matches, or SQL
 * fails. saveOrUpdate picks the same key to decide between updating an existing row and inserting
 * a new one.
 */
package me.belnovo.zhibo.model.dao;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import me.belnovo.zhibo.bean.db.ChannelConfigBean;

public class ChannelConfigDao extends BaseDao<ChannelConfigBean> {

    public ChannelConfigDao(Context context) {
        super(context, ChannelConfigBean.class);
    }

    public ChannelConfigBean findByCid(String cid) {
        if (cid == null) {
            return null;
        }
        try {
            // Several rows may share a cid; only the first is returned.
            List<ChannelConfigBean> lists = getDao().queryForEq("cid", cid);
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A row matches only when both pid and secId are equal.
     */
    public ChannelConfigBean findByPidAndSecId(String pid, int secId) {
        if (pid == null) {
            return null;
        }
        try {
            List<ChannelConfigBean> lists = getDao().queryBuilder().where()
                    .eq("pid",pid)
                    .and()
                    .eq("secId",secId)
                    .query();
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveOrUpdate(ChannelConfigBean config) {
        try {
            List<ChannelConfigBean> lists = null;
            // cid takes precedence. Clearing pid keys the row by cid alone, so findByPidAndSecId
            // will never return it.
            if (config.getCid() != null) {
                config.setPid(null);
            }
            if (config.getCid() != null) {
                lists = getDao().queryForEq("cid", config.getCid());
            } else if (config.getPid() != null) {
                lists = getDao().queryBuilder().where()
                        .eq("pid",config.getPid())
                        .and()
                        .eq("secId",config.getSecId())
                        .query();
            }
            if (lists != null && lists.size() > 0) {
                // The id comes from the first match, so update overwrites that stored row instead
                // of adding one.
                config.setId(lists.get(0).getId());
                getDao().update(config);
            } else {
                getDao().create(config);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

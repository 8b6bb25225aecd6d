/*
 * Looks up stored on-demand playback history by programId.
 */
package me.belnovo.zhibo.model.dao;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import me.belnovo.zhibo.bean.db.DianBoHistory;
import me.belnovo.zhibo.utils.LogUtils;

public class DianBoHistoryDao extends BaseDao<DianBoHistory>{

	public DianBoHistoryDao(Context context) {
		super(context, DianBoHistory.class);
	}
	
	/**
	 * Returns the first matching row and logs how many matched. It returns null when nothing
	 * matches or SQL fails.
	 */
	public DianBoHistory findByProgramId(String programId) {
		try {
            List<DianBoHistory> lists = getDao().queryForEq("programId", programId);
			if (lists != null) {
				if (lists.size() > 0) {
					LogUtils.buildTag("history list size:"+lists.size());
					DianBoHistory history = lists.get(0);
					return history;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}

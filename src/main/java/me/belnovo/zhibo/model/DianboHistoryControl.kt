/*
 * Keeps one on-demand playback history row per program id through a single, lazily created
 * DianBoHistoryDao. Each entry point acts only for a DianBo pair with a non-null pid and does its
 * database work in a task on BackgroundExecutor. updateProgress and updateEpisode read the
 * existing row or start a new one, change their own fields and write it back with createOrUpdate,
 * so other fields survive. saveRecord instead deletes any existing row and creates a fresh one
 * with every field set. updateEpisode also saves a PlayHistory.
 */
package me.belnovo.zhibo.model

import android.content.Context
import me.belnovo.zhibo.bean.db.DianBoHistory
import me.belnovo.zhibo.bean.db.PlayHistory
import me.belnovo.zhibo.model.dao.DianBoHistoryDao
import me.belnovo.zhibo.utils.BackgroundExecutor
import me.belnovo.zhibo.utils.LogUtils

object DianboHistoryControl {
    /**
     * Created on the first getHistoryDao call from that call's context and reused after, so later
     * context arguments are ignored.
     */
    private var historyDao: DianBoHistoryDao? = null
    fun getHistoryDao(context: Context): DianBoHistoryDao {
        if (historyDao == null) historyDao = DianBoHistoryDao(context)
        return historyDao!!
    }

    fun updateProgress(context: Context, pair: ChannelProgramPair?, currentPosition: Long) {
        // All three entry points share this guard; any other pair is dropped without logging.
        if (pair != null
                && pair.ctype === ChannelProgramPair.Ctype.DianBo
                && pair.pid != null) {
            LogUtils.buildTag("DianboHistroyControl:updateDianboProgress-$currentPosition")
            BackgroundExecutor.getInstance().execute(Runnable {
                val dao = getHistoryDao(context)
                // A missing row starts a new DianBoHistory holding only programId and position, so
                // its other fields keep their defaults.
                var history = dao.findByProgramId(pair.pid)
                if (history == null) {
                    history = DianBoHistory()
                    LogUtils.buildTag("DianboHistroyControl:更新进度,不存在")
                } else {
                    LogUtils.buildTag("DianboHistroyControl:更新进度,已存在," + history)
                }
                // Logs the rows for this program before and after the write.
                LogUtils.buildTag("updateDianboProgress before update:" + getHistoryDao(context).dao.queryForEq("programId", pair.pid))
                history.programId = pair.pid
                history.position = currentPosition
                // Writes the row back, keeping episode fields already stored.
                getHistoryDao(context).dao.createOrUpdate(history)
                LogUtils.buildTag("updateDianboProgress after update:" + getHistoryDao(context).dao.queryForEq("programId", pair.pid))
            })
        }
    }

    fun updateEpisode(context: Context, episodeId: Int, pair: ChannelProgramPair?) {
        if (pair != null
                && pair.ctype === ChannelProgramPair.Ctype.DianBo
                && pair.pid != null) {
            LogUtils.buildTag("DianboHistroyControl:updateDianboRecordJiShu-$episodeId")
            BackgroundExecutor.getInstance().execute(Runnable {
                val dao = getHistoryDao(context)
                var history = dao.findByProgramId(pair.pid)
                if (history == null) {
                    history = DianBoHistory()
                    LogUtils.buildTag("DianboHistroyControl:更新集数,不存在")
                } else {
                    LogUtils.buildTag("DianboHistroyControl:更新集数,已存在," + history)
                }
                LogUtils.buildTag("updateDianboProgress before update:" + getHistoryDao(context).dao.queryForEq("programId", pair.pid))
                history.programId = pair.pid
                history.ep_id = episodeId
                // Falls back to an empty title when the pair has no vodProgram or title.
                history.ep_title = pair?.vodProgram?.title ?: ""
                getHistoryDao(context).dao.createOrUpdate(history)
                LogUtils.buildTag("updateDianboProgress after update:" + getHistoryDao(context).dao.queryForEq("programId", pair.pid))
            })
            // Runs outside the Runnable, on the calling thread, so it does not wait for the
            // background history write.
            HistoryRepository(null).save(PlayHistory(pair.pid, pair.ptypeid, pair.name).apply { ep = pair.vodProgram?.title })
        }
    }


    /**
     * Replaces rather than merges: any stored row for the pid is deleted and a full new row is
     * created.
     */
    fun saveRecord(context: Context, sourceId: Short, episodeId: Int, progress: Long, pair: ChannelProgramPair?) {
        if (pair != null
                && pair.ctype === ChannelProgramPair.Ctype.DianBo
                && pair.pid != null) {
            LogUtils.buildTag("DianboHistroyControl:saveDiaboRecord-$sourceId,$episodeId,$progress")
            BackgroundExecutor.getInstance().execute(Runnable {
                val dao = getHistoryDao(context)
                val old = dao.findByProgramId(pair.pid)
                if (old != null) {
                    getHistoryDao(context).dao.delete(old)
                    LogUtils.buildTag("保存的历史记录竟然不为空")
                }
                val history = DianBoHistory()
                history.programId = pair.pid
                // A null ptypeid is stored as 0; otherwise it is converted with toInt.
                history.ptypeid = pair.ptypeid?.toInt() ?: 0
                history.sourceid = sourceId
                history.ep_id = episodeId
                history.position = progress
                history.ep_title = pair?.vodProgram?.title ?: ""
                // Creates through the DianBoHistoryDao's own create, unlike the other writes,
                // which go through its dao field.
                getHistoryDao(context).create(history)

            })
        }
    }

}

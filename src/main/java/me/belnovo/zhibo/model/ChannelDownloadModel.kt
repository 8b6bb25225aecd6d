/*
 * Finds a channel's stored configuration and, for a program episode, its download task, and
 * returns both in one ChannelState through a listener. The lookup is handed to RequestStarter as a
 * ThrowingSupplier together with the listener. Any DAO passed as null is replaced by one built on
 * the application context.
 */
package me.belnovo.zhibo.model

import android.app.Activity
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean
import me.belnovo.zhibo.download.EpiDownloadDao
import me.belnovo.zhibo.model.callback.ThrowingSupplier
import me.belnovo.zhibo.model.dao.ChannelConfigDao
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestStarter
import me.belnovo.zhibo.ui.LifecycleObservable
import me.belnovo.zhibo.utils.DeviceUtils
import java.sql.SQLException

class ChannelDownloadModel(observable: LifecycleObservable<Activity>?, epiDownloadDao: EpiDownloadDao?, channelConfigDao: ChannelConfigDao?) : ActivityBoundModel(observable) {

    private var channelConfigDao: ChannelConfigDao
    private var epiDownloadDao: EpiDownloadDao

    init {
        this.epiDownloadDao = epiDownloadDao ?: EpiDownloadDao(DeviceUtils.getAppContext())
        this.channelConfigDao = channelConfigDao ?: ChannelConfigDao(DeviceUtils.getAppContext())
    }

    /**
     * The cid wins: a non-null clicked_cid looks up the config by cid alone, and pid and epi are
     * then ignored. Only when cid is null is the config found by pid and _sourceId, and the task
     * is looked up only there and only when _epi is non-null. Example: cid null, pid "p", epi null
     * gives a config and a null task. Both cid and pid null give an empty state.
     */
    fun loadChannelState(clicked_cid: String?, _pid: String?, _epi: String?, _sourceId: Int, listener: ResponseListener<ChannelState>) {
        //按cid查配置，否则按pid和源查配置，有剧集时再查下载任务
        RequestStarter(object : ThrowingSupplier<ChannelState> {
            // A SQLException from either DAO leaves get() without a state; RequestStarter receives
            // it.
            @Throws(SQLException::class)
            override fun get(): ChannelState {
                val state = ChannelState()
                if (clicked_cid != null) {
                    state.config = channelConfigDao.findByCid(clicked_cid)
                } else  if (_pid != null) {
                    state.config = channelConfigDao.findByPidAndSecId(_pid, _sourceId)
                    if (_epi != null)
                        state.task = epiDownloadDao.getByEpi(_pid, _epi, _sourceId)
                }
                return state
            }

        }, listener)
    }

    /**
     * A null field means the lookup was skipped or found nothing.
     */
    class ChannelState {
        var config: ChannelConfigBean? = null
        var task: EpiDownloadTaskDBBean? = null
    }
}

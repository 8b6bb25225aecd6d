package me.belnovo.zhibo.model

import de.greenrobot.event.EventBus
import me.belnovo.zhibo.UserConfig
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.bean.IPTVChannelInfo
import me.belnovo.zhibo.bean.LiveDataEvent
import me.belnovo.zhibo.bean.TvWallListBean
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.MainThreadUtils
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

enum class RefreshType {
    Full, Extra, WillPlay
}

/**
 * 直播数据：频道、分类与各频道的节目单（电视墙）。
 * 定时全量、增量、将播刷新（间隔由 /m/params 下发，单位秒），刷新后按分类重组并通知界面（LiveDataEvent）。
 */
class TvRefreshControl private constructor() : TvWallDataSource {
    val tvControl = TvControl(null)
    val channelList = CopyOnWriteArrayList<ChannelInfo>()
    var iptvChannelInfo: IPTVChannelInfo? = null

    /** 增量刷新间隔 */
    var extraInterval = 0

    /** 全量刷新间隔 */
    var fullInterval = 0
    private var willPlayInterval = 0
    private var endProgramInterval = 0

    private var categories: List<LiveJarFullBean.channel_category> = emptyList()
    private val programs = ConcurrentHashMap<String, CopyOnWriteArrayList<TvWallListBean.pgs>>()
    private val sortedCategories = CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>()
    private var fullTimer: Timer? = null
    private var extraTimer: Timer? = null
    private val timers = CopyOnWriteArrayList<Timer>()

    fun getChannelInfos(): CopyOnWriteArrayList<ChannelInfo> = channelList

    override fun getSortedCategories(): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> = sortedCategories

    fun setFullDataInterval(seconds: Int) {
        fullTimer?.cancel()
        fullTimer = schedule(seconds, Runnable {
            if (channelList.isEmpty()) {
                loadChannels()
            }
            FullRefreshTask.run()
        })
    }

    fun setExtraDataInterval(seconds: Int) {
        extraTimer?.cancel()
        extraTimer = if (seconds > 0) schedule(seconds, ExtraRefreshTask, seconds) else null
    }

    fun startRefreshTimers() {
        timers.forEach { it.cancel() }
        timers.clear()
        if (willPlayInterval > 0) {
            timers.add(schedule(willPlayInterval, WillPlayRefreshTask, willPlayInterval))
        }
        if (endProgramInterval > 0) {
            timers.add(schedule(endProgramInterval, Runnable { refresh(RefreshType.WillPlay) }, endProgramInterval))
        }
    }

    private fun stopRefreshTimers() {
        fullTimer?.cancel()
        fullTimer = null
        extraTimer?.cancel()
        extraTimer = null
        timers.forEach { it.cancel() }
        timers.clear()
    }

    /** 首次立即执行（或延迟 delaySeconds），之后每 seconds 秒执行；seconds 不大于 0 时只执行一次 */
    private fun schedule(seconds: Int, task: Runnable, delaySeconds: Int = 0): Timer {
        val timer = Timer("tvwall-refresh", true)
        if (seconds > 0) {
            timer.schedule(RunnableTimerTask(task), delaySeconds * 1000L, seconds * 1000L)
        } else {
            timer.schedule(RunnableTimerTask(task), delaySeconds * 1000L)
        }
        return timer
    }

    private fun loadChannels() {
        val result = fetchWithRetry("/m/showlivingchannelv2", ChannelListFetch, "频道")
        val full = result?.data ?: return
        categories = full.channelCategory ?: emptyList()
        channelList.clear()
        full.channelDataList?.let { channelList.addAll(it) }
        logRefresh("channels:" + channelList.size + ", categories:" + categories.size)
        try {
            iptvChannelInfo = tvControl.getIptvChannels(ResponseListener<IPTVChannelInfo>()).execute().data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun <T> fetchWithRetry(path: String, block: () -> RequestResult<T>, label: String): RequestResult<T>? {
        var result: RequestResult<T>? = null
        for (i in 1..tvControl.maxRetry) {
            try {
                result = block()
                if (result.isSuccess) {
                    return result
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            logRefresh(label + " " + path + " 第" + i + "次失败")
            Thread.sleep(tvControl.retryDelay * 1000L)
        }
        return result
    }

    /** 全量：以返回的节目单替换各频道的节目单 */
    fun updateChannels(list: List<ChannelInfo>, bean: TvWallListBean) {
        list.forEach { programs.remove(it.channelId) }
        mergeChannels(list, bean)
    }

    /** 增量：有变化的频道以新节目单替换 */
    fun updateChannelsIncremental(list: List<ChannelInfo>, bean: TvWallListBean) {
        val changed = bean.pgs?.map { it.cid }?.toSet() ?: return
        list.filter { changed.contains(it.channelId) }.forEach { programs.remove(it.channelId) }
        mergeChannels(list, bean)
    }

    /** 合并节目（将播）：加入频道节目单中还没有的节目，按开始时间排序 */
    fun mergeChannels(list: List<ChannelInfo>, bean: TvWallListBean) {
        val ids = list.map { it.channelId }.toSet()
        mergePrograms(bean.pgs?.filter { ids.contains(it.cid) })
    }

    fun updateIptvChannels(info: IPTVChannelInfo, bean: TvWallListBean) {
        val ids = info.chns?.map { it.cid }?.toSet() ?: return
        mergePrograms(bean.pgs?.filter { ids.contains(it.cid) })
    }

    private fun mergePrograms(list: List<TvWallListBean.pgs>?) {
        list?.forEach { p ->
            val progs = programs.getOrPut(p.cid) { CopyOnWriteArrayList() }
            progs.removeAll { it.cdate == p.cdate }
            progs.add(p)
            progs.sortWith(CreateTimeComparator)
        }
    }

    fun serializeState(): String? = if (channelList.isEmpty()) null else tvControl.joinChannelIds(channelList)

    fun serializeIptvState(): String? = iptvChannelInfo?.chns?.joinToString(",") { it.cid + "|0|" }

    /** 正在播出的节目及其序号 */
    fun findCurrentProgram(progs: List<TvWallListBean.pgs>): Pair<Int, TvWallListBean.pgs>? {
        val now = System.currentTimeMillis()
        progs.forEachIndexed { i, p ->
            if (p.cdate != null && p.cdate.time <= now && (p.cedate == null || now < p.cedate.time)) {
                return Pair(i, p)
            }
        }
        return null
    }

    /** 节目已超过预定的结束时间 */
    fun isOverDuration(p: TvWallListBean.pgs): Boolean {
        val end = p.cedate?.time ?: (p.cdate.time + p.duration * 1000L)
        return System.currentTimeMillis() > end
    }

    fun formatName(name: String): String = TvControl.formatName(name)

    fun indexOfCategory(name: String): Int = TvControl.indexOfLabel(name)

    fun describePrograms(progs: List<TvWallListBean.pgs>): String {
        val sb = StringBuilder()
        progs.forEach { sb.append(it.sn).append(" ").append(it.cdate).append(" - ").append(it.cedate).append("\n") }
        return sb.toString()
    }

    fun countPrograms() {
        logRefresh("programs:" + programs.values.sumOf { it.size })
    }

    fun logRefresh(msg: String) {
        if (UserConfig.enableTvwallLog) {
            LogUtils.debug(msg)
        }
    }

    /** 按分类重组频道与当前节目，通知界面 */
    fun refresh(type: RefreshType) {
        val result = ArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>()
        for (category in categories) {
            val pairs = CopyOnWriteArrayList<ChannelProgramPair>()
            for (channel in channelList) {
                if (channel.categoryList.any { it == category.code.toString() || formatName(it) == category.name }) {
                    pairs.add(ChannelProgramPair(channel, findCurrentProgram(programs[channel.channelId] ?: emptyList())?.second))
                }
            }
            pairs.sortWith(if (indexOfCategory(category.name) == 0) ProgramPriorityComparator else ChannelPriorityComparator)
            result.add(Pair(ChannelOrProgramCategory(category.name), pairs))
        }
        result.sortWith(CategoryNameComparator)
        sortedCategories.clear()
        sortedCategories.addAll(result)
        MainThreadUtils.post { EventBus.getDefault().post(LiveDataEvent(1, type.ordinal)); listener?.onResult(this) }
    }

    companion object {
        @JvmField
        val instance = TvRefreshControl()
        private var refCount = 0

        fun setFullDataInterval(seconds: Int) {
            instance.fullInterval = seconds
        }

        fun setExtraDataInterval(seconds: Int) {
            instance.extraInterval = seconds
        }

        fun setWillPlayInterval(seconds: Int) {
            instance.willPlayInterval = seconds
        }

        fun setEndProgramInterval(seconds: Int) {
            instance.endProgramInterval = seconds
        }

        /** 以当前间隔重新开始定时刷新 */
        fun restartTimers() {
            instance.stopRefreshTimers()
            MainThreadUtils.postBackground(ScheduleRefreshTask)
        }

        /** 需要直播数据：未在刷新时开始刷新 */
        @Synchronized
        fun acquire() {
            refCount++
            if (instance.fullTimer == null) {
                MainThreadUtils.postBackground(ScheduleRefreshTask)
            }
        }

        /** 不再需要直播数据：无人使用时停止刷新 */
        @Synchronized
        fun release() {
            if (refCount > 0 && --refCount == 0) {
                instance.stopRefreshTimers()
            }
        }
    }

    /** 播放页的电视墙数据回调（每次 refresh 后在主线程调用；设置时已有数据则立即回调一次） */
    var listener: ResultListener? = null
        set(value) {
            field = value
            if (value != null && sortedCategories.isNotEmpty()) {
                MainThreadUtils.post { value.onResult(this) }
            }
        }

    private val taskTimer by lazy { Timer("tvwall-task", true) }

    /** 播放页的定时任务（屏幕信息刷新），取消返回的任务即停止 */
    fun scheduleTask(delay: Long, period: Long, task: Runnable): TimerTask {
        val timerTask = RunnableTimerTask(task)
        taskTimer.schedule(timerTask, delay, period)
        return timerTask
    }

    /** 调试信息：节目的电视墙数据与所在频道的节目单 */
    fun describePair(pair: ChannelProgramPair?): String {
        if (pair == null) {
            return "no program"
        }
        return pair.tvwallDataToString(pair.programData) + "\n" + describePrograms(programs[pair.cid ?: ""] ?: emptyList())
    }

    /** 调试信息：当前节目已超过预定时长的频道 */
    fun describeOverrunPrograms(): String = describeChannels { OverrunProgramAppender(it) }

    /** 调试信息：当前节目一分钟内结束的频道 */
    fun describeEndingPrograms(): String = describeChannels { EndingProgramAppender(it) }

    /** 调试信息：当前节目是节目单最后一个（或没有当前节目）的频道 */
    fun describeLastPrograms(): String = describeChannels { LastProgramAppender(it) }

    private fun describeChannels(closure: (StringBuilder) -> (String, String, List<String>, String, CopyOnWriteArrayList<TvWallListBean.pgs>) -> Unit): String {
        val sb = StringBuilder()
        val block = closure(sb)
        for (channel in channelList) {
            block(channel.channelId, channel.shortChannelName ?: "", channel.categoryList ?: emptyList(), channel.channelName ?: "", programs[channel.channelId] ?: CopyOnWriteArrayList())
        }
        return sb.toString()
    }
}

/*
 * Re-applies the stored extra and full refresh intervals before starting the refresh timers, so
 * the timers start after both intervals have been set.
 */
package me.belnovo.zhibo.model

internal object ScheduleRefreshTask : Runnable {
    override fun run() {
        TvRefreshControl.instance.setExtraDataInterval(TvRefreshControl.instance.extraInterval)
        TvRefreshControl.instance.setFullDataInterval(TvRefreshControl.instance.fullInterval)
        TvRefreshControl.instance.startRefreshTimers()
    }
}

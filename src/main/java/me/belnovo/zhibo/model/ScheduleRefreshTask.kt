package me.belnovo.zhibo.model

internal object ScheduleRefreshTask : Runnable {
    override fun run() {
        TvRefreshControl.instance.setExtraDataInterval(TvRefreshControl.instance.propertyRefs)
        TvRefreshControl.instance.setFullDataInterval(TvRefreshControl.instance.refreshTime)
        TvRefreshControl.instance.startRefreshTimers()
    }
}

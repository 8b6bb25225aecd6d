/*
 * Returns the playback statistics description that PlayerStats builds from the activity's current
 * video view.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.utils.PlayerStats

internal class StatsTextSupplier(private val receiver: PlayerActivity3.MyReceiver) : Function0<String> {
    override fun invoke(): String {
        return PlayerStats.describePlayback(receiver.activity.videoView)
    }
}

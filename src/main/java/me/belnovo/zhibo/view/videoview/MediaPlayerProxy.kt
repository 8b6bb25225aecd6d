/*
 * Wraps an IMediaPlayer and forwards every interface call to it through Kotlin delegation. It adds
 * calls that reach the underlying IjkMediaPlayer, which each one first resolves through ijkPlayer.
 * When no such player is found, setters do nothing and getters return 0.
 */
package me.belnovo.zhibo.view.videoview

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class MediaPlayerProxy(private val wrappedPlayer: IMediaPlayer) : IMediaPlayer by wrappedPlayer {

    /**
     * Reads 0 when no IjkMediaPlayer can be resolved, so callers cannot tell that case from a real
     * zero reading.
     */
    val tcpSpeed: Long
        get() {
            val ijkPlayer: IjkMediaPlayer? = ijkPlayer
            return if (ijkPlayer != null) {
                ijkPlayer.getTcpSpeed()
            } else 0
        }

    // The underlying IjkMediaPlayer, if the wrapped player is or contains one
    val ijkPlayer: IjkMediaPlayer?
        get() {
            // Resolved again on each access, so a PlaylistMediaPlayer is asked for its primary
            // player every time; any other player type gives null.
            if (wrappedPlayer is IjkMediaPlayer) {
                return wrappedPlayer
            } else if (wrappedPlayer is PlaylistMediaPlayer) {
                return wrappedPlayer.getPrimaryPlayer()
            }
            return null
        }

    fun setSpeed(speed: Float) {
        val ijkPlayer: IjkMediaPlayer? = ijkPlayer
        if (ijkPlayer != null) {
            ijkPlayer.setSpeed(speed)
        }
    }

    fun getPlaybackSpeed(): Float {
        val ijkPlayer: IjkMediaPlayer? = ijkPlayer
        return if (ijkPlayer != null) {
            ijkPlayer.getSpeed(0f)
        } else 0f
    }

    fun setLongOption(category: Int, name: String, value: Long) {
        val ijkPlayer: IjkMediaPlayer? = ijkPlayer
        if (ijkPlayer != null) {
            ijkPlayer.setOption(category, name, value)
        }
    }

    fun setStringOption(category: Int, name: String, value: String) {
        val ijkPlayer: IjkMediaPlayer? = ijkPlayer
        if (ijkPlayer != null) {
            ijkPlayer.setOption(category, name, value)
        }
    }

    /**
     * Ignored unless an IjkMediaPlayer is found, so headers never reach other player types.
     */
    fun setDataSourceWithHeaders(uri: String, header: Map<String, String>) {
        val ijkPlayer: IjkMediaPlayer? = ijkPlayer
        if (ijkPlayer != null) {
            ijkPlayer.setDataSource(uri, header)
        }
    }
}

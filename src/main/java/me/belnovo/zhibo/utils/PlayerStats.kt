/*
 * Formats debug text describing the state of a TVMaoVideoView's ijk player. describePlayback reads
 * the decoder, frame rates, caches, network speed, sizes and progress. It formats them with the
 * companion's unit helpers and joins them as "key:value" lines. When the play info names an
 * existing file, that file's content is appended as well.
 */
package me.belnovo.zhibo.utils

import me.belnovo.zhibo.R
import me.belnovo.zhibo.view.videoview.SurfaceRenderView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import java.io.File
import java.util.Locale
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class PlayerStats {

    companion object PlaybackInfoFormatter {
        fun formatMillis(millis: Long): String {
            // For example, 1500 gives "1.50 sec" and 999 gives "999 msec".
            return if (millis >= 1000) {
                String.format(Locale.US, "%.2f sec", millis.toFloat() / 1000)
            } else {
                String.format(Locale.US, "%d msec", millis)
            }
        }

        fun formatSpeed(bytes: Long, millis: Long): String {
            // A zero or negative time or byte count returns "0 B/s" before any division takes
            // place.
            if (millis <= 0) {
                return "0 B/s"
            }
            if (bytes <= 0) {
                return "0 B/s"
            }
            // Units step by 1000. For example, 2,500,000 bytes over 1000 ms gives "2.50 MB/s", and
            // 1500 bytes over 1000 ms gives "1.5 KB/s".
            val bytesPerSecond = bytes * 1000f / millis
            return if (bytesPerSecond >= 1000 * 1000) {
                String.format(Locale.US, "%.2f MB/s", (bytesPerSecond / 1000 / 1000))
            } else if (bytesPerSecond >= 1000) {
                String.format(Locale.US, "%.1f KB/s", (bytesPerSecond / 1000))
            } else {
                String.format(Locale.US, "%d B/s", bytesPerSecond.toLong())
            }
        }

        fun formatBytes(bytes: Long): String {
            // For example, 250000 gives "0.25 MB", 500 gives "0.5 KB" and 99 gives "99 B".
            return if (bytes >= 100000) {
                String.format(Locale.US, "%.2f MB", (bytes / 1000f / 1000f))
            } else if (bytes >= 100) {
                String.format(Locale.US, "%.1f KB", (bytes.toFloat() / 1000))
            } else {
                String.format(Locale.US, "%d B", bytes)
            }
        }

        /**
         * Each call adds exactly one newline-terminated line.
         */
        fun appendLine(sb: StringBuilder, key: String, res: String) {
            sb.append(key + ":" + res + "\n")
        }

        fun describePlayback(video: TVMaoVideoView): String {
            val player = video.mediaplayer.ijkPlayer
            val result = StringBuilder()
            // Throws if ijkPlayer is null. Any decoder other than avcodec or MediaCodec produces
            // an empty vdec value.
            when (player!!.videoDecoder) {
                IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC ->
                    appendLine(result, "vdec", "avcodec")

                IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC ->
                    appendLine(result, "vdec", "MediaCodec")

                else ->
                    appendLine(result, "vdec", "")
            }
            val outputFrameRate = player.videoOutputFramesPerSecond
            val decodeFrameRate = player.videoDecodeFramesPerSecond
            // The decode rate comes first, then the output rate.
            appendLine(result, "fps", String.format(Locale.US, "%.2f / %.2f", decodeFrameRate, outputFrameRate))

            val vCacheDuration = player.videoCachedDuration
            val aCacheDuration = player.audioCachedDuration
            val vCacheBytes = player.videoCachedBytes
            val aCacheBytes = player.audioCachedBytes
            val tcpSpeed = player.tcpSpeed
            val bitRate = player.bitRate
            val seekLoadDuration = player.seekLoadDuration
            appendLine(result, "v_cache", String.format(Locale.US, "%s, %s", formatMillis(vCacheDuration), formatBytes(vCacheBytes)))
            appendLine(result, "a_cache", String.format(Locale.US, "%s, %s", formatMillis(aCacheDuration), formatBytes(aCacheBytes)))
            appendLine(result, "seek_load_cost", String.format(Locale.US, "%d ms", seekLoadDuration))
            // Passing 1000 ms makes formatSpeed treat tcpSpeed as a per-second byte count, since
            // bytes * 1000 / 1000 leaves it unchanged.
            appendLine(result, "tcp_speed", String.format(Locale.US, "%s", formatSpeed(tcpSpeed, 1000)))
            // Dividing by 1000 turns the raw bit rate into kbs. For example, 1500000 gives
            // "1500.00 kbs".
            appendLine(result, "bit_rate", String.format(Locale.US, "%.2f kbs", bitRate / 1000f))
            // The aspect ratio uses float division, so a zero height produces Infinity or NaN in
            // the text rather than an exception.
            appendLine(result, "video size", "" + player.videoWidth + "," + player.videoHeight + "-" + player.videoSarNum + "," + player.videoSarDen + " " + player.videoWidth.toFloat() / player.videoHeight.toFloat())
            // Looks up the render view by id four times, reading width and height twice each.
            appendLine(result, "view size", "" + video.findViewById<SurfaceRenderView>(R.id.sv_tvmao_video).width + "," + video.findViewById<SurfaceRenderView>(R.id.sv_tvmao_video).height + " " + video.findViewById<SurfaceRenderView>(R.id.sv_tvmao_video).width.toFloat() / video.findViewById<SurfaceRenderView>(R.id.sv_tvmao_video).height.toFloat())
            appendLine(result, "frame portrait size", "" + video.portraitWidth + "," + video.portraitHeight)
            appendLine(result, "progress", DeviceUtils.formatTime(video.mediaplayer.currentPosition) + "/" + DeviceUtils.formatTime(video.mediaplayer.duration))
            appendLine(result, "videoOutputFramesPerSecond", "" + player.videoOutputFramesPerSecond)
            var urlHint = video.playInfo ?: ""
            // Passes the URL through StringUtils.formatToLength with a limit of 150.
            urlHint = StringUtils.formatToLength(urlHint, 150)
            appendLine(result, "url", urlHint)
            val playInfo = video.playInfo
            // When playInfo is a path to an existing file, its whole content is appended. Because
            // the key already ends in a colon, the line reads "concat::".
            if (null != playInfo && File(playInfo).exists()) {
                val str = FileUtils.readFileAsString(playInfo)
                appendLine(result, "concat:", str)
            }
            return result.toString()
        }
    }
}

/*
 * Shows a short toast whenever the video view auto-seeks past a segment.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.ToastUtils
import me.belnovo.zhibo.view.videoview.TVMaoVideoView

class SkipSegmentListener internal constructor() : TVMaoVideoView.AutoSeekListener {
    override fun onAutoSeek(start: Long, end: Long, autoSeekType: Int) {
        // Types 0 and 1 get fixed messages; any other type shows the skipped range, with start and
        // end each formatted by DeviceUtils.formatTime.
        when (autoSeekType) {
            0 -> ToastUtils.showShort("自动跳过片头")
            1 -> ToastUtils.showShort("自动跳过片尾")
            else -> ToastUtils.showShort("自动跳过:" + DeviceUtils.formatTime(start) + "-" + DeviceUtils.formatTime(end))
        }
    }
}

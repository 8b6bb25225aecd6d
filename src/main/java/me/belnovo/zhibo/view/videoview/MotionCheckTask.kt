package me.belnovo.zhibo.view.videoview

import android.util.Log
import me.belnovo.zhibo.utils.BitmapUtils
import me.belnovo.zhibo.utils.RepeatTimer

class MotionCheckTask internal constructor(private val rootThis: TVMaoVideoView) : RepeatTimer.ControlledTickListener() {


    override fun onTickControlled(i: Int, timerUtil: RepeatTimer): Boolean {
        if (rootThis.validScreenShotCount > 50) {
            Log.d(TVMaoVideoView.TAG, "currentPosition=0,截图超过10次")
            rootThis.onVideoCheckListener?.onVideoCheckFailed()
            BitmapUtils.recycle(rootThis.lastCheckFrame)
            return true
        }


        //失败10次
        if (rootThis.checkTimerMaxFailCount > 10) {
            Log.d(TVMaoVideoView.TAG, "currentPosition=0,失败超过10次")
            BitmapUtils.recycle(rootThis.lastCheckFrame)
            return true
        }
        if (rootThis.mediaplayer.currentPosition <= 0) {
            Log.d(TVMaoVideoView.TAG, "currentPosition=0,失败" + rootThis.checkTimerMaxFailCount + "次")
            rootThis.checkTimerMaxFailCount++
            return false
        }
        if (rootThis.mediaplayer.currentPosition < rootThis.lastshotPosition + 900) {
            Log.d(TVMaoVideoView.TAG, "截图间隔不足900ms,返回")
            return false
        }
        val current = System.currentTimeMillis()
        val bitmap = rootThis.captureFrame()
        if (bitmap == null) {
            rootThis.checkTimerMaxFailCount++
            Log.d(TVMaoVideoView.TAG, "截图失败：" + rootThis.checkTimerMaxFailCount)
            return false
        }
        rootThis.lastshotPosition = rootThis.mediaplayer.currentPosition
        Log.d(TVMaoVideoView.TAG, "shot cost:" + (System.currentTimeMillis() - current))
        rootThis.validScreenShotCount++
        // Compare with the previous frame; a low similarity means the picture has changed
        if (rootThis.lastCheckFrame != null) {
            val lastCurrent = System.currentTimeMillis()
            val similarity = BitmapUtils.compare(rootThis.lastCheckFrame, bitmap)
            Log.d(TVMaoVideoView.TAG, "相似度：" + BitmapUtils.format(similarity))
            val sub = similarity > 0.7f
            Log.d(TVMaoVideoView.TAG, "diff cost:" + (System.currentTimeMillis() - lastCurrent))
            if (!sub) {
                rootThis.onVideoCheckListener?.onVideoCheckFailed()
                Log.d(TVMaoVideoView.TAG, "video moved!" + i)
                timerUtil.cancel()
                BitmapUtils.recycle(rootThis.lastCheckFrame)
                return true
            } else {
                Log.d(TVMaoVideoView.TAG, "video not moved" + i)
            }
        }
        BitmapUtils.recycle(rootThis.lastCheckFrame)
        rootThis.lastCheckFrame = bitmap
        if (i == timerUtil.maxCount) {
            rootThis.onVideoCheckListener?.onVideoCheck()
            Log.d(TVMaoVideoView.TAG, "video 检查结束" + i)
            timerUtil.cancel()
            BitmapUtils.recycle(rootThis.lastCheckFrame)
            return true
        }
        return false
    }

}

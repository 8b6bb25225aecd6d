/*
 * Runs on each timer tick to compare successive frames captured from TVMaoVideoView during
 * playback. It shares the view's counters, last shot position and last frame across ticks. Each
 * tick first applies two stop limits, then skips ticks with no position or too little progress. It
 * then captures a frame and compares it with the previous one. A changed picture reports
 * onVideoCheckFailed and cancels the timer; reaching the timer's maxCount with unchanged pictures
 * reports onVideoCheck.
 */
package me.belnovo.zhibo.view.videoview

import android.util.Log
import me.belnovo.zhibo.utils.BitmapUtils
import me.belnovo.zhibo.utils.RepeatTimer

class MotionCheckTask internal constructor(private val videoView: TVMaoVideoView) : RepeatTimer.ControlledTickListener() {


    override fun onTickControlled(tickCount: Int, timer: RepeatTimer): Boolean {
        // More than 50 captured frames ends the check with onVideoCheckFailed; the only other path
        // to that call is a changed picture.
        if (videoView.validScreenShotCount > 50) {
            Log.d(TVMaoVideoView.TAG, "currentPosition=0,截图超过10次")
            videoView.onVideoCheckListener?.onVideoCheckFailed()
            BitmapUtils.recycle(videoView.lastCheckFrame)
            return true
        }


        //失败10次
        if (videoView.checkTimerMaxFailCount > 10) {
            // Past 10 failures the check ends without any listener call; failures come from
            // non-positive positions and null captures.
            Log.d(TVMaoVideoView.TAG, "currentPosition=0,失败超过10次")
            BitmapUtils.recycle(videoView.lastCheckFrame)
            return true
        }
        if (videoView.mediaplayer.currentPosition <= 0) {
            Log.d(TVMaoVideoView.TAG, "currentPosition=0,失败" + videoView.checkTimerMaxFailCount + "次")
            videoView.checkTimerMaxFailCount++
            return false
        }
        // Frames are taken at least 900 ms of playback apart: with lastshotPosition 1000, position
        // 1800 is skipped and 1900 or later proceeds.
        if (videoView.mediaplayer.currentPosition < videoView.lastshotPosition + 900) {
            Log.d(TVMaoVideoView.TAG, "截图间隔不足900ms,返回")
            return false
        }
        val current = System.currentTimeMillis()
        val bitmap = videoView.captureFrame()
        if (bitmap == null) {
            videoView.checkTimerMaxFailCount++
            Log.d(TVMaoVideoView.TAG, "截图失败：" + videoView.checkTimerMaxFailCount)
            return false
        }
        // Stored only after a successful capture, so failed captures do not push back the next
        // allowed shot.
        videoView.lastshotPosition = videoView.mediaplayer.currentPosition
        Log.d(TVMaoVideoView.TAG, "shot cost:" + (System.currentTimeMillis() - current))
        videoView.validScreenShotCount++
        // Compare with the previous frame; a low similarity means the picture has changed
        if (videoView.lastCheckFrame != null) {
            val lastCurrent = System.currentTimeMillis()
            val similarity = BitmapUtils.compare(videoView.lastCheckFrame, bitmap)
            Log.d(TVMaoVideoView.TAG, "相似度：" + BitmapUtils.format(similarity))
            // Similarity above 0.7 counts as unchanged; exactly 0.7 or lower counts as changed.
            val similar = similarity > 0.7f
            Log.d(TVMaoVideoView.TAG, "diff cost:" + (System.currentTimeMillis() - lastCurrent))
            if (!similar) {
                videoView.onVideoCheckListener?.onVideoCheckFailed()
                Log.d(TVMaoVideoView.TAG, "video moved!" + tickCount)
                timer.cancel()
                BitmapUtils.recycle(videoView.lastCheckFrame)
                return true
            } else {
                Log.d(TVMaoVideoView.TAG, "video not moved" + tickCount)
            }
        }
        // The previous frame is freed before it is replaced, so only the newest capture is held
        // between ticks.
        BitmapUtils.recycle(videoView.lastCheckFrame)
        videoView.lastCheckFrame = bitmap
        // Reached only after a successful capture, so if the tick whose count equals maxCount is
        // skipped or fails, onVideoCheck is not reported on that tick.
        if (tickCount == timer.maxCount) {
            videoView.onVideoCheckListener?.onVideoCheck()
            Log.d(TVMaoVideoView.TAG, "video 检查结束" + tickCount)
            timer.cancel()
            BitmapUtils.recycle(videoView.lastCheckFrame)
            return true
        }
        return false
    }

}

/*
 * Records a fling on the owning ScrollChooserView by setting its fling flag and vertical velocity,
 * then returns false so the fling is not consumed.
 */
package me.belnovo.zhibo.view

import android.view.MotionEvent
import me.belnovo.zhibo.ui.SimpleGestureListener
import me.belnovo.zhibo.utils.LogUtils

class FlingListener internal constructor(private val scrollChooser:ScrollChooserView) : SimpleGestureListener() {

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        scrollChooser.fling = true
        scrollChooser.vY = velocityY
        LogUtils.buildTag("fling:" + e2)
        return false
    }

}

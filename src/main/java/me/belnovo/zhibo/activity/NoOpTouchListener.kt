/*
 * Touch listener that never consumes events: returning false lets them pass on to other handlers.
 */
package me.belnovo.zhibo.activity

import android.view.MotionEvent
import android.view.View

internal object NoOpTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}

/*
 * Adapts any Runnable into a TimerTask so that a java.util.Timer can schedule it.
 */
package me.belnovo.zhibo.model

import java.util.TimerTask

class RunnableTimerTask(private val runnable: Runnable) : TimerTask() {
    override fun run() {
        runnable.run()
    }
}

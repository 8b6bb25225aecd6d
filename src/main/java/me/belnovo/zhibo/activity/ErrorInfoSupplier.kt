/*
 * Joins the video view's error string and info text, separated by one newline, into a single
 * string.
 */
package me.belnovo.zhibo.activity

internal class ErrorInfoSupplier(private val receiver: PlayerActivity3.MyReceiver) : Function0<String> {
    override fun invoke(): String {
        return receiver.activity.videoView.errStr + "\n" + receiver.activity.videoView.infoStr.toString()
    }
}

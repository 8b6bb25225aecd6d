/*
 * Returns the playback state's description of the last programs as display text.
 */
package me.belnovo.zhibo.activity

internal class PlayStateSupplier(private val receiver: PlayerActivity3.MyReceiver) : Function0<String> {
    override fun invoke(): String {
        return receiver.activity.playbackState.describeLastPrograms()
    }
}

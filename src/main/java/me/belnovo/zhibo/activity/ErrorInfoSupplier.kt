package me.belnovo.zhibo.activity

internal class ErrorInfoSupplier(private val receiver: PlayerActivity3.MyReceiver) : Function0<String> {
    override fun invoke(): String {
        return PlayerActivity3.getVideoView(receiver.activity).errStr + "\n" + PlayerActivity3.getVideoView(receiver.activity).infoStr.toString()
    }
}

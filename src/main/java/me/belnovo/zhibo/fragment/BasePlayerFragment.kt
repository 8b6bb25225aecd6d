package me.belnovo.zhibo.fragment

import android.support.v4.app.Fragment
import android.text.TextUtils
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.event.ChangeChannelEvent
import me.belnovo.zhibo.fragment.base.BaseFragment
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.ui.EventBusRegistrar
import java.io.Serializable

/**
 * 播放页里的片段：通过宿主播放页（PlayerFragmentCallback）取当前节目、选集，并在换台时（ChangeChannelEvent）刷新
 */
abstract class BasePlayerFragment : BaseFragment() {

    /**
     * 播放页提供给片段的接口
     */
    interface PlayerFragmentCallback {
        var currentPair: ChannelProgramPair?

        fun getChooseNumSerializable(): Serializable?

        fun onEpisodeSelected(selection: Int)

        fun requestChooseNum(typeId: String?, id: String?, callback: ResponseListener<ChooseNumBean>?)
    }

    init {
        addCallback(EventBusRegistrar<Fragment>())
    }

    open fun onEventMainThread(event: ChangeChannelEvent) {
    }

    fun getPlayerControl(): PlayerFragmentCallback? = activity as? PlayerFragmentCallback

    fun isPlayerReady(): Boolean = getPlayerControl() != null

    fun getCurrentChannel(): ChannelProgramPair? = getPlayerControl()?.currentPair

    fun getProgramId(): String? = getCurrentChannel()?.pid

    fun getVideoId(): String? = getProgramId()

    fun getTypeId(): String? = getCurrentChannel()?.ptypeid

    fun getVideoType(): String? = getTypeId()

    fun hasValidProgramId(): Boolean = !TextUtils.isEmpty(getProgramId())
}

package me.belnovo.zhibo.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import de.greenrobot.event.EventBus
import java.util.HashSet
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.Pair
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.adapter.CategoryAdapter
import me.belnovo.zhibo.adapter.ChannelListAdapter
import me.belnovo.zhibo.adapter.ChooseNumAdapter
import me.belnovo.zhibo.adapter.DianboProgramAdapter
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.bean.PlayInfoDataBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.bean.event.SwitchEpiEvent
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.EpisodeHistory
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.UpgradeChecker
import me.belnovo.zhibo.popup.BasePopup.Listeners.ResultCallback
import me.belnovo.zhibo.popup.EpisodeLog
import me.belnovo.zhibo.popup.PluginOutdateDialog
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.ListUtil
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.utils.TipUtils
import me.belnovo.zhibo.utils.ToastUtils
import me.belnovo.zhibo.utils.UmesgUtils
import me.belnovo.zhibo.utils.UrlParserManager
import me.belnovo.zhibo.view.ChooseSourceMenuView

open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {


    private var currentSourceIndex: Int = 0
    private var inChooseNum = false
    private var seekHideTimer: Timer? = null
    private var playInfo = PlayInfoDataBean(null, -1, null, null)
    private var isFullscreen: Boolean = false
    private var currentPair2: ChannelProgramPair? = null
    private var pendingAutoPlay: Boolean? = null
    private var playState: State? = State.Idle
    private val firstInAppFlag = PrefDelegateFactory.get("is_first_in_app_not_closed", true)
    private var isFirstPlay = true
    private var indexSet = HashSet<Int>()
    private var isAdPaused = false

    enum class State {
        Idle, PaserSource, SourceParsedSuccess, PlayFailed, Playing, TryToPlay
    }

    enum class MenuState {
        NULL, All_Menu, Left, Right, Right_Choose_Source, Right_Choose_Ep, Lock_Screen, Hide_All, Hide_All_Except,
        Show_Program_Bottom_Tips, Right_Choose_Source_Portrait
    }


    fun searchPairs(text: String, map: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> {
        val filterList = CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>()
        for (c in map) {
            val p = c.first
            val tempList = mutableListOf<ChannelProgramPair>()
            for (s in c.second) {
                if (s.cname?.contains(text)!! || s.pname.contains(text)) {
                    tempList.add(s)
                }
            }
            if (tempList.isNotEmpty())
                filterList.add(Pair(p, CopyOnWriteArrayList(tempList)))
        }
        return filterList
    }

    fun findPair(categores: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>?, dianboBean: DianboBean?, ctype: ChannelProgramPair.Ctype?, id: String?, programId: String?): ChannelProgramPair? {
        if (ctype === ChannelProgramPair.Ctype.DianBo) {
            dianboBean?.list?.forEach { d -> d?.programList?.forEach { s -> if (s.programId == programId) return ChannelProgramPair(s, null) } }
        } else {
            return categores?.flatMap { c ->
                c.second.filter { s -> s.cid == id }
            }?.firstOrNull()
        }
        return null
    }

    var brightness3 = -1f

    fun switchChannel(p: Int, source: Int) {
        inChooseNum = false
        if (source >= 0) {
            if (currentPair2 != null)
                selectSource(currentPair2!!, source, true)
        } else if (currentSourceIndex == 0) {
            currentPair2 = categoryAdapter[p.toLong()] as ChannelProgramPair?
            selectSource(currentPair2!!, source, false)
            categoryAdapter.removeAt(p)
            categoryAdapter.notifyDataSetChanged()
            updateChannelTitle(currentPair2, 0, false)
            setFullscreenFlag()
        } else if (currentSourceIndex == 1) {
            currentPair2 = channelListAdapter[p.toLong()] as ChannelProgramPair?
            selectSource(currentPair2!!, source, false)
            channelListAdapter.removeAt(p)
            channelListAdapter.notifyDataSetChanged()
            updateChannelTitle(currentPair2, 1, false)
            setFullscreenFlag()
        } else if (currentSourceIndex == 2) {
            if (currentPair2 != null)
                selectSource(currentPair2!!, source, true)
        }
        setCurrentPair(currentPair2)
    }


    @SuppressLint("SetTextI18n")
    fun updateDragSeekUi(type: Int, showNum: Long, max: Long) {
        findViewById<LinearLayout>(R.id.ll_config_container).visibility = if (type == 0 || type == 1) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_drag_player_seek).visibility = if (type == 2) if (showNum > 0) View.VISIBLE else View.GONE else View.GONE
        findViewById<TextView>(R.id.tv_current_drag_seek_position).text = DeviceUtils.formatTime(showNum)
        findViewById<TextView>(R.id.tv_current_drag_seek_offset).text = if ((showNum >= seekPosition)) "+" + DeviceUtils.formatDuration(showNum - seekPosition) else "-" + DeviceUtils.formatDuration(seekPosition - showNum)
        findViewById<ProgressBar>(R.id.pb_drag_seek_progress).max = Int.MAX_VALUE
        findViewById<ProgressBar>(R.id.pb_drag_seek_progress).progress = ((showNum.toDouble() / max) * Int.MAX_VALUE).toInt()
        findViewById<TextView>(R.id.volumu_or_bright_name).text = if (type == 0) "音量" else if (type == 1) "亮度" else ""
        findViewById<TextView>(R.id.volumu_or_bright_value).text = "$showNum%"
        seekHideTimer?.cancel()
        if (type != 2) {
            seekHideTimer = RepeatTimer.schedule(1500L, object : RepeatTimer.SimpleTickListener() {
                override fun onFire() {
                    findViewById<LinearLayout>(R.id.ll_config_container).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_drag_player_seek).visibility = View.GONE
                }
            })
        }
    }

    private var seekPosition = 0L

    private var pendingAd: PlayPolicyControl.PlayPolicy? = null
    private var dianboConfig: DianboConfig? = null
    fun switchVodEpisode(episode: Int, seekPosition: Long, keepCurrentMenuStateVisible: Boolean, showAlert: Boolean, isAd: Boolean) {
        EpisodeLog.clear("")
        val item = chooseNumAdapter.getBean(episode) as ChooseNumBean.vodDataList?
        val c: Int
        if (item == null) {
            ToastUtils.showShort("选集失败")
            return
        } else {
            logMessage("switchVodEpi-" + playPolicyProxy.toString())
            logMessage("cur Video vip-" + item!!.isVIP)
        }
        val policy = playPolicyProxy.getPolicy(item!!.isVIP == 1)

        if (pendingAutoPlay != null) {
            if (!pendingAutoPlay!!) {
                pendingAd = policy
                isAdPaused = false
            } else {
                handlePlayPolicy(policy)
            }
        } else {
            handlePlayPolicy(policy)
        }

        var startPlayPosition = seekPosition
        if (startPlayPosition == 0L && (dianboConfig?.startPlayPosition ?: 0L) > 0) {
            startPlayPosition = dianboConfig!!.startPlayPosition
            TipUtils.show("自动跳过片头：" + DeviceUtils.formatTime(startPlayPosition))
        }
        dianboStartTime = startPlayPosition
        stopVideo()
        val id = item!!.secId
        chooseNumAdapter.selectedPosition = episode
        EventBus.getDefault().post(SwitchEpiEvent(episode))
        UmesgUtils.onEventSwitchEpisode(item!!.title, 0)
        showLoadingState(loadingStage)
        inChooseNum = true
        LogUtils.debug("cur play seekposition:$startPlayPosition")
        if (currentSourceIndex == 0 || currentSourceIndex == 1) {
            if (currentPair2?.iptvChannelInfo != null) {
                currentPair2 = ChannelProgramPair(currentPair2?.iptvChannelInfo, item, currentPair2?.programData)
            } else if (currentPair2?.channelInfo != null) {
                currentPair2 = ChannelProgramPair(currentPair2?.channelInfo, item, currentPair2?.programData)
            } else if (currentPair2?.dianboProgramInfo != null) {
                currentPair2 = ChannelProgramPair(currentPair2?.dianboProgramInfo, item!!)
            }
        } else if (currentSourceIndex == 5) {
            val pr = dianboProgramAdapter.selectedItem
            if (pr != null) {
                currentPair2 = pr
            }
            currentPair2?.vodProgram = item
            if (pr != null)
                LogUtils.debug("switchVodEpi:new switch" + pr)
            else {
                LogUtils.debug("switchVodEpi:new assign" + item)
            }
        }
        if (currentPair2?.pid != null) {
            EpisodeHistory.updateEpisode(this, id, currentPair2)
        }
        updateChannelTitle(currentPair2, 2, true)
        if (showAlert)
            switchMenuState(MenuState.All_Menu, 4500L)
        resetSwitchSourceButton()
        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).reset()
        if (item?.videoDataList != null) {
            c = item.videoDataList.map { it.sourceId.toShort() }.count { UrlParserManager.containsJar(it as Short, 1) }
            // with a network and no parser jar for any source, offer a plugin update instead of parsing
            if (!DeviceUtils.isNetworkAvailable() || item.videoDataList.size <= 0 || c != 0) {
                playState = State.PaserSource
                showLoadingState(loadingStage, "正在获取播放信息")
                val sourceList = ListUtil.mapList(item.videoDataList) { it.toVideoData() }
                playFromHistory(null, currentPair2?.pid, currentPair2?.ptypeid, item, sourceList, !isAd)
            } else {
                UpgradeChecker.checkUpgrade(this, object : UpgradeChecker.UpgradeCallback() {
                    override fun onStart() {}

                    override fun onComplete(result: Int) {}

                    override fun onNewVersion(b: LiveJarFullBean?) {
                        PluginOutdateDialog<String>(this@PlayerActivity3).apply {
                            setMessageText(R.string.update_plugin_tips)
                            setCancelText(R.string.dialog_cancel)
                            setUpdateText(R.string.go_to_update)
                            setResultCallback(object : ResultCallback<String>() {
                                override fun onResult(dialog: Dialog, result: String) {
                                    UpgradeChecker.showUpgradeDialog(this@PlayerActivity3, b, 1)
                                }
                            })
                        }.show()
                    }

                    override fun onUpToDate(bean: LiveJarFullBean?) {
                        showLoadingState(errorStage, "该节目暂时无法播放^_^")
                    }

                })
            }
        }
    }

    fun showLoadingState(stage: Int, msg: String? = null, showTcp: Boolean = false) {
        if (findViewById<ViewFlipper>(R.id.pb_loading_video).visibility != View.VISIBLE) {
            findViewById<ViewFlipper>(R.id.pb_loading_video).visibility = View.VISIBLE
        }
        if (stage == loadingStage && findViewById<ViewFlipper>(R.id.pb_loading_video).displayedChild != 0) {
            findViewById<ViewFlipper>(R.id.pb_loading_video).displayedChild = 0
        } else if (stage == bufferingStage && findViewById<ViewFlipper>(R.id.pb_loading_video).displayedChild != 1) {
            findViewById<ViewFlipper>(R.id.pb_loading_video).displayedChild = 1
            Log.d("TCPSpeed", "start tcp")

            startLoadingSpeedTimer()
        } else {
            if (stage == 2) {
                findViewById<ViewFlipper>(R.id.pb_loading_video).displayedChild = 2
            }
            if (stage == loadingStage) {
                if (msg != null) {
                    findViewById<TextView>(R.id.tv_loading_progress_msg).text = msg
                } else {
                    findViewById<TextView>(R.id.tv_loading_progress_msg).text = "正在获取播放信息"
                }
                findViewById<TextView>(R.id.tv_loading_progress_tcp).visibility = if (showTcp) View.VISIBLE else View.INVISIBLE
            } else if (stage == bufferingStage) {
                if (msg != null) {
                    findViewById<TextView>(R.id.pb_loading_info).text = msg
                } else
                    findViewById<TextView>(R.id.pb_loading_info).text = "正在缓冲"
            } else if (stage == errorStage) {
                if (msg != null)
                    findViewById<TextView>(R.id.tv_video_error_msg).text = msg
            }
        }

    }


    private var loadingStage = 0
    private var bufferingStage = 1
    var errorStage = 2
    private var playPolicyProxy = PlayPolicyControl.PlayPolicyProxyBean()


    fun setMenuDismissDelay(l: Long) {
        menuDismissDelay = l
    }


    private var dianboStartTime = 0L

    fun setSeekPosition(startPlayPosition: Long, isForce: Boolean) {
        if (isForce)
            dianboStartTime = startPlayPosition
        else {
            if (startPlayPosition > 0) {
                dianboStartTime = startPlayPosition
            }
        }
    }

    fun setAutoPlayFlag(isAutoPlay: Boolean?) {
        pendingAutoPlay = isAutoPlay
    }

    private var menuDismissDelay = 10000L

    private val dianboProgramAdapter = DianboProgramAdapter()

    private val categoryAdapter = CategoryAdapter(0, defaultCategory)
    private val channelListAdapter = ChannelListAdapter(1)


    private var leftMenuTimer: Timer? = null

    fun refreshDismissState(log: String) {
        if (isAutoPlayEnabled() && !isFullscreen) {
            LogUtils.debug("refreshDismissState-switchMenuState start:" + log)
            leftMenuTimer?.cancel()
            leftMenuTimer = RepeatTimer.schedule(menuDismissDelay, object : RepeatTimer.SimpleTickListener() {
                override fun onFire() {
                    switchMenuState(MenuState.Hide_All_Except)
                    LogUtils.debug("refreshDismissState-switchMenuState end:" + log)
                }
            })
        }
    }

    private val chooseNumAdapter = ChooseNumAdapter(ctype = 5, videosize = 0, selectedPosition = 0)

}

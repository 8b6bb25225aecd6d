package me.belnovo.zhibo.activity

import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import de.greenrobot.event.EventBus
import java.io.Serializable
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.android.synthetic.main.activity_player3.*
import me.belnovo.zhibo.UserConfig
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.ad.AdCallback
import me.belnovo.zhibo.ad.PreVideoADBaiduNativeManager
import me.belnovo.zhibo.adapter.ChooseNumAdapter
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.event.ChangeChannelEvent
import me.belnovo.zhibo.download.EpiDownloadDao
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.model.dao.ChannelConfigDao
import me.belnovo.zhibo.utils.DeviceUtils.VolumeController
import me.belnovo.zhibo.utils.GsonUtil
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.ToastUtils
import me.belnovo.zhibo.utils.UmesgUtils

open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    private var currentSourceIndex = 0
    private var isSeeking = false
    private var brightness = 0f
    private var isPlayRequested = false
    private var fallbackPair: ChannelProgramPair? = null
    private var isFullScreen = false
    private var autoPlayRetryCount = 0
    override var currentPair: ChannelProgramPair? = null
    var isLocked = false
    private var loadTask: AsyncTask<*, *, *>? = null
    private var channelConfig: ChannelConfigBean? = null
    var inChooseNum: Boolean = false
    var videoSource: VideoSourceManager.ParseRequest? = null
    var parseSource: VideoSourceManager.VideoUrl? = null
    var failoverController: VideoSourceManager? = null
    var channelNumber = 0
    private var skipParse = false
    private var playingInfoTask: TimerTask? = null
    private var lastVodPlayID: String? = null
    private var currentProgram: DianboBean.list.programList? = null
    private var chooseNum: Int? = null
    private var receiver: MyReceiver? = null
    private var nextParseTimer: Timer? = null
    private var hideMenuTimer: Timer? = null
    private var retryTimer: Timer? = null
    private var categoryList: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null
    private var lastPlayVodTime = 0L
    private var orientationListener: OrientationEventListener? = null
    private var lockTimer: Timer? = null
    var chooseNumOnlyShow: Boolean = false
    var isInCannelOrTopProgress: Boolean = false
    var isPrepared: Boolean = false
    var currentCellPosition: Int = 0
    var isSwitching: Boolean = false
    var startX = 0f
    var startY = 0f
    var pendingAd: PlayPolicyControl.PlayPolicy? = null
    var chooseNumBean: ChooseNumBean? = null
    private var menuState: MenuState? = null
    var loadingStage = 0
    var playingInfoTimer: Timer? = null

    private var playState = State.Idle
    private var startBrightness = 0.5f
    var isAutoPlay = true
    private var adManager = PreVideoADBaiduNativeManager()
    var showPlayCodeIn: Boolean by PrefDelegateFactory.createDelegateDefault("show_play_code_in", false)
    var newUserFirstIn: Boolean by PrefDelegateFactory.createDelegateDefault("new_user_first_in", true)
    var isFirstInAppNotClosed: Boolean by PrefDelegateFactory.createDelegateDefault("is_first_in_app_not_closed", true)
    private val vipFragment = VipFragment()
    private var menuShown = true
    private var sources = mutableListOf<String>()
    private var shouldReload = true
    private var currentPlayInfo: ChannelConfigDao? = null
    var failedUrlSet: HashSet<Int>? = null
    var isAdPaused = false
    val logTag: String
    val volumeController: VolumeController
    val chooseNumAdapter: ChooseNumAdapter
    var epiDownloadDao: EpiDownloadDao? = null
    var currentIndex = 0
    var lastPlayVodIndex = 0

    override fun getChooseNumSerializable(): Serializable? {
        return chooseNumBean
    }

    fun loadAd(categoryFlag: Long) {
        Log.d(logTag, "加载广告")
        isAdPaused = false
        if (categoryFlag > 0) {
            adManager.configure(categoryFlag.toInt(), true)
        }
        adManager.loadAndPlay(this, ad_premovie_layout, object : AdCallback {
            override fun onAdFinished() {
                Log.d(logTag, "Start to play Video")
                when {
                    pendingAd != null -> {
                        Log.d(logTag, "cachePolicy not null")
                        if (applyVipPolicy(pendingAd!!)) {
                            continuePlayAfterAd()
                        }
                    }
                    else -> {
                        Log.d(logTag, "cachePolicy is null")
                        continuePlayAfterAd()
                    }
                }
            }
        })
    }

    fun applyVipPolicy(policy: PlayPolicyControl.PlayPolicy): Boolean {
        Log.d(logTag, "processVipPolicy,${policy.tryPlayDuration}")
        if (policy.hasTryPlayDuration()) {
            tv_not_vip_try_play.text = "可试看${if (policy.tryPlayDuration < 60) "${policy.tryPlayDuration}秒" else "${policy.tryPlayDuration / 60}分钟"}"
            rl_rechange_vip.visibility = View.VISIBLE
            isAdPaused = true
            showTryPlayTip()
            tvmao_video_view.setPlayLimitTime(policy.tryPlayDuration * 1000)
        } else if (policy.isUnlimitedTry()) {
            rl_rechange_vip.visibility = View.GONE
            isAdPaused = false
            showVipFragment()
            tvmao_video_view.setPlayLimitTime(-1)
        } else if (policy.isTryPlayZero()) {
            rl_rechange_vip.visibility = View.GONE
            isAdPaused = true
            showTryPlayTip()
            tvmao_video_view.setPlayLimitTime(-1)
        }
        return isAdPaused
    }

    fun continuePlayAfterAd() {
        Log.d(logTag, "continuePlayAfterAd")
        videoView.setAutoPlayAfterPrepared(true)
        videoView.start()
        isAdPaused = true
    }

    fun playOrPrepare(url: String, from: Long, fUid: Int, headJson: String?, headerMap: Map<String, String>?, prepareOnly: Boolean,octype:Short) {
        Log.d(logTag, "play prepareOnly $prepareOnly")
        if (state != 4 && state != 5) {
            playState = State.TryToPlay
            val header = when {
                !TextUtils.isEmpty(headJson) -> {
                    Log.d(logTag, "play header string:$headJson<")
                    val headMap = GsonUtil.parseStringMap(headJson)
                    if (headerMap != null) {
                        headMap.putAll(headerMap)
                        Log.d(logTag, "putall headermap:$headerMap")
                    } else {
                        Log.d(logTag, "not put headermap")
                    }
                    headMap
                }
                else -> {
                    Log.d(logTag, "no play header string:$headJson<")
                    headerMap
                }
            }
            logHeader("header json:$headJson")
            logHeader("header map:$headerMap")
            logHeader("header:$header")
            if (prepareOnly) {
                videoView.play(url, header, from, fUid,octype)
            } else {
                videoView.playAndStart(url, header, from, fUid,octype)
            }
        } else {
            Log.d("playactivity3", "play called when destory ${state}")
        }


    }

    fun refreshFirstAutoPlay(list: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>?, channel: DianboBean?
                                  , initCtype: ChannelProgramPair.Ctype?, initCname: String?, initid: String?) {
        if (shouldReload) {

            when {
                isOuterInvokeWithProgram() -> {
                    playCurrentProgram()
                    shouldReload = false
                }
                else -> {
                    var pair = findPair(list, channel, initCtype, initCname, initid)
                    // 没有找到指定的节目时，第二次起改用备用的节目
                    if (pair == null) {
                        if (autoPlayRetryCount < 1) {
                            autoPlayRetryCount++
                        } else {
                            pair = fallbackPair
                        }
                    }
                    LogUtils.debug("first refresh auto play ${pair?.cname}")
                    if (pair != null) {
                        currentPair = pair
                        val lastVodSelection = getLastVodIndex()
                        LogUtils.debug("lastPlayVodIndex:$lastVodSelection")
                        if (pair.ctype == ChannelProgramPair.Ctype.DianBo) {
                            setFullscreenFlag()
                            playPair(currentPair, lastVodSelection
                                    ?: EpisodeSelection(0, 0, null), true)
                        } else {
                            loadChannelPair(pair, -1, false)
                            updateChannelTitle(currentPair, 1, false)
                            setFullscreenFlag()
                            playPairIfAllowed(currentPair)

                        }
                        shouldReload = false
                    }
                }
            }
        }
    }

    fun onPairSelected(playinfo: ChannelProgramPair) {
        currentPair = playinfo
        when {
            currentSourceIndex == 0 -> {
                loadChannelPair(playinfo, -1, false)
                updateChannelTitle(currentPair, 0, false)
                setFullscreenFlag()
            }
            currentSourceIndex == 1 -> {
                loadChannelPair(playinfo, -1, false)
                updateChannelTitle(currentPair, 1, false)
                setFullscreenFlag()
            }
        }
    }

    /**
     * 从当前的播放信息去求播放地址
     */
    fun loadChannelPair(channelInfo: ChannelProgramPair, deveKeyCode: Int, skipParse: Boolean) {
        this.skipParse = skipParse
        loadTask?.cancel(true)
        createCloseableBinder.remove(loadTask)

        when {
            channelInfo.ctype == ChannelProgramPair.Ctype.LunBo -> {
                val iptvChannelInfo = channelInfo.iptvChannelInfo
                if (iptvChannelInfo != null) {
                    val lunboUrl = if (iptvChannelInfo.urls.size > 0) {
                        iptvChannelInfo.urls[0]//得到轮播频道的url
                    } else null
                    if (lunboUrl != null && channelInfo.lunboVodVid != null) {
                        showLoadingState(loadingStage)
                        playState = State.PaserSource
                        if (channelInfo.zhiboSourceUrls != null) {
                            loadChooseNumList(channelInfo.cid, null, null, null, channelInfo.zhiboSourceUrls)

                        } else {
                            ToastUtils.showShort("没有可以播放的源")
                        }
                        createCloseableBinder.add(loadTask)
                    }
                }
            }
            channelInfo.ctype == ChannelProgramPair.Ctype.ZhiBo -> {//当前的是直播类型
                onProgramSelected(channelInfo)
                UmesgUtils.onEventChangeChannel(if (deveKeyCode != -1) UmesgUtils.Type.SwitchSource else
                    if (currentSourceIndex == 0) UmesgUtils.Type.Program else UmesgUtils.Type.Channel, channelInfo)
                LogUtils.debug("playing:" + channelInfo.toString())
                val zhiboSourceUrls = channelInfo.zhiboSourceUrls
                if (!skipParse && zhiboSourceUrls != null) {
                    showLoadingState(loadingStage)
                    LogUtils.debug("list.isNotEmpty")
                    playState = State.PaserSource
                    showLoadingState(loadingStage, "正在获取播放信息")
                    loadChooseNumList(channelInfo.cid, null, null, null, zhiboSourceUrls)

                    if (loadTask != null) {
                        createCloseableBinder.add(loadTask)
                    }

                }

            }
        }
    }

    /**
     * 解析当前选中的源并播放
     */
    fun getCurUrlAndPlay(v: VideoSourceManager.VideoUrl) {
        logHeader("getCurUrlAndPlay解析当前源:" + v.source?.title)
        showLoadingState(loadingStage, "获取当前源播放信息")
        failoverController?.resolve(this, VideoSourceManager.getParseSource(v), webview_frame,
                ParseCallback(ParseType.TYPE_NEXT_PARSE_NEW))
    }

    fun onPlayProgress(position: Long) {
        if (isPlayRequested) {
            val selectedPosition = chooseNumAdapter.getSelectedPosition()
            val selectUrl = view_choose_source_menu_view.selectUrl
            val vendor = selectUrl?.source?.channelLiveInfos?.vendor ?: -1
            reportPlayProgress(currentPair?.cid, selectedPosition, position, vendor)
        } else {
            resetPlayProgress()
        }
    }

    fun playPairIfAllowed(pair: ChannelProgramPair?) {
        if (UserConfig.getEnableIPTV()) {
            playPair(pair, null, true, false)
        }
    }

    fun resetPlaybackMenu(shouldShowMenu: Boolean) {
        isLocked = false

        isFullScreen = false
        sources.clear()
        when {
            shouldShowMenu -> switchMenuState(MenuState.All_Menu, 3000L, true)
        }
        tv_switch_source_btn.visibility = View.VISIBLE
        EventBus.getDefault().post(ChangeChannelEvent(ChannelProgramPair.Ctype.ZhiBo))
    }

    override fun onEpisodeSelected(selection: Int) {
        switchVodEpisode(selection, 0L, false, false, false)
    }

    fun isMenuShowing(): Boolean {
        return menuState != null && menuState != MenuState.Hide_All && menuState != MenuState.Hide_All_Except
    }

    fun setScreenBrightness(screenBrightness: Float) {
        window.attributes.screenBrightness = screenBrightness
        window.attributes = window.attributes
    }

    enum class State {
        Idle, PaserSource, SourceParsedSuccess, PlayFailed, Playing, TryToPlay
    }

    enum class ParseType {
        TYPE_NEXT_PLAY_FAILED, TYPE_NEXT_PARSE_FAILED, TYPE_NEXT_PARSE_NEW, TYPE_NEXT_PARSE_FIRST, TYPE_PLAY_HISTORY_PRECREATE_PARSER
    }

    enum class MenuState {
        NULL,
        All_Menu, //全部操作按钮
        Left,
        Right,
        Right_Choose_Source,
        Right_Choose_Ep,
        Lock_Screen,
        Hide_All,
        Hide_All_Except,
        Show_Program_Bottom_Tips,
        Right_Choose_Source_Portrait
    }

    fun getCurrentPosition(): Long {
        return if (tvmao_video_view == null || tvmao_video_view.mediaplayer == null) 0L else tvmao_video_view.mediaplayer.currentPosition
    }


}

package me.belnovo.zhibo.activity

import android.graphics.PointF
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import de.greenrobot.event.EventBus
import java.util.ArrayList
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.ad.PreVideoADBaiduNativeManager
import me.belnovo.zhibo.adapter.ChannelCategoryAdapter
import me.belnovo.zhibo.adapter.ChannelInfoAdapter
import me.belnovo.zhibo.adapter.DianboProgramAdapter
import me.belnovo.zhibo.adapter.ProgramListAdapter
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.DianboNetSuckBean
import me.belnovo.zhibo.bean.PlayInfoDataBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.bean.event.CommentStartEvent
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.model.AppModel
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.dao.ChannelConfigDao
import me.belnovo.zhibo.model.dao.DianboConfigDao
import me.belnovo.zhibo.settings.AppConfig2
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PermissionHelper
import me.belnovo.zhibo.utils.PlayerStats
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.utils.ViewUtils
import me.belnovo.zhibo.view.ChooseSourceMenuView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView

open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    private var permissionHelper = PermissionHelper(getSeekCode())
    private var backEnabled: Boolean = true
    private var isForceLandscape: Boolean = false
    private var isDragging: Boolean = false
    private var touchStartPoint: PointF? = null
    private var currentPair2: ChannelProgramPair? = null
    private var currentPlayInfo: ChannelConfigDao? = null
    private var playInfoSource: DianboConfigDao? = null
    private var programCategoryAdapter = ChannelCategoryAdapter()
    private val channelInfoAdapter = ChannelInfoAdapter()
    internal val tvRefreshControl = TvRefreshControl
    private val programListAdapter = ProgramListAdapter(0, tvRefreshControl)
    private val dianboProgramAdapter = DianboProgramAdapter(1)
    private var brightness3: Float = -1f
    private var currentSourceIndex: Int = 0
    private var progressTimer: Timer? = null
    private var startVolume: Float = 0.toFloat()
    private var dragStartX: Float = 0f
    private var dragStartY: Float = 0f
    private var retryCount: Int = 0
    private var isPrepared: Boolean = false
    private var dianboBean: DianboBean? = null
    private var channelConfig: ChannelConfigBean? = null
    private var dianboConfig: DianboConfig? = null
    private var dianboStartTime: Long = 0
    private var sources: MutableList<String> = ArrayList()
    private var menuDismissDelay = 10000L
    private var menuState: MenuState? = null
    private var menuDelay: Long = 0
    private var loadingStage: Int = 0
    private var adShowTime: Long = 0
    private var playState = State.Idle
    private var failedUrlSet: HashSet<Int>? = null
    private var categoryList: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null
    private var playInfo = PlayInfoDataBean(null, -1, null, null)

    private var seekPosition = 0L
    private var isSeeking: Boolean = false
    private var isReleased: Boolean = false
    private val tvControl = TvControl(this)

    // last play vod index
    private val lastPlayChannelCache: String? by PrefDelegateFactory.createDelegate(this, "last_play_chanel_vod_index", null)

    private var lastPlayChannel: String? = null
    private var currentUri: String? = null
    private var isPaused: Boolean = false

    private var isAutoPlay = true

    private var brightness = 0.5f
    private var dragStartBrightness: Float = 0f
    private var isAdPaused = false

    private var adManager = PreVideoADBaiduNativeManager()

    private val logTag: String


    private fun updateOrientationLayout(isLandscape: Boolean) {
        backEnabled = isLandscape
        menuState?.let { switchMenuState(it, menuDelay) }

        getVideoView().setOrientation(if (isLandscape) TVMaoVideoView.Orientation.Landscape else TVMaoVideoView.Orientation.Port)
        if (isLandscape) {
            ViewUtils.setSize(findViewById<FrameLayout>(R.id.fl_tvmao_video_view), null, -1)
            ViewUtils.setSize(findViewById<RelativeLayout>(R.id.fl_video_view_container), null, -1)
            findViewById<FrameLayout>(R.id.iv_enter_fullscreen).visibility = View.GONE
            supportFragmentManager.beginTransaction().hide(supportFragmentManager.findFragmentById(com.h360dvd.video.R.id.fl_comment_fragment_container)).apply {
                try {
                    commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            findViewById<TextView>(R.id.tv_video_info_title).textSize = 16f
            findViewById<TextView>(R.id.tv_video_info_subtitle).textSize = 16f
            EventBus.getDefault().post(CommentStartEvent(false))
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            //横屏时若还没有亮度值，则读取系统亮度
            if (brightness3 <= 0) {
                brightness3 = DeviceUtils.getScreenBrightness().toFloat() / 255
            }
            if (isAutoPlay) {
                setScreenBrightness(brightness3)
            }


            findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setOritention(true)
            //调整手势seekbar位置 设置参数
            var params = findViewById<RelativeLayout>(R.id.rl_drag_player_seek).layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
            params.height = DeviceUtils.dpToPx(120)
            params.width = DeviceUtils.dpToPx(120)
            findViewById<RelativeLayout>(R.id.rl_drag_player_seek).layoutParams = params


        } else {
            ViewUtils.setSize(findViewById<FrameLayout>(R.id.fl_tvmao_video_view), null, findViewById<TVMaoVideoView>(R.id.tvmao_video_view).portraitHeight)
            ViewUtils.setSize(findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view_portrait), null, findViewById<TVMaoVideoView>(R.id.tvmao_video_view).portraitHeight)
            findViewById<FrameLayout>(R.id.iv_enter_fullscreen).visibility = View.VISIBLE
            ViewUtils.setSize(findViewById<RelativeLayout>(R.id.fl_video_view_container), null, ViewGroup.LayoutParams.WRAP_CONTENT)
            supportFragmentManager.beginTransaction().show(supportFragmentManager.findFragmentById(com.h360dvd.video.R.id.fl_comment_fragment_container)).apply {
                try {
                    commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            findViewById<TextView>(R.id.tv_video_info_title).textSize = 14f
            findViewById<TextView>(R.id.tv_video_info_subtitle).textSize = 14f
            EventBus.getDefault().post(CommentStartEvent(true))
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //竖屏恢复系统亮度
            setScreenBrightness(-1f)
            findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setOritention(false)

            //调整手势seekbar位置 设置参数
            val params = findViewById<RelativeLayout>(R.id.rl_drag_player_seek).layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.height = DeviceUtils.dpToPx(80)
            params.width = DeviceUtils.dpToPx(80)
            params.topMargin = (findViewById<TVMaoVideoView>(R.id.tvmao_video_view).portraitHeight - params.height) / 2
            findViewById<RelativeLayout>(R.id.rl_drag_player_seek).layoutParams = params

        }
    }

    /**
     * 在标题中切换“视频点播”和“本地视频”字样
     */
    private fun updateLocalVideoTitle(isLocal: Boolean) {
        val titleView = findViewById<TextView>(R.id.tv_video_info_title)
        if (isLocal) {
            titleView.text = Regex("视频点播").replace(titleView.text, "本地视频")
        } else {
            titleView.text = Regex("本地视频").replace(titleView.text, "视频点播")
        }
    }

    fun releaseAd() {
        isAdPaused = true
        adManager.stop()
    }


    enum class State {
        Idle, PaserSource, SourceParsedSuccess, PlayFailed, Playing, TryToPlay
    }

    enum class ParseType {
        TYPE_NEXT_PLAY_FAILED,//播放失败时调用下一个源
        TYPE_NEXT_PARSE_FAILED,
        TYPE_NEXT_PARSE_NEW,
        TYPE_NEXT_PARSE_FIRST,
        TYPE_PLAY_HISTORY_PRECREATE_PARSER
    }

    enum class MenuState {
        NULL,
        All_Menu,
        Left,
        Right,
        Right_Choose_Source,
        Right_Choose_Ep,
        Lock_Screen,
        Hide_All,
        Hide_All_Except,
        Show_Program_Bottom_Tips,
        Right_Choose_Source_Portrait,
    }

    fun isPlayingInfoShown(): Boolean {
        val tv_cur_playing_info = findViewById<View>(R.id.tv_cur_playing_info) as TextView
        return tv_cur_playing_info.visibility == View.VISIBLE && tv_cur_playing_info.text.length != 0
    }

    fun hidePlayingInfo() {
        playingInfoTask?.cancel()
        (findViewById<View>(R.id.tv_cur_playing_info) as TextView).text = ""
        findViewById<View>(R.id.tv_cur_playing_info).visibility = View.GONE
    }

    private var playingInfoTask: TimerTask? = null

    private var tcpSpeedTimer: Timer? = null

    fun startTcpSpeedTimer() {
        tcpSpeedTimer?.cancel()
        tcpSpeedTimer = RepeatTimer.schedule(0, 300, object : RepeatTimer.IndexTickListener() {
            override fun onIndex(index: Int) {
                val tcpSpeed = this@PlayerActivity3.getVideoView().mediaplayer?.tcpSpeed
                Log.d("TCPSpeed", "tcpSpeed=" + tcpSpeed!!)
                val tcpSpeedView: TextView? = findViewById<TextView>(R.id.tv_loading_progress_tcp)
                if (tcpSpeedView != null) {
                    tcpSpeedView.text = PlayerStats.format(tcpSpeed, 1000)
                }
            }
        })
    }

    fun stopTcpSpeedTimer() {
        tcpSpeedTimer?.cancel()
        tcpSpeedTimer = null
    }

    fun reportPlaybackStats() {
        if (currentPair2 == null) return
        val dianboNetSuckBean = DianboNetSuckBean()
        if (currentPair2!!.ctype == ChannelProgramPair.Ctype.DianBo) {
            dianboNetSuckBean.pid = currentPair2!!.pid
        } else {
            dianboNetSuckBean.cid = currentPair2!!.cid
        }

        val item = getVideoView().uri
        if (item != null) {
            dianboNetSuckBean.url = item
            val event = findViewById<View>(R.id.view_choose_source_menu_view) as ChooseSourceMenuView
            val source = event.selectUrl
            if (source != null) {
                val meta = source.source?.meta
                if (meta != null) {
                    dianboNetSuckBean.sid = meta.vendor
                    dianboNetSuckBean.progress = if (getVideoView().mediaplayer.currentPosition > 0) getVideoView().mediaplayer.currentPosition / 1000 else dianboStartTime / 1000
                    dianboNetSuckBean.num = if (currentPair2!!.vodProgram == null) 0 else currentPair2!!.vodProgram.secId
                    AppModel.c().onEventDianboNetSucks(dianboNetSuckBean, null)
                }
            }
        }
    }

    fun startLoadingSpeedTimer() {
        loadingSpeedTimer?.cancel()
        loadingSpeedTimer = RepeatTimer.schedule(0, 300, object : RepeatTimer.IndexTickListener() {
            override fun onIndex(index: Int) {
                val tcpSpeed = this@PlayerActivity3.getVideoView().mediaplayer?.tcpSpeed
                Log.d("TCPSpeed", "tcpSpeed=" + tcpSpeed!!)
                val tcpSpeedView: TextView? = findViewById<TextView>(R.id.pb_loading_speed)
                if (tcpSpeedView != null) {
                    tcpSpeedView.text = PlayerStats.format(tcpSpeed, 1000)
                }
            }
        })
    }

    fun startPrepareTimeout() {
        Log.d("TvmaoVideoView", "启动prepare倒计时")
        prepareTimeoutTimer?.cancel()
        prepareTimeoutTimer = RepeatTimer.schedule(1000L * AppConfig2.instance.videoPrepareInterval, object : RepeatTimer.IndexTickListener() {
            override fun onIndex(index: Int) {
                Log.d("TvmaoVideoView", "10秒prepare没有回调，切换下一个源")
                this@PlayerActivity3.changeToNextUrl()
                //埋点播放数据
                this@PlayerActivity3.reportPlaybackStats()

                this@PlayerActivity3.stopPrepareTimeout()
            }
        })
    }

    fun changeToNextUrl() {
        setSeekPosition(findViewById<TVMaoVideoView>(R.id.tvmao_video_view).mediaplayer.currentPosition, false)
        Log.d(logTag, "changeToNextUrl:" + DeviceUtils.formatTime(dianboStartTime))
        playState = State.PlayFailed
        getVideoView().stopPlayback()
        showLoadingState(loadingStage, "视频异常，尝试下一个源")
        playNextSource(null, ParseType.TYPE_NEXT_PLAY_FAILED)
    }

    /**
     * 停止播放超时计时
     */
    fun stopPrepareTimeout() {
        Log.d("TvmaoVideoView", "停止prepare倒计时")

        prepareTimeoutTimer?.cancel()
        prepareTimeoutTimer = null
    }

    fun stopLoadingSpeedTimer() {
        loadingSpeedTimer?.cancel()
        loadingSpeedTimer = null
    }

    private var prepareTimeoutTimer: Timer? = null
    private var loadingSpeedTimer: Timer? = null

    private var isInChooseNum = false

    private var showPlayCodeInPref by PrefDelegateFactory.createDelegate("show_play_code_in", false)

    /**
     * 是否是显示输入台号
     */
    fun isShowPlayCodeIn(): Boolean {
        return showPlayCodeInPref
    }

    fun getLastVodIndex(): EpisodeSelection? {
        if (!TextUtils.isEmpty(this.getLastPlayChannel())) {
            val lastPlayVodIndexSplit = this.getLastPlayChannel().split(",")
            if (lastPlayVodIndexSplit.size == 4) {
                val episode_Selection = EpisodeSelection(
                    Integer.parseInt(lastPlayVodIndexSplit[1]),
                    java.lang.Long.parseLong(lastPlayVodIndexSplit[2]),
                    lastPlayVodIndexSplit[3],
                    false
                )
                LogUtils.debug("getLastVodIndex:" + this.getLastPlayChannel())
                LogUtils.debug("getLastVodIndex:" + episode_Selection.toString())
                return episode_Selection
            }
        }
        return null
    }

    fun clearLastVodIndex() {
        this.saveLastPlayChannel("")
        LogUtils.debug("lastPlayVodIndex:" + this.getLastPlayChannel())
    }

    private var newUserFirstInPref by PrefDelegateFactory.createDelegate("new_user_first_in", true)

    fun isNewUserFirstIn(): Boolean {
        return newUserFirstInPref
    }

    fun getChannelCategoryList(): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? {
        return categoryList
    }


    private var firstInAppFlag by PrefDelegateFactory.createDelegate("is_first_in_app_not_closed", true)


    fun isFirstInAppNotClosed(): Boolean {
        return firstInAppFlag
    }

    private val vipFragment = VipFragment()
    /**
     * 隐藏vip引导页
     */
    fun hideVipFragment() {
        if (vipFragment.isAdded && vipFragment.isVisible) {
            supportFragmentManager.beginTransaction().remove(vipFragment).apply {
                try {
                    commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 显示vip引导页
     */
    fun showVipFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.fl_vip_container, vipFragment, "vip_fragment").apply {
            try {
                commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    fun getDianboBean(): DianboBean? {
        return dianboBean
    }


    fun getCurrentProgramPair(): ChannelProgramPair? {
        return currentPair2
    }


    fun resetSwitchSourceButton() {
        findViewById<View>(R.id.tv_switch_source_btn).visibility = View.VISIBLE
        sources.clear()
    }

    fun getCurrentPlayInfo(): ChannelConfigDao? {
        return currentPlayInfo
    }

    fun getPlayInfoSource(): DianboConfigDao? {
        return playInfoSource
    }

    fun getChannelConfig(): ChannelConfigBean? {
        return channelConfig
    }

    fun getDianboConfig(): DianboConfig? {
        return dianboConfig
    }
}

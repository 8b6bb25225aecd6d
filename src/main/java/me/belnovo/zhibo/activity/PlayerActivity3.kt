package me.belnovo.zhibo.activity

import android.graphics.PointF
import android.os.AsyncTask
import android.view.OrientationEventListener
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.ViewFlipper
import java.util.ArrayList
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.ad.PreVideoADBaiduNativeManager
import me.belnovo.zhibo.adapter.ChannelCategoryAdapter
import me.belnovo.zhibo.adapter.ChannelInfoAdapter
import me.belnovo.zhibo.adapter.ChooseNumAdapter
import me.belnovo.zhibo.adapter.DianboProgramAdapter
import me.belnovo.zhibo.adapter.ProgramListAdapter
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.PlayInfoDataBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.download.EpiDownloadDao
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.DownloadControl
import me.belnovo.zhibo.model.HistoryRepository
import me.belnovo.zhibo.model.LastPlayControl
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.model.dao.ChannelConfigDao
import me.belnovo.zhibo.model.dao.UserProgramConfigDao
import me.belnovo.zhibo.settings.AppConfig2
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PermissionHelper
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.utils.ToastUtils
import me.belnovo.zhibo.view.videoview.TVMaoVideoView

class PlayerActivity3 : BaseActivity(),BasePlayerFragment.PlayerFragmentCallback {
    companion object {
        private var selectedSource = 1234
        private var selectedEpisode = 1
        private var selectedLine = 2
    }

    /**
     * 播放状态
     */
    enum class State {
        Idle,
        PaserSource,
        SourceParsedSuccess,
        PlayFailed,
        Playing,
        TryToPlay
    }

    /**
     * 菜单状态
     */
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
        Right_Choose_Source_Portrait
    }

    var playState= State.Idle
    private var mVideoView: TVMaoVideoView by Delegates.notNull()
    private var playUrl:String?=null
    private var pendingUrl: String? = null
    private var pendingTitle: String? = null
    private var mustFinishAfterAd = false
    private val tvControl = TvControl(this)

    var channelAdapter= ChannelCategoryAdapter()
    var channelCategoryAdapter= ChannelCategoryAdapter()
    var programCategoryAdapter= ChannelCategoryAdapter()
    private val dianboProgramAdapter: DianboProgramAdapter =DianboProgramAdapter()
    private val defaultCategory = TvRefreshControl.instance
    /**
     * 节目列表适配器（左侧菜单用）
     */
    private val categoryAdapter= ProgramListAdapter(0,defaultCategory)
    private val channelListAdapter = ChannelInfoAdapter(1)

    private var currentSourceIndex:Int = 0
    private var isPreparing = false
    private var touchDownPoint: PointF? = null
    private var isDragging = false
    private var isForceLandscape = false
    private var isPlayCompleted = false
    private var seekPosition = 0L
    private var isSeeking = false
    private var brightness = 0f
    private var startVolume = 0f
    private var dragStartBrightness = 0f
    private var brightnessStart = 0f
    private var lastPlayTime = 0L
    private var brightness2 = 0.5f
    private var aspectMode = 0
    private var progressTimer : Timer?= null
    private var playInfo:PlayInfoDataBean = PlayInfoDataBean(null, -1, null, null)
    private var lastPlayVodIndex: String? by PrefDelegateFactory.createDelegate<String?>(
            this,
            "last_play_chanel_vod_index",
            null
    )
    private var permissionHelper = PermissionHelper(seekCode)

    /**
     * 菜单隐藏延迟时间(ms)
     */
    private var menuDismissDelay = 10000L

    private var autoPlayPending = false
    private var inChooseNum = false
    private var isAutoPlay = true
    private var dianboStartTime: Long = 0l

    val playerModel = HistoryRepository(null)
    private var brightness3 = -1f

    private var playPolicyProxy = PlayPolicyControl.PlayPolicyProxyBean()
    private val playPolicyControl = PlayPolicyControl(this)

    private var playingInfoTask: TimerTask? = null
    private var isDianboHidden = false
    private var adManager = PreVideoADBaiduNativeManager()
    private var cid: String? = null
    private var currentProgram: DianboBean.list.programList? = null
    private var chooseNum:Int? = null
    private var commandReceiver: MyReceiver? = null
    private var hideMenuTimer: Timer? = null
    private var loadingSpeedTimer: Timer? = null
    private var prepareTimeoutTimer: Timer? = null
    private var show_play_code: Boolean by PrefDelegateFactory.createDelegateDefault<Boolean>("show_play_code_in", false)
    private var newUserFirstIn: Boolean by PrefDelegateFactory.createDelegateDefault<Boolean>("new_user_first_in", true)
    var categoryList:CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>?=null
    private var isFirstInApp: Boolean by PrefDelegateFactory.createDelegateDefault("is_first_in_app_not_closed", true)

    private var menuShowTime = 0L
    private val vipFragment = VipFragment()
    private var orientationListener: OrientationEventListener? = null
    private var menuShown  = true
    private var tipsTimer: Timer? = null
    private var pendingAutoPlay :Boolean? = null
    private var dianboBean: DianboBean? = null
    private var currentPair: ChannelProgramPair? = null
    private var backPressed = false
    private var stringList: List<String> = ArrayList()
    private var lastChannelIndex = 0
    private var fullscreenFromPortrait = true
    private var fullscreenFromLandscape = true
    private var lastPair: ChannelProgramPair? = null
    private var backToPortrait = false

    // 以下几个对象在构造时即创建
    var channelConfigDao: ChannelConfigDao = lazy { ChannelConfigDao(this) }.value
    private var userProgramConfigDao: UserProgramConfigDao = lazy { UserProgramConfigDao(this) }.value
    private var loadTask: AsyncTask<*, *, *>? = null
    private var channelCache:ChannelConfigBean?=null
    private var dianboConfig: DianboConfig? = null
    private val downloadControl: DownloadControl = lazy { DownloadControl(null, downloadDao) }.value
    private val lastPlayControl: LastPlayControl = lazy { LastPlayControl(this, downloadDao, channelConfigDao) }.value
    private var indexSet = HashSet<Int>()
    private var isLandscapeLocked = false
    private var firstStart = true
    private  var videoSource:VideoSourceManager.ParseRequest?=null
    private lateinit var parseSource:VideoSourceManager.VideoUrl
    private lateinit var failoverController:VideoSourceManager
    var currentIndex = 0
    private var lastIndex = 0

    private val logTag ="PlayerActivity3__"

    var switchEnabled = false
    var showTips = false
    private var isStopped = false
    private  var seekHideTimer: Timer? = null
    private var retryCount = 0
    private var isRetrying = false
    private val volumeController = DeviceUtils.getVolumeController()

    var scrollX=0f
    var scrollY=0f

    private var pendingAd: PlayPolicyControl.PlayPolicy? = null
    val chooseNumAdapter = ChooseNumAdapter()
    private var chooseNumBean: ChooseNumBean? = null
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        // 点选集直接播放，无网络时只能播放已下载的
        val data = chooseNumAdapter.getItemAt(id)
        if (!DeviceUtils.isNetworkAvailable() && data.downloadState!=4){
            ToastUtils.showShort("无网络，只能播放下载的视频")
            return@OnItemClickListener
        }
        switchVodEpisode(position,0)
    }
    var downloadDao: EpiDownloadDao = lazy { EpiDownloadDao(this) }.value

    private var menuState: MenuState? = null  // 当前菜单状态
    private var menuDelay = 0L
    private var leftMenuTimer: Timer? = null
    private var menuSwitchTimer: Timer? = null
    private var isFullscreen = false
    private var skipNextStart = true
    private var savedPosition = 0L
    private var loadingStage = 0
    var bufferingStage =1
    var channelNumber =2

    var nextParseTimer:Timer?=null

    /**
     * 播放器回调监听器
     */
    private var videoStateListener = object : TVMaoVideoView.VideoStateListener {
        override fun onPrepared2() {
            var loadingVideo: ViewFlipper = findViewById(R.id.pb_loading_video)
            loadingVideo.visibility = View.GONE
            stopTcpSpeedTimer()
            stopPrepareTimeout()
        }

        override fun onBufferingStateChanged(percent: Int) {
            // 701 开始缓冲，702 缓冲结束
            if (percent == 701){
                showLoadingState(channelNumber)
                var loadInfo: TextView = findViewById(R.id.pb_loading_info)
                loadInfo.setText("正在缓冲")
                startLoadingSpeedTimer()
                // 先取消之前可能存在的延迟任务
                nextParseTimer?.cancel()
                nextParseTimer = RepeatTimer.schedule(AppConfig2.videoCatchInterval*1000L,object :RepeatTimer.IndexTickListener{
                    override fun onIndex(index: Int) {

                        var tipsInfo: TextView = findViewById(R.id.pb_loading_info)
                        tipsInfo.setText("正在缓冲,尝试切换下一源")
                        LogUtils.logDebug("TvmaoVideoView","缓冲不过来，尝试切换下一个源")
                        changeToNextUrl()
                        reportPlaybackStats()
                        nextParseTimer?.cancel()

                        // 任务执行完毕后清空引用
                        nextParseTimer = null
                    }
                })

            }
            if (percent == 702){
                findViewById<ViewFlipper>(R.id.pb_loading_video).setVisibility(View.GONE)
                var loadInfo: TextView = findViewById(R.id.pb_loading_info)
                loadInfo.setText("正在缓冲")
                stopLoadingSpeedTimer()
                nextParseTimer?.cancel()
                nextParseTimer = null

            }
        }

        override fun onPlayStart() {
            showLoadingState(bufferingStage, "正在缓冲，请稍候...", true)
            startTcpSpeedTimer()
            startPrepareTimeout()
        }

        override fun onSeekStart() {
            showLoadingState(channelNumber)
        }
    }

    // 列表大小的四倍，至少 15
    private fun maxListSize(info: List<ChannelInfo.channelLiveInfos>?): Int {
        val size = (info?.size ?: 1) * 4
        return maxOf(size, 15)
    }
}

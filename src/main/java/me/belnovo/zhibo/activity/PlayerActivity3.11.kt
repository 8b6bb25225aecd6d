package me.belnovo.zhibo.activity

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.widget.RelativeLayout
import me.belnovo.zhibo.AppConfig
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.ad.PreVideoADBaiduNativeManager
import me.belnovo.zhibo.adapter.ChannelInfoAdapter
import me.belnovo.zhibo.adapter.DianboProgramAdapter
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.DianboHistoryControl
import me.belnovo.zhibo.model.HistoryRepository
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.model.dao.ChannelConfigDao
import me.belnovo.zhibo.utils.ContextHelper
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PermissionHelper
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.UmesgUtils
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {
    private var isPlayCompleted = false
    private var startVolume = 0f
    private var brightnessStart = 0f
    private var inChooseNum = false
    private var currentPair2: ChannelProgramPair? = null
    private var failoverController: VideoSourceManager? = null
    private var dianboStartTime = 0L
    private var isDianboHidden = false
    private var cid: String? = null
    private var currentProgram: DianboBean.list.programList? = null
    private var chooseNum: Int? = null
    private var commandReceiver: MyReceiver? = null
    private var menuShowTime = 0L
    private var orientationListener: OrientationEventListener? = null
    private var backToPortrait = false
    private var actionPending = false
    private var switchPending = false
    private var savedPosition = 0L
    private var pendingTitle: String? = null
    private var pendingSubtitle: String? = null
    private var backPressed = false
    private val tvControl = TvControl(this)
    private val channelInfoAdapter = ChannelInfoAdapter()
    private val defaultCategory: TvRefreshControl = TvRefreshControl
    private val programAdapter = DianboProgramAdapter(1)
    private var permissionHelper = PermissionHelper(permissionRequestCode)

    private var menuDismissDelay = 10000L
    private var isAutoPlay = true
    private val playerModel: HistoryRepository = HistoryRepository(null)
    private var brightness3 = -1.0f
    private var playPolicyProxy = PlayPolicyControl.PlayPolicyProxyBean()
    private val playPolicyControl = PlayPolicyControl(this)
    private var adManager: PreVideoADBaiduNativeManager? = PreVideoADBaiduNativeManager()
    private val firstInAppPref = PrefDelegateFactory.create("is_first_in_app_not_closed", true)
    private var shouldReload = true
    private var backEnabled = true
    private var channelConfigDao: ChannelConfigDao? = null
    private var isAdPaused = false
    private var skipNextStart = false

    fun setBackToPortrait(backToPortrait: Boolean) {
        this.backToPortrait = backToPortrait
    }

    override fun initListeners() {}

    fun setActionPending(actionPending: Boolean) {
        this.actionPending = actionPending
    }

    fun getTvControl(): TvControl = tvControl

    fun setSwitchPending(switchPending: Boolean) {
        this.switchPending = switchPending
    }

    val playbackState: TvRefreshControl
        get() = defaultCategory

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == stopCode && resultCode == RESULT_CANCELED) {
            finish()
            System.exit(0)
        }
        if (RESULT_OK == resultCode && requestCode == startCode) {
            playPolicyProxy.isVipUser = true
            isAdPaused = true
            getVideoView().autoPlayAfterPrepared = true
            getVideoView().start()
            onVipActivated()
            findViewById<TVMaoVideoView>(R.id.tvmao_video_view).playLimitTime = -1L
            findViewById<RelativeLayout>(R.id.rl_rechange_vip).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        backPressed = true
        if (isPlayingInfoShown()) {
            hidePlayingInfo()
        } else {
            if (backEnabled) {
                if (findViewById<RelativeLayout>(R.id.rl_bottom_setttings).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.rl_bottom_setttings).visibility = View.GONE
                    return
                }
                if (isMenuVisible()) {
                    switchMenuState(MenuState.Hide_All)
                    return
                }
                if (AppConfig.appVersion == AppConfig.AppVersion.B) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    backToPortrait = true
                    return
                }
            }
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orien: String
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> orien = " land"
            Configuration.ORIENTATION_PORTRAIT -> orien = " port"
            Configuration.ORIENTATION_UNDEFINED -> orien = " ?orien"
            else -> orien = " orien=" + newConfig.orientation
        }
        LogUtils.debug("onConfigurationChanged:$orien")
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateOrientationLayout(isLandscape)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug("ooooooooooo:" + resources.configuration.orientation)
        ContextHelper.setupActivity(this)
        isDianboHidden = intent?.getBooleanExtra("outer_invoke", false) ?: false
        cid = intent?.getStringExtra("cid")
        currentProgram = intent?.getSerializableExtra("programList") as DianboBean.list.programList?
        chooseNum = intent?.getSerializableExtra("dianbo_epi_secid") as Int?
        setContentLayoutNoToolbar(R.layout.activity_player3)
        commandReceiver?.let { unregisterReceiver(it) }
        commandReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("player_activity_command_receiver")
        registerReceiver(commandReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager?.cancelTimer()
        stopLoadingSpeedTimer()
        stopTcpSpeedTimer()
        if (!isOuterInvokeWithProgram()) {
            defaultCategory.listener = null
        }
        orientationListener?.disable()
        failoverController?.release()
        commandReceiver?.let { unregisterReceiver(it) }
        IjkMediaPlayer.native_profileEnd()
    }

    override fun onPause() {

        adManager?.pausePlayback()
        val duration = getPlayedDuration()
        if (duration > 0) {
                DianboHistoryControl.updateProgress(this, currentPair2, duration)
        }
        savedPosition = maxOf(0L, getVideoView().mediaplayer.getCurrentPosition() - 25000)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        adManager?.resumePlayback()
        if (isNewUserFirstIn()) {
            UmesgUtils.onEventNewUserIn()
            setNewUserFlag(false)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!skipNextStart) {
            shouldReload = true
        } else {
            skipNextStart = false
        }
        if (!isOuterInvokeWithProgram()) {
            defaultCategory.acquire()
        }
    }

    override fun onStop() {
        val duration = getPlayedDuration()
        if (duration > 0) {
            DianboHistoryControl.updateProgress(this, currentPair2, duration)
        }
        if (isFirstInAppNotClosed()) {
            val totalTime = java.lang.System.currentTimeMillis() - menuShowTime
            UmesgUtils.onEventNewUserStayTime(totalTime)
        }
        setPlayingFlag(false)
        restorePosition(savedPosition)
        super.onStop()
        if (!isOuterInvokeWithProgram()) {
            defaultCategory.release()
        }
    }

    val playTimeLimit: Long
        get() = menuDismissDelay

    val isAdShowing: Boolean
        get() = inChooseNum

    fun isAutoPlay(): Boolean = isAutoPlay
    val startTimeMillis: Long
        get() = dianboStartTime

    fun getPlayerModel(): HistoryRepository = playerModel
    val brightness: Float
        get() = brightness3

    fun getPlayPolicyProxy(): PlayPolicyControl.PlayPolicyProxyBean = playPolicyProxy
    fun getPlayPolicyControl(): PlayPolicyControl = playPolicyControl

    fun isOuterInvokeWithCid(): Boolean {
        return isDianboHidden && cid != null
    }

    fun isOuterInvokeWithProgram(): Boolean {
        return isDianboHidden && currentProgram != null
    }
    fun getCid2(): String? = cid
    enum class State {
        Idle,
        PaserSource,
        SourceParsedSuccess,
        PlayFailed,
        Playing,
        TryToPlay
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
        Right_Choose_Source_Portrait
    }
}

/*
 * Runs the player screen, which plays live channels and on-demand episodes in one video view,
 * resolves each title through a list of candidate sources, and moves to the next source when
 * parsing, preparing, buffering or playback fails. Channel data arrives through the
 * TvRefreshControl listener and the on-demand list through a request; both fill category and item
 * adapters. A chosen pair then goes through loadChannelPair or loadChooseNumList and
 * switchVodEpisode, into playFromHistory, playNextSource and ParseCallback, and finally into
 * playUrl and playOrPrepare. currentPair, currentIndex with maxFailCount, failoverController,
 * dianboStartTime and isAdPaused are the state these steps share. Menus are driven by
 * switchMenuState with timed hides, gestures by one touch listener, and debug commands by local
 * broadcasts that MyReceiver handles.
 */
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
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.download.EpiDownloadDao
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.HistoryRepository
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.model.dao.ChannelConfigDao
import me.belnovo.zhibo.settings.AppConfig2
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PermissionHelper
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.utils.ToastUtils
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import android.widget.LinearLayout
import android.widget.ListView
import me.belnovo.zhibo.AppConfig
import me.belnovo.zhibo.model.TvWallDataSource
import me.belnovo.zhibo.utils.UmengUtils
import android.util.Log
import kotlinx.android.synthetic.main.activity_player3.*
import me.belnovo.zhibo.UserConfig
import me.belnovo.zhibo.model.ChannelDownloadModel
import me.belnovo.zhibo.model.ConfigModel
import me.belnovo.zhibo.model.ResultListener
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import android.text.TextUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import de.greenrobot.event.EventBus
import me.belnovo.zhibo.bean.DianboNetSuckBean
import me.belnovo.zhibo.bean.event.CommentStartEvent
import me.belnovo.zhibo.model.AppModel
import me.belnovo.zhibo.model.dao.DianboConfigDao
import me.belnovo.zhibo.utils.PlayerStats
import me.belnovo.zhibo.utils.ViewUtils
import me.belnovo.zhibo.view.ChooseSourceMenuView
import android.annotation.SuppressLint
import android.app.Dialog
import android.widget.ProgressBar
import kotlin.Pair
import me.belnovo.zhibo.adapter.CategoryAdapter
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.bean.event.SwitchEpiEvent
import me.belnovo.zhibo.model.UpgradeChecker
import me.belnovo.zhibo.popup.dialog.BaseDialog.ResultCallback
import me.belnovo.zhibo.popup.PluginOutdateDialog
import me.belnovo.zhibo.utils.ListUtil
import me.belnovo.zhibo.utils.UrlParserManager
import java.sql.SQLException
import java.util.Collections
import me.belnovo.zhibo.bean.db.DianBoHistory
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean
import me.belnovo.zhibo.bean.event.VodPlayListShowEvent
import me.belnovo.zhibo.model.DianboHistoryControl
import me.belnovo.zhibo.model.loading.Loader
import me.belnovo.zhibo.model.request.RetStatus
import me.belnovo.zhibo.utils.ChannelInfoMapper
import me.belnovo.zhibo.utils.StringUtils
import android.widget.ImageView
import me.belnovo.zhibo.popup.LogPadDialog
import java.io.Serializable
import me.belnovo.zhibo.ad.AdCallback
import me.belnovo.zhibo.bean.event.ChangeChannelEvent
import me.belnovo.zhibo.utils.DeviceUtils.VolumeController
import me.belnovo.zhibo.utils.GsonUtil
import android.content.pm.ActivityInfo
import android.widget.AbsListView
import android.widget.Button
import android.widget.Spinner
import me.belnovo.zhibo.utils.BackgroundExecutor
import me.belnovo.zhibo.view.WheelView
import org.jetbrains.anko.browse
import org.jetbrains.anko.ctx
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import android.view.MotionEvent
import me.belnovo.zhibo.bean.db.PlayHistory
import me.belnovo.zhibo.popup.InputCommandDialog
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import me.belnovo.zhibo.utils.ContextHelper
import android.content.BroadcastReceiver
import android.content.Context
import android.support.v4.content.LocalBroadcastManager
import android.graphics.Bitmap
import me.belnovo.zhibo.bean.YoukuVideoUrlBean
import me.belnovo.zhibo.bean.event.EpResort
import me.belnovo.zhibo.fragment.VideoInfoFragment
import me.belnovo.zhibo.model.ConfigLoader
import me.belnovo.zhibo.model.ErrorLogWriter
import me.belnovo.zhibo.popup.InputDialog
import me.belnovo.zhibo.popup.ScreenShotDialog
import me.belnovo.zhibo.popup.SetValueDialog
import me.belnovo.zhibo.popup.dialog.BaseDialog
import me.belnovo.zhibo.utils.SharedPrefDelegate
import me.belnovo.zhibo.ui.AsyncTaskTracker
import me.belnovo.zhibo.ui.LifecycleCallbacks
import android.app.Activity

/**
 * 播放界面
 */
open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {
    /**
     * Static entry points other screens use to open the player or send it commands, plus three
     * private integer codes exposed through startCode, stopCode and seekCode and only ever
     * compared for equality.
     */
    companion object {
        /**
         * Exposed as startCode, the request code passed to PayActivity.start and matched in
         * onActivityResult to unlock playback after payment.
         */
        private var selectedSource = 1234
        /**
         * Exposed as stopCode; onActivityResult ends the screen and the process when a result with
         * this request code comes back cancelled.
         */
        private var selectedEpisode = 1
        /**
         * Exposed as seekCode, the request code PermissionHelper is built with.
         */
        private var selectedLine = 2
        /**
         * Sends a command with optional args and no filter; it delegates to the four-argument
         * overload.
         */
        fun sendCommand(context: Context, cmd: String, args: String?) {
            sendCommand(context, cmd, args, null)
        }

        /**
         * Builds a local broadcast on the action MyReceiver registers for in onCreate: cmd selects
         * the branch in onReceive, and args and getfilter feed it. Local broadcasts reach only
         * receivers registered in this process when they are sent, so a command sent while no
         * player screen is alive is dropped.
         */
        fun sendCommand(context: Context, cmd: String, args: String?, filter: InputCommandDialog.GetFilter?) {
            val intent = Intent("player_activity_command_receiver")
            intent.putExtra("cmd", cmd)
            // The cast lets a null filter through, but a non-null filter that is not Serializable
            // makes this cast throw ClassCastException.
            intent.putExtra("getfilter", filter as Serializable?)
            intent.putExtra("args", args)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        @JvmSynthetic
        fun sendCommand(context: Context, cmd: String, getfilter: InputCommandDialog.GetFilter) {
            sendCommand(context, cmd, null, getfilter)
        }

        /**
         * Opens a program with no episode preselected; see the five-argument overload.
         */
        fun startProgram(context: Context, name: String, pid: String, typeid: String) {
            startProgram(context, name, pid, typeid, null)
        }

        /**
         * Builds a minimal program bean holding only name, pid and typeid; all other bean fields
         * keep their defaults.
         */
        fun startProgram(context: Context, name: String, pid: String, typeid: String, epi_id: Int?) {
            val pr = DianboBean.list.programList()
            pr.name = name
            pr.programId = pid
            pr.typeId = typeid
            startProgram(context, pr, epi_id)
        }

        /**
         * Opens an existing program bean with no episode preselected.
         */
        fun startProgram(context: Context, list: DianboBean.list.programList?) {
            startProgram(context, list, null)
        }

        /**
         * Opens PlayerActivityB with CLEAR_TOP, so an instance already in the task comes forward
         * and the activities above it finish. The extras programList, outer_invoke=true and
         * dianbo_epi_secid use the keys onCreate reads into currentProgram, isDianboHidden and
         * chooseNum. The app launch state is then cleared, and a non-null program is also written
         * to play history.
         */
        fun startProgram(context: Context, list: DianboBean.list.programList?, epi_id: Int?) {
            val intent = Intent(context, PlayerActivityB::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("programList", list as Serializable?)
            intent.putExtra("outer_invoke", true)
            // A null epi_id travels as a null extra; onCreate reads it back as a null chooseNum,
            // and playCurrentProgramIfNeeded then starts at the first episode and lets saved
            // history choose the episode.
            intent.putExtra("dianbo_epi_secid", epi_id as Serializable?)
            context.startActivity(intent)
            AppModel.getInstance().clearLaunchState()
            list?.let {
                val history = PlayHistory(it.programId, it.typeId, it.name)
                HistoryRepository(null).save(history)
            }
        }

        /**
         * Opens PlayerActivityB for a live channel. The name argument is stored under the cid
         * extra, which onCreate reads into cid; isOuterInvokeWithCid then makes auto-play pick the
         * pair whose cid matches it. History is saved as PlayHistory(name, typeid).
         */
        fun startProgramByCid(context: Context, name: String?, typeid: String?) {
            val intent = Intent(context, PlayerActivityB::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("cid", name)
            intent.putExtra("outer_invoke", true)
            context.startActivity(intent)
            AppModel.getInstance().clearCidState()
            val history = PlayHistory(name, typeid)
            HistoryRepository(null).save(history)

        }

        /**
         * Request code for the payment screen.
         */
        val startCode: Int
            get() = selectedSource

        /**
         * Request code whose cancelled result closes the app.
         */
        val stopCode: Int
            get() = selectedEpisode

        /**
         * Request code for permission requests.
         */
        val seekCode: Int
            get() = selectedLine
    }



    /**
     * Progress of the current play attempt: PaserSource while sources are resolved,
     * SourceParsedSuccess once a URL is ready, TryToPlay when handed to the video view, Playing
     * after prepare passes the duration check, and PlayFailed after an error, a timeout or a
     * rejected clip. The source menu saves the current position only when this is Playing.
     */
    var playState= State.Idle
    private var mVideoView: TVMaoVideoView by Delegates.notNull()
    /**
     * URL from the launching intent's url extra, read in initViews and logged.
     */
    private var playUrl:String?=null
    private var pendingUrl: String? = null
    private var pendingTitle: String? = null
    private var mustFinishAfterAd = false
    /**
     * Request helper for the on-demand list, episode lists and play policy, and for reports of
     * source switches.
     */
    private val tvControl = TvControl(this)

    /**
     * channelAdapter holds on-demand category names, channelCategoryAdapter the live channel
     * categories and programCategoryAdapter the program-list categories; refreshUI fills the last
     * two.
     */
    var channelAdapter= ChannelCategoryAdapter()
    var channelCategoryAdapter= ChannelCategoryAdapter()
    var programCategoryAdapter= ChannelCategoryAdapter()
    /**
     * Programs of the chosen on-demand category; its selectedItem becomes currentPair when an
     * episode is switched from tab 5.
     */
    private val dianboProgramAdapter: ChannelInfoAdapter =ChannelInfoAdapter(1)
    /**
     * Shared TvRefreshControl instance: it supplies sorted categories to refreshUI, calls the
     * listener set in checkMobileNetAndLoad, and schedules the info-line task in startInfoUpdate.
     */
    private val defaultCategory = TvRefreshControl.instance
    /**
     * 节目列表适配器（左侧菜单用）
     */
    private val categoryAdapter= ChannelInfoAdapter(0)
    /**
     * Channels of the selected live category; onCompletion plays the entry after currentPair in
     * this list, and a successful prepare marks the playing pair in it.
     */
    private val channelListAdapter = ChannelInfoAdapter(1)

    /**
     * Selected left tab: 0 program list, 1 channel list, 2 source switching, 4 settings, 5
     * on-demand. switchChannel, onPairSelected, switchVodEpisode and showLeftMenuIfNeeded branch
     * on it.
     */
    private var currentSourceIndex:Int = 0
    private var isPreparing = false
    /**
     * Point of the last ACTION_DOWN; a move farther than 8 dp from it turns the touch into a
     * gesture.
     */
    private var touchDownPoint: PointF? = null
    private var isDragging = false
    private var isForceLandscape = false
    private var isPlayCompleted = false
    /**
     * Target of a horizontal drag seek in ms, applied on ACTION_UP; updateDragSeekUi also shows
     * offsets relative to it.
     */
    private var seekPosition = 0L
    private var isSeeking = false
    /**
     * Window brightness 0..1 changed by a vertical drag on the right half; each gesture starts
     * from brightness3.
     */
    private var brightness = 0f
    /**
     * Volume 0..1 changed by a vertical drag on the left half and passed to volumeController as a
     * fraction.
     */
    private var startVolume = 0f
    private var dragStartBrightness = 0f
    private var brightnessStart = 0f
    private var lastPlayTime = 0L
    private var brightness2 = 0.5f
    private var aspectMode = 0
    private var progressTimer : Timer?= null
    /**
     * Uses the same preference key as lastPlayChannel, lastPlayChannelVodIndex and
     * lastPlayChannelCache; the code reads and writes the stored value through lastPlayChannel.
     */
    private var lastPlayVodIndex: String? by PrefDelegateFactory.createDelegate<String?>(
            this,
            "last_play_chanel_vod_index",
            null
    )
    /**
     * Built with seekCode as its request code; onRequestPermissionsResult forwards every result to
     * it.
     */
    private var permissionHelper = PermissionHelper(seekCode)

    /**
     * 菜单隐藏延迟时间(ms)
     */
    private var menuDismissDelay = 10000L

    private var autoPlayPending = false
    /**
     * True after switchVodEpisode starts an episode and false after switchChannel; it enables drag
     * seeking and makes onCompletion advance episodes instead of channels.
     */
    private var inChooseNum = false
    /**
     * Read on entering landscape to decide whether saved brightness applies, by the orientation
     * listener, and by the volume_brightness_on command.
     */
    private var isAutoPlay = true
    /**
     * Resume point for on-demand play, in ms. switchVodEpisode, setSeekPosition and onStop write
     * it; computeSeekPosition starts playback 5 s before it, and reportPlaybackStats falls back to
     * it when the player reports no position.
     */
    private var dianboStartTime: Long = 0L

    /**
     * Landscape brightness 0..1; -1 means not read yet, so the first landscape layout loads the
     * system brightness into it.
     */
    private var brightness3 = -1f

    /**
     * Play-policy source, replaced by each episode-list response. getPolicy(isVip) picks the ad
     * and trial rules for an episode, and isVipUser is set after a successful payment.
     */
    private var playPolicyProxy = PlayPolicyControl.PlayPolicyProxyBean()
    private val playPolicyControl = PlayPolicyControl(this)

    /**
     * Repeating task that feeds the on-screen info line; startInfoUpdate replaces it and
     * hidePlayingInfo cancels it.
     */
    private var playingInfoTask: TimerTask? = null
    /**
     * Set from the outer_invoke extra. When true the on-demand tab is hidden, the on-demand list
     * is not loaded, and the launch program or cid decides what plays.
     */
    private var isDianboHidden = false
    private var adManager = PreVideoADBaiduNativeManager()
    private var cid: String? = null
    private var currentProgram: DianboBean.list.programList? = null
    /**
     * Episode secId from the dianbo_epi_secid extra; null means start at the first episode and let
     * saved history choose.
     */
    private var chooseNum:Int? = null
    /**
     * Registered in onCreate and unregistered in onDestroy; it receives the commands sent by
     * sendCommand.
     */
    private var commandReceiver: MyReceiver? = null
    private var hideMenuTimer: Timer? = null
    private var loadingSpeedTimer: Timer? = null
    private var prepareTimeoutTimer: Timer? = null
    /**
     * Shares the show_play_code_in key with showPlayCodeInPref and showPlayCodeIn;
     * isShowPlayCodeIn reads it and the show_play_code command writes it.
     */
    private var show_play_code: Boolean by PrefDelegateFactory.createDelegateDefault<Boolean>("show_play_code_in", false)
    /**
     * Shares new_user_first_in with newUserFirstInPref. onResume reads through that one and clears
     * through this one, so the new-user event fires only on the first resume.
     */
    private var newUserFirstIn: Boolean by PrefDelegateFactory.createDelegateDefault<Boolean>("new_user_first_in", true)
    /**
     * Channel categories with their pairs, as last returned by refreshUI for the channel list;
     * findPair searches them when choosing what to auto-play.
     */
    var categoryList:CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>?=null
    /**
     * Shares is_first_in_app_not_closed with firstInAppFlag, which isFirstInAppNotClosed reads.
     */
    private var isFirstInApp: Boolean by PrefDelegateFactory.createDelegateDefault("is_first_in_app_not_closed", true)

    private var menuShowTime = 0L
    /**
     * Membership prompt put into fl_vip_container when a policy allows unlimited trial, and
     * removed after payment.
     */
    private val vipFragment = VipFragment()
    /**
     * Sensor listener created and enabled in initViews and disabled in onDestroy.
     */
    private var orientationListener: OrientationEventListener? = null
    /**
     * True until showLeftMenuIfNeeded first runs, so the left list container is revealed once.
     */
    private var menuShown  = true
    private var tipsTimer: Timer? = null
    /**
     * Null until set. False while mobile-network playback is held back, which makes
     * switchVodEpisode park the policy in pendingAd instead of applying it; the continue button
     * sets it true.
     */
    private var pendingAutoPlay :Boolean? = null
    /**
     * On-demand category list loaded by loadDianboList; the on-demand category click reads its
     * programs by row id.
     */
    private var dianboBean: DianboBean? = null
    private var backPressed = false
    private var stringList: List<String> = ArrayList()
    private var lastChannelIndex = 0
    private var fullscreenFromPortrait = true
    private var fullscreenFromLandscape = true
    private var lastPair: ChannelProgramPair? = null
    private var backToPortrait = false

    // 以下几个对象在构造时即创建
    var channelConfigDao: ChannelConfigDao = lazy { ChannelConfigDao(this) }.value
    /**
     * Task from the last loadChannelPair; it is cancelled and removed from loadTaskTracker before
     * the next load. The tracker is registered as a lifecycle callback in initViews.
     */
    private var loadTask: AsyncTask<*, *, *>? = null
    private val loadTaskTracker = AsyncTaskTracker()
    private var channelCache:ChannelConfigBean?=null
    private var dianboConfig: DianboConfig? = null
    /**
     * Reads the saved source choice and any download task for a channel or episode;
     * playFromHistory uses it to choose between a cached URL, a local file and a fresh parse.
     */
    private val playHistoryModel: ChannelDownloadModel = lazy { ChannelDownloadModel(this, downloadDao, channelConfigDao) }.value
    /**
     * Passed to playPolicyControl.checkVipConsistency together with each resolved URL.
     */
    private var indexSet = HashSet<Int>()
    private var isLandscapeLocked = false
    private var firstStart = true
    /**
     * Key of the last resolved URL. getNextVideoUrl receives it to continue from there, and it is
     * cleared whenever playNextSource builds a new source manager.
     */
    private  var videoSource:VideoSourceManager.VideoKey?=null
    /**
     * Attempts used for the current title. It resets to 0 with each new source manager and is
     * compared with maxFailCount; checkPlayFailure and every playNextSource call of a failure type
     * add one.
     */
    var currentIndex = 0
    private var lastIndex = 0

    private val logTag ="PlayerActivity3__"

    /**
     * switchEnabled and showTips; showTips is passed to checkMobileNetAndLoad, where true skips
     * the mobile-network prompt.
     */
    var switchEnabled = false
    var showTips = false
    private var isStopped = false
    private  var seekHideTimer: Timer? = null
    private var retryCount = 0
    private var isRetrying = false
    /**
     * Device volume controller the left-half drag writes through.
     */
    private val volumeController = DeviceUtils.getVolumeController()

    /**
     * Touch position of the previous event. Vertical drags change brightness or volume by the
     * movement since it, so each event adds a small step.
     */
    var scrollX=0f
    var scrollY=0f

    /**
     * Policy waiting to be applied, set while an ad plays or while mobile-network play is held
     * back; loadAd's finish callback and the continue button apply it.
     */
    private var pendingAd: PlayPolicyControl.PlayPolicy? = null
    /**
     * Episode list shared by the grid and the variety list; selectedPosition is the playing row,
     * and onCompletion advances it.
     */
    val chooseNumAdapter = ChooseNumAdapter()
    /**
     * Episode click handler for both episode views. It looks the item up by id but passes position
     * to switchVodEpisode, so the two must name the same row.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        // 点选集直接播放，无网络时只能播放已下载的
        val data = chooseNumAdapter.getItemAt(id)
        // downloadState 4 is the value this check treats as a downloaded episode.
        if (!DeviceUtils.isNetworkAvailable() && data.downloadState!=4){
            ToastUtils.showShort("无网络，只能播放下载的视频")
            return@OnItemClickListener
        }
        switchVodEpisode(position,0)
    }
    /**
     * Download task DAO; loadChooseNumList copies each task's status onto the episode with the
     * same secId.
     */
    var downloadDao: EpiDownloadDao = lazy { EpiDownloadDao(this) }.value

    /**
     * menuState is replayed with menuDelay by updateOrientationLayout and read by isMenuShowing.
     */
    private var menuState: MenuState? = null  // 当前菜单状态
    /**
     * Delay passed with menuState, so a rotation can reapply the same state with the same timeout.
     */
    private var menuDelay = 0L
    /**
     * The single countdown that hides menus; switchMenuState and refreshDismissState both cancel
     * and replace it.
     */
    private var leftMenuTimer: Timer? = null
    /**
     * 500 ms delay for the animated left panel change; every switchMenuState call cancels it, so a
     * stale change cannot land after a newer state.
     */
    private var menuSwitchTimer: Timer? = null
    /**
     * While true, switchMenuState ignores calls and refreshDismissState does not restart its
     * countdown. A timed switch with waitForDelayWhenShowControl sets it, and that switch's timer
     * clears it.
     */
    private var isMenuLocked = false
    /**
     * Lets the first onStart leave shouldReload as it is; each later start sets shouldReload so
     * auto-play runs again.
     */
    private var skipNextStart = true
    /**
     * Position captured in onPause minus 25 s, clamped at 0; onStop writes it into
     * dianboStartTime.
     */
    private var savedPosition = 0L
    /**
     * loadingStage 0 and bufferingStage 1, with errorStage 2, are the stage values for
     * showLoadingState and match the loading flipper's child indexes.
     */
    private var loadingStage = 0
    var bufferingStage =1

    /**
     * Pending switch to the next source during buffering. At most one exists: it starts at
     * buffering start and is cancelled at buffering end or when it fires.
     */
    var nextParseTimer:Timer?=null

    /**
     * 播放器回调监听器
     */
    private var videoStateListener = object : TVMaoVideoView.VideoStateListener {
        // Prepared: hide the loading flipper and stop both the speed readout and the prepare
        // timeout started by onPlayStart, so a prepared video is not switched away by the timeout.
        override fun onPrepared2() {
            var loadingVideo: ViewFlipper = findViewById(R.id.pb_loading_video)
            loadingVideo.visibility = View.GONE
            stopTcpSpeedTimer()
            stopPrepareTimeout()
        }

        // Receives the player's info code; only 701 and 702 are handled, and any other value is
        // ignored.
        override fun onBufferingStateChanged(percent: Int) {
            // 701 开始缓冲，702 缓冲结束
            if (percent == 701){
                // Buffering started: the flipper is shown at the errorStage child, the info text
                // set, the speed readout started and a source switch armed.
                showLoadingState(errorStage)
                var loadInfo: TextView = findViewById(R.id.pb_loading_info)
                loadInfo.setText("正在缓冲")
                startLoadingSpeedTimer()
                // 先取消之前可能存在的延迟任务
                nextParseTimer?.cancel()
                // Arms a one-shot switch after AppConfig2.videoCatchInterval seconds; with an
                // interval of 15, buffering that has not ended 15 000 ms after it began switches
                // sources. Each buffering start cancels the earlier countdown, so time counts from
                // the latest start.
                nextParseTimer = RepeatTimer.schedule(AppConfig2.videoCatchInterval*1000L,object :RepeatTimer.IndexTickListener(){
                    override fun onIndex(index: Int) {

                        var tipsInfo: TextView = findViewById(R.id.pb_loading_info)
                        tipsInfo.setText("正在缓冲,尝试切换下一源")
                        LogUtils.logDebug("TvmaoVideoView","缓冲不过来，尝试切换下一个源")
                        // changeToNextUrl keeps the current position, stops playback and asks
                        // playNextSource for the next candidate; reportPlaybackStats then records
                        // the URL that stalled.
                        changeToNextUrl()
                        reportPlaybackStats()
                        nextParseTimer?.cancel()

                        // 任务执行完毕后清空引用
                        nextParseTimer = null
                    }
                })

            }
            // Buffering ended: hide the flipper, stop the speed readout and drop the pending
            // switch, so the current source keeps playing.
            if (percent == 702){
                findViewById<ViewFlipper>(R.id.pb_loading_video).setVisibility(View.GONE)
                var loadInfo: TextView = findViewById(R.id.pb_loading_info)
                loadInfo.setText("正在缓冲")
                stopLoadingSpeedTimer()
                nextParseTimer?.cancel()
                nextParseTimer = null

            }
        }

        // Playback started: show the buffering child with its speed line and arm the prepare
        // timeout, which onPrepared2 or an error disarms.
        override fun onPlayStart() {
            showLoadingState(bufferingStage, "正在缓冲，请稍候...", true)
            startTcpSpeedTimer()
            startPrepareTimeout()
        }

        // A seek start shows the flipper at the errorStage child.
        override fun onSeekStart() {
            showLoadingState(errorStage)
        }
    }

    // 列表大小的四倍，至少 15
    private fun maxListSize(info: List<ChannelInfo.channelLiveInfos>?): Int {
        // The result becomes maxFailCount. A null list counts as size 1: null gives 4 and then 15,
        // three sources give 12 and then 15, five sources give 20.
        val size = (info?.size ?: 1) * 4
        return maxOf(size, 15)
    }




    private var keyUpReceived: Boolean = false
    private var touchStartPoint: PointF? = null
    private var startBrightness: Float = 0f
    private var lastDpadEventTime: Long = 0L
    private var infoTimer: Timer? = null
    private var isAutoPlayEnabled: Boolean? = null
    private var channelListVodData: DianboBean? = null
    private var keepPlayingPair: ChannelProgramPair? = null
    private var listLoadTask: AsyncTask<*, *, *>? = null
    private var channelInfo: ChannelConfigBean? = null
    private var filteredProgramLists: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null
    private var menuAutoHideTime: Long = 0L
    /**
     * Player view bound in initViews; every playback call goes through it, and reading it earlier
     * throws because of Delegates.notNull.
     */
    var videoView: TVMaoVideoView by Delegates.notNull()
    /**
     * Same preference key as lastPlayChannel, so it sees the same stored string.
     */
    private var lastPlayChannelVodIndex: String? by PrefDelegateFactory.createDelegate<String?>(this, "last_play_chanel_vod_index", null)



    /**
     * Rebuilds one category list and its item list from source: type 0 fills the program-list
     * views, type 1 the channel-list views, and any other type returns null at once. The user's
     * selection survives the refresh by category name and pair equality, the category click
     * handler is installed, and category 0 is auto-clicked while the item list is still empty.
     * Returns the transformed list so callers can keep it, as checkMobileNetAndLoad does with
     * categoryList.
     */
    fun refreshUI(
        type: Int,
        source: TvWallDataSource = defaultCategory,
        transform: (CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>) -> CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> = PairListIdentity
    ): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? {
        val sourceList: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>
        val categoryAdapter: ChannelCategoryAdapter
        val itemAdapter: ChannelInfoAdapter
        val categoryListView: ListView
        val itemListView: ListView

        when (type) {
            0 -> { // Program list
                sourceList = transform(source.getSortedCategories())
                categoryAdapter = programCategoryAdapter
                // The local categoryAdapter shadows the field; for the program list the item
                // adapter is the field this.categoryAdapter.
                itemAdapter = this.categoryAdapter
                categoryListView = findViewById(R.id.lv_program_category_list)
                itemListView = findViewById(R.id.lv_program_channel_list)
            }
            1 -> { // Channel list
                sourceList = transform(source.getSortedCategories())
                categoryAdapter = channelCategoryAdapter
                itemAdapter = channelListAdapter
                categoryListView = findViewById(R.id.lv_channel_category_list)
                itemListView = findViewById(R.id.lv_channel_program_list)
            }
            else -> return null
        }

        // Find currently selected category and channel before refresh
        var selectedCategory: ChannelOrProgramCategory? = null
        var selectedChannel: ChannelProgramPair? = null

        // The selections are read before replaceAll so they can be restored afterwards; an
        // out-of-range index means nothing is restored.
        if (categoryAdapter.getSelectedIndex() >= 0 && categoryAdapter.getSelectedIndex() < categoryAdapter.count) {
            selectedCategory = categoryAdapter.getItemAt(categoryAdapter.getSelectedIndex().toLong()) as ChannelOrProgramCategory?
        }

        if (itemAdapter.getSelectedPosition() >= 0 && itemAdapter.getSelectedPosition() < itemAdapter.count) {
            selectedChannel = itemAdapter.getItemAt(itemAdapter.getSelectedPosition().toLong()) as ChannelProgramPair?
        }

        // Refresh category list
        val categories = sourceList.map { it.first }
        categoryAdapter.replaceAll(categories)

        // Update adapter selection for category
        if (selectedCategory != null) {
            // Matches by name, so a category keeps its selection as long as its name survives. The
            // loop keeps scanning after a match, so with duplicate names the last match wins.
            for ((index, category) in categories.withIndex()) {
                if (selectedCategory!!.name.equals(category.name)) {
                    categoryAdapter.setSelectedIndex(index)
                    categoryAdapter.notifyDataSetChanged()
                    // Update channel list for selected category
                    val channelList = sourceList[index].second
                    if (channelList != null) {
                        itemAdapter.replaceAll(channelList)
                        // Restore the previously selected channel
                        if (selectedChannel != null) {
                            for ((channelIndex, channel) in channelList.withIndex()) {
                                // The channel is restored by equals, so it must still be equal to
                                // an entry of the new list.
                                if (channel.equals(selectedChannel)) {
                                    itemAdapter.setSelectedPosition(channelIndex)
                                    itemAdapter.notifyDataSetChanged()
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        // Set click listener for category selection
        val categoryClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only real clicks send analytics events; the auto-click on first refresh passes
                // null parent and view.
                if (parent != null || view != null) {
                    if (type == 0) {
                        UmengUtils.onEventProgramListClick()
                    } else {
                        UmengUtils.onEventChannelListClick()
                    }
                }

                // initViews adds spacer header rows to these lists; a header row reports id -1, so
                // ids below 0 are ignored and the id, not the position, indexes the data.
                if (id >= 0) {
                    categoryAdapter.setSelectedIndex(id.toInt())
                    categoryAdapter.notifyDataSetChanged()

                    val selectedCategory = categoryAdapter.getItemAt(id) as ChannelOrProgramCategory
                    val channels = sourceList[id.toInt()].second

                    // Update item list
                    itemAdapter.replaceAll(channels)

                    // Find current program/channel in the category's list
                    var currentIndex = -1
                    // Finds the playing pair in the new item list so its row stays highlighted; -1
                    // clears the highlight.
                    run breakLoop@ {
                        channels.forEachIndexed { index, pair ->
                            if (pair == getCurrentProgramPair()) {
                                currentIndex = index
                                return@breakLoop
                            }
                        }
                    }

                    // Update item selection in adapter
                    if (-1 != currentIndex) {
                        itemAdapter.setSelectedPosition(currentIndex)
                        itemAdapter.notifyDataSetChanged()
                    } else {
                        itemAdapter.setSelectedPosition(-1)
                        itemAdapter.notifyDataSetChanged()
                    }

                    // Each category click restarts the menu hide countdown and scrolls the item
                    // list back to its top.
                    refreshDismissState("refreshUI:$type")

                    // Scroll item list to top
                    itemListView.setSelection(0)
                }
            }
        }
        categoryListView.setOnItemClickListener(categoryClickListener)

        // Auto-select first category on first refresh
        if (itemAdapter.count == 0 &&
            findViewById<LinearLayout>(R.id.ll_mobile_net_tips).visibility != 0 &&
            categoryAdapter.count > 0
        ) {
            // Reached only while the item list is empty, the mobile-network prompt is not VISIBLE
            // (0) and categories exist, so refreshes that already show items do not jump back to
            // the first category.
            categoryClickListener.onItemClick(null, null, 0, 0L)
            LogUtils.log("first refresh")
        }

        return sourceList
    }

    /**
     * Runs once, after the first list data arrives: hides the loading cover and reveals the
     * container of the current tab. For a first-time user it also records the time and, in app
     * version A, locks the left menu open for 20 s before it hides.
     */
    private fun showLeftMenuIfNeeded() {
        if (menuShown) {
            findViewById<View>(R.id.vg_loading).visibility = View.GONE

            if (currentSourceIndex == 1) {
                findViewById<View>(R.id.ll_channel_list_container).visibility = View.VISIBLE
            } else if (currentSourceIndex == 0) {
                findViewById<View>(R.id.ll_programe_list_container).visibility = View.VISIBLE
            } else if (currentSourceIndex == 5) {
                findViewById<View>(R.id.ll_dianbo_list_container).visibility = View.VISIBLE
            }

            if (isFirstInAppNotClosed()) {
                menuAutoHideTime = System.currentTimeMillis()
                if (AppConfig.appVersion == AppConfig.AppVersion.A) {
                    switchMenuState(MenuState.Left, 20000L, false, true)
                }
                UmengUtils.onEventLeftMenuLoaded()
            }

            menuShown = false
        }
    }

    /**
     * Plays the program passed in by startProgram: it becomes currentPair, the menu resets without
     * showing, and its episode list loads. With no chooseNum play starts at episode 0 and
     * loadChooseNumList lets saved history replace that; with chooseNum that secId plays, and
     * history supplies only the position when it points at the same episode.
     */
    private fun playCurrentProgramIfNeeded() {
        if (isOuterInvokeWithProgram()) {
            currentPair = ChannelProgramPair(currentProgram, null)
            resetPlaybackMenu(false)
            vg_loading.setVisibility(View.GONE)
            val selection = if (chooseNum == null) {
                EpisodeSelection(0, 0L, null, true)
            } else {
                EpisodeSelection(chooseNum, 0L, null, false)
            }

            setFullscreenFlag()

            val typeId = currentProgram?.typeId
            val programId = currentProgram?.programId
            // useCurrentProgramPrio true leaves the menu as it is, and showChooseNumBtn false.
            loadChooseNumList(typeId, programId, selection, true, false, null)
        }
    }
    private lateinit var channelStore: ConfigModel
    /**
     * Holds the last on-demand position as pid,secId,progress,sourceId; saveVodPlayState writes it
     * and getLastVodIndex parses it.
     */
    private var lastPlayChannel: String? by PrefDelegateFactory.createDelegate(this, "last_play_chanel_vod_index", null)

    /**
     * Gesture state for the touch listener: isTouchMoving marks an active drag, and at most one of
     * isBrightnessChanging, isVolumeChanging and isSeeking says what it changes.
     */
    private var isTouchMoving = false
    private var isBrightnessChanging = false
    private var isVolumeChanging = false
    private var isGestureConsumed = false
    private var seekStartPosition = 0L
    private var isMoved = false
    /**
     * Accumulated drag along each axis; starting a gesture seeds the chosen axis with 0.01 so
     * later moves keep using that axis.
     */
    private var horizontalSlideDistance = 0f
    private var verticalSlideDistance = 0f
    private var touchLastX = 0f
    private var touchLastY = 0f
    private var adjustRatio = 0.5f
    private var configType = 0


    /**
     * Source manager for the current title: it holds the candidate sources, resolves the next URL
     * or a chosen one, and records failures. It is released when all attempts are used and in
     * onDestroy.
     */
    private var failoverController: VideoSourceManager? = null

    private var failedUrlSet: HashSet<Int>? = null

    /**
     * Attempt limit for the current title, set from maxListSize whenever a source manager is
     * built.
     */
    private var maxFailCount = 0
    /**
     * False while a pre-roll ad plays or mobile play is held back; playUrl then only prepares the
     * URL. releaseAd, continuePlayAfterAd and applyVipPolicy set it.
     */
    private var isAdPaused = true

    /**
     * 获取点播列表
     */
    private fun loadDianboList() {
        // On success the category adapter gets every category name, the program adapter the first
        // category's programs, the first program becomes currentPair, and the bean goes to
        // refreshFirstAutoPlay. Both adapters are appended to, not replaced. Whatever the result,
        // the loading cover hides, the on-demand container shows and showLeftMenuIfNeeded runs.
        tvControl.vodList(object : ResponseListener<DianboBean>() {
            override fun onSuccess(result: RequestResult<DianboBean>?) {
                var dianboBean = result?.data
                if (dianboBean != null) {
                    vg_loading.setVisibility(View.GONE)
                    //点播列表
                    this@PlayerActivity3.dianboBean = dianboBean
                    channelAdapter
                            .appendAll(dianboBean
                                    .getList()
                                    .map {
                                        ChannelOrProgramCategory(it.name)
                                    })
                    if (dianboBean
                                    .getList().size > 0) {
                        dianboProgramAdapter
                                .appendAll(dianboBean
                                        .getList()[0].getProgramList()
                                        .map { ChannelProgramPair(it, null) })
                        val count = dianboProgramAdapter.getCount()
                        if (count > 0) {
                            currentPair = dianboProgramAdapter.getBean(0) as ChannelProgramPair
                            // The ctype is null here, so findPair takes its cid branch with a null
                            // category list and returns null; refreshFirstAutoPlay then only
                            // counts a retry on this call.
                            refreshFirstAutoPlay(null, dianboBean, null, null, null)
                        }
                    }
                }
                vg_loading.setVisibility(View.GONE)
                ll_dianbo_list_container.setVisibility(View.VISIBLE)
                showLeftMenuIfNeeded()
            }
        })
    }

    /**
     * 播放失败重试
     * @return 未达到最大失败次数时返回 true
     */
    private fun checkPlayFailure(): Boolean {
        var flag = false
        logParseUrl("checkFailState:" + currentIndex + "," + maxFailCount)
        // Each call uses one attempt. With maxFailCount 15, currentIndex 13 becomes 14 and true is
        // returned; 14 becomes 15, the error panel shows the count, the source manager is released
        // and false is returned.
        currentIndex++
        if (currentIndex >= maxFailCount) {
            logParseUrl("show err:该节目暂时无法播放")
            showLoadingState(errorStage, "该节目暂时无法播放 " + currentIndex)
            failoverController?.release()
        } else {
            flag = true
        }
        return flag
    }

    /**
     * 点播节目的续播位置，回退5秒
     */
    private fun computeSeekPosition(): Long {
        // Live and carousel pairs always start at 0. For on-demand, a dianboStartTime of 65 000
        // gives 60 000 and 3 000 gives 0, so playback never starts before the beginning.
        var time = 0L
        currentPair?.let {
            if (it.ctype == ChannelProgramPair.Ctype.DianBo) {
                time = dianboStartTime - 5000
                if (time < 0) {
                    time = 0
                }
            }
        }
        return time
    }

    /**
     * 停止播放
     */
    private fun stopVideo() {
        // Only pauses the view; the next play call hands it the new URL.
        videoView.pause()
    }

    /**
     * 保存上次播放节目
     */
    private fun saveLastPlayChannel(url: String) {
        // Writes the preference behind lastPlayChannel; an empty string makes getLastVodIndex
        // return null.
        lastPlayChannel = url
    }


    /**
     * 广告处理
     */
    private fun handlePlayPolicy(bj: PlayPolicyControl.PlayPolicy) {
        // With an ad duration the policy is parked in pendingAd and the ad plays; its finish
        // callback applies the trial rules. Without one, any ad is stopped and the trial rules
        // apply at once, starting playback when applyVipPolicy returns true.
        if (bj.hasAdDuration()) {
            pendingAd = bj
            Log.d(logTag, "播放广告:" + bj.adDuration)
            val adDuration = bj.adDuration
            loadAd(adDuration)
        } else {
            pendingAd = null
            releaseAd()
            if (applyVipPolicy(bj)) {
                continuePlayAfterAd()
            }
            Log.d(logTag, "不播放广告:" + bj.adDuration)

        }
    }

    private fun onProgramSelected(pair: ChannelProgramPair) {
    }

    /**
     * Highlights tab i (0 program, 1 channel, 2 source, 4 settings, 5 on-demand), shows only its
     * panel and moves the marker. The three list containers are left alone while the loading cover
     * is visible; showLeftMenuIfNeeded reveals the right one when loading ends.
     */
    private fun selectTab(i: Int) {

        currentSourceIndex = i

        iv_search_program.setImageResource(if (i == 0) R.drawable.program_select else R.drawable.program_normal)
        tv_search_program.setTextColor(if (i == 0) resources.getColor(R.color.text_color_left_setttings_uncheck) else resources.getColor(R.color.text_color_left_setttings))
        if (vg_loading.getVisibility() != View.VISIBLE)
            ll_programe_list_container.setVisibility(if (i == 0) View.VISIBLE else View.GONE)

        tv_choose_channel.setTextColor(if (i == 1) resources.getColor(R.color.text_color_left_setttings_uncheck) else resources.getColor(R.color.text_color_left_setttings))
        iv_choose_channel.setImageResource(if (i == 1) R.drawable.channel_select else R.drawable.channel_normal)
        if (vg_loading.getVisibility() != View.VISIBLE)
            ll_channel_list_container.setVisibility(if (i == 1) View.VISIBLE else View.GONE)

        tv_dianbo.setTextColor(if (i == 5) resources.getColor(R.color.text_color_left_setttings_uncheck) else resources.getColor(R.color.text_color_left_setttings))
        iv_dianbo.setImageResource(if (i == 5) R.drawable.video_select else R.drawable.video_normal)
        if (vg_loading.getVisibility() != View.VISIBLE)
            ll_dianbo_list_container.setVisibility(when (i) {
                                                       5 -> View.VISIBLE
                                                       else -> View.GONE
                                                   })

        ll_source_container.setVisibility(if (i == 2) View.VISIBLE else View.GONE)

        ll_settings_container.setVisibility(if (i == 4) View.VISIBLE else View.GONE)

        //选中位置偏移
        val padding = when (i) {
            0 -> 10     //节目单
            1 -> 70    //频道
            2 -> 133    //换源
            else -> 0
        }

        //左侧选中标签页偏移
        iv_spiliter.setPadding(0, DeviceUtils.dpToPx(padding), 0, 0)

        refreshDismissState("switchTo")

    }


    /**
     * Starts data loading once the views exist. On a mobile network without permission, unless
     * showTips is true, it shows the prompt and holds play back. Unless launched for a program it
     * arms a 2.5 s check that opens the left menu if loading still shows, and subscribes to
     * channel data. Then it loads the on-demand list, or plays the launch program when the
     * on-demand tab is hidden.
     */
    private fun checkMobileNetAndLoad(showTips: Boolean) {
        //移动网络提示
        if (DeviceUtils.isMobileNetwork() && !UserConfig.allowPlayVideoWithMobileNet && !showTips) {
            ll_mobile_net_tips.setVisibility(View.VISIBLE)
            pendingAutoPlay = false
            isAdPaused = false
        } else {
            ll_mobile_net_tips.setVisibility(View.GONE)
        }
        if (!isOuterInvokeWithProgram()) {
            tipsTimer?.cancel()
            tipsTimer = RepeatTimer.schedule(2500L, object : RepeatTimer.SimpleTickListener() {
                override fun onFire() {
                    if (vg_loading.getVisibility() == View.VISIBLE) {
                        switchMenuState(MenuState.Left)
                    }
                }
            })
            // Runs for each channel data result: refreshes both lists, keeps the channel
            // categories, auto-plays the launch cid or the first match, plays currentPair and
            // reveals the left menu once. onDestroy clears it.
            defaultCategory.listener = object : ResultListener {
                override fun onResult(cpresult: TvWallDataSource) {
                    // Returns early when the base activity's state is 4 or 5, the values the log
                    // text treats as destroyed, so no view is touched after teardown.
                    if (state == 5 || state == 4) {
                        LogUtils.buildTag("activity is destroyed")
                        return
                    }
                    refreshUI(0, cpresult)
                    categoryList = refreshUI(1, cpresult)
                    /**
                     * 选中对应的频道
                     */
                    if (isOuterInvokeWithCid()) {
                        refreshFirstAutoPlay(getChannelCategoryList(), null, ChannelProgramPair.Ctype.ZhiBo, getCid(), null)
                    } else {
                        refreshFirstAutoPlay(getChannelCategoryList(), null, null, null, null)
                    }
                    // Also loads the episode list of currentPair; for a pair with an empty typeid
                    // or pid, or typeid "0", this only hides the episode button.
                    if (getCurrentProgramPair() != null) {
                        playPair(getCurrentProgramPair()!!)
                    }
                    showLeftMenuIfNeeded()
                }
            }
        }
        if (!isDianboHidden) {
            loadDianboList()
        } else {
            playCurrentProgramIfNeeded()
        }

    }


    /**
     * Cleared by resetSwitchSourceButton and resetPlaybackMenu.
     */
    private var sources = mutableListOf<String>()


    /**
     * Equals landscape orientation, set by updateOrientationLayout. switchMenuState shows
     * landscape-only controls by it, and the back key and back icon choose between rotating to
     * portrait and finishing by it.
     */
    private var backEnabled: Boolean = true
    private var currentPlayInfo: ChannelConfigDao? = null
    /**
     * Local store of per-program skip-intro, skip-end and episode-order settings, read by program
     * id in loadChooseNumList.
     */
    private val playInfoSource: DianboConfigDao = DianboConfigDao(this)
    private val channelInfoAdapter = ChannelInfoAdapter(1)
    internal val tvRefreshControl = TvRefreshControl
    private var dragStartX: Float = 0f
    private var dragStartY: Float = 0f
    /**
     * Saved source choice for the playing title: loaded in playFromHistory, then rewritten and
     * persisted on a background thread after each accepted prepare.
     */
    private var channelConfig: ChannelConfigBean? = null
    private var adShowTime: Long = 0

    private var isReleased: Boolean = false

    // last play vod index
    private val lastPlayChannelCache: String? by PrefDelegateFactory.createDelegate(this, "last_play_chanel_vod_index", null)

    private var currentUri: String? = null
    private var isPaused: Boolean = false






    /**
     * Applies the layout for a new orientation. It first records the orientation in backEnabled
     * and replays the last menu state with its delay, because switchMenuState's visibility rules
     * depend on backEnabled.
     */
    private fun updateOrientationLayout(isLandscape: Boolean) {
        backEnabled = isLandscape
        menuState?.let { switchMenuState(it, menuDelay) }

        videoView.setOrientation(if (isLandscape) TVMaoVideoView.Orientation.Landscape else TVMaoVideoView.Orientation.Port)
        if (isLandscape) {
            // Landscape: the video fills the height (-1), the fullscreen button and comment
            // fragment hide, titles grow to 16 sp, the window goes fullscreen, and the drag
            // overlay becomes a 120 dp square centred on screen.
            ViewUtils.setSize(findViewById<FrameLayout>(R.id.fl_tvmao_video_view), null, -1)
            ViewUtils.setSize(findViewById<RelativeLayout>(R.id.fl_video_view_container), null, -1)
            findViewById<FrameLayout>(R.id.iv_enter_fullscreen).visibility = View.GONE
            // commit throws IllegalStateException once the activity has saved its state; the catch
            // prints it and the visibility change is skipped instead of crashing.
            supportFragmentManager.beginTransaction().hide(supportFragmentManager.findFragmentById(R.id.fl_comment_fragment_container)).apply {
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
                // System brightness uses a 0..255 scale; 128 becomes about 0.50, the window's 0..1
                // range.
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
            // Portrait: the video and the portrait source menu take portraitHeight, comments show
            // again, titles shrink to 14 sp, fullscreen clears and brightness returns to the
            // system value.
            ViewUtils.setSize(findViewById<FrameLayout>(R.id.fl_tvmao_video_view), null, findViewById<TVMaoVideoView>(R.id.tvmao_video_view).portraitHeight)
            ViewUtils.setSize(findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view_portrait), null, findViewById<TVMaoVideoView>(R.id.tvmao_video_view).portraitHeight)
            findViewById<FrameLayout>(R.id.iv_enter_fullscreen).visibility = View.VISIBLE
            ViewUtils.setSize(findViewById<RelativeLayout>(R.id.fl_video_view_container), null, ViewGroup.LayoutParams.WRAP_CONTENT)
            supportFragmentManager.beginTransaction().show(supportFragmentManager.findFragmentById(R.id.fl_comment_fragment_container)).apply {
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
            // Centres the 80 dp overlay vertically in the video area: with portraitHeight 600 px
            // and a 240 px overlay the top margin is 180 px.
            params.topMargin = (findViewById<TVMaoVideoView>(R.id.tvmao_video_view).portraitHeight - params.height) / 2
            findViewById<RelativeLayout>(R.id.rl_drag_player_seek).layoutParams = params

        }
    }

    /**
     * 在标题中切换“视频点播”和“本地视频”字样
     */
    private fun updateLocalVideoTitle(isLocal: Boolean) {
        // Swaps one label for the other inside the current title; a title holding neither stays
        // unchanged.
        val titleView = findViewById<TextView>(R.id.tv_video_info_title)
        if (isLocal) {
            titleView.text = Regex("视频点播").replace(titleView.text, "本地视频")
        } else {
            titleView.text = Regex("本地视频").replace(titleView.text, "视频点播")
        }
    }

    /**
     * Stops any pre-roll ad and ends the hold, so the next playUrl starts playback instead of only
     * preparing.
     */
    fun releaseAd() {
        isAdPaused = true
        adManager.stop()
    }





    /**
     * True only while the info line is visible and non-empty; onBackPressed closes it before
     * anything else.
     */
    fun isPlayingInfoShown(): Boolean {
        val tv_cur_playing_info = findViewById<TextView>(R.id.tv_cur_playing_info)
        return tv_cur_playing_info.visibility == View.VISIBLE && tv_cur_playing_info.text.length != 0
    }

    /**
     * Cancels the refresh task, then clears and hides the line.
     */
    fun hidePlayingInfo() {
        playingInfoTask?.cancel()
        findViewById<TextView>(R.id.tv_cur_playing_info).text = ""
        findViewById<View>(R.id.tv_cur_playing_info).visibility = View.GONE
    }


    private var tcpSpeedTimer: Timer? = null

    /**
     * Refreshes the loading panel's speed line every 300 ms, starting at once, from the player's
     * TCP speed formatted by PlayerStats.formatSpeed(speed, 1000). Any earlier timer is cancelled,
     * so one runs at a time; onPrepared2 and onDestroy stop it.
     */
    fun startTcpSpeedTimer() {
        tcpSpeedTimer?.cancel()
        tcpSpeedTimer = RepeatTimer.schedule(0, 300, object : RepeatTimer.IndexTickListener() {
            override fun onIndex(index: Int) {
                val tcpSpeed = this@PlayerActivity3.videoView.mediaplayer?.tcpSpeed
                Log.d("TCPSpeed", "tcpSpeed=" + tcpSpeed!!)
                val tcpSpeedView: TextView? = findViewById<TextView>(R.id.tv_loading_progress_tcp)
                if (tcpSpeedView != null) {
                    tcpSpeedView.text = PlayerStats.formatSpeed(tcpSpeed, 1000)
                }
            }
        })
    }

    fun stopTcpSpeedTimer() {
        tcpSpeedTimer?.cancel()
        tcpSpeedTimer = null
    }

    /**
     * Reports the URL that stalled. On-demand pairs are identified by pid and others by cid, with
     * the selected source's vendor, the position in seconds and the episode secId or 0. The
     * position is the player's, or the resume point when the player is at 0; 90 500 ms gives 90.
     * Nothing is sent unless the view has a URI and the selected source has meta.
     */
    fun reportPlaybackStats() {
        if (currentPair == null) return
        val dianboNetSuckBean = DianboNetSuckBean()
        if (currentPair!!.ctype == ChannelProgramPair.Ctype.DianBo) {
            dianboNetSuckBean.pid = currentPair!!.pid
        } else {
            dianboNetSuckBean.cid = currentPair!!.cid
        }

        val uri = videoView.uri
        if (uri != null) {
            dianboNetSuckBean.url = uri
            val menuView = findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view)
            val source = menuView.selectUrl
            if (source != null) {
                val meta = source.source?.meta
                if (meta != null) {
                    dianboNetSuckBean.sid = meta.vendor
                    dianboNetSuckBean.progress = if (videoView.mediaplayer.currentPosition > 0) videoView.mediaplayer.currentPosition / 1000 else dianboStartTime / 1000
                    dianboNetSuckBean.num = if (currentPair!!.vodProgram == null) 0 else currentPair!!.vodProgram!!.secId
                    AppModel.getInstance().onEventDianboNetSucks(dianboNetSuckBean, null)
                }
            }
        }
    }

    /**
     * Same readout as startTcpSpeedTimer, written to the buffering panel; showLoadingState starts
     * it when switching to the buffering child, and buffering end stops it.
     */
    fun startLoadingSpeedTimer() {
        loadingSpeedTimer?.cancel()
        loadingSpeedTimer = RepeatTimer.schedule(0, 300, object : RepeatTimer.IndexTickListener() {
            override fun onIndex(index: Int) {
                val tcpSpeed = this@PlayerActivity3.videoView.mediaplayer?.tcpSpeed
                Log.d("TCPSpeed", "tcpSpeed=" + tcpSpeed!!)
                val tcpSpeedView: TextView? = findViewById<TextView>(R.id.pb_loading_speed)
                if (tcpSpeedView != null) {
                    tcpSpeedView.text = PlayerStats.formatSpeed(tcpSpeed, 1000)
                }
            }
        })
    }

    /**
     * Arms a one-shot switch to the next source after AppConfig2.videoPrepareInterval seconds; the
     * log text assumes 10. onPlayStart arms it, and onPrepared2 and the error listener disarm it,
     * so it fires only when prepare hangs.
     */
    fun startPrepareTimeout() {
        Log.d("TvmaoVideoView", "启动prepare倒计时")
        prepareTimeoutTimer?.cancel()
        prepareTimeoutTimer = RepeatTimer.schedule(1000L * AppConfig2.videoPrepareInterval, object : RepeatTimer.IndexTickListener() {
            override fun onIndex(index: Int) {
                Log.d("TvmaoVideoView", "10秒prepare没有回调，切换下一个源")
                this@PlayerActivity3.changeToNextUrl()
                //埋点播放数据
                this@PlayerActivity3.reportPlaybackStats()

                this@PlayerActivity3.stopPrepareTimeout()
            }
        })
    }

    /**
     * Abandons the current URL: the player position is kept as the resume point when positive, the
     * attempt is marked failed and playback stops. playNextSource(null, TYPE_NEXT_PLAY_FAILED)
     * then marks the current entry failed and tries the next.
     */
    fun changeToNextUrl() {
        setSeekPosition(findViewById<TVMaoVideoView>(R.id.tvmao_video_view).mediaplayer.currentPosition, false)
        Log.d(logTag, "changeToNextUrl:" + DeviceUtils.formatTime(dianboStartTime))
        playState = State.PlayFailed
        videoView.stopPlayback()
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


    /**
     * Read by switchMenuState to decide whether the player controller shows; it is a separate flag
     * from inChooseNum.
     */
    private var isInChooseNum = false

    private var showPlayCodeInPref by PrefDelegateFactory.createDelegateDefault("show_play_code_in", false)

    /**
     * 是否是显示输入台号
     */
    fun isShowPlayCodeIn(): Boolean {
        return showPlayCodeInPref
    }

    /**
     * Parses the pid,secId,progress,sourceId string saved by saveVodPlayState, ignoring the pid
     * part. "123,5,60000,7" gives episode secId 5 at 60 000 ms with source "7" and history sync
     * off. A string that does not split into four parts gives null, and a non-numeric secId or
     * progress throws NumberFormatException.
     */
    fun getLastVodIndex(): EpisodeSelection? {
        if (!TextUtils.isEmpty(this.lastPlayChannel)) {
            val lastPlayVodIndexSplit = this.lastPlayChannel!!.split(",")
            if (lastPlayVodIndexSplit.size == 4) {
                val episode_Selection = EpisodeSelection(
                    Integer.parseInt(lastPlayVodIndexSplit[1]),
                    java.lang.Long.parseLong(lastPlayVodIndexSplit[2]),
                    lastPlayVodIndexSplit[3],
                    false
                )
                LogUtils.debug("getLastVodIndex:" + this.lastPlayChannel)
                LogUtils.debug("getLastVodIndex:" + episode_Selection.toString())
                return episode_Selection
            }
        }
        return null
    }

    /**
     * Writes an empty string, which getLastVodIndex reads as no saved index.
     */
    fun clearLastVodIndex() {
        this.saveLastPlayChannel("")
        LogUtils.debug("lastPlayVodIndex:" + this.lastPlayChannel)
    }

    private var newUserFirstInPref by PrefDelegateFactory.createDelegateDefault("new_user_first_in", true)

    fun isNewUserFirstIn(): Boolean {
        return newUserFirstInPref
    }

    fun getChannelCategoryList(): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? {
        return categoryList
    }


    private var firstInAppFlag by PrefDelegateFactory.createDelegateDefault("is_first_in_app_not_closed", true)


    fun isFirstInAppNotClosed(): Boolean {
        return firstInAppFlag
    }

    /**
     * 隐藏vip引导页
     */
    fun hideVipFragment() {
        // Removes the prompt only when it is attached and visible; a commit after state saving is
        // caught.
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
        // replace puts the prompt into fl_vip_container under the tag vip_fragment, replacing
        // whatever fragment is there.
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
        return currentPair
    }


    /**
     * Called before each channel or episode switch: shows the switch-source button and clears
     * sources.
     */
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


    private var isFirstPlay = true




    /**
     * Keeps only categories with at least one pair whose cname or pname contains text,
     * case-sensitively, each with just those pairs in a new list. Searching "News" in {A:[News 1,
     * Sports], B:[Film]} gives {A:[News 1]}; the input lists are not modified.
     */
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

    /**
     * For DianBo it returns a new pair for the first program, in any on-demand category, whose
     * programId equals programId. For every other ctype, including null, it returns the first pair
     * across categories whose cid equals id, so callers pass a cid there; a null list gives null.
     */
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


    /**
     * Plays row p of the current tab's list, where p is the row id with headers excluded. source
     * >= 0, or tab 2, reloads currentPair with skipParse true, which starts no parse for live
     * (ZhiBo) pairs. Tabs 0 and 1 take the pair from their item adapter, highlight it, set the
     * title and enable gestures.
     */
    fun switchChannel(p: Int, source: Int = -1) {
        // Leaves episode mode, which disables drag seeking and makes completion advance channels.
        inChooseNum = false
        if (source >= 0) {
            if (currentPair != null)
                loadChannelPair(currentPair!!, source, true)
        } else if (currentSourceIndex == 0) {
            currentPair = categoryAdapter.getItemAt(p.toLong()) as ChannelProgramPair?
            loadChannelPair(currentPair!!, source, false)
            categoryAdapter.setSelectedPosition(p)
            categoryAdapter.notifyDataSetChanged()
            updateChannelTitle(currentPair, 0, false)
            setFullscreenFlag()
        } else if (currentSourceIndex == 1) {
            currentPair = channelListAdapter.getItemAt(p.toLong()) as ChannelProgramPair?
            loadChannelPair(currentPair!!, source, false)
            channelListAdapter.setSelectedPosition(p)
            channelListAdapter.notifyDataSetChanged()
            updateChannelTitle(currentPair, 1, false)
            setFullscreenFlag()
        } else if (currentSourceIndex == 2) {
            if (currentPair != null)
                loadChannelPair(currentPair!!, source, true)
        }
    }


    /**
     * Draws the gesture overlay. Type 0 (brightness) and 1 (volume) show a percentage box; type 2
     * shows the seek box with time, offset and bar, and with showNum <= 0 hides it, which
     * ACTION_UP uses by passing -1. The percentage box hides 1.5 s after its last update; the seek
     * box stays until release.
     */
    @SuppressLint("SetTextI18n")
    fun updateDragSeekUi(type: Int, showNum: Long, max: Long = 100L) {
        findViewById<LinearLayout>(R.id.ll_config_container).visibility = if (type == 0 || type == 1) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_drag_player_seek).visibility = if (type == 2) if (showNum > 0) View.VISIBLE else View.GONE else View.GONE
        findViewById<TextView>(R.id.tv_current_drag_seek_position).text = DeviceUtils.formatTime(showNum)
        findViewById<TextView>(R.id.tv_current_drag_seek_offset).text = if ((showNum >= seekPosition)) "+" + DeviceUtils.formatDuration(showNum - seekPosition) else "-" + DeviceUtils.formatDuration(seekPosition - showNum)
        findViewById<ProgressBar>(R.id.pb_drag_seek_progress).max = Int.MAX_VALUE
        // Scales progress onto 0..Int.MAX_VALUE; 30 000 of 120 000 ms gives a quarter of
        // Int.MAX_VALUE.
        findViewById<ProgressBar>(R.id.pb_drag_seek_progress).progress = ((showNum.toDouble() / max) * Int.MAX_VALUE).toInt()
        findViewById<TextView>(R.id.volumu_or_bright_name).text = if (type == 0) "亮度" else if (type == 1) "音量" else ""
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


    /**
     * Starts episode row episode at seekPosition ms. The policy is applied, or parked while mobile
     * play is held, before any URL is resolved, so playUrl knows from isAdPaused whether to start
     * or only prepare. The resume point is set before parsing so computeSeekPosition can use it,
     * and currentPair gets the new episode before history and title are updated. Sources are
     * parsed last.
     */
    fun switchVodEpisode(episode: Int, seekPosition: Long, keepCurrentMenuStateVisible: Boolean = false, showAlert: Boolean = true, isAd: Boolean = false) {
        LogPadDialog.resetLog("")
        val item = chooseNumAdapter.getBean(episode) as ChooseNumBean.vodDataList?
        val sourcesWithJar: Int
        // A row outside the list gives a null item, a failure toast and no change.
        if (item == null) {
            ToastUtils.showShort("选集失败")
            return
        } else {
            logParseUrl("switchVodEpi-" + playPolicyProxy.toString())
            logParseUrl("cur Video vip-" + item!!.isVIP)
        }
        val policy = playPolicyProxy.getPolicy(item!!.isVIP == 1)

        // pendingAutoPlay false means mobile play is on hold: the policy waits in pendingAd and
        // isAdPaused false keeps playUrl to prepare only, until the continue button applies it.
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
        // A zero start with a saved skip-intro time starts there instead; dianboStartTime then
        // holds it and computeSeekPosition starts 5 s earlier, so 90 000 becomes 85 000.
        if (startPlayPosition == 0L && (dianboConfig?.startPlayPosition ?: 0L) > 0) {
            startPlayPosition = dianboConfig!!.startPlayPosition
            ToastUtils.showShort("自动跳过片头：" + DeviceUtils.formatTime(startPlayPosition))
        }
        dianboStartTime = startPlayPosition
        stopVideo()
        val id = item!!.secId
        chooseNumAdapter.selectedPosition = episode
        EventBus.getDefault().post(SwitchEpiEvent(episode))
        UmengUtils.onEventSwitchEpisode(item!!.title, 0)
        showLoadingState(loadingStage)
        inChooseNum = true
        LogUtils.debug("cur play seekposition:$startPlayPosition")
        // Tabs 0 and 1 keep the current channel or program data and attach the episode. Tab 5
        // takes the selected on-demand program, or keeps currentPair when none is selected, and
        // sets the episode on it.
        if (currentSourceIndex == 0 || currentSourceIndex == 1) {
            if (currentPair?.iptvChannelInfo != null) {
                currentPair = ChannelProgramPair(currentPair?.iptvChannelInfo, item, currentPair?.programData)
            } else if (currentPair?.channelInfo != null) {
                currentPair = ChannelProgramPair(currentPair?.channelInfo, item, currentPair?.programData)
            } else if (currentPair?.dianboProgramInfo != null) {
                currentPair = ChannelProgramPair(currentPair?.dianboProgramInfo, item!!)
            }
        } else if (currentSourceIndex == 5) {
            val pr = dianboProgramAdapter.selectedItem
            if (pr != null) {
                currentPair = pr
            }
            currentPair?.vodProgram = item
            if (pr != null)
                LogUtils.debug("switchVodEpi:new switch" + pr)
            else {
                LogUtils.debug("switchVodEpi:new assign" + item)
            }
        }
        // History updates only for pairs with a pid. The title uses mode 2, and with showAlert all
        // menus show for 4.5 s.
        if (currentPair?.pid != null) {
            DianboHistoryControl.updateEpisode(this, id, currentPair)
        }
        updateChannelTitle(currentPair, 2, true)
        if (showAlert)
            switchMenuState(MenuState.All_Menu, 4500L)
        resetSwitchSourceButton()
        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).reset()
        if (item?.videoDataList != null) {
            // Counts the sources for which UrlParserManager.containsJar(id, 1) is true; three
            // sources with one such id give 1.
            sourcesWithJar = item.videoDataList.map { it.sourceId.toShort() }.count { UrlParserManager.containsJar(it, 1) }
            // with a network and no parser jar for any source, offer a plugin update instead of parsing
            if (!DeviceUtils.isNetworkAvailable() || item.videoDataList.size <= 0 || sourcesWithJar != 0) {
                playState = State.PaserSource
                showLoadingState(loadingStage, "正在获取播放信息")
                // The episode's sources are mapped to live-info entries and handed to
                // playFromHistory, which resumes a cached URL or parses from the first source.
                val sourceList = ListUtil.mapList(item.videoDataList, VideoDataMapper)
                playFromHistory(null, currentPair?.pid, currentPair?.ptypeid, item, sourceList, !isAd)
            } else {
                UpgradeChecker.checkUpgrade(this, object : UpgradeChecker.UpgradeCallback {
                    override fun onStart() {}

                    override fun onComplete(result: Int) {}

                    override fun onNewVersion(bean: LiveJarFullBean) {
                        PluginOutdateDialog<String>(this@PlayerActivity3).apply {
                            setMessageText(R.string.update_plugin_tips)
                            setCancelText(R.string.dialog_cancel)
                            setUpdateText(R.string.go_to_update)
                            setResultCallback(object : ResultCallback<String> {
                                override fun onResult(dialog: Dialog, result: String?) {
                                    UpgradeChecker.showUpgradeDialog(this@PlayerActivity3, bean, 1)
                                }
                            })
                        }.show()
                    }

                    // An up-to-date plugin leads straight to the error panel.
                    override fun onUpToDate(bean: LiveJarFullBean) {
                        showLoadingState(errorStage, "该节目暂时无法播放^_^")
                    }

                })
            }
        }
    }

    /**
     * Shows the loading flipper and picks its child by stage: loadingStage 0, bufferingStage 1,
     * errorStage 2. The steps form one if/else chain, so a call that switches to the loading or
     * buffering child does not write its text; the message is written only when that child already
     * shows. The error child is reselected and its message written on every call, and switching to
     * buffering starts the speed readout.
     */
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
            if (stage == errorStage) {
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


    /**
     * Stage value for the error child, index 2, of the loading flipper.
     */
    var errorStage = 2


    /**
     * The delay starts at 10 000 ms; the show_progress_always command toggles it between 10 s and
     * 24 h, and menuHideDelay exposes it to taps that open the menu.
     */
    fun setMenuDismissDelay(l: Long) {
        menuDismissDelay = l
    }



    /**
     * Sets the resume point. isForce writes any value, including 0; otherwise a zero or negative
     * position leaves the previous point in place, as after a failure before playback began.
     */
    fun setSeekPosition(startPlayPosition: Long, isForce: Boolean) {
        if (isForce)
            dianboStartTime = startPlayPosition
        else {
            if (startPlayPosition > 0) {
                dianboStartTime = startPlayPosition
            }
        }
    }

    /**
     * Null, true or false; see pendingAutoPlay.
     */
    fun setAutoPlayFlag(isAutoPlay: Boolean?) {
        pendingAutoPlay = isAutoPlay
    }






    /**
     * Restarts the countdown that switches to Hide_All_Except after menuDismissDelay. It acts only
     * while a menu shows and the lock is off; list touches and clicks call it so menus stay open
     * while in use. log only labels the debug lines.
     */
    fun refreshDismissState(log: String) {
        if (isMenuShowing() && !isMenuLocked) {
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



    private var timer: Timer? = null

    /**
     * True when playFromHistory found a downloaded file for the episode.
     */
    private var isLocalPlayback = false

    /**
     * 选集列表已获取时为true
     */
    var isLocked = false

    private var channelCategories: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null

    /**
     * Last episode-list response, backing chooseNumAdapter. isLocked marks it as fetched: while
     * set, loadChooseNumList hands this cached bean to its callback instead of requesting, and
     * resetPlaybackMenu clears it.
     */
    var chooseNumBean: ChooseNumBean? = null

    private var currentUrl: String? = null










    /**
     * Stores pid,secId,progress,sourceId, such as 123,5,60000,7, the four-part form
     * getLastVodIndex reads back.
     */
    fun saveVodPlayState(pid: String?, secId: Int,
                         progress: Long, sourceId: Int) {
        saveLastPlayChannel(pid + "," + secId + "," + progress + "," + sourceId)
        LogUtils.debug("lastPlayVodIndex:" + lastPlayChannel)
    }


    /**
     * 播放一个地址
     *
     * @param url      视频地址
     * @param position 进度
     */

    fun playUrl(url: String, position: Long,
                quality: Int, userAgent: String?, headers: Map<String, String>?, isLive: Boolean, flags: Short) {

        // Packs the arguments into a PlayRequest. The userAgent argument carries the header JSON
        // string that playOrPrepare parses, and quality becomes the URL type. The second argument
        // to playWithInfo, not the request's live flag, decides prepare-only: while isAdPaused is
        // false the URL is prepared but not started.
        val playRequest = PlayRequest()

        playRequest.url = url
        playRequest.position = position
        playRequest.quality = quality
        playRequest.userAgent = userAgent
        playRequest.headers = headers
        playRequest.live = isLive
        playRequest.flags = flags
        playWithInfo(playRequest, !isAdPaused)
    }



    /**
     * Looks up the saved state for the channel or episode and starts from it. Without a downloaded
     * file, a cached source URL plays at once and a parser is pre-built on the sources without
     * parsing, ready for failover; with no cached URL the parser is built and the first source
     * parsed. A downloaded file plays locally, with the file added as one more source. A result
     * without data does nothing.
     */
    fun playFromHistory(channelid: String?, typeid: String?, programId: String?, tmpEpiData: ChooseNumBean.vodDataList?
                                                  , newSources: List<ChannelInfo.channelLiveInfos>?, isAppendMode: Boolean
    ) {
            logParseUrl("getNextUrlAndPlayWithHistory:进入获取播放历史")

        // Episode secId 0 is used when no episode is given, as for live channels.
        playHistoryModel.loadChannelState(channelid,
                typeid,
                programId,
                tmpEpiData?.secId ?: 0,listener = object: ResponseListener<ChannelDownloadModel.ChannelState>() {
            override fun onSuccess(result: RequestResult<ChannelDownloadModel.ChannelState>?) {
                if (result?.data != null) {
                    if (result.data.task?.filePath == null) {
                        //非下载节目
                        isLocalPlayback = false
                        val localConfig = result.data.config//尝试读取播放源
                        channelConfig = localConfig

                        if (StringUtils.isNotEmpty(localConfig?.source_url)) {
                            logParseUrl("getNextUrlAndPlayWithHistory:播放上次缓存url")
                            playUrl(localConfig!!.source_url, computeSeekPosition(),
                                    localConfig.url_type, localConfig.header_json,
                                    null, localConfig.is_vip_video, localConfig.real_vendor)
                            playNextSource(newSources, ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER, localConfig)
                        } else {
                            playNextSource(newSources, ParseType.TYPE_NEXT_PARSE_FIRST, localConfig)
                            logParseUrl("getNextUrlAndPlayWithHistory:无缓存url,开始解析")
                        }
                        Log.d(logTag, "读取切换源:${localConfig?.toString() ?: "null"}")
                    } else {
                        isLocalPlayback = true
                        //下载的本地视频
                        val localTask = result.data.task!!

                        playUrl(localTask.filePath, computeSeekPosition(), 0, null,
                                null, false,0)
                        logParseUrl("播放本地下载：" + localTask.secId)
                        logParseUrl("播放本地下载：" + localTask.filePath)

                        val localSources = ArrayList<ChannelInfo.channelLiveInfos>(newSources)
                        localSources.add(ChannelInfoMapper.fromLocalUri(localTask.filePath, localTask.quality))
                        playNextSource(localSources, ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER, result.data?.config)
                    }
                }
            }
        })
    }

    /**
     * @param typeId           电播type值
     * @param programId        电播节目ID
     * @param defaultEpisode  默认第几集
     * @param callback 向外界提供地址列表
     */
    fun loadChooseNumList(typeId: String?, programId: String?, defaultEpisode: EpisodeSelection?
                          , useCurrentProgramPrio: Boolean, showChooseNumBtn: Boolean, callback: ResponseListener<ChooseNumBean>?) {
        // Unless useCurrentProgramPrio is set, the episode menu opens first so the loading
        // indicator shows inside it.
        if (!useCurrentProgramPrio) {
            switchMenuState(MenuState.Right_Choose_Ep)
        }
        gv_choose_num.onItemClickListener = itemClickListener
        lv_choose_num_zongyi.adapter = chooseNumAdapter
        gv_choose_num.adapter = chooseNumAdapter

        // Only programs with a non-empty typeId other than "0" and a programId have episodes; any
        // other pair hides the episode button. The first call per program requests the list; once
        // isLocked is set, the cached list goes to callback without a request or an episode
        // switch.
        if (StringUtils.isNotEmpty(typeId) && typeId != "0" && StringUtils.isNotEmpty(programId)) {
            if (!isLocked ) {
                tvControl.playPolicy(typeId, programId, object : ResponseListener<ChooseNumBean>() {
                    override fun getRequestStrategy(): Int {
                        return 2
                    }

                    /**
                     * 后台返回数据后的操作
                     */
                    @Throws(SQLException::class)
                    override fun onBackgroudSuccess(result: RequestResult<ChooseNumBean>?) {
                        // Runs off the UI thread before onSuccess: stores the list and its policy,
                        // loads the program's local skip settings and applies skip-end, merges
                        // play history into defaultEpisode, and marks download states on the
                        // episodes.
                        super.onBackgroudSuccess(result)
                        chooseNumBean = result?.data
                        playPolicyProxy = chooseNumBean?.playPolicyProxyBean ?: playPolicyProxy
                        dianboConfig = playInfoSource.findByProgramId(programId)
                        if ((dianboConfig?.endPlayPosition ?: 0L) > 0) {
                            tvmao_video_view.setSkipEndPosition(dianboConfig!!.endPlayPosition)
                        }

                        val dianboHistory: DianBoHistory? = DianboHistoryControl.getHistoryDao(this@PlayerActivity3)
                                .findByProgramId(programId)
                        // With syncWithHistory, the saved episode, position and source (when > 0)
                        // replace defaultEpisode, and with no history a record is saved from it.
                        // Without sync, saved progress and source apply only when defaultEpisode
                        // asks for the episode history points to: asking for secId 5 with history
                        // on 5 at 300 000 ms resumes there, asking for 6 keeps the given progress.
                        if (defaultEpisode?.syncWithHistory ?: false) {

                            if (dianboHistory != null) {
                                //使用历史播放记录
                                defaultEpisode!!.episodeId = dianboHistory.ep_id
                                defaultEpisode.progress = dianboHistory.position
                                if (dianboHistory.sourceid > 0) defaultEpisode.sourceId = dianboHistory.sourceid.toString()
                                LogUtils.debug("DianboHistroyControl恢复播放点播:${defaultEpisode.toString()}")
                            } else {
                                LogUtils.debug("DianboHistroyControl未找到历史播放记录${defaultEpisode.toString()}")
                                DianboHistoryControl.saveRecord(this@PlayerActivity3
                                        , defaultEpisode?.sourceId?.toShort() ?: -1
                                        , defaultEpisode?.episodeId ?: 0
                                        , defaultEpisode.progress
                                        , currentPair)
                            }

                        } else {
                            if (defaultEpisode?.episodeId != null && defaultEpisode.episodeId == dianboHistory?.ep_id) {
                                defaultEpisode.progress = dianboHistory!!.position
                                if (dianboHistory.sourceid > 0) defaultEpisode.sourceId = dianboHistory.sourceid.toString()
                                logParseUrl("期望播放的选集跟上次播放的选集,恢复进度：" + dianboHistory?.position)
                            }
                            LogUtils.debug("不允许恢复历史播放记录")
                        }

                        val localDownTasks = downloadDao.getByProgram(programId, typeId)
                        Log.d(logTag, "本地下载:" + localDownTasks.toString())
                        if (chooseNumBean?.vodDataList != null) {
                            // Tasks are matched to episodes by secId; an episode with several
                            // tasks ends with the last one's status.
                            localDownTasks.forEach { task: EpiDownloadTaskDBBean ->
                                chooseNumBean!!.vodDataList!!.forEach { item ->
                                    if (item.secId == task.secId) {
                                        item.downloadState = task.download_status
                                        Log.d(logTag, "本地下载:${task.epiTitle} 集")
                                    }
                                }
                            }
                        }
                    }

                    /**
                     * 收到网络返回数据后的操作
                     *
                     * @param result 请求返回结果
                     */
                    override fun onSuccess(result: RequestResult<ChooseNumBean>?) {

                        // epSortType 1 shows the list reversed.
                        when (dianboConfig?.epSortType) {
                            1 -> {
                                if (chooseNumBean?.vodDataList != null) {
                                    Collections.reverse(chooseNumBean!!.vodDataList)
                                }
                            }
                        }
                        // Variety programs, whose typeId equals the variety type, use display mode
                        // 1 in the list view; others use mode 0 in the grid, matching the views
                        // hide() reveals.
                        if (chooseNumBean != null && chooseNumBean?.typeId == "" + TvControl.getVarietyType()) {
                            chooseNumAdapter.displayMode = 1
                            chooseNumAdapter.notifyDataSetChanged()
                        } else {
                            chooseNumAdapter.displayMode = 0
                            chooseNumAdapter.notifyDataSetChanged()
                        }
                        if (chooseNumBean == null || chooseNumBean!!.vodDataList.size <= 0) {
                            tv_choose_num_btn.visibility = View.INVISIBLE
                            EventBus.getDefault().post(VodPlayListShowEvent(false))
                        } else {
                            chooseNumAdapter.replaceAll(chooseNumBean!!.vodDataList)
                            tv_choose_num_btn.visibility = View.VISIBLE
                            EventBus.getDefault().post(VodPlayListShowEvent(true))
                        }
                        // isLocked is set only after the list is in the adapter. A defaultEpisode
                        // then switches to the row whose secId equals episodeId, or row 0 when
                        // none does; rows with secIds [10, 11, 12] and episodeId 12 give row 2.
                        isLocked = true
                        if (defaultEpisode != null)
                            switchVodEpisode(defaultEpisode.episodeId?.let { episodeId ->
                                (0..chooseNumAdapter.count - 1).firstOrNull {
                                    chooseNumAdapter.getBean(it).secId == episodeId
                                }
                            } ?: 0, defaultEpisode.progress, keepCurrentMenuStateVisible = showChooseNumBtn
                                    , showAlert = true)

                    }

                    // Every response is passed to the caller's callback after the default
                    // handling.
                    override fun onResponse(result: RequestResult<ChooseNumBean>?) {
                        super.onResponse(result)
                        callback?.onResponse(result)
                    }

                }
                        .addOnRespHintListener(object : Loader {
                            /**
                             * 显示"正在请求"提示
                             */
                            override fun show() {
                                pb_choose_num_loading.visibility = View.VISIBLE
                                gv_choose_num.visibility = View.GONE
                                lv_choose_num_zongyi.visibility = View.GONE
                            }

                            /**
                             * 取消显示"正在请求"提示
                             */
                            override fun hide() {
                                pb_choose_num_loading.visibility = View.GONE
                                if (chooseNumBean?.typeId == "" + TvControl.getVarietyType()) {
                                    lv_choose_num_zongyi.visibility = View.VISIBLE
                                } else {
                                    gv_choose_num.visibility = View.VISIBLE
                                }
                            }
                        })
                )
            } else {
                LogUtils.debug("is select fetched")
                val chooseNumFetchResult = RequestResult<ChooseNumBean>()
                chooseNumFetchResult.data = chooseNumBean
                chooseNumFetchResult.code = 1
                chooseNumFetchResult.status = RetStatus.SUCCESS
                callback?.onResponse(chooseNumFetchResult)
            }
        } else {
            tv_choose_num_btn.visibility = View.INVISIBLE
            EventBus.getDefault().post(VodPlayListShowEvent(false))
        }

    }




    /**
     * Entry that produced the current URL; a play failure marks it failed before the next source
     * is tried.
     */
    var parseSource: VideoSourceManager.VideoUrlEntry? = null




    enum class State {
        //空闲状态, 初始状态
        Idle,
        //正在解析
        PaserSource,
        //解析成功
        SourceParsedSuccess,
        //播放失败
        PlayFailed,
        //正在播放
        Playing,
        //尝试播放
        TryToPlay
    }


    enum class MenuState {
        //啥也不显示
        NULL,
        //显示所有菜单
        All_Menu,
        //只显示左侧
        Left,
        //只显示右侧全部(有第一页和第二页)
        Right,
        //只显示右侧第一页:选择源
        Right_Choose_Source,
        //只显示右侧第二页:选择集数
        Right_Choose_Ep,
        //锁屏模式
        Lock_Screen,
        //不显示所有
        Hide_All,
        //隐藏所有控制菜单,但保留用户单独设置的模块
        Hide_All_Except,
        //显示节目简介信息在底部
        Show_Program_Bottom_Tips,
        //展示竖屏的右侧换源菜单
        Right_Choose_Source_Portrait
    }


    /**
     * Fragment request for the episode list: no menu change and no default episode, so nothing
     * auto-plays; the result goes to callback.
     */
    override fun requestChooseNum(typeId: String?, id: String?, callback: ResponseListener<ChooseNumBean>?) {
        loadChooseNumList(typeId, id, null, true, false, callback)
    }

    /**
     * Writes one parse step to logcat under ParseUrlProcess and to the log pad, prefixed with the
     * entry's source title when an entry is given.
     */
    fun logParseUrl(message: String, source: VideoSourceManager.VideoUrlEntry? = null) {
        computeSeekPosition()
        val text = buildString {
            if (source != null) {
                append(source.source?.title)
                append("-")
            }
            append(message)
        }
        Log.d("ParseUrlProcess", text)
        LogPadDialog.appendLog(text)
    }

    /**
     * Core of source failover. TYPE_PLAY_HISTORY_PRECREATE_PARSER builds a new source manager from
     * items and config, resets attempts to 0 with maxFailCount from maxListSize, fills the source
     * menu and returns without parsing. TYPE_NEXT_PARSE_FIRST does the same and then parses. Every
     * other type counts one attempt and marks parseSource failed. Parsing runs while currentIndex
     * < maxFailCount; at the limit the error panel shows the count.
     */
    fun playNextSource(items: List<ChannelInfo.channelLiveInfos>?, parseType: ParseType, config: ChannelConfigBean? = null) {

        // The saved config becomes the manager's starting key: type, vendor, id, quality, order
        // and URL.
        val initialUrl =
            if (config != null) VideoSourceManager.VideoKey(config.video_type, config.vendor, config.video_id, config.quality, config.url_order, config.source_url) else null
        logParseUrl(
            if (config != null) {
                "getNextUrlAndPlay lastVideo:${config.video_id}"
            } else {
                "getNextUrlAndPlay lastVideo:null"
            }
        )
        when (parseType) {
            //播放历史预创建解析器,不开始解析
            ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER -> {
                logParseUrl("getNextUrlAndPlay 创建parser")
                val parser = VideoSourceManager(items, initialUrl)
                maxFailCount = maxListSize(items)
                currentIndex = 0
                failoverController = parser
                videoSource = null
                parseSource = null
                // Highlights the saved source in the menu by the title for its vendor and id.
                config?.let {
                    findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setSelectString(parser.titleOf(it.vendor, it.video_id))
                }
                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setDataList(
                    parser, null
                )
                return
            }
            //解析第一个源,更新选源标题,创建解析器
            ParseType.TYPE_NEXT_PARSE_FIRST -> {
                logParseUrl("getNextUrlAndPlay 创建parser 解析第一个")
                val parser = VideoSourceManager(items, initialUrl)
                maxFailCount = maxListSize(items)
                currentIndex = 0
                failoverController = parser
                videoSource = null
                parseSource = null
                config?.let {
                    findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setSelectString(parser.titleOf(it.vendor, it.video_id))
                }
                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setDataList(
                    parser, null
                )
            }

            else -> {
                currentIndex++
                failoverController?.setPlayState(this, parseSource, false)
                logParseUrl("getNextUrlAndPlay 播放失败 解析下一个", parseSource)
            }
        }

        // With two sources maxFailCount is 15, so the fifteenth counted attempt stops parsing and
        // shows the error.
        if (currentIndex < maxFailCount) {
            logParseUrl("getNextUrlAndPlay  开始解析下一个")
            //开始解析下一个
            failoverController?.getNextVideoUrl(
                this, videoSource, findViewById<FrameLayout>(R.id.webview_frame), ParseCallback(parseType)
            )
        } else if (currentIndex >= maxFailCount) {
            showLoadingState(errorStage, "该节目暂时无法播放 $currentIndex")
        }
    }

    /**
     * Replaces the info-line task with one that runs every delayMillis from now and, while a pair
     * is set, shows the provider's text on the UI thread. The provider runs once on the task's
     * thread with its result unused, then again on the UI thread for the text. Commands pass long
     * periods for near-static text: 10 000 000 ms for episode info, one hour for log text.
     */
    fun startInfoUpdate(provider: () -> String, delayMillis: Long = 1000L) {

        playingInfoTask?.cancel()
        playingInfoTask = defaultCategory.scheduleTask(
            0L, delayMillis, java.lang.Runnable {
                provider.invoke()

                runOnUiThread {
                    if (getCurrentProgramPair() != null) {
                        findViewById<TextView>(R.id.tv_cur_playing_info).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_cur_playing_info).text = provider.invoke()
                    }
                }
            })
    }


    /**
     * Applies one MenuState to every overlay; a locked menu ignores the call. A positive delay
     * arms a timer that unlocks and switches to Hide_All_Except, and with
     * waitForDelayWhenShowControl the menu stays locked until then, as the first-run left menu
     * does for 20 s. withAnimate sets the left panel after 500 ms. State and delay are stored for
     * replay after rotation.
     */
    fun switchMenuState(menuState: MenuState, delayMillis: Long = 0L, withAnimate: Boolean = false, waitForDelayWhenShowControl: Boolean = false) {
        LogUtils.buildTag("switchMenuState:$menuState,delay:$delayMillis")
        if (isMenuLocked) {
            LogUtils.buildTag("switchMenuState:menu locked")
            return
        }
        // One hide timer exists at a time: any call cancels the pending hide, so a call without
        // delay keeps its state until the next call.
        leftMenuTimer?.cancel()

        if (delayMillis > 0L) {
            leftMenuTimer = RepeatTimer.schedule(delayMillis, object : RepeatTimer.SimpleTickListener() {
                override fun onFire() {
                    isMenuLocked = false
                    LogUtils.buildTag("switchMenuState:111111")
                    switchMenuState(MenuState.Hide_All_Except)
                }
            })
        }

        menuSwitchTimer?.cancel()

        if (withAnimate) {
            menuSwitchTimer = RepeatTimer.schedule(500, object : RepeatTimer.SimpleTickListener() {
                override fun onFire() {
                    findViewById<RelativeLayout>(R.id.rl_left_settings).visibility = when (menuState) {
                        MenuState.Left -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            })
        } else {
            findViewById<RelativeLayout>(R.id.rl_left_settings).visibility = when (menuState) {
                MenuState.Left -> View.VISIBLE
                else -> View.GONE
            }
        }

        // Drawer icon: only in landscape with All_Menu, and never for a program launched from
        // outside.
        findViewById<ImageView>(R.id.iv_left_menu_drawer).visibility = if (menuState == MenuState.All_Menu && backEnabled && !isOuterInvokeWithProgram()) View.VISIBLE else {

            View.GONE
        }
        findViewById<RelativeLayout>(R.id.rl_video_info_tips_top).visibility = when (menuState) {
            MenuState.Right -> View.VISIBLE
            MenuState.All_Menu -> View.VISIBLE
            else -> View.GONE
        }

        // The playback controller shows with Right or All_Menu only while isInChooseNum is set;
        // otherwise it stays hidden.
        if (isInChooseNum) {

            findViewById<TVMaoVideoView>(R.id.tvmao_video_view).setShowController(
                when (menuState) {
                    MenuState.Right -> true
                    MenuState.All_Menu -> true
                    else -> false
                }
            )
            LogUtils.buildTag("isInChooseNum:${findViewById<TVMaoVideoView>(R.id.tvmao_video_view).getShowController()},$menuState")
        } else {
            findViewById<TVMaoVideoView>(R.id.tvmao_video_view).setShowController(false)

            LogUtils.buildTag("not isInChooseNum:${findViewById<TVMaoVideoView>(R.id.tvmao_video_view).getShowController()},$menuState")
        }
        // The portrait switch-source button shows only in portrait, when the source menu has data
        // and the state is All_Menu.
        findViewById<TextView>(R.id.tv_switch_source_btn_portriat).visibility = when {
            backEnabled -> View.GONE
            //换源菜单有数据且显示全部菜单时,展示切换源按钮
            findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).hasData() -> when (menuState) {

                MenuState.All_Menu -> View.VISIBLE
                else -> View.GONE
            }

            else -> View.GONE
        }

        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view_portrait).visibility = when (menuState) {
            MenuState.Right_Choose_Source_Portrait -> View.VISIBLE
            else -> View.GONE
        }

        // Fullscreen button: hidden in landscape and while the portrait source panel is open,
        // shown otherwise; the outer when has only an else branch.
        findViewById<FrameLayout>(R.id.iv_enter_fullscreen).visibility = when (menuState) {
            else -> if (backEnabled) View.GONE else {
                when (menuState) {
                    MenuState.Right_Choose_Source_Portrait -> View.GONE
                    else -> View.VISIBLE
                }

            }
        }

        findViewById<LinearLayout>(R.id.ll_right_buttons).visibility = if (backEnabled) (when (menuState) {
            MenuState.Right -> View.VISIBLE
            MenuState.All_Menu -> View.VISIBLE
            else -> View.INVISIBLE
        }) else View.GONE



        findViewById<ImageView>(R.id.iv_unlock_screen).visibility = if (backEnabled) (when (menuState) {
            MenuState.Right -> View.VISIBLE
            MenuState.Lock_Screen -> View.VISIBLE
            MenuState.All_Menu -> View.VISIBLE
            else -> View.GONE
        }) else View.GONE


        // Hide_All_Except keeps each right-side menu as it is, so a panel the user opened survives
        // the auto-hide; every other state shows it only for its own state.
        findViewById<LinearLayout>(R.id.fl_right_menu_choose_num).visibility = when (menuState) {
            MenuState.Right_Choose_Ep -> View.VISIBLE
            MenuState.Hide_All_Except -> findViewById<LinearLayout>(R.id.fl_right_menu_choose_num).visibility
            else -> View.GONE
        }
        findViewById<LinearLayout>(R.id.fl_right_menu_choose_source).visibility = when (menuState) {
            MenuState.Right_Choose_Source -> View.VISIBLE
            MenuState.Hide_All_Except -> findViewById<LinearLayout>(R.id.fl_right_menu_choose_source).visibility
            else -> View.GONE
        }

        findViewById<RelativeLayout>(R.id.rl_change_channel_tips).visibility = when (menuState) {
            MenuState.Show_Program_Bottom_Tips -> View.VISIBLE
            else -> View.GONE
        }

        // Portrait never shows the side panels, whatever the state.
        if (!backEnabled) {
            findViewById<RelativeLayout>(R.id.rl_left_settings).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_right_menu_choose_num).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_right_menu_choose_source).visibility = View.GONE
        }

        this.menuState = menuState
        this.menuDelay = delayMillis

        // The lock is set after the state is applied, so this call itself goes through.
        if (waitForDelayWhenShowControl && delayMillis > 0L) {
            isMenuLocked = true
        }
    }



    /**
     * The isLive argument becomes prepareOnly; request.live is not passed on.
     */
    fun playWithInfo(currentPlayInfo: PlayRequest, isLive: Boolean) {
        playOrPrepare(
            currentPlayInfo.url,
            currentPlayInfo.position,
            currentPlayInfo.quality,
            currentPlayInfo.userAgent,
            currentPlayInfo.headers,
            isLive,
            currentPlayInfo.flags
        )
    }

    /**
     * Builds the title and subtitle for the change-channel overlay and the info bar. Mode 1: name
     * with number, so pname News and pnum 5 give News(5), with no subtitle. Mode 0: the same name
     * with cname as subtitle. Mode 2, on-demand: series append the selected episode title, variety
     * shows it as subtitle. The info title gets a live or on-demand prefix, and a subtitle equal
     * to the name is blanked and hidden.
     */
    fun updateChannelTitle(channelProgramPair: ChannelProgramPair?, channelMode: Int, isVod: Boolean) {
        var pName: String? = null
        var pSubName: String? = null
        val pNum = if (!TextUtils.isEmpty(channelProgramPair?.pnum)) "(${channelProgramPair?.pnum})" else ""
        when (channelMode) {
            //只有节目名称,没有副名
            1 -> {
                pName = "${channelProgramPair?.pname}$pNum"
                pSubName = ""
            }
            //直播模式下,频道名称加上(频道序号),频道副名为节目名称
            0 -> {
                pName = "${channelProgramPair?.pname}$pNum"
                pSubName = channelProgramPair?.cname
            }
            //点播
            2 -> {
                pName = channelProgramPair?.name
                //连续剧:名称加上当前选中的集数
                if (channelProgramPair?.ptypeid == "${TvControl.getTvSeriesType().toInt()}") {
                    pName = "$pName(${chooseNumAdapter.getSelectedItem()?.title})"
                }
                pSubName = if (channelProgramPair?.ptypeid == "${TvControl.getVarietyType().toInt()}") {
                    channelProgramPair?.vodProgram?.title
                } else {
                    ""
                }
                LogUtils.buildTag("channelProgramPair?.ptypeid:${channelProgramPair?.ptypeid},${channelProgramPair?.vodProgram?.title}")
            }
        }
        val pTitle = "${if (isVod) "视频点播:" else "正在直播:"}${pName}"
        val mPname = when (pName) {
            pSubName -> ""
            else -> pSubName
        }
        findViewById<TextView>(R.id.tv_change_channel_title).text = pName
        findViewById<TextView>(R.id.tv_change_channel_subtitle).text = mPname
        findViewById<TextView>(R.id.tv_video_info_title).text = pTitle
        findViewById<TextView>(R.id.tv_video_info_subtitle).text = mPname
        findViewById<TextView>(R.id.tv_video_info_subtitle).visibility = if (TextUtils.isEmpty(mPname)) View.GONE else View.VISIBLE
    }

    /**
     * Plays a pair by loading its episode list: isSilenceMode becomes useCurrentProgramPrio (no
     * menu change) and needShare becomes showChooseNumBtn, while episodeSelection picks the
     * episode and resume point.
     */
    fun playPair(pair: ChannelProgramPair?, episodeSelection: EpisodeSelection? = null, isSilenceMode: Boolean = true, needShare: Boolean = false) {
        loadChooseNumList(pair?.ptypeid, pair?.pid, episodeSelection, isSilenceMode, needShare, null)
    }


    private var isPlayRequested = false
    /**
     * Pair refreshFirstAutoPlay uses once an earlier lookup has already failed.
     */
    private var fallbackPair: ChannelProgramPair? = null
    private var isFullScreen = false
    private var autoPlayRetryCount = 0
    /**
     * Overrides the PlayerFragmentCallback property; history, titles, stats reports and completion
     * handling read it.
     */
    override var currentPair: ChannelProgramPair? = null
    private var skipParse = false
    private var lastVodPlayID: String? = null
    private var receiver: MyReceiver? = null
    private var retryTimer: Timer? = null
    private var lastPlayVodTime = 0L
    private var lockTimer: Timer? = null
    var chooseNumOnlyShow: Boolean = false
    var isInCannelOrTopProgress: Boolean = false
    var isPrepared: Boolean = false
    var currentCellPosition: Int = 0
    var isSwitching: Boolean = false
    var startX = 0f
    var startY = 0f
    var playingInfoTimer: Timer? = null

    var showPlayCodeIn: Boolean by PrefDelegateFactory.createDelegateDefault("show_play_code_in", false)
    /**
     * Gate for refreshFirstAutoPlay: cleared once something is chosen, and set again by every
     * onStart after the first.
     */
    private var shouldReload = true
    var epiDownloadDao: EpiDownloadDao? = null

    /**
     * The cached episode-list response, handed to PlayerFragmentCallback users.
     */
    override fun getChooseNumSerializable(): Serializable? {
        return chooseNumBean
    }

    /**
     * Plays a pre-roll ad and holds the video, since isAdPaused false keeps playUrl to prepare
     * only. A positive categoryFlag configures the ad manager with it as an int. When the ad
     * finishes, the parked policy is applied and play continues if it allows; with no parked
     * policy play continues directly.
     */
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

    /**
     * Applies a policy's trial rules and returns whether playback may start now. A timed trial
     * shows the banner (45 gives 可试看45秒, 120 gives 可试看2分钟, 90 gives 1分钟) and caps play at duration
     * × 1000 ms. Unlimited trial shows the membership prompt, removes the cap and returns false;
     * zero trial removes the cap and returns true. A policy matching none returns the current
     * isAdPaused.
     */
    fun applyVipPolicy(policy: PlayPolicyControl.PlayPolicy): Boolean {
        Log.d(logTag, "processVipPolicy,${policy.tryPlayDuration}")
        if (policy.hasTryPlayDuration()) {
            tv_not_vip_try_play.text = "可试看${if (policy.tryPlayDuration < 60) "${policy.tryPlayDuration}秒" else "${policy.tryPlayDuration / 60}分钟"}"
            rl_rechange_vip.visibility = View.VISIBLE
            isAdPaused = true
            tvmao_video_view.setPlayLimitTime(policy.tryPlayDuration * 1000)
        } else if (policy.isUnlimitedTry()) {
            rl_rechange_vip.visibility = View.GONE
            isAdPaused = false
            showVipFragment()
            tvmao_video_view.setPlayLimitTime(-1)
        } else if (policy.isTryPlayZero()) {
            rl_rechange_vip.visibility = View.GONE
            isAdPaused = true
            tvmao_video_view.setPlayLimitTime(-1)
        }
        return isAdPaused
    }

    /**
     * Lets the prepared video start when ready, starts it and ends the ad hold.
     */
    fun continuePlayAfterAd() {
        Log.d(logTag, "continuePlayAfterAd")
        videoView.setAutoPlayAfterPrepared(true)
        videoView.start()
        isAdPaused = true
    }

    /**
     * Hands a URL to the video view unless the activity state is 4 or 5. When headJson is set it
     * is parsed into a map and headerMap entries are added over it, so a key in both takes
     * headerMap's value; otherwise headerMap is used as it is. prepareOnly loads without starting;
     * otherwise play starts once ready.
     */
    fun playOrPrepare(url: String, from: Long, urlType: Int, headJson: String?, headerMap: Map<String, String>?, prepareOnly: Boolean,octype:Short) {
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
            logParseUrl("header json:$headJson")
            logParseUrl("header map:$headerMap")
            logParseUrl("header:$header")
            if (prepareOnly) {
                videoView.play(url, header, from, urlType,octype)
            } else {
                videoView.playAndStart(url, header, from, urlType,octype)
            }
        } else {
            Log.d("playactivity3", "play called when destory ${state}")
        }


    }

    /**
     * Chooses what to play after data loads, once per start. A program launched from outside plays
     * directly; otherwise findPair looks for the requested pair. A failed first lookup only counts
     * a retry, and a later one falls back to fallbackPair. On-demand pairs resume the last saved
     * episode, or episode 0 with history sync; live pairs load their sources, show their title and
     * load episodes when on-demand is enabled. shouldReload clears only when something was chosen.
     */
    fun refreshFirstAutoPlay(list: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>?, channel: DianboBean?
                                  , initCtype: ChannelProgramPair.Ctype?, initCname: String?, initid: String?) {
        if (shouldReload) {

            when {
                isOuterInvokeWithProgram() -> {
                    playCurrentProgramIfNeeded()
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

    /**
     * Same as a tab 0 or 1 click in switchChannel, with the pair given directly; on other tabs it
     * only sets currentPair.
     */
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
    fun loadChannelPair(channelInfo: ChannelProgramPair, source: Int, skipParse: Boolean) {
        // Cancels any previous load task first. Carousel (LunBo) pairs need a first URL and a
        // lunbo video id, then play their source list through playFromHistory without checking
        // skipParse. Live (ZhiBo) pairs send the switch reason as an analytics event and, unless
        // skipParse is set, play their source list the same way. Other ctypes do nothing.
        this.skipParse = skipParse
        loadTask?.cancel(true)
        loadTaskTracker.removeTask(loadTask)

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
                            playFromHistory(channelInfo.cid, null, null, null, channelInfo.zhiboSourceUrls, false)

                        } else {
                            ToastUtils.showShort("没有可以播放的源")
                        }
                        loadTaskTracker.addTask(loadTask)
                    }
                }
            }
            channelInfo.ctype == ChannelProgramPair.Ctype.ZhiBo -> {//当前的是直播类型
                onProgramSelected(channelInfo)
                UmengUtils.onEventChangeChannel(if (source != -1) UmengUtils.Type.SwitchSource else
                    if (currentSourceIndex == 0) UmengUtils.Type.Program else UmengUtils.Type.Channel, channelInfo)
                LogUtils.debug("playing:" + channelInfo.toString())
                val zhiboSourceUrls = channelInfo.zhiboSourceUrls
                if (!skipParse && zhiboSourceUrls != null) {
                    showLoadingState(loadingStage)
                    LogUtils.debug("list.isNotEmpty")
                    playState = State.PaserSource
                    showLoadingState(loadingStage, "正在获取播放信息")
                    playFromHistory(channelInfo.cid, null, null, null, zhiboSourceUrls, false)

                    if (loadTask != null) {
                        loadTaskTracker.addTask(loadTask)
                    }

                }

            }
        }
    }

    /**
     * 解析当前选中的源并播放
     */
    fun getCurUrlAndPlay(entry: VideoSourceManager.VideoUrlEntry) {
        // Resolves one chosen entry through the current source manager; the TYPE_NEXT_PARSE_NEW
        // callback gives it its own progress text.
        logParseUrl("getCurUrlAndPlay解析当前源:" + entry.source?.title)
        showLoadingState(loadingStage, "获取当前源播放信息")
        failoverController?.getVideoUrl(this, VideoSourceManager.toVideoKey(entry), webview_frame,
                ParseCallback(ParseType.TYPE_NEXT_PARSE_NEW))
    }

    /**
     * Only when on-demand is enabled in UserConfig.
     */
    fun playPairIfAllowed(pair: ChannelProgramPair?) {
        if (UserConfig.enableDianbo) {
            playPair(pair, null, true, false)
        }
    }

    /**
     * Prepares for a new title: clears isLocked so its episode list is fetched again, resets
     * fullscreen and sources, optionally shows all menus for 3 s with animation, and posts that a
     * live channel is active.
     */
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

    /**
     * Null, Hide_All and Hide_All_Except count as hidden; every other state is showing.
     */
    fun isMenuShowing(): Boolean {
        return menuState != null && menuState != MenuState.Hide_All && menuState != MenuState.Hide_All_Except
    }

    /**
     * Window brightness 0..1, where a negative value such as -1 hands control back to the system
     * setting; assigning the attributes back is what applies the change.
     */
    fun setScreenBrightness(screenBrightness: Float) {
        window.attributes.screenBrightness = screenBrightness
        window.attributes = window.attributes
    }




    /**
     * Returns 0 when the view or its player is absent, so callers treat 0 as no position.
     */
    fun getCurrentPosition(): Long {
        return if (tvmao_video_view == null || tvmao_video_view.mediaplayer == null) 0L else tvmao_video_view.mediaplayer.currentPosition
    }


// Player screen. initViews sets up the views, the video view and its listeners,
// the wheel and spinner controls, and the orientation handling.





    var startTime = 0L
    private var playTimer: Timer? = null
    private var isPlayStarted = false
    private var thumnailUrl: String? = null
    private var videoTitle: String? = null
    private var defaultRatio = 0.5f
    private var timeoutMillis = 10000L

    /**
     * Wires the screen before data arrives: hidden menus, loading cover, list headers and
     * adapters, the video view with its state, completion, error, prepare and limit listeners, the
     * decode and size pickers, orientation sensing and the pay button.
     */
    override fun initViews(v: View) {

        // With on-demand disabled the episode button stays hidden.
        if (!UserConfig.enableDianbo) {
            findViewById<TextView>(R.id.tv_choose_num_btn).visibility = View.INVISIBLE
        }
        switchMenuState(MenuState.Hide_All)

        // The tracker follows the activity lifecycle for tasks added in loadChannelPair.
        addCallback(loadTaskTracker as LifecycleCallbacks<Activity>)
        findViewById<FrameLayout>(R.id.vg_loading).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_channel_list_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_programe_list_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_dianbo_list_container).visibility = View.GONE
        showLoadingState(loadingStage)
        findViewById<Button>(R.id.btn_refersh_ui).onClick {
            refreshUI(0)
            refreshUI(1)
        }
        findViewById<Button>(R.id.btn_search_program).onClick {
            SearchClickHandler(this).invoke(it!!)
        }
        // Loads the player's native libraries once per process before any view plays;
        // native_profileEnd in onDestroy closes the profile begun here.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        playUrl = intent.getStringExtra("url")

        thumnailUrl = intent.getStringExtra("thumnail");
        videoTitle = intent.getStringExtra("title")
        LogUtils.debug("title:" + videoTitle)
        LogUtils.debug("url:" + playUrl)
        LogUtils.debug("thumnailUrl:" + thumnailUrl)

        // Spacer headers from 0 to 10 dp tall. Because of them each list has a header row with id
        // -1, which is why the click handlers check id >= 0 and index data by id.
        val space1 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(0))
        }
        val space2 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(2))
        }
        val space3 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(10))
        }

        val space4 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(2))
        }
        val space5 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(0))
        }
        val space6 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(2))
        }
        findViewById<ListView>(R.id.lv_program_channel_list).addHeaderView(space1)
        findViewById<ListView>(R.id.lv_channel_program_list).addHeaderView(space3)
        findViewById<ListView>(R.id.lv_program_category_list).addHeaderView(space2)
        findViewById<ListView>(R.id.lv_channel_category_list).addHeaderView(space4)
        findViewById<ListView>(R.id.lv_dianbo_category_list).addHeaderView(space6)
        findViewById<ListView>(R.id.lv_dianbo_program_list).addHeaderView(space5)

        findViewById<ListView>(R.id.lv_program_category_list).adapter = programCategoryAdapter

        findViewById<ListView>(R.id.lv_program_channel_list).adapter = categoryAdapter

        findViewById<ListView>(R.id.lv_channel_category_list).adapter = channelCategoryAdapter
        findViewById<ListView>(R.id.lv_channel_program_list).adapter = channelListAdapter

        //点播
        findViewById<ListView>(R.id.lv_dianbo_category_list).adapter = channelAdapter
        findViewById<ListView>(R.id.lv_dianbo_program_list).adapter = dianboProgramAdapter

        videoView = findViewById(R.id.tvmao_video_view)
        videoView.setLoadingView(findViewById<ViewFlipper>(R.id.pb_loading_video))
        videoView.setOnVideoStateListener(videoStateListener)
        videoView.setAutoSeekListener(SkipSegmentListener())


        videoView.setOnCompletionListener(object : TVMaoVideoView.CompletionListener {

            // End of media. In episode mode the next row plays, or a toast says it was the last.
            // Otherwise the channel after currentPair in the channel list plays; a currentPair not
            // in the list gives index -1, so the first channel plays, and after the last channel
            // nothing plays.
            override fun onCompletion() {
                if (isPlayingEpisode) {
                    if (chooseNumAdapter.count > chooseNumAdapter.selectedPosition + 1) {
                        switchVodEpisode(chooseNumAdapter.selectedPosition + 1, 0L)
                    } else {
                        toast("已经是最后一集啦!")
                    }
                } else {
                    val nextPair = channelListAdapter.getItems().let { it.getOrNull(it.indexOf(currentPair) + 1) }
                    nextPair?.let {
                        playPair(it)
                    }
                }
            }
        })


        // With the show-play-code preference on, the info line shows the player's error and info
        // strings every second.
        if (isShowPlayCodeIn()) {
            startInfoUpdate({
                (videoView.errStr + '\n' + videoView.infoStr.toString())
            })
        }

        videoView.setOnErrorListener(object : TVMaoVideoView.ErrorListener {
            // Playback error: stop the ad and the prepare timeout, report a failed switch (code 0)
            // with the channel id or -1, and move to the next source as one counted attempt.
            override fun onError2(error: String?, what: Int, extra: Int) {
                releaseAd()
                stopPrepareTimeout()
                playState = State.PlayFailed
                tvControl.reportSwitch(0,currentPair?.cid?.toInt() ?:-1,
                        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrlIndex,
                        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl?.source?.meta)

                logParseUrl("mVideoView.onErrorListener播放失败，解析下一个")
                showLoadingState(loadingStage,"播放失败，尝试下一个源")
                playNextSource(null, ParseType.TYPE_NEXT_PLAY_FAILED, null)

            }
        })
        videoView.setOnRefreshDismissStateListener(object : TVMaoVideoView.OnRefreshDismissStateListener {
            override fun onRefreshDismiss() {
                refreshDismissState("mVideoView.onRefreshDismissStateListener")
            }
        })

        videoView.setOnPrepareSuccessListener(object : TVMaoVideoView.PrepareSuccessListener{
            // Prepared media is accepted unless it is a science or general program with a known
            // duration under 10 minutes (600 000 ms). Accepted media relayouts for the
            // orientation, sets Playing, reports a successful switch (code 1) for channels and
            // marks the pair in the channel list. Except for channel VOD, the chosen source is
            // saved as channelConfig on a background thread so the next visit can resume it.
            override fun onPrepareSuccess(player: IMediaPlayer?) {
                Log.d(logTag,"onPrepared")
                setFullscreenFlag(true)
                // A clip of these two program types shorter than 10 minutes counts as a failed source
                if(!(currentPair?.ptypeid==TvControl.getScienceType().toString() && videoView.mediaplayer.duration>0 &&
                        videoView.mediaplayer.duration<10*60*1000) && !(currentPair?.ptypeid==TvControl.getGeneralType().toString() && videoView.mediaplayer.duration>0 &&
                        videoView.mediaplayer.duration<10*60*1000)){
                    updateOrientationLayout(DeviceUtils.isLandscape())
                    Log.d(logTag,videoView.mediaplayer.duration.toString()+":duration")

                    playState = State.Playing
                    if (currentPair?.cid != null) {
                        tvControl.reportSwitch(1,currentPair?.cid?.toInt()!!,
                                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrlIndex,
                                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl?.source?.meta)
                    }
                    if (currentPair != null) {
                        channelListAdapter.setByChannelProgramPair(currentPair)
                        if(currentPair?.isChannelVod() != true){
                            BackgroundExecutor.getInstance().execute(Runnable {
                                try {
                                    if (findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl != null) {
                                        val selectUrl = findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl
                                        if (channelConfig == null) {
                                            channelConfig = ChannelConfigBean()
                                        }
                                        // Every field describes the selected URL and pair; missing
                                        // values become -1 or 0, and saveOrUpdate persists the
                                        // record.
                                        val config = channelConfig!!
                                        config.cid = currentPair?.cid
                                        config.quality = selectUrl.quality
                                        config.vendor = selectUrl?.source?.meta?.vendor ?: -1
                                        config.real_vendor = selectUrl.sourceId
                                        config.source_url = selectUrl.url
                                        config.source_index = 0
                                        config.pid = currentPair?.pid
                                        config.video_type = currentPair?.ctype?.ordinal ?: -1
                                        config.url_order = selectUrl?.source?.meta?.url_order ?: -1
                                        config.video_id = selectUrl?.source?.meta?.url
                                        config.url_type = selectUrl?.urlType ?: 0
                                        config.header_json = selectUrl?.source?.meta?.headerJSON
                                        config.type = currentPair?.ctype?.ordinal ?: -1
                                        config.is_vip_video = selectUrl.vip
                                        config.secId = currentPair?.vodProgram?.secId ?: -1
                                        channelConfigDao.saveOrUpdate(config)
                                        Log.d(logTag, "保存切换源:" + config.toString())
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                        }
                    }
                }else{
                    // A rejected clip counts twice: checkPlayFailure adds one and, while under the
                    // limit, playNextSource adds another. From 0 with maxFailCount 15, seven
                    // rejected clips each move on and the eighth shows the error.
                    playState = State.PlayFailed
                    videoView.stop()
                    if (checkPlayFailure()) {
                        showLoadingState(loadingStage,"视频异常，尝试下一个源")
                        playNextSource(null, ParseType.TYPE_NEXT_PLAY_FAILED, null)
                    }
                    logParseUrl("视频时长不足6min,切下一个")
                    Log.d(logTag,videoView.mediaplayer.duration.toString()+":duration")
                }
            }
        })
        addCallback(videoView)

        // Decode and size wheels both start at their first item.
        findViewById<WheelView>(R.id.wheelview_1).setItems(listOf("自动解码","硬解","软解"))
        findViewById<WheelView>(R.id.wheelview_2).setItems(listOf("自动适应","强制拉伸","原始大小"))
        findViewById<WheelView>(R.id.wheelview_1).setSeletion(0)
        findViewById<WheelView>(R.id.wheelview_2).setSeletion(0)
        // Version A always treats fullscreen as entered from portrait; version B uses the current
        // orientation.
        if (AppConfig.appVersion==AppConfig.AppVersion.A){
            fullscreenFromPortrait = true
        }else if(AppConfig.appVersion==AppConfig.AppVersion.B){
            fullscreenFromPortrait = DeviceUtils.isLandscape()
        }
        // Size picker: positions 0 and 1 both fill the parent, 2 keeps the video size, 3 fits
        // inside.
        val adapter=VideoSizeSpinnerAdapter(IdentityTextFormatter)
        adapter.appendAll(listOf("自动","全屏","原大小","适应屏幕"))
        findViewById<Spinner>(R.id.sp_videoview_size).adapter= adapter
        findViewById<Spinner>(R.id.sp_videoview_size).onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
            override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                videoView.setAspectRatio(
                        when(id.toInt()){
                            0->TVMaoVideoView.AspectRatio.FillParent
                            1->TVMaoVideoView.AspectRatio.FillParent
                            2->TVMaoVideoView.AspectRatio.WrapContent
                            3->TVMaoVideoView.AspectRatio.FitParent
                            else ->TVMaoVideoView.AspectRatio.FillParent
                        }
                )
            }
        }
        orientationListener = object : OrientationEventListener(this){
            // Maps sensor degrees to an orientation: 0–60 and 300–360 portrait, 61–119 reverse
            // landscape, 120–240 reverse portrait, 241–299 landscape; -1, reported when the device
            // lies flat, returns early. It acts only while isForceLandscape is set: landscape
            // clears fullscreenFromLandscape, and with the fullscreen flag off portrait clears
            // backToPortrait and, with auto-play off, the matching orientation is requested.
            override fun onOrientationChanged(rotation: Int) {
                val screenOrientation=
                if ((rotation >= 0) && (rotation <= 60)) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else if ((rotation > 60) && (rotation < 120)) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else if ((rotation >= 120) && (rotation <= 240)) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else if ((rotation > 240) && (rotation < 300)) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else if ((rotation >= 300) && (rotation <= 360)) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }else{
                    return
                }
                if(isForceLandscape){
                    if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        LogUtils.debug("onConfigurationChanged forceLandscape false")
                        fullscreenFromLandscape = false
                    }
                    if(!isFullscreenFlag){
                        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                            LogUtils.debug("onConfigurationChanged forceLandscape false")
                            backToPortrait = false
                        }
                        if(!isAutoPlay()){
                            if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }else if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !DeviceUtils.isLandscape()){
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                            LogUtils.debug("onConfigurationChanged:enterFullScreen"  + screenOrientation + "," +rotation)
                        }
                    }
                }
            }

        }
        orientationListener?.enable()
        findViewById<ImageView>(R.id.iv_return_back).visibility= if ( AppConfig.appVersion==AppConfig.AppVersion.A) View.GONE else View.VISIBLE

       // The landscape source menu is bound to the portrait one.
       findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setBinderView(findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view_portrait))

        videoView.setOnOverLimitTimeListener(object :TVMaoVideoView.OnOverLimitTimeListener{
            // Reaching the trial limit stops playTimer.
            override fun onOverLimit(currentPosition : Long) {
                playTimer?.cancel()
            }
        })

        findViewById<TextView>(R.id.tv_go_to_vip).onClick {
            // PayActivity starts with startCode; onActivityResult unlocks playback when it returns
            // RESULT_OK.
            PayActivity.start(this@PlayerActivity3, startCode)
        }
    }




    /**
     * Starts data loading, passing showTips to decide whether the mobile-network prompt may
     * appear.
     */
    override fun initData() {
        checkMobileNetAndLoad(showTips)
    }

    /**
     * Installs the gesture handler on the touch layer and the click and touch handlers of the
     * lists, tabs, pickers, source menus and buttons.
     */
    override fun initListeners() {
        touchView.setOnTouchListener(object : View.OnTouchListener {
            // Tap and drag handler. DOWN returns true so the view keeps receiving the gesture. The
            // first MOVE past 8 dp fixes the gesture: mostly vertical is volume on the left half
            // and brightness on the right (both need the fullscreen flag), mostly horizontal is
            // seeking (episode mode only). Later moves apply it and UP ends it. A tap without
            // movement toggles lock hints, the bottom settings or the menus.
            override fun onTouch(v: View, e: MotionEvent): Boolean {
                LogUtils.debug(e.toString())
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownPoint = PointF(e.x, e.y)
                        horizontalSlideDistance = 0f
                        verticalSlideDistance = 0f
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // Releasing a drag: a seek jumps to the target, hides the seek box (-1)
                        // and shows the menu for 5 s; every gesture flag resets.
                        if (isTouchMoving) {
                            if (isSeeking) {
                                updateDragSeekUi(2, -1L)
                                videoView.seekTo(seekPosition)
                                switchMenuState(MenuState.All_Menu, 5000L)
                            }

                            isBrightnessChanging = false
                            isVolumeChanging = false
                            isTouchMoving = false
                            isSeeking = false
                            return true
                        }


                        // A move past 8 dp that never became a gesture, such as when gestures were
                        // off, does not count as a tap.
                        if (isMoved) {
                            isMoved = false
                            return false
                        }
                        LogUtils.debug("onSingleTapUp")

                        if(!isTouchMoving){
                            // Locked screen: a tap shows the unlock icon for 3 s, or hides it when
                            // it already shows; no other menu opens.
                            if(isScreenLocked){
                                if(iv_unlock_screen.visibility!=View.VISIBLE){
                                    switchMenuState(MenuState.Lock_Screen, 3000L)
                                }else {
                                    switchMenuState(MenuState.Hide_All)
                                }
                                return true
                            }
                            if (rl_bottom_setttings.visibility == View.VISIBLE) {
                                rl_bottom_setttings.visibility = View.GONE
                                return true
                            }
                            if (isMenuShowing()) {
                                switchMenuState(MenuState.Hide_All)
                                return true
                            } else {
                                // Both halves open all menus for menuHideDelay.
                                if (e.x > DeviceUtils.getScreenWidth() / 2) {
                                    switchMenuState(MenuState.All_Menu, menuHideDelay)

                                } else {
                                    switchMenuState(MenuState.All_Menu, menuHideDelay)
                                }
                            }
                        }


                    }
                    MotionEvent.ACTION_MOVE -> {
                        val distance = ViewUtils.distance(touchDownPoint, e.x, e.y)
                        if(distance > DeviceUtils.dpToPx(8)) {
                            isMoved = true
                        }
                        if (!isGestureEnabled()) {
                            return false
                        }
                        if (isScreenLocked) {
                            return false
                        }

                        if (isTouchMoving) {
                            var dx = Math.abs(e.x - startX)
                            var dy = Math.abs(e.y - startY)
                            if (verticalSlideDistance > horizontalSlideDistance) {
                                if(isBrightnessChanging) {
                                    // Brightness step: movement since the last event divided by
                                    // 150 dp, capped at ±1 and subtracted, so dragging up
                                    // brightens. At density 3, 150 dp is 450 px; moving up 45 px
                                    // gives -0.1, brightness rises by 0.1 and stays within 0..1.
                                    var jianBianYDistance=(e.y - scrollY) / DeviceUtils.dpToPx(150)
                                    if (jianBianYDistance > 1) jianBianYDistance = 1f
                                    if (jianBianYDistance < -1) jianBianYDistance = -1f
                                    verticalSlideDistance = (verticalSlideDistance + Math.abs(jianBianYDistance)).toFloat()
                                    brightness = brightness- jianBianYDistance
                                    brightness = Math.max(0f, brightness)
                                    brightness = Math.min(1f, brightness)
                                    updateDragSeekUi(0, (brightness*100).toLong())
                                    setScreenBrightness(brightness)
                                }else if (isVolumeChanging) {
                                    //边滑边改变
                                    var jianBianYDistance=(e.y - scrollY) / DeviceUtils.dpToPx(150)
                                    if (jianBianYDistance > 1) jianBianYDistance = 1f
                                    if (jianBianYDistance < -1) jianBianYDistance = -1f
                                    verticalSlideDistance = (verticalSlideDistance + Math.abs(jianBianYDistance)).toFloat()
                                    // Volume uses the same step: dragging up 45 px at density 3
                                    // adds 0.1, kept within 0..1 and sent as a fraction.
                                    startVolume -= jianBianYDistance.toFloat()
                                    startVolume = Math.max(0f, startVolume)
                                    startVolume = Math.min(1f, startVolume)
                                    updateDragSeekUi(1, (startVolume*100).toLong())
                                    volumeController.setVolumePercent(startVolume)
                                }
                            } else {
                                if (isSeeking) {
                                    var dx = e.x - startX
                                    var total = videoView.mediaplayer.duration.toLong()
                                    // horizontal distance from the touch start moves the seek target
                                    seekPosition = (dx.toFloat()/1 * UserConfig.dragSeekStep+ seekStartPosition).toLong()
                                    seekPosition = Math.max(0L, seekPosition)
                                    seekPosition = Math.min(total, seekPosition)
                                    updateDragSeekUi(2, seekPosition, total)
                                }
                            }
                        }

                        // Gesture start: remember the start point and the current landscape
                        // brightness, then pick the axis from the larger displacement since DOWN.
                        if(!isTouchMoving && ViewUtils.distance(touchDownPoint, e.x, e.y) > DeviceUtils.dpToPx(8)) {

                            startX = e.x
                            startY = e.y
                            scrollX = startX
                            scrollY = startY

                            brightness = brightness3

                            LogUtils.debug("configtype:" + configType)

                            isTouchMoving = true

                            if (Math.abs(touchDownPoint!!.x - e.x) < Math.abs(touchDownPoint!!.y - e.y)) {

                                if (!isFullscreenFlag) {
                                    return false
                                }
                                //改变音量
                                if (touchDownPoint!!.x < DeviceUtils.getScreenWidth() / 2) {
                                    updateDragSeekUi(1, (startVolume*100).toLong())
                                    isVolumeChanging = true
                                } else {
                                    updateDragSeekUi(0, (brightness*100).toLong())
                                    isBrightnessChanging = true
                                }
                                // Seeding the vertical distance above the horizontal keeps later
                                // moves in the vertical branch.
                                verticalSlideDistance = 0.01f

                            } else {
                                // Horizontal drags seek only in episode mode.
                                if (!isSeekEnabled()) {
                                    return false
                                }
                                horizontalSlideDistance = 0.01f
                                seekStartPosition = videoView.mediaplayer.currentPosition.toLong()
                                updateDragSeekUi(2, seekStartPosition, videoView.mediaplayer.duration.toLong())
                                isSeeking = true
                            }
                        }
                    }
                }
                scrollX = e.x
                scrollY = e.y
                return false
            }

        })
        // Uses the row id, not the position, because of the header spacer; the played channel is
        // saved to history.
        lv_program_channel_list.setOnItemClickListener { parent, view, position, id ->
            if (id >= 0) {
                resetSwitchSourceButton()
                switchChannel(id.toInt())
                playerModel.save(PlayHistory(currentPair?.cid, currentPair?.cname))
                refreshDismissState("lv_program_channel_list.onItemClickListener")
            }
        }
        lv_channel_program_list.setOnItemClickListener { parent, view, position, id ->
            if (id >= 0) {
                resetSwitchSourceButton()
                switchChannel(id.toInt())
                playerModel.save(PlayHistory(currentPair?.cid, currentPair?.cname))
                refreshDismissState("lv_channel_program_list.onItemClickListener")
            }
        }
        tv_left_region.setOnClickListener {
            ll_op_tips.visibility = View.GONE
        }
        tv_right_region.setOnClickListener {
            ll_op_tips.visibility = View.GONE
        }
        ll_choose_channel.setOnClickListener {
            selectTab(1)
            UmengUtils.onEventChannelCategoryClick()
        }
        ll_choose_settings.setOnClickListener {
            selectTab(4)
        }
        ll_choose_dianbo.setOnClickListener {
            selectTab(5)
        }
        ll_choose_program.setOnClickListener {
            // five taps within 200 ms of each other open the command dialog
            programClickCount += 1
            // The count resets 200 ms after the latest tap; a fifth tap before that opens the
            // dialog, and the tab is still selected.
            if (programClickCount >= 5) {
                InputCommandDialog(this@PlayerActivity3, true).show()
                programClickCount = 0
            } else {
                programClickTimer?.cancel()
                programClickTimer = RepeatTimer.schedule(200L, object : RepeatTimer.SimpleTickListener(){
                    override fun onFire() {
                        programClickCount = 0
                    }

                })
            }

            selectTab(0)
            UmengUtils.onEventProgramCategoryClick()
        }
        ll_choose_fullscreen.setOnClickListener {
            // Requests portrait orientation.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        wheelview_1.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            // Decode type by wheel index: 1 auto, 2 hardware, 3 software; other indexes change
            // nothing.
            override fun onSelected(selectedIndex: Int, item: String) {
                when (selectedIndex) {
                    1 -> {
                        videoView.setDecodeType(TVMaoVideoView.DecodeType.Auto)
                    }
                    2 -> {
                        videoView.setDecodeType(TVMaoVideoView.DecodeType.Hardward)
                    }
                    3 -> {
                        videoView.setDecodeType(TVMaoVideoView.DecodeType.Software)
                    }
                }
            }
        })

        wheelview_2.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            // Aspect by wheel index: 1 fit, 2 fill, 3 wrap; other indexes change nothing.
            override fun onSelected(selectedIndex: Int, item: String) {
                LogUtils.debug("selectIndex:$selectedIndex")
                when (selectedIndex) {
                    1 -> {
                        videoView.setAspectRatio(TVMaoVideoView.AspectRatio.FitParent)
                    }
                    2 -> {
                        videoView.setAspectRatio(TVMaoVideoView.AspectRatio.FillParent)
                    }
                    3 -> {
                        videoView.setAspectRatio(TVMaoVideoView.AspectRatio.WrapContent)
                    }
                }
            }
        })

        val onItemClickListener = object : ChooseSourceMenuView.SelectionListener {
            // Loads the titles for a site. A reply for a site that no longer contains the menu's
            // selected string is ignored, so a slow reply cannot overwrite a newer choice. A
            // non-empty list fills the menu and opens the third panel of the portrait menu; an
            // empty one shows the second panel.
            override fun onSourceSelected(site: String?, list: List<VideoSourceManager.VideoUrlEntry>?, type: Int) {
                logParseUrl("onSourceClick")
                logParseUrl("onSourceClick开始解析")
                failoverController?.loadTitleEntries(this@PlayerActivity3, site, webview_frame, object : VideoSourceManager.TitleListener {
                    override fun onLoading() {
                        view_choose_source_menu_view.showFirstPanel()
                    }
                    override fun onTitles(site: String, list: List<VideoSourceManager.VideoUrlEntry>?) {
                        if(site.contains(view_choose_source_menu_view.selectString)){
                            if (list?.isNotEmpty() == true) {
                                view_choose_source_menu_view.setUrls(list)
                                view_choose_source_menu_view_portrait.showThirdPanel()
                            }else {
                                view_choose_source_menu_view.showSecondPanel()
                            }
                        }
                    }
                })
            }
            override fun onUrlSelected(s: String?, item: VideoSourceManager.VideoUrlEntry?, position: Int) {
                // Choosing a URL: remember whether it is vendor 0, keep the current position when
                // playing (positive values only), resolve the entry and close the menus. On-demand
                // and live differ only by the extra analytics event.
                isVendorZeroSource = item?.source?.meta?.vendor == 0
                if(playState == State.Playing){
                    setSeekPosition(tvmao_video_view.mediaplayer.currentPosition,false)
                }
                refreshDismissState("lv_choose_source.onItemClickListener")
                if (currentPair?.ctype == ChannelProgramPair.Ctype.DianBo) {
                    if (item != null) {
                        var seek = (getCurrentPosition() - 5000)
                        Log.d("switch_source", "" + DeviceUtils.formatTime(if (seek < 0) 0L else seek))
                        getCurUrlAndPlay(item)
                        UmengUtils.onEventSwitchSource()
                    }
                } else {
                    if (item != null) {
                        getCurUrlAndPlay(item)
                    }
                }
                switchMenuState(MenuState.Hide_All)
            }

        }

        view_choose_source_menu_view.setOnItemClickListener(onItemClickListener)
        view_choose_source_menu_view_portrait.setOnItemClickListener(onItemClickListener)
        // Requests landscape and marks fullscreen as entered both ways.
        iv_enter_fullscreen.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenFromPortrait = true
            fullscreenFromLandscape = true
        }

        // Toggles the lock: locking shows the lock icon for 3 s, unlocking shows all menus for 10
        // s. isScreenLocked flips after the menu call, so that call still sees the old value.
        iv_unlock_screen.setOnClickListener {
            if(isScreenLocked) {
                switchMenuState(MenuState.All_Menu, 10000)
                iv_unlock_screen.setImageResource(R.drawable.lock_screen_unlock)

            } else {
                iv_unlock_screen.setImageResource(R.drawable.lock_screen_lock)
                switchMenuState(MenuState.Lock_Screen, 3000L)
            }

            isScreenLocked = !isScreenLocked
        }

        // A launch from outside hides the on-demand tab and starts on the program tab; otherwise
        // the on-demand tab opens.
        if(isDianboHidden){
            selectTab(0)
            ll_choose_dianbo.visibility = View.GONE
        }else {
            selectTab(5)
        }
        // Continue on mobile network: allow auto-play, enable gestures, hide the prompt, and apply
        // the parked policy, or the non-VIP policy when none is parked.
        btn_continue_play_with_mobile_net.onClick {
            setAutoPlayFlag(true)
            setFullscreenFlag(true)
            ll_mobile_net_tips.visibility = View.GONE
            if (pendingAd != null) {
                handlePlayPolicy(pendingAd!!)
            } else {
                handlePlayPolicy(playPolicyProxy.getPolicy(false))
            }
        }

        // These touch listeners return false, so the lists still scroll and click; they only push
        // back the menu hide.
        lv_program_channel_list.setOnTouchListener { view, motionEvent ->
            refreshDismissState("lv_program_channel_list.setOnTouchListener")
            false
        }

        lv_channel_program_list.setOnTouchListener { view, motionEvent ->
            refreshDismissState("lv_channel_program_list.setOnTouchListener")
            false
        }

        view_choose_source_menu_view.setOnTouchListener { view, motionEvent ->
            refreshDismissState("lv_choose_source.setOnTouchListener")
            false
        }

        lv_dianbo_category_list.setOnTouchListener { view, motionEvent ->
            refreshDismissState("lv_dianbo_category_list.setOnTouchListener")
            false
        }

        lv_dianbo_program_list.setOnTouchListener { view, motionEvent ->
            refreshDismissState("lv_dianbo_program_list.setOnTouchListener")
            false
        }

        fl_right_menu_choose_num.setOnTouchListener { v, event ->
            LogUtils.debug("fl_right_menu_choose_num")
            false
        }




        // Opens the episode menu for the current pair (useCurrentProgramPrio false) and keeps the
        // episode button.
        tv_choose_num_btn.onClick {
            loadChooseNumList(currentPair?.ptypeid, currentPair?.pid, null, false, true, null)
            UmengUtils.onEventClickChooseEpisodeBtn()
        }
        // Opens the landscape source panel and replays the menu's current selection.
        tv_switch_source_btn.onClick {
            switchMenuState(MenuState.Right_Choose_Source)
            view_choose_source_menu_view.dispatchSelection()
        }
        iv_left_menu_drawer.setOnClickListener {
            switchMenuState(MenuState.Left, menuHideDelay)
        }




        // On-demand category click: highlight row id and show that category's programs; header
        // rows report id -1.
        lv_dianbo_category_list.setOnItemClickListener { parent, view, position, id ->
            if (dianboBean?.list != null) {
                channelAdapter.setSelectedIndex(id.toInt())
                channelAdapter.notifyDataSetChanged()
                if (dianboBean!!.list[id.toInt()].programList != null) {
                    dianboProgramAdapter.replaceAll(dianboBean!!.list[id.toInt()].programList.map {
                        ChannelProgramPair(it, null)
                    })
                }
            }
        }

        // On-demand program click: the row becomes currentPair, resetPlaybackMenu clears isLocked
        // so the episode list is fetched, and play starts at episode 0 with history sync.
        lv_dianbo_program_list.setOnItemClickListener { parent, view, position, id ->
            dianboProgramAdapter.setSelectedPosition(id.toInt())
            var pair = (dianboProgramAdapter.getItemAt(id) as ChannelProgramPair?)
            val selection = EpisodeSelection(0, 0L, null)
            currentPair = pair
            resetPlaybackMenu(false)
            loadChooseNumList(pair?.dianboProgramInfo?.typeId, pair?.dianboProgramInfo?.programId, selection, true, true, null)
        }
        lv_choose_num_zongyi.onItemClickListener = itemClickListener

        // Back icon: in landscape it returns to portrait and records that; in portrait it closes
        // the screen.
        iv_return_back.setOnClickListener {
            if(backEnabled){
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                setBackToPortrait(true)
            }else {
                finish()
            }
        }

        tv_switch_source_btn_portriat.onClick {
            switchMenuState(MenuState.Right_Choose_Source_Portrait)
            view_choose_source_menu_view.dispatchSelection()
        }
    }

    /**
     * Enables touch gestures; set when a title is chosen or prepared, and set to the opposite of
     * isAutoPlay by volume_brightness_on.
     */
    private var isFullscreenFlag = false

    fun setFullscreenFlag(flag: Boolean = true) {
        isFullscreenFlag = flag
    }

    private fun isGestureEnabled() = isFullscreenFlag

    /**
     * Drag seeking is allowed only in episode mode.
     */
    private fun isSeekEnabled() = inChooseNum

    private var programClickCount = 0
    private var programClickTimer: Timer? = null
    private var isScreenLocked = false
    private var currentSourceName: String? = null
    private var currentDianboProgram: DianboBean.list.programList? = null
    private var myReceiver: MyReceiver? = null
    private var playStartTime = 0L
    var currentSource: String? = null
    var currentTitle: String? = null
    private var isVendorZeroSource = false





    private var actionPending = false
    private var switchPending = false
    private var pendingSubtitle: String? = null
    private val programAdapter = ChannelInfoAdapter(1)

    /**
     * History store written when live list rows are clicked.
     */
    private val playerModel: HistoryRepository = HistoryRepository(null)

    fun setBackToPortrait(backToPortrait: Boolean) {
        this.backToPortrait = backToPortrait
    }


    fun setActionPending(actionPending: Boolean) {
        this.actionPending = actionPending
    }

    fun getTvControl(): TvControl = tvControl

    fun setSwitchPending(switchPending: Boolean) {
        this.switchPending = switchPending
    }

    val playbackState: TvRefreshControl
        get() = defaultCategory

    /**
     * stopCode with RESULT_CANCELED ends the screen and the whole process. startCode with
     * RESULT_OK marks the user VIP, ends the hold and trial cap, starts playback and removes the
     * prompts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == stopCode && resultCode == RESULT_CANCELED) {
            finish()
            System.exit(0)
        }
        if (RESULT_OK == resultCode && requestCode == startCode) {
            playPolicyProxy.isVipUser = true
            isAdPaused = true
            videoView.autoPlayAfterPrepared = true
            videoView.start()
            hideVipFragment()
            findViewById<TVMaoVideoView>(R.id.tvmao_video_view).playLimitTime = -1L
            findViewById<RelativeLayout>(R.id.rl_rechange_vip).visibility = View.GONE
        }
    }

    /**
     * Back closes one layer at a time: the info line, then in landscape the bottom settings, then
     * any open menu, then in version B a rotation to portrait. Only after that does the default
     * back run.
     */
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
                if (isMenuShowing()) {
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

    /**
     * Logs the new orientation and relayouts; anything but landscape, including undefined, gets
     * the portrait layout.
     */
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

    /**
     * Reads the launch extras written by startProgram and startProgramByCid: outer_invoke, cid,
     * programList and dianbo_epi_secid. It then sets the layout and registers the command
     * receiver, unregistering any earlier one first so a single receiver is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug("ooooooooooo:" + resources.configuration.orientation)
        ContextHelper.setupActivity(this)
        isDianboHidden = intent?.getBooleanExtra("outer_invoke", false) ?: false
        cid = intent?.getStringExtra("cid")
        currentProgram = intent?.getSerializableExtra("programList") as DianboBean.list.programList?
        chooseNum = intent?.getSerializableExtra("dianbo_epi_secid") as Int?
        setContentLayoutNoToolbar(R.layout.activity_player3)
        commandReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        commandReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("player_activity_command_receiver")
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter)
    }

    /**
     * Stops the timers and the orientation listener, detaches the channel data listener (attached
     * only when not launched for a program), releases the source manager, unregisters the receiver
     * and ends the native profile.
     */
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
        commandReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        IjkMediaPlayer.native_profileEnd()
    }

    /**
     * Saves progress to episode history and keeps a resume point 25 s before the current position,
     * clamped at 0: 100 000 ms gives 75 000 and 10 000 gives 0. onStop copies it into
     * dianboStartTime and computeSeekPosition takes 5 s more, so play resumes at 70 000.
     */
    override fun onPause() {

        adManager?.pausePlayback()
        val duration = getCurrentPosition()
        if (duration > 0) {
                DianboHistoryControl.updateProgress(this, currentPair, duration)
        }
        savedPosition = maxOf(0L, videoView.mediaplayer.getCurrentPosition() - 25000)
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
            UmengUtils.onEventNewUserIn()
            newUserFirstIn = false
        }
    }

    /**
     * The first start keeps shouldReload; each later start sets it so refreshFirstAutoPlay runs
     * again. Unless launched for a program, the channel refresher is acquired here and released in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        if (!skipNextStart) {
            shouldReload = true
        } else {
            skipNextStart = false
        }
        if (!isOuterInvokeWithProgram()) {
            TvRefreshControl.acquire()
        }
    }

    /**
     * Saves progress, reports the stay time for first-time users, and forces the onPause resume
     * point into dianboStartTime, even when it is 0.
     */
    override fun onStop() {
        val duration = getCurrentPosition()
        if (duration > 0) {
            DianboHistoryControl.updateProgress(this, currentPair, duration)
        }
        if (isFirstInAppNotClosed()) {
            val totalTime = java.lang.System.currentTimeMillis() - menuShowTime
            UmengUtils.onEventNewUserStayTime(totalTime)
        }
        isPlayRequested = false
        setSeekPosition(savedPosition, true)
        super.onStop()
        if (!isOuterInvokeWithProgram()) {
            TvRefreshControl.release()
        }
    }

    val menuHideDelay: Long
        get() = menuDismissDelay

    /**
     * True in episode mode, the inChooseNum flag.
     */
    val isPlayingEpisode: Boolean
        get() = inChooseNum

    fun isAutoPlay(): Boolean = isAutoPlay
    val startTimeMillis: Long
        get() = dianboStartTime

    fun getPlayerModel(): HistoryRepository = playerModel

    fun getPlayPolicyProxy(): PlayPolicyControl.PlayPolicyProxyBean = playPolicyProxy
    fun getPlayPolicyControl(): PlayPolicyControl = playPolicyControl

    /**
     * Launched from outside with a cid.
     */
    fun isOuterInvokeWithCid(): Boolean {
        return isDianboHidden && cid != null
    }

    /**
     * Launched from outside with a program.
     */
    fun isOuterInvokeWithProgram(): Boolean {
        return isDianboHidden && currentProgram != null
    }
    fun getCid(): String? = cid





    private var isClear = false



    /**
     * Handles commands sent through sendCommand; each cmd string selects one branch, and an
     * unknown command does nothing.
     */
    inner class MyReceiver : BroadcastReceiver() {
        val activity get() = this@PlayerActivity3


        /**
         * Most commands switch the info line to another text provider; the rest toggle display
         * flags, open value dialogs or act on the player directly.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val cmd: String? = intent?.getStringExtra("cmd")
            val args: String? = intent?.getStringExtra("args")
            val getFilter: InputCommandDialog.GetFilter? = intent?.getSerializableExtra("getfilter") as InputCommandDialog.GetFilter?

            if ("ad" == cmd) {
                startInfoUpdate(PlaybackLabelSupplier(this))
            } else if ("show_text" == cmd) {
                startInfoUpdate(FilterTextSupplier(getFilter))
            } else if ("show_play_code" == cmd) {
                // Non-empty args turn the play-code display off; no args turn it on and show error
                // info.
                if (args != null && !args.isEmpty()) {
                    showPlayCodeIn = false
                    hidePlayingInfo()
                } else {
                    startInfoUpdate(ErrorInfoSupplier(this))
                    showPlayCodeIn = true
                }
            } else if ("show_all_sources" == cmd) {
                // Also writes every source in the menu, with vendor, URL and order id, to the
                // error log.
                startInfoUpdate(SourceMapDumpSupplier(this))
                val sb = StringBuilder()
                val chooseSourceMenuView = findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view)
                for ((key, value) in chooseSourceMenuView.dataList) {
                    for (entry in value) {
                        sb.append(key)
                        sb.append("- verdor:" + entry?.source?.meta?.vendor + "\n" + entry.url + "\n" + "orderid:" + entry?.source?.meta?.orderId + "\n")
                    }
                }
                ErrorLogWriter.log(sb.toString())
            } else if ("show_verdor" == cmd) {
                CategoryAdapter.setCategoryFlag(true)
            } else if ("show_weight" == cmd) {
                ChannelInfoAdapter.enabledFlag = true
                channelListAdapter.notifyDataSetChanged()
                programAdapter.notifyDataSetChanged()
            } else if ("show_vod_info" == cmd) {
                startInfoUpdate(ChooseNumTextSupplier(this), 10 * 1000 * 1000L)
            } else if ("show_progress_always" == cmd) {
                // Toggles between 10 s and 24 h; any other current value goes to 10 s.
                if (menuHideDelay == 10 * 1000L) {
                    setMenuDismissDelay(24 * 60 * 60 * 1000L)
                } else {
                    setMenuDismissDelay(10 * 1000L)
                }
            } else if ("ending" == cmd) {
                startInfoUpdate(PlaybackMenuSupplier(this))
            } else if ("willplay" == cmd) {
                startInfoUpdate(PlayStateSupplier(this))
            } else if ("log_on_screen" == cmd) {
                if (getFilter != null) {
                    startInfoUpdate(GetFilterTextSupplier(getFilter))
                } else if (args != null) {
                    startInfoUpdate(ArgsTextSupplier(args), 60 * 60 * 1000L)
                }
            } else if ("common_test" == cmd) {
            } else if ("seek_progress" == cmd) {
                switchMenuState(MenuState.Hide_All)
                videoView.showController = true;
            } else if ("show_settings" == cmd) {
                // 设置
                findViewById<LinearLayout>(R.id.ll_choose_settings).visibility = View.VISIBLE
            } else if ("play_url" == cmd && args != null) {
                videoView.playAndStart(args, null, 0, 0, 0.toShort())
            } else if ("set_skip_end" == cmd) {
                // Skip-end dialog ranging up to the duration, starting at the saved value; the
                // chosen ms are stored through ConfigLoader and the reply becomes dianboConfig.
                // The skip-start branch below works the same way.
                val endTimeDialog = SetValueDialog(this@PlayerActivity3)
                endTimeDialog.maxValue = findViewById<TVMaoVideoView>(R.id.tvmao_video_view).mediaplayer.duration.toInt()
                endTimeDialog.curValue = if (dianboConfig != null) dianboConfig!!.endPlayPosition.toInt() else 0
                endTimeDialog.setResultCallback(object : BaseDialog.ResultCallback<Int> {
                    override fun onResult(dlg: Dialog?, result: Int?) {
                        ConfigLoader.fetchLatestConfig(this@PlayerActivity3, if (currentPair != null) currentPair!!.pid else null, if (result != null) result.toLong() else 0, object : ConfigLoader.ConfigCallback {
                            override fun onConfigLoaded(config: DianboConfig?) {
                                dianboConfig = config
                            }
                        })
                    }
                })
                endTimeDialog.show()
            } else if ("set_skip_start" == cmd) {
                val startTimeDialog = SetValueDialog(this@PlayerActivity3)
                startTimeDialog.maxValue = findViewById<TVMaoVideoView>(R.id.tvmao_video_view).mediaplayer.duration.toInt()
                startTimeDialog.curValue = if (dianboConfig != null) dianboConfig!!.startPlayPosition.toInt() else 0
                startTimeDialog.setResultCallback(object : BaseDialog.ResultCallback<Int> {
                    override fun onResult(dlg: Dialog?, result: Int?) {
                        ConfigLoader.fetchConfig(this@PlayerActivity3, if (currentPair != null) currentPair!!.pid else null, if (result != null) result.toLong() else 0, object : ConfigLoader.ConfigCallback {
                            override fun onConfigLoaded(config: DianboConfig?) {
                                dianboConfig = config
                            }
                        })
                    }
                })
                startTimeDialog.show()
            } else if ("set_ep_sort_type" == cmd) {
                // Flips the order: 0 gives 1, 1 gives 0, anything else gives 1. The list is
                // reversed in place and the selection mirrored, so with 10 episodes row 2 becomes
                // row 7. The new type is stored and the reply becomes dianboConfig.
                val type = if (dianboConfig != null) dianboConfig!!.epSortType else 0
                var newType = if (type == 0) 1 else if (type == 1) 0 else 1
                if (chooseNumBean != null && chooseNumBean!!.getVodDataList() != null) {
                    Collections.reverse(chooseNumBean!!.getVodDataList())
                    chooseNumAdapter.selectedPosition = chooseNumAdapter.getCount() - chooseNumAdapter.selectedPosition - 1
                    chooseNumAdapter.replaceAll(chooseNumBean!!.getVodDataList())
                    EventBus.getDefault().post(EpResort(newType))
                }

                ConfigLoader.fetchConfig(this@PlayerActivity3, if (currentPair != null) currentPair!!.pid else null, newType, object : ConfigLoader.ConfigCallback {
                    override fun onConfigLoaded(config: DianboConfig?) {
                        dianboConfig = config
                    }
                })
            } else if ("volume_brightness_on" == cmd) {
                // Gestures turn on when auto-play is off; brightness goes to the gesture value
                // when auto-play is on and back to the system value otherwise.
                setFullscreenFlag(!isAutoPlay)
                if (isAutoPlay) {
                    setScreenBrightness(brightness)
                } else {
                    setScreenBrightness(-1f)
                }
            } else if ("set_speed" == cmd) {
                // Speed dialog: a number sets the playback speed, and other input is ignored.
                Log.d("playeractivity3", "get speed:" + videoView.mediaplayer.getPlaybackSpeed())
                val speedDialog = InputDialog(this@PlayerActivity3)
                speedDialog.setResultCallback(object : BaseDialog.ResultCallback<String> {
                    override fun onResult(dlg: Dialog?, result: String?) {
                        result?.toFloatOrNull()?.let { videoView.mediaplayer.setSpeed(it) }
                        Log.d("playeractivity3", "speed:" + result)
                    }
                })
                speedDialog.show()
            } else if ("copy_video_url" == cmd) {
                // Copies the selected URL, or an empty string, to the clipboard and opens it in a
                // browser.
                if (currentPair != null) {
                    val selectURl = findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl
                    val url = selectURl?.url
                    DeviceUtils.copyToClipboard(url ?: "")
                    browse(url ?: "")
                }
            } else if ("show_config_info" == cmd) {
                val dao = DianboConfigDao(this@PlayerActivity3)
                startInfoUpdate(DianboConfigTextSupplier(this, dao))
            } else if ("player_info" == cmd) {
                startInfoUpdate(StatsTextSupplier(this))
            } else if ("video_info" == cmd) {
                startInfoUpdate(PairInfoSupplier(this))
                ErrorLogWriter.log(playbackState.describePair(currentPair))
            } else if ("screen_shot" == cmd) {
                val screenShotDialog = ScreenShotDialog(this@PlayerActivity3)
                screenShotDialog.setScreenShotProvider(object : ScreenShotDialog.ScreenShotProvider {
                    // Screenshot positions 0 to 2 capture the comment area, the child fragment
                    // area and the video view; any other position captures the whole video
                    // container.
                    override fun provideBitmap(position: Int): Bitmap {
                        return when (position) {
                            0 -> ScreenShotDialog.captureView(findViewById<View>(R.id.fl_comment_fragment_container));
                            1 -> ScreenShotDialog.captureView(findViewById<FrameLayout>(R.id.fl_child_fragment_container));
                            2 -> ScreenShotDialog.captureView(findViewById<TVMaoVideoView>(R.id.tvmao_video_view));
                            else -> ScreenShotDialog.captureView(findViewById<RelativeLayout>(R.id.fl_video_view_container));
                        }
                    }
                }
                )
                screenShotDialog.show();
            } else if ("play_youku_video" == cmd) {
                val urlDialog = InputDialog(context)
                urlDialog.setResultCallback(object : BaseDialog.ResultCallback<String> {
                    override fun onResult(dlg: Dialog?, result: String?) {

                        object : AsyncTask<Void, Void, String>() {
                            override fun doInBackground(vararg params: Void?): String {
                                return ""
                            }

                            override fun onPostExecute(result: String?) {
                                val bean = GsonUtil.fromJson(result, YoukuVideoUrlBean::class.java)
                                videoView.playAndStart(bean.data.stream.get(0).m3u8_url, null, 0, 0, 0.toShort())
                            }
                        }.execute()
                    }
                })
                urlDialog.show()
            } else if ("normal" == cmd) {
                hidePlayingInfo()
            }
        }
    }





    /**
     * 视频解析回调类
     */
    inner class ParseCallback(private val parseType: ParseType) :
        VideoSourceManager.UrlListener {

        /**
         * Progress text for each type, built from the source's vendor and quality names; an entry
         * without a vendor name, and the pre-build type, show nothing.
         */
        override fun onParsing(infos: ChannelInfo.channelLiveInfos?) {
            val builder = StringBuilder()
            if (infos == null || infos.vendorName == null) return
            builder.append(infos.vendorName).append("-")
                .append(TvControl.getQualityName(infos.quality))
            when(parseType) {
                ParseType.TYPE_NEXT_PARSE_FAILED -> showLoadingState(
                    loadingStage, "解析失败，尝试获取$builder${'.'}${'.'}${'.'}"
                )
                ParseType.TYPE_NEXT_PARSE_FIRST -> showLoadingState(
                    loadingStage, "正在获取${builder}播放信息${'.'}${'.'}${'.'}"
                )
                ParseType.TYPE_NEXT_PARSE_NEW -> showLoadingState(
                    loadingStage, "获取$builder${'.'}${'.'}${'.'}"
                )
                ParseType.TYPE_NEXT_PLAY_FAILED -> showLoadingState(
                    loadingStage, "播放失败,尝试获取$builder${'.'}${'.'}${'.'}"
                )

                ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER -> {
                }
            }

        }

        override fun onNoUrl() {
        }

        /**
         * A resolved entry becomes the failover position in videoSource and parseSource. With a
         * URL it plays from computeSeekPosition, refreshes the source menu and checks VIP
         * consistency. Without one the entry is marked failed and the next is requested with
         * TYPE_NEXT_PARSE_FAILED; this path adds nothing to currentIndex.
         */
        override fun onUrlReady(entry: VideoSourceManager.VideoUrlEntry?) {
            // Ignored when no source manager exists.
            val sourceManager: VideoSourceManager = failoverController ?: return
            if (entry == null) return

            videoSource = VideoSourceManager.toVideoKey(entry)
            parseSource = entry

            findViewById<ViewFlipper>(R.id.pb_loading_video).visibility = View.GONE

            if (entry.url != null) {
                logParseUrl("onVideoUrl解析成功，开始播放", entry)
                playState = State.SourceParsedSuccess
                LogUtils.debug("${logTag}gao: onVideoUrl() start play ${entry.url}")
                val position = computeSeekPosition()
                playUrl(entry.url, position, entry.urlType, entry.source?.meta?.headerJSON, entry.headers, entry.vip, entry.sourceId)
                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view)
                    .setDataList(sourceManager, entry)
                playPolicyControl.checkVipConsistency(entry, indexSet)
            } else {
                logParseUrl("onVideoUrl解析失败，解析下一个", entry)
                showLoadingState(loadingStage, "当前源无效，尝试下一个源")
                Log.d(logTag, entry.toString())
                ErrorLogWriter.log(entry.toString())
                sourceManager.setPlayState(this@PlayerActivity3, entry, false)
                sourceManager.getNextVideoUrl(
                    this@PlayerActivity3,
                    videoSource,
                    findViewById<FrameLayout>(R.id.webview_frame),
                    ParseCallback(ParseType.TYPE_NEXT_PARSE_FAILED)
                )
            }
        }

        /**
         * Cancellation and parse failure only count an attempt; they request no next source.
         */
        override fun onCancelled() {
            checkPlayFailure()
        }

        override fun onParseFailed(infos: ChannelInfo.channelLiveInfos?) {
            checkPlayFailure()
        }
    }

    /**
     * Requested episode: episodeId is a secId matched against episode rows, not a row index;
     * progress is in ms and sourceId is a source id as text. syncWithHistory lets saved history
     * replace all three.
     */
    data class EpisodeSelection(var episodeId: Int? = null, var progress: Long, var sourceId: String?, val syncWithHistory: Boolean = true) {
        override fun toString(): String {
            return "VodInfo(ep_id=$episodeId, progress=$progress, sourceId=$sourceId, syncWithHistory=$syncWithHistory)"
        }
    }

    /**
     * Arguments of one play call; url is lateinit and must be set before it is read.
     */
    class PlayRequest {
        lateinit var url: String
        var userAgent: String? = null
        var headers: Map<String, String>? = null
        var position: Long = 0
        var quality = 0

        /**
         * Stored with the request, but playWithInfo does not read it.
         */
        var live: Boolean = false
        var flags: Short = 0
    }

    /**
     * 解析类型
     */
    enum class ParseType {
        /**
         * 播放失败
         */
        TYPE_NEXT_PLAY_FAILED,

        /**
         * 解析失败
         */
        TYPE_NEXT_PARSE_FAILED,

        /**
         * 仅仅换了线路
         */
        TYPE_NEXT_PARSE_NEW,

        /**
         * 首次播放
         */
        TYPE_NEXT_PARSE_FIRST,

        /**
         * 播放历史的预解析
         */
        TYPE_PLAY_HISTORY_PRECREATE_PARSER
    }




}

package me.belnovo.zhibo.activity

import android.content.pm.ActivityInfo
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import java.util.Timer
import java.util.TimerTask
import me.belnovo.zhibo.AppConfig
import me.belnovo.zhibo.FeatureSwitch
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.adapter.CategoryAdapter
import me.belnovo.zhibo.adapter.ChannelProgramAdapter
import me.belnovo.zhibo.adapter.DianboProgramAdapter
import me.belnovo.zhibo.adapter.ProgramChannelAdapter
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.state.StateManager
import me.belnovo.zhibo.model.state.StateSnapshot
import me.belnovo.zhibo.utils.LogUtil
import me.belnovo.zhibo.utils.PrefFactory
import me.belnovo.zhibo.utils.ScreenUtil
import me.belnovo.zhibo.utils.ThreadPoolUtil
import me.belnovo.zhibo.view.ChooseSourceMenuView
import me.belnovo.zhibo.view.WheelView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import org.jetbrains.anko.ctx
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

// Player screen. initViews sets up the views, the video view and its listeners,
// the wheel and spinner controls, and the orientation handling.
class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    enum class MenuState{
        NULL,
        All_Menu,
        Left,
        Right,
        Right_Choose_Source,
        Right_Choose_Ep,
        Lock_Screen,
        Hide_All,
        Hide_All_Except,
        Show_Program_Bottom_Tips, //显示程序栏底部提示
        Right_Choose_Source_Portrait
    }


    enum class ParseType {
        TYPE_NEXT_PLAY_FAILED,//播放失败，尝试下一个
        TYPE_NEXT_PARSE_FAILED,//解析失败，尝试下一个
        TYPE_NEXT_PARSE_NEW,//新解析，尝试下一个
        TYPE_NEXT_PARSE_FIRST,//第一个加载
        TYPE_PLAY_HISTORY_PRECREATE_PARSER//预创建解析
    }

    enum class State {
        Idle,
        PaserSource,
        SourceParsedSuccess,
        PlayFailed,
        Playing,
        TryToPlay

    }

    private var isFullScreen = false
    var startTime = 0L
    private var playTimer: Timer? = null
    private var isPlayStarted = false
    private var playingInfoTask: TimerTask? = null
    private var orientationListener: OrientationEventListener? = null
    private var playUrl: String? = null
    private var thumnailUrl: String? = null
    private var videoTitle: String? = null
    private var channelAdapter = CategoryAdapter()
    private var channelCategoryAdapter = CategoryAdapter()
    private var programCategoryAdapter = CategoryAdapter()
    private val dianboProgramAdapter = DianboProgramAdapter()
    private val categoryAdapter = ProgramChannelAdapter(0, programData)
    private val channelListAdapter = ChannelProgramAdapter(1)
    private var defaultRatio = 0.5f
    private val lastPlayChannelVodIndex = PrefFactory.create(this, "last_play_chanel_vod_index", null)
    private var timeoutMillis = 10000L
    private val showPlayCodeIn = PrefFactory.createGlobal("show_play_code_in", false)
    private val vipFragment = VipFragment()
    private var stateSnapshot: StateSnapshot? = null
    private var videoStateListener: TVMaoVideoView.OnVideoStateListener? = null

    override fun initViews(v: View) {

        if (!FeatureSwitch.isChooseNumEnabled()) {
            findViewById<TextView>(R.id.tv_choose_num_btn).visibility = View.INVISIBLE
        }
        switchMenuState(MenuState.Hide_All)

        addCallback(playerCallback)
        findViewById<FrameLayout>(R.id.vg_loading).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_channel_list_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_programe_list_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_dianbo_list_container).visibility = View.GONE
        refreshLoading()
        findViewById<Button>(R.id.btn_refersh_ui).onClick {
            playPairsFromNetwork(0)
            playPairsFromNetwork(1)
        }
        findViewById<Button>(R.id.btn_search_program).onClick {
            startSearchActivity()
        }
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        playUrl = intent.getStringExtra("url")

        thumnailUrl = intent.getStringExtra("thumnail");
        videoTitle = intent.getStringExtra("title")
        LogUtil.debug("title:" + videoTitle)
        LogUtil.debug("url:" + playUrl)
        LogUtil.debug("thumnailUrl:" + thumnailUrl)

        val space1 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(0))
        }
        val space2 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(2))
        }
        val space3 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(10))
        }

        val space4 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(2))
        }
        val space5 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(0))
        }
        val space6 = View(ctx).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(2))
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

        videoView = findViewById(com.h360dvd.video.R.id.tvmao_video_view)
        videoView.setLoadingView(findViewById<ViewFlipper>(R.id.pb_loading_video))
        videoView.setOnVideoStateListener(videoStateListener)
        videoView.setAutoSeekListener(AutoSeekHandler())


        videoView.setOnCompletionListener(object : TVMaoVideoView.CompletionListener {

            override fun onCompletion() {
                if (isAdShowing()) {
                    if (programAdapter.count > programAdapter.position + 1) {
                        switchVodEpisode(programAdapter.position + 1, 0L)
                    } else {
                        toast("已经是最后一集啦!")
                    }
                } else {
                    val p = playQueue.nextOf(channelProgramPair)
                    p?.let {
                        playPair(it)
                    }
                }
            }
        })


        if (isShowPlayCodeIn()) {
            runAction({
                (videoView.errStr + '\n' + videoView.infoStr.toString())
            })
        }

        videoView.setOnErrorListener(object : TVMaoVideoView.ErrorListener {
            override fun onError(error: String?, what: Int, extra: Int) {
                releaseAd()
                stopPrepareTimeout()
                setPlayState(State.PlayFailed)
                tvControl.reportSwitch(0,channelProgramPair?.cid?.toInt() ?:-1,
                        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrlIndex,
                        findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl?.sourceInfo?.liveInfo)

                printPlayLog("mVideoView.onErrorListener播放失败，解析下一个")
                showPolicyTip(policyControl,"播放失败，尝试下一个源")
                handlePolicy(null, ParseType.TYPE_NEXT_PLAY_FAILED)

            }
        })
        videoView.setOnRefreshDismissStateListener(object : TVMaoVideoView.OnRefreshDismissStateListener {
            override fun onRefreshDismiss() {
                refreshDismissState("mVideoView.onRefreshDismissStateListener")
            }
        })

        videoView.setOnPrepareSuccessListener(object : TVMaoVideoView.PrepareSuccessListener{
            override fun onPrepareSuccess(player: IMediaPlayer?) {
                Log.d(TAG,"onPrepared")
                setFullscreen(true)
                // A clip of these two program types shorter than 10 minutes counts as a failed source
                if(!(channelProgramPair?.ptypeid==TvControl.scienceType.toString() && videoView.mediaplayer.duration>0 &&
                        videoView.mediaplayer.duration<10*60*1000) && !(channelProgramPair?.ptypeid==TvControl.generalType.toString() && videoView.mediaplayer.duration>0 &&
                        videoView.mediaplayer.duration<10*60*1000)){
                    setOrientation(0)
                    Log.d(TAG,videoView.mediaplayer.duration.toString()+":duration")

                    playPolicyProxy?.onPlayResult(this@PlayerActivity3, playInfo, true)
                    setPlayState(State.Playing)
                    if (channelProgramPair?.cid != null) {
                        tvControl.reportSwitch(1,channelProgramPair?.cid?.toInt()!!,
                                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrlIndex,
                                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl?.sourceInfo?.liveInfo)
                    }
                    if (channelProgramPair != null) {
                        channelListAdapter.setByChannelProgramPair(channelProgramPair)
                        if(channelProgramPair?.isChannelVod != true){
                            ThreadPoolUtil.getInstance().execute(Runnable {
                                try {
                                    if (findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl != null) {
                                        val selectUrl = findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).selectUrl
                                        if (channelConfig == null) {
                                            channelConfig = ChannelConfigBean()
                                        }
                                        val config = channelConfig!!
                                        config.cid = channelProgramPair?.cid
                                        config.quality = selectUrl.quality
                                        config.vendor = selectUrl?.sourceInfo?.liveInfo?.vendor ?: -1
                                        config.real_vendor = selectUrl.realVendor
                                        config.source_url = selectUrl.sourceUrl
                                        config.source_index = 0
                                        config.pid = channelProgramPair?.pid
                                        config.video_type = channelProgramPair?.ctype?.ordinal ?: -1
                                        config.url_order = selectUrl?.sourceInfo?.liveInfo?.url_order ?: -1
                                        config.video_id = selectUrl?.sourceInfo?.liveInfo?.url
                                        config.url_type = selectUrl?.urlType ?: 0
                                        config.header_json = selectUrl?.sourceInfo?.liveInfo?.headerJSON
                                        config.type = channelProgramPair?.ctype?.ordinal ?: -1
                                        config.is_vip_video = selectUrl.isVipVideo
                                        config.secId = channelProgramPair?.vodProgram?.secId ?: -1
                                        currentPlayInfo.saveOrUpdate(config)
                                        Log.d(TAG, "保存切换源:" + config.toString())
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                        }
                    }
                }else{
                    setPlayState(State.PlayFailed)
                    videoView.stop()
                    if (isPlayFailureRetryable()) {
                        playPolicyProxy?.onPlayResult(this@PlayerActivity3, playInfo, false)
                        showPolicyTip(policyControl,"视频异常，尝试下一个源")
                        handlePolicy(null, ParseType.TYPE_NEXT_PLAY_FAILED)
                    }
                    printPlayLog("视频时长不足6min,切下一个")
                    Log.d(TAG,videoView.mediaplayer.duration.toString()+":duration")
                }
            }
        })
        addCallback(videoView)

        if (StateManager.isActive()) {
            StateManager.reset()
        }
        findViewById<WheelView>(R.id.wheelview_1).setItems(listOf("自动解码","硬解","软解"))
        findViewById<WheelView>(R.id.wheelview_2).setItems(listOf("自动适应","强制拉伸","原始大小"))
        findViewById<WheelView>(R.id.wheelview_1).setSeletion(0)
        findViewById<WheelView>(R.id.wheelview_2).setSeletion(0)
        if (AppConfig.appVersion==AppConfig.AppVersion.A){
            isFullscreenFromPortrait = true
        }else if(AppConfig.appVersion==AppConfig.AppVersion.B){
            isFullscreenFromPortrait = ScreenUtil.isFullscreenDefault()
        }
        val adapter=SizeSpinnerAdapter(SizeItemBinder)
        adapter.addItems(listOf("自动","全屏","原大小","适应屏幕"))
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
            override fun onOrientationChanged(rotation: Int) {
                val o=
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
                    if(o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        LogUtil.debug("onConfigurationChanged forceLandscape false")
                        isFullscreenFromLandscape = false
                    }
                    if(!isFullScreenMode){
                        if(o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                            LogUtil.debug("onConfigurationChanged forceLandscape false")
                            isBackToPortrait = false
                        }
                        if(!isAutoPlay()){
                            if(o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }else if(o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !isLandscape()){
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                            LogUtil.debug("onConfigurationChanged:enterFullScreen"  + o + "," +rotation)
                        }
                    }
                }
            }

        }
        orientationListener?.enable()
        findViewById<ImageView>(R.id.iv_return_back).visibility= if ( AppConfig.appVersion==AppConfig.AppVersion.A) View.GONE else View.VISIBLE

       findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view).setBinderView(findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view_portrait))

        videoView.setOnOverLimitTimeListener(object :TVMaoVideoView.OnOverLimitTimeListener{
            override fun onOverLimit(currentPosition : Long) {
                stopPlayTimer()
            }
        })

        findViewById<TextView>(R.id.tv_go_to_vip).onClick {
            PayActivity.start(this@PlayerActivity3, PlayerActivity3.getStartCode())
        }
    }

}

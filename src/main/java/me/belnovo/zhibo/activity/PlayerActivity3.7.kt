package me.belnovo.zhibo.activity

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.adapter.ChooseNumAdapter
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.model.ChannelDownloadModel
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.popup.LogPadDialog
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.view.ChooseSourceMenuView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView

class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {
    /**
     * 选集进度框的频道选择adapter
     */
    private lateinit var chooseNumAdapter: ChooseNumAdapter
    private var backEnabled: Boolean = true

    var dianboBean: DianboBean? = null
    var currentPair: ChannelProgramPair? = null
    //记录直播的channel配置
    var channelConfig: ChannelConfigBean? = null
    var dianboConfig: DianboConfig? = null

    var videoSource: VideoSourceManager.ParseRequest? = null
    var parseSource: VideoSourceManager.VideoUrl? = null

    var categoryList: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null
    //选集进度框
    var chooseNumBean: ChooseNumBean? = null
    var menuState: MenuState? = null
    var menuDelay: Long = 0L
    private var leftMenuTimer: Timer? = null
    private var menuSwitchTimer: Timer? = null
    private var progressTimer: Timer? = null
    var isFullscreen = false
    private var isInChooseNum = false
    var nextParseTimer: Timer? = null

    private var channelNumber: Int = 0
    var currentIndex: Int = 0
    private var maxFailCount: Int = 0

    var playState: State = State.Idle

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

    enum class ParseType {
        TYPE_NEXT_PLAY_FAILED,
        TYPE_NEXT_PARSE_FAILED,
        TYPE_NEXT_PARSE_NEW,
        TYPE_NEXT_PARSE_FIRST,
        TYPE_PLAY_HISTORY_PRECREATE_PARSER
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

    private lateinit var playHistoryModel: ChannelDownloadModel
    protected val defaultCategory = TvRefreshControl.instance
    private var failoverController: VideoSourceManager? = null
    var playPolicyProxy = PlayPolicyControl.PlayPolicyProxyBean()

    override fun requestChooseNum(typeId: String?, id: String?, callback: ResponseListener<ChooseNumBean>?) {
        loadChooseNumList(typeId, id, null, true, false, callback)
    }

    fun logParseUrl(message: String, source: VideoSourceManager.VideoUrl? = null) {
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

    fun playNextSource(items: List<ChannelInfo.channelLiveInfos>?, parseType: ParseType, config: ChannelConfigBean?) {

        val initialUrl =
            if (config != null) VideoSourceManager.ParseRequest(config.video_type, config.vendor, config.video_id, config.quality, config.url_order, config.source_url) else null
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
                maxFailCount = sourceCount(items)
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
                return
            }
            //解析第一个源,更新选源标题,创建解析器
            ParseType.TYPE_NEXT_PARSE_FIRST -> {
                logParseUrl("getNextUrlAndPlay 创建parser 解析第一个")
                val parser = VideoSourceManager(items, initialUrl)
                maxFailCount = sourceCount(items)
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
                failoverController?.setPlayState2(this, parseSource, false)
                logParseUrl("getNextUrlAndPlay 播放失败 解析下一个", parseSource)
            }
        }

        if (currentIndex < maxFailCount) {
            logParseUrl("getNextUrlAndPlay  开始解析下一个")
            //开始解析下一个
            failoverController?.getNextVideoUrl(
                this, videoSource, findViewById<FrameLayout>(R.id.webview_frame), ParseCallback(parseType)
            )
        } else if (currentIndex >= maxFailCount) {
            showLoadingState(channelNumber, "该节目暂时无法播放 $currentIndex")
        }
    }

    fun startInfoUpdate(provider: () -> String, delayMillis: Long) {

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


    fun switchMenuState(menuState: MenuState, delayMillis: Long = 0L, withAnimate: Boolean = false, waitForDelayWhenShowControl: Boolean = false) {
        LogUtils.buildTag("switchMenuState:$menuState,delay:$delayMillis")
        if (isFullscreen) {
            LogUtils.buildTag("switchMenuState:menu locked")
            return
        }
        leftMenuTimer?.cancel()

        if (delayMillis > 0L) {
            leftMenuTimer = RepeatTimer.schedule(delayMillis, object : RepeatTimer.SimpleTickListener() {
                override fun onFire() {
                    isFullscreen = false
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

        findViewById<ImageView>(R.id.iv_left_menu_drawer).visibility = if (menuState == MenuState.All_Menu && backEnabled && !isOuterInvokeWithProgram()) View.VISIBLE else {

            View.GONE
        }
        findViewById<RelativeLayout>(R.id.rl_video_info_tips_top).visibility = when (menuState) {
            MenuState.Right -> View.VISIBLE
            MenuState.All_Menu -> View.VISIBLE
            else -> View.GONE
        }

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

        if (!backEnabled) {
            findViewById<RelativeLayout>(R.id.rl_left_settings).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_right_menu_choose_num).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_right_menu_choose_source).visibility = View.GONE
        }

        this.menuState = menuState
        this.menuDelay = delayMillis

        if (waitForDelayWhenShowControl && delayMillis > 0L) {
            isFullscreen = true
        }
    }


    var playingInfoTask: TimerTask? = null

    fun playWithInfo(currentPlayInfo: PlayRequest, isLive: Boolean) {
        playUrl(
            currentPlayInfo.url,
            currentPlayInfo.position,
            currentPlayInfo.quality,
            currentPlayInfo.userAgent,
            currentPlayInfo.headers,
            isLive,
            currentPlayInfo.flags
        )
    }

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
                if (channelProgramPair?.ptypeid == "${TvControl.categoryNames.seriesTypeId().toInt()}") {
                    pName = "$pName(${chooseNumAdapter.getSelectedItem()?.title})"
                }
                pSubName = if (channelProgramPair?.ptypeid == "${TvControl.categoryNames.vodTypeId().toInt()}") {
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

    fun playPair(pair: ChannelProgramPair?, episodeSelection: EpisodeSelection?, isSilenceMode: Boolean, needShare: Boolean) {
        loadChooseNumList(pair?.ptypeid, pair?.pid, episodeSelection, isSilenceMode, needShare)
    }

}

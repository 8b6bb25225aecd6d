package me.belnovo.zhibo.activity

import android.graphics.PointF
import android.os.AsyncTask
import android.util.Log
import android.view.View
import java.util.Timer
import kotlinx.android.synthetic.main.activity_player3.*
import me.belnovo.zhibo.R
import me.belnovo.zhibo.UserConfig
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.adapter.ChannelCategoryAdapter
import me.belnovo.zhibo.adapter.DianboProgramAdapter
import me.belnovo.zhibo.adapter.ProgramListAdapter
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.PlayInfoDataBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.model.ChannelDownloadModel
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.ConfigModel
import me.belnovo.zhibo.model.PlayPolicyControl
import me.belnovo.zhibo.model.ResultListener
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.TvWallDataSource
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.model.category.ChannelCategoryManager
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.RepeatTimer

/**
 * 播放界面
 */
open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {
    private lateinit var logTag: String
    private var channelAdapter: ChannelCategoryAdapter = ChannelCategoryAdapter()
    private var programCategoryAdapter: ChannelCategoryAdapter = ChannelCategoryAdapter()
    private val dianboProgramAdapter: DianboProgramAdapter = DianboProgramAdapter()// 点播
    private lateinit var channelStore: ConfigModel
    private lateinit var playHistoryModel: ChannelDownloadModel
    private var playInfo = PlayInfoDataBean(null, -1, null, null)
    private var channelNumber = 0
    private var currentPair2: ChannelProgramPair? = null   // 当前正在播放的节目
    private var isAutoPlay = true
    private var lastPlayChannel: String? by PrefDelegateFactory.createDelegate(this, "last_play_chanel_vod_index", null)
    private var currentSourceIndex = 0

    private var isTouchHandled = false
    private var touchDownPoint: PointF? = null
    private var isVerticalGesture = false
    private var isHorizontalGesture = false
    private var isGestureConsumed = false
    private var touchDownTime = 0L
    private var isTouchMoved = false
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var touchLastX = 0f
    private var touchLastY = 0f
    private var adjustRatio = 0.5f
    private var gestureType = 0
    private var hideMenuTimer: Timer? = null
    private var loadTask: AsyncTask<*, *, *>? = null

    enum class MenuState {
        NULL,//默认
        All_Menu,//全部菜单
        Left,//左侧列表
        Right,//右侧
        Right_Choose_Source,//源
        Right_Choose_Ep,//选集
        Lock_Screen,//锁屏
        Hide_All,//隐藏全部UI
        Hide_All_Except,//隐藏UI，除了部分如选集和指定item
        Show_Program_Bottom_Tips,
        Right_Choose_Source_Portrait// 竖屏选源
    }

    val defaultCategory = TvRefreshControl.Companion.instance
    private var failoverController: VideoSourceManager? = null
    private val categoryAdapter = ProgramListAdapter(0, defaultCategory)

    private lateinit var categoryManager: ChannelCategoryManager
    private var dianboConfig: DianboConfig? = null
    private val tvControl = TvControl(this@PlayerActivity3)
    private var failedUrlSet: HashSet<Int>? = null

    private var currentIndex = 0
    private var maxFailCount = 0
    private var pendingAd: PlayPolicyControl.PlayPolicy? = null
    private var tipsTimer: Timer? = null
    private var pendingAutoPlay: Boolean? = null
    private var isAdPaused = false

    /**
     * 获取点播列表
     */
    private fun loadDianboList() {
        tvControl.d(object : ResponseListener<DianboBean> {
            override fun onSuccess(h1: RequestResult<DianboBean>?) {
                var dianboBean = h1?.data
                if (dianboBean != null) {
                    vg_loading.setVisibility(View.GONE)
                    //点播列表
                    setDianboBean(dianboBean)
                    channelAdapter
                            .append(dianboBean
                                    .getList()
                                    .map {
                                        ChannelOrProgramCategory(it.name)
                                    })
                    if (dianboBean
                                    .getList().size > 0) {
                        dianboProgramAdapter
                                .append(dianboBean
                                        .getList()[0].getProgramList()
                                        .map { ChannelProgramPair(it, null) })
                        val count = dianboProgramAdapter.getCount()
                        if (count > 0) {
                            setCurrentPair(dianboProgramAdapter.getBean(0) as ChannelProgramPair)
                            findPair(null)
                        }
                    }
                }
                vg_loading.setVisibility(View.GONE)
                ll_dianbo_list_container.setVisibility(View.VISIBLE)
                updateDisplay()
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
        currentIndex++
        if (currentIndex >= maxFailCount) {
            logParseUrl("show err:该节目暂时无法播放")
            showLoadingState(channelNumber, "该节目暂时无法播放 " + currentIndex)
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
        var time = 0L
        currentPair2?.let {
            if (it.getCtype() == ChannelProgramPair.Ctype.DianBo) {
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
        getVideoView().pause()
    }

    /**
     * 保存上次播放节目
     */
    private fun saveLastPlayChannel(url: String) {
        lastPlayChannel = url
    }


    /**
     * 广告处理
     */
    private fun handlePlayPolicy(bj: PlayPolicyControl.PlayPolicy) {
        if (bj.hasAdDuration()) {
            pendingAd = bj
            Log.d(logTag, "播放广告:" + bj.adDuration)
            val adDuration = bj.adDuration
            saveLastPlayChannel(adDuration)
        } else {
            pendingAd = null
            releaseAd()
            if (handlePolicy(bj)) {
                resumePlayback()
            }
            Log.d(logTag, "不播放广告:" + bj.adDuration)

        }
    }

    private fun onProgramSelected(pair: ChannelProgramPair) {
    }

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

    private lateinit var channelConfig: ChannelConfigBean

    private fun checkMobileNetAndLoad(showTips: Boolean) {
        //移动网络提示
        if (DeviceUtils.isMobileNetwork() && !UserConfig.instance.getAllowPlayVideoWithMobileNet() && !showTips) {
            ll_mobile_net_tips.setVisibility(View.VISIBLE)
            pendingAutoPlay = false
            isAdPaused = false
        } else {
            ll_mobile_net_tips.setVisibility(View.GONE)
        }
        if (!isOuterInvokeWithProgram()) {
            tipsTimer?.cancel()
            tipsTimer = RepeatTimer.schedule(2500L, object : RepeatTimer.SimpleCallback() {
                override fun onTick() {
                    if (vg_loading.getVisibility() == View.VISIBLE) {
                        switchMenuState(MenuState.Left)
                    }
                }
            })
            defaultCategory.setListener(object : ResultListener {
                override fun onResult(cpresult: TvWallDataSource) {
                    if (state == 5 || state == 4) {
                        LogUtils.buildTag("activity is destroyed")
                        return
                    }
                    buildChannelCategories(0, cpresult)
                    setChannelCategories(buildChannelCategories(1, cpresult))
                    /**
                     * 选中对应的频道
                     */
                    if (isOuterInvokeWithCid()) {
                        findPair(getChannelCategoryList(), null, ChannelProgramPair.Ctype.ZhiBo, getCid2(), null)
                    } else {
                        findPair(getChannelCategoryList())
                    }
                    if (getCurrentProgramPair() != null) {
                        playPair(getCurrentProgramPair()!!)
                    }
                    updateDisplay()
                }
            })
        }
        if (!isDianboHidden) {
            loadDianboList()
        } else {
            playCurrentProgram()
        }

    }

    private var dianboStartTime = 0L
    private var isDianboHidden = false

    private var sources = mutableListOf<String>()

}

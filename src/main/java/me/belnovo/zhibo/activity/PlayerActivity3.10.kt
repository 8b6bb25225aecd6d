package me.belnovo.zhibo.activity

import android.content.pm.ActivityInfo
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import me.belnovo.zhibo.AppConfig
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.PlayInfoDataBean
import me.belnovo.zhibo.bean.db.PlayHistory
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.PlayRecorder
import me.belnovo.zhibo.model.SourceParser
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.popup.InputCommandDialog
import me.belnovo.zhibo.utils.GeometryUtil
import me.belnovo.zhibo.utils.LogUtil
import me.belnovo.zhibo.utils.PrefUtil
import me.belnovo.zhibo.utils.PrefValue
import me.belnovo.zhibo.utils.TimerUtil
import me.belnovo.zhibo.utils.UmesgUtils
import me.belnovo.zhibo.utils.ViewUtil
import me.belnovo.zhibo.view.ChooseSourceMenuView
import me.belnovo.zhibo.view.WheelView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import org.jetbrains.anko.onClick
import java.util.Timer

open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    private val tvControl = TvControl(this)

    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

        resetSwitchSourceButton()
        switchChannel(position)
        historyManager.save(PlayHistory(currentProgramPair?.cid, currentProgramPair?.cname))
        resetMenuTimer("lv_choose_num_zongyi.onItemClickListener")
        PlayRecorder.record(this@PlayerActivity3, currentProgramPair, entrySource)
    }

    override fun setListeners() {
        touchView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, e: MotionEvent): Boolean {
                LogUtil.debug(e.toString())
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStart = PointF(e.x, e.y)
                        horizontalSlideDistance = 0f
                        verticalSlideDistance = 0f
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isTouchMoving) {
                            if (isSeeking) {
                                setProgress(2, -1L)
                                updateTips(1)
                                videoview.seekTo(seekPosition)
                                switchMenuState(MenuState.All_Menu, 5000L)
                            }

                            isBrightnessChanging = false
                            isVolumeChanging = false
                            isTouchMoving = false
                            isSeeking = false
                            return true
                        }


                        if (isMoved) {
                            isMoved = false
                            return false
                        }
                        LogUtil.debug("onSingleTapUp")

                        if(!isTouchMoving){
                            if(isLocked){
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
                            if (isMenuShowing) {
                                isMenuShowing = false
                                switchMenuState(MenuState.Hide_All)
                                return true
                            } else {
                                if (e.x > ViewUtil.screenWidth() / 2) {
                                    switchMenuState(MenuState.All_Menu, menuShowTime())

                                } else {
                                    switchMenuState(MenuState.All_Menu, menuShowTime())
                                }
                            }
                        }


                    }
                    MotionEvent.ACTION_MOVE -> {
                        val distance = GeometryUtil.distance(touchStart, e.x, e.y)
                        if(distance > ViewUtil.dp2px(8)) {
                            isMoved = true
                        }
                        if (!isGestureEnabled()) {
                            return false
                        }
                        if (isLocked) {
                            return false
                        }

                        if (isTouchMoving) {
                            var dx = Math.abs(e.x - startX)
                            var dy = Math.abs(e.y - startY)
                            if (verticalSlideDistance > horizontalSlideDistance) {
                                if(isBrightnessChanging) {
                                    var jianBianYDistance=(e.y - scrollY) / ViewUtil.dp2px(150)
                                    if (jianBianYDistance > 1) jianBianYDistance = 1f
                                    if (jianBianYDistance < -1) jianBianYDistance = -1f
                                    verticalSlideDistance = (verticalSlideDistance + Math.abs(jianBianYDistance)).toFloat()
                                    brightness = brightness- jianBianYDistance
                                    brightness = Math.max(0f, brightness)
                                    brightness = Math.min(1f, brightness)
                                    setProgress(0, (brightness*100).toLong())
                                    brightnessControl.setBrightness(brightness)
                                }else if (isVolumeChanging) {
                                    //边滑边改变
                                    var jianBianYDistance=(e.y - scrollY) / ViewUtil.dp2px(150)
                                    if (jianBianYDistance > 1) jianBianYDistance = 1f
                                    if (jianBianYDistance < -1) jianBianYDistance = -1f
                                    verticalSlideDistance = (verticalSlideDistance + Math.abs(jianBianYDistance)).toFloat()
                                    volume -= jianBianYDistance.toFloat()
                                    volume = Math.max(0f, volume)
                                    volume = Math.min(1f, volume)
                                    setProgress(1, (volume*100).toLong())
                                    applyVolume(volume)
                                }
                            } else {
                                if (isSeeking) {
                                    var dx = e.x - startX
                                    var total = videoview.mediaplayer.duration.toLong()
                                    // horizontal distance from the touch start moves the seek target
                                    seekPosition = (dx.toFloat()/1 * AppConfig.seekRatio()+ seekStartPosition).toLong()
                                    seekPosition = Math.max(0L, seekPosition)
                                    seekPosition = Math.min(total, seekPosition)
                                    setProgress(2, seekPosition, total)
                                }
                            }
                        }

                        if(!isTouchMoving && GeometryUtil.distance(touchStart, e.x, e.y) > ViewUtil.dp2px(8)) {

                            startX = e.x
                            startY = e.y
                            scrollX = startX
                            scrollY = startY

                            brightness = brightnessControl.getBrightness()

                            LogUtil.debug("configtype:" + configType)

                            isTouchMoving = true

                            if (Math.abs(touchStart!!.x - e.x) < Math.abs(touchStart!!.y - e.y)) {

                                if (!isFullscreenFlag) {
                                    return false
                                }
                                //改变音量
                                if (touchStart!!.x < ViewUtil.screenWidth() / 2) {
                                    setProgress(1, (volume*100).toLong())
                                    isVolumeChanging = true
                                } else {
                                    setProgress(0, (brightness*100).toLong())
                                    isBrightnessChanging = true
                                }
                                verticalSlideDistance = 0.01f

                            } else {
                                if (!isSeekEnabled()) {
                                    return false
                                }
                                horizontalSlideDistance = 0.01f
                                seekStartPosition = videoview.mediaplayer.currentPosition.toLong()
                                setProgress(2, seekStartPosition, videoview.mediaplayer.duration.toLong())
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
        lv_program_channel_list.setOnItemClickListener { parent, view, position, id ->
            if (id >= 0) {
                resetSwitchSourceButton()
                switchChannel(id.toInt())
                historyManager.save(PlayHistory(currentProgramPair?.cid, currentProgramPair?.cname))
                resetMenuTimer("lv_program_channel_list.onItemClickListener")
            }
            PlayRecorder.record(this@PlayerActivity3, currentProgramPair, entrySource)
        }
        lv_channel_program_list.setOnItemClickListener { parent, view, position, id ->
            if (id >= 0) {
                resetSwitchSourceButton()
                switchChannel(id.toInt())
                historyManager.save(PlayHistory(currentProgramPair?.cid, currentProgramPair?.cname))
                resetMenuTimer("lv_channel_program_list.onItemClickListener")
            }
            PlayRecorder.record(this@PlayerActivity3, currentProgramPair, entrySource)
        }
        tv_left_region.setOnClickListener {
            ll_op_tips.visibility = View.GONE
        }
        tv_right_region.setOnClickListener {
            ll_op_tips.visibility = View.GONE
        }
        ll_choose_channel.setOnClickListener {
            selectTab(1)
            UmesgUtils.onEventChannelCategoryClick()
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
            if (programClickCount >= 5) {
                InputCommandDialog(this@PlayerActivity3, true).show()
                programClickCount = 0
            } else {
                programClickTimer?.cancel()
                programClickTimer = TimerUtil.schedule(200L, object : TimerUtil.SimpleCallback(){
                    override fun onTime() {
                        programClickCount = 0
                    }

                })
            }

            selectTab(0)
            UmesgUtils.onEventProgramCategoryClick()
        }
        ll_choose_fullscreen.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        wheelview_1.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                when (selectedIndex) {
                    1 -> {
                        videoview.setDecodeType(TVMaoVideoView.DecodeType.Auto)
                    }
                    2 -> {
                        videoview.setDecodeType(TVMaoVideoView.DecodeType.Hardward)
                    }
                    3 -> {
                        videoview.setDecodeType(TVMaoVideoView.DecodeType.Software)
                    }
                }
            }
        })

        wheelview_2.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                LogUtil.debug("selectIndex:$selectedIndex")
                when (selectedIndex) {
                    1 -> {
                        videoview.setAspectRatio(TVMaoVideoView.AspectRatio.FitParent)
                    }
                    2 -> {
                        videoview.setAspectRatio(TVMaoVideoView.AspectRatio.FillParent)
                    }
                    3 -> {
                        videoview.setAspectRatio(TVMaoVideoView.AspectRatio.WrapContent)
                    }
                }
            }
        })

        val onItemClickListener = object : ChooseSourceMenuView.OnItemClickListener {
            override fun onSourceClick(site: String?, list: List<SourceParser.SourceItem>, type: Int) {
                logMenuState("onSourceClick")
                logMenuState("onSourceClick开始解析")
                getSourceParser()?.parse(this@PlayerActivity3, site, webview_frame, object : SourceParser.ParseCallback {
                    override fun onStart() {
                        view_choose_source_menu_view.showLoading()
                    }
                    override fun onParsed(site: String, list: List<SourceParser.SourceItem>?) {
                        if(site.contains(view_choose_source_menu_view.selectString)){
                            if (list?.isNotEmpty() == true) {
                                view_choose_source_menu_view.setSourceList(list)
                                view_choose_source_menu_view_portrait.notifyDataChanged()
                            }else {
                                view_choose_source_menu_view.showEmpty()
                            }
                        }
                    }
                })
            }
            override fun onItemClick(s: String, item: SourceParser.SourceItem?, position: Int) {
                isVendorZeroSource = item?.info?.liveInfo?.vendor == 0
                if(playState == State.Playing){
                    savePlayProgress(tvmao_video_view.mediaplayer.currentPosition,false)
                }
                resetMenuTimer("lv_choose_source.onItemClickListener")
                if (currentProgramPair?.ctype == ChannelProgramPair.Ctype.DianBo) {
                    if (item != null) {
                        prepareSwitchSource()
                        var seek = (playPosition() - 5000)
                        Log.d("switch_source", "" + ViewUtil.formatTime(if (seek < 0) 0L else seek))
                        playSource(item)
                        UmesgUtils.onEventSwitchSource()
                    }
                } else {
                    if (item != null) {
                        playSource(item)
                    }
                }
                switchMenuState(MenuState.Hide_All)
            }

        }

        view_choose_source_menu_view.setOnItemClickListener(onItemClickListener)
        view_choose_source_menu_view_portrait.setOnItemClickListener(onItemClickListener)
        iv_enter_fullscreen.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenFromPortrait = true
            fullscreenFromLandscape = true
        }

        iv_unlock_screen.setOnClickListener {
            if(isLocked) {
                switchMenuState(MenuState.All_Menu, 10000)
                iv_unlock_screen.setImageResource(R.drawable.lock_screen_unlock)

            } else {
                iv_unlock_screen.setImageResource(R.drawable.lock_screen_lock)
                switchMenuState(MenuState.Lock_Screen, 3000L)
            }

            isLocked = !isLocked
        }

        if(isDianboHidden){
            selectTab(0)
            ll_choose_dianbo.visibility = View.GONE
        }else {
            selectTab(5)
        }
        btn_continue_play_with_mobile_net.onClick {
            setAutoPlayFlag(true)
            setFullscreenFlag(true)
            ll_mobile_net_tips.visibility = View.GONE
            if (playPolicyProxy != null) {
                playWithPolicy(playPolicyProxy!!)
            }
        }

        lv_program_channel_list.setOnTouchListener { view, motionEvent ->
            resetMenuTimer("lv_program_channel_list.setOnTouchListener")
            false
        }

        lv_channel_program_list.setOnTouchListener { view, motionEvent ->
            resetMenuTimer("lv_channel_program_list.setOnTouchListener")
            false
        }

        view_choose_source_menu_view.setOnTouchListener { view, motionEvent ->
            resetMenuTimer("lv_choose_source.setOnTouchListener")
            false
        }

        lv_dianbo_category_list.setOnTouchListener { view, motionEvent ->
            resetMenuTimer("lv_dianbo_category_list.setOnTouchListener")
            false
        }

        lv_dianbo_program_list.setOnTouchListener { view, motionEvent ->
            resetMenuTimer("lv_dianbo_program_list.setOnTouchListener")
            false
        }

        fl_right_menu_choose_num.setOnTouchListener { v, event ->
            LogUtil.debug("fl_right_menu_choose_num")
            false
        }




        tv_choose_num_btn.onClick {
            showChooseEpisode(currentProgramPair)
            UmesgUtils.onEventClickChooseEpisodeBtn()
        }
        tv_switch_source_btn.onClick {
            switchMenuState(MenuState.Right_Choose_Source)
            view_choose_source_menu_view.refreshSelection()
        }
        iv_left_menu_drawer.setOnClickListener {
            switchMenuState(MenuState.Left, menuShowTime())
        }




        lv_dianbo_category_list.setOnItemClickListener { parent, view, position, id ->
            if (mDianboList?.list != null) {
                mDianboAdapter.setSelectedPosition(id.toInt())
                mDianboAdapter.notifyDataSetChanged()
                if (mDianboList!!.list[id.toInt()].programList != null) {
                    mProgramAdapter.setData(mDianboList!!.list[id.toInt()].programList.map {
                        ChannelProgramPair(it, null)
                    })
                }
            }
        }

        lv_dianbo_program_list.setOnItemClickListener { parent, view, position, id ->
            mProgramAdapter.setSelectedPosition(id.toInt())
            var pair = (mProgramAdapter.getItemById(id) as ChannelProgramPair?)
            val d = EpisodeSelection(0, 0L, null)
            onCurrentVideoEnd(false)
            setCurrentPairWithSelection(pair?.dianboProgramInfo?.typeId, pair?.dianboProgramInfo?.programId, d, true)
            PlayRecorder.record(this@PlayerActivity3, currentProgramPair, entrySource)
        }
        lv_choose_num_zongyi.onItemClickListener = itemClickListener

        iv_return_back.setOnClickListener {
            if(isFullscreenFlag){
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                markExitFullscreen(true)
            }else {
                finish()
            }
        }

        tv_switch_source_btn_portriat.onClick {
            switchMenuState(MenuState.Right_Choose_Source_Portrait)
            view_choose_source_menu_view.refreshSelection()
        }
    }

    private var programClickCount = 0
    private var programClickTimer: Timer? = null
    private var isLocked = false
    private var isDianboHidden = false
    private var currentSourceName: String? = null
    private var currentDianboProgram: DianboBean.list.programList? = null
    private var chooseNum: Int? = null
    private var myReceiver: MyReceiver? = null
    private var hideMenuTimer: Timer? = null
    private var playStartTime = 0L
    var fullscreenFromPortrait = false
    var fullscreenFromLandscape = false
    var currentSource: String? = null
    var currentTitle: String? = null
    private var isVendorZeroSource = false
    private val firstInAppFlag: PrefValue = PrefUtil.bind("is_first_in_app_not_closed", true)

    enum class State {
        Idle,
        PaserSource,
        SourceParsedSuccess,
        PlayFailed,
        Playing,
        TryToPlay
    }

    enum class MenuState {
        NULL, All_Menu, Left, Right, Right_Choose_Source,Right_Choose_Ep,Lock_Screen, Hide_All, Hide_All_Except, Show_Program_Bottom_Tips,Right_Choose_Source_Portrait
    }

    var playState = State.Idle

    private var playInfo = PlayInfoDataBean(null, -1, null, null)

}

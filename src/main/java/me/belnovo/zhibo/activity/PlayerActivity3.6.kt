package me.belnovo.zhibo.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import java.sql.SQLException
import java.util.ArrayList
import java.util.Collections
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.android.synthetic.main.activity_player3.*
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.db.DianBoHistory
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean
import me.belnovo.zhibo.bean.event.ShowVodPlayListEvent
import me.belnovo.zhibo.adapter.ChooseNumAdapter
import me.belnovo.zhibo.model.ChannelDownloadModel
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.DianboHistoryControl
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.dao.DianboConfigDao
import me.belnovo.zhibo.model.loading.Loader
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.model.request.RetStatus
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.utils.ChannelInfoMapper
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PermissionHelper
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.StringUtils
import de.greenrobot.event.EventBus

open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    private var timer: Timer? = null

    private var isLocalPlayback = false

    /**
     * 选集列表已获取时为true
     */
    var isLocked = false

    private var channelCategories: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null

    var chooseNumBean: ChooseNumBean? = null

    private var currentUrl: String? = null

    private val tvControl = TvControl(this)

    private var permissionHelper: PermissionHelper? = PermissionHelper(getActivityInstance())

    private var showPlayCodeIn: Boolean by PrefDelegateFactory.preference("show_play_code_in", false)

    private var isNewUserFirstIn: Boolean by PrefDelegateFactory.preference("new_user_first_in", true)

    private val vipFragment = VipFragment()

    lateinit var playInfoSource: DianboConfigDao

    private val playHistoryModel: ChannelDownloadModel

    private var isAdPaused = false
    val chooseNumAdapter: ChooseNumAdapter
    /**
     * 点播选集时的点击事件
     */

    private val itemClickListener: AdapterView.OnItemClickListener
    enum class ParseType {
        /**
         * 下一个播放源
         */
        TYPE_NEXT_PLAY_FAILED
        ,TYPE_NEXT_PARSE_FAILED
        /**
         * 下一个播放源
         */
        ,TYPE_NEXT_PARSE_NEW
        /**
         * 首次解析调用，此时不应该切换到下一个parser
         */
        ,TYPE_NEXT_PARSE_FIRST
        /**
         * 恢复播放上次直接使用播放源解析为播放器的地址
         */
        ,TYPE_PLAY_HISTORY_PRECREATE_PARSER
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



    fun playFromHistory(channelid: String?, typeid: String?, programId: String?, tmpEpiData: ChooseNumBean.vodDataList?
                                                  , newSources: List<ChannelInfo.channelLiveInfos>?, isAppendMode: Boolean
    ) {
            logStep("getNextUrlAndPlayWithHistory:进入获取播放历史")

        playHistoryModel.loadChannelState(channelid,
                typeid,
                programId,
                tmpEpiData?.secId ?: 0,callback = object: ResponseListener<ChannelDownloadModel.ChannelState>() {
            override fun onSuccess(h5: RequestResult<ChannelDownloadModel.ChannelState>?) {
                if (h5?.data != null) {
                    if (h5.data.task?.filePath == null) {
                        //非下载节目
                        isLocalPlayback = false
                        val localConfig = h5.data.config//尝试读取播放源
                        channelConfig = localConfig

                        if (StringUtils.isNotEmpty(localConfig?.source_url)) {
                            logStep("getNextUrlAndPlayWithHistory:播放上次缓存url")
                            playUrl(localConfig!!.source_url, seekPosition,
                                    localConfig.url_type, localConfig.header_json,
                                    null, localConfig.is_vip_video, localConfig.real_vendor)
                            playNextSource(newSources, ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER, localConfig)
                        } else {
                            playNextSource(newSources, ParseType.TYPE_NEXT_PARSE_FIRST, localConfig)
                            logStep("getNextUrlAndPlayWithHistory:无缓存url,开始解析")
                        }
                        Log.d(logTag, "读取切换源:${localConfig?.toString() ?: "null"}")
                    } else {
                        isLocalPlayback = true
                        //下载的本地视频
                        val localTask = h5.data.task!!

                        playUrl(localTask.filePath, seekPosition, 0, null,
                                null, false,0)
                        logStep("播放本地下载：" + localTask.secId)
                        logStep("播放本地下载：" + localTask.filePath)

                        val localSources = ArrayList<ChannelInfo.channelLiveInfos>(newSources)
                        localSources.add(ChannelInfoMapper.fromLocalUri(localTask.filePath, localTask.quality))
                        playNextSource(localSources, ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER, h5.data?.config)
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
        if (!useCurrentProgramPrio) {
            switchMenuState(MenuState.Right_Choose_Ep)
        }
        gv_choose_num.onItemClickListener = itemClickListener
        lv_choose_num_zongyi.adapter = chooseNumAdapter
        gv_choose_num.adapter = chooseNumAdapter

        if (StringUtils.isNotEmpty(typeId) && typeId != "0" && StringUtils.isNotEmpty(programId)) {
            if (!isLocked ) {
                tvControl.requestChooseNum(typeId, programId, object : ResponseListener<ChooseNumBean>() {
                    override fun getRequestStrategy(): Int {
                        return 2
                    }

                    /**
                     * 后台返回数据后的操作
                     */
                    @Throws(SQLException::class)
                    override fun onBackgroudSuccess(h5: RequestResult<ChooseNumBean>?) {
                        super.onBackgroudSuccess(h5)
                        chooseNumBean = h5?.data
                        playPolicyProxy = chooseNumBean?.playPolicyProxyBean ?: playPolicyProxy
                        dianboConfig = playInfoSource.findByProgramId(programId)
                        if ((dianboConfig?.endPlayPosition ?: 0L) > 0) {
                            tvmao_video_view.setSkipEndPosition(dianboConfig!!.endPlayPosition)
                        }

                        val dianboHistory: DianBoHistory? = DianboHistoryControl.getHistoryDao(this@PlayerActivity3)
                                .findByProgram(programId)
                        if (defaultEpisode?.syncWithHistory ?: false) {

                            if (dianboHistory != null) {
                                //使用历史播放记录
                                defaultEpisode!!.episodeId = dianboHistory.ep_id
                                defaultEpisode.progress2 = dianboHistory.position
                                if (dianboHistory.sourceid > 0) defaultEpisode.sourceId = dianboHistory.sourceid.toString()
                                LogUtils.debug("DianboHistroyControl恢复播放点播:${defaultEpisode.toString()}")
                            } else {
                                LogUtils.debug("DianboHistroyControl未找到历史播放记录${defaultEpisode.toString()}")
                                DianboHistoryControl.saveRecord(this@PlayerActivity3
                                        , defaultEpisode?.sourceId?.toShort() ?: -1
                                        , defaultEpisode?.episodeId ?: 0
                                        , defaultEpisode.progress
                                        , currentProgramPair)
                            }

                        } else {
                            if (defaultEpisode?.episodeId != null && defaultEpisode.episodeId == dianboHistory?.ep_id) {
                                defaultEpisode.progress2 = dianboHistory.position
                                if (dianboHistory.sourceid > 0) defaultEpisode.sourceId = dianboHistory.sourceid.toString()
                                logStep("期望播放的选集跟上次播放的选集,恢复进度：" + dianboHistory?.position)
                            }
                            LogUtils.debug("不允许恢复历史播放记录")
                        }

                        val localDownTasks = epiDownloadDao.getByProgram(programId, typeId)
                        Log.d(logTag, "本地下载:" + localDownTasks.toString())
                        if (chooseNumBean?.vodDataList != null) {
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
                     * @param h5 请求返回结果
                     */
                    override fun onSuccess(h5: RequestResult<ChooseNumBean>?) {

                        when (dianboConfig?.epSortType) {
                            1 -> {
                                if (chooseNumBean?.vodDataList != null) {
                                    Collections.reverse(chooseNumBean!!.vodDataList)
                                }
                            }
                        }
                        if (chooseNumBean != null && chooseNumBean?.typeId == "" + TvControl.QualityPolicy.getTypeCode()) {
                            chooseNumAdapter.displayMode = 1
                            chooseNumAdapter.notifyDataSetChanged()
                        } else {
                            chooseNumAdapter.displayMode = 0
                            chooseNumAdapter.notifyDataSetChanged()
                        }
                        if (chooseNumBean == null || chooseNumBean!!.vodDataList.size <= 0) {
                            tv_choose_num_btn.visibility = View.INVISIBLE
                            EventBus.getDefault().post(ShowVodPlayListEvent(false))
                        } else {
                            chooseNumAdapter.replaceAll(chooseNumBean!!.vodDataList)
                            tv_choose_num_btn.visibility = View.VISIBLE
                            EventBus.getDefault().post(ShowVodPlayListEvent(true))
                        }
                        isLocked = true
                        if (defaultEpisode != null)
                            switchVodEpisode(defaultEpisode.episodeId?.let { episodeId ->
                                (0..chooseNumAdapter.count - 1).firstOrNull {
                                    chooseNumAdapter.getBean(it).secId == episodeId
                                }
                            } ?: 0, defaultEpisode.progress, showChooseNumBtn = showChooseNumBtn
                                    , autoPlay = true)

                    }

                    override fun onResponse(h5: RequestResult<ChooseNumBean>?) {
                        super.onResponse(h5)
                        callback?.onResponse(h5)
                    }

                }
                        .addOnRespHintListener(object : Loader() {
                            /**
                             * 显示"正在请求"提示
                             */
                            override fun show() {
                                pb_choose_num_loading.visibility = View.VISIBLE
                                gv_choose_num.visibility = View.GONE
                                lv_choose_num_zongyi.visibility = View.GONE
                                if (useCurrentProgramPrio) {
                                    selectItem(currentIndex)
                                }
                            }

                            /**
                             * 取消显示"正在请求"提示
                             */
                            override fun hide() {
                                pb_choose_num_loading.visibility = View.GONE
                                if (chooseNumBean?.typeId == "" + TvControl.QualityPolicy.getTypeCode()) {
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
            EventBus.getDefault().post(ShowVodPlayListEvent(false))
        }

    }


}

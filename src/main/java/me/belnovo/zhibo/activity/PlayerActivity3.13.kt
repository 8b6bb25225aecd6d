package me.belnovo.zhibo.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ViewFlipper
import java.io.Serializable
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.db.PlayHistory
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VipFragment
import me.belnovo.zhibo.model.AppModel
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.ErrorLogWriter
import me.belnovo.zhibo.model.HistoryRepository
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.VideoSourceManager
import me.belnovo.zhibo.popup.InputCommandDialog
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.view.ChooseSourceMenuView

/**
 * 播放器页面
 */
open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {
    private val vipFragment = VipFragment()

    private var currentPair: ChannelProgramPair? = null
    private var dianboBean: DianboBean? = null
    private var backPressed = false

    private var pendingAutoPlay: Boolean? = null

    /**
     * 生命周期阶段
     */
    enum class State {
        Idle,  // 空闲
        PaserSource, // 尝试解析线路中
        SourceParsedSuccess, // 解析到了一个可用线路
        PlayFailed, // 播放器播放失败
        Playing, // 播放中
        TryToPlay // 尝试进入播放（解析到了可播放地址）
    }


    /**
     * 视频解析回调类
     */
    inner class ParseCallback(private val parseType: ParseType) :
        VideoSourceManager.ParseListener {

        override fun onParsing(infos: ChannelInfo.channelLiveInfos?) {
            val builder = StringBuilder()
            if (infos == null || infos.vendorName == null) return
            builder.append(infos.vendorName).append("-")
                .append(TvControl.QualityPolicy.describeQuality(infos.quality))
            when(parseType) {
                ParseType.TYPE_NEXT_PARSE_FAILED -> showVipMessage(
                    messageType, "解析失败，尝试获取$builder${'.'}${'.'}${'.'}"
                )
                ParseType.TYPE_NEXT_PARSE_FIRST -> showVipMessage(
                    messageType, "正在获取${builder}播放信息${'.'}${'.'}${'.'}"
                )
                ParseType.TYPE_NEXT_PARSE_NEW -> showVipMessage(
                    messageType, "获取$builder${'.'}${'.'}${'.'}"
                )
                ParseType.TYPE_NEXT_PLAY_FAILED -> showVipMessage(
                    messageType, "播放失败,尝试获取$builder${'.'}${'.'}${'.'}"
                )

                ParseType.TYPE_PLAY_HISTORY_PRECREATE_PARSER -> {
                }
            }

        }

        override fun onNoUrl() {
        }

        override fun onUrlReady(g: VideoSourceManager.VideoUrl?) {
            val sourceManager: VideoSourceManager = videoSourceManager ?: return
            if (g == null) return

            addCallback(VideoSourceManager.toVideoKey(g))
            setParseSource(g)

            findViewById<ViewFlipper>(R.id.pb_loading_video).visibility = View.GONE

            if (g.url != null) {
                logParseUrl("onVideoUrl解析成功，开始播放", g)
                state = State.SourceParsedSuccess
                LogUtils.debug("${getLogTag()}gao: onVideoUrl() start play ${g.url}")
                val i = getSeekPosition(this@PlayerActivity3)
                playUrl(g.url, i, g.urlType, g.source?.meta?.headerJSON, g.headers, g.isVip, g.sourceId)
                findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view)
                    .setDataList(sourceManager, g)
                playPolicyControl.applyPolicy(g, hiddenIndices)
            } else {
                logParseUrl("onVideoUrl解析失败，解析下一个", g)
                showVipMessage(messageType, "当前源无效，尝试下一个源")
                Log.d(getLogTag(), g.toString())
                ErrorLogWriter.write(g.toString())
                sourceManager.setPlayState2(this@PlayerActivity3, g, false)
                sourceManager.getNextVideoUrl(
                    this@PlayerActivity3,
                    getParseRequest(),
                    findViewById<FrameLayout>(R.id.webview_frame),
                    ParseCallback(ParseType.TYPE_NEXT_PARSE_FAILED)
                )
            }
        }

        override fun onCancelled() {
            isPlayFailureRetryable(this@PlayerActivity3)
        }

        override fun onParseFailed(infos: ChannelInfo.channelLiveInfos?) {
            isPlayFailureRetryable(this@PlayerActivity3)
        }
    }

    data class EpisodeSelection(var ep: Int? = null, var position: Long, var lineId: String?, val forNow: Boolean = true) {
        override fun toString(): String {
            return "VodInfo(ep_id=$ep, progress=$position, sourceId=$lineId, syncWithHistory=$forNow)"
        }
    }

    class PlayRequest {
        lateinit var url: String
        var userAgent: String? = null
        var headers: MutableMap<String, String>? = null
        var position: Long = 0
        var quality = 0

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

    companion object {
        fun sendCommand(context: Context, cmd: String, args: String?) {
            sendCommand(context, cmd, args, null)
        }

        fun sendCommand(context: Context, cmd: String, args: String?, filter: InputCommandDialog.GetFilter?) {
            val intent = Intent("player_activity_command_receiver")
            intent.putExtra("cmd", cmd)
            intent.putExtra("getfilter", filter as Serializable?)
            intent.putExtra("args", args)
            context.sendBroadcast(intent)
        }

        fun sendCommand(context: Context, cmd: String, getfilter: InputCommandDialog.GetFilter) {
            sendCommand(context, cmd, null, getfilter)
        }

        fun startProgram(context: Context, name: String, pid: String, typeid: String) {
            startProgram(context, name, pid, typeid, null)
        }

        fun startProgram(context: Context, name: String, pid: String, typeid: String, epi_id: Int?) {
            val pr = DianboBean.list.programList()
            pr.name = name
            pr.programId = pid
            pr.typeId = typeid
            startProgram(context, pr, epi_id)
        }

        fun startProgram(context: Context, list: DianboBean.list.programList?) {
            startProgram(context, list, null)
        }

        fun startProgram(context: Context, list: DianboBean.list.programList?, epi_id: Int?) {
            val intent = Intent(context, PlayerActivityB::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("programList", list as Serializable?)
            intent.putExtra("outer_invoke", true)
            intent.putExtra("dianbo_epi_secid", epi_id as Serializable?)
            context.startActivity(intent)
            AppModel.getInstance().clearLaunchState()
            list?.let {
                val history = PlayHistory(it.programId, it.typeId, it.name)
                HistoryRepository(null).save(history)
            }
        }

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

        val startCode: Int
            get() = selectedSource

        val stopCode: Int
            get() = selectedEpisode

        val seekCode: Int
            get() = selectedLine
    }

    /**
     * 菜单状态
     */
    enum class MenuState {
        NULL, // 未赋值，也就是初始值

        All_Menu, // 全部菜单
        Left, // 左边的菜单
        Right, // 右边的菜单
        Right_Choose_Source, // 右边的菜单选择源
        Right_Choose_Ep,
        Lock_Screen, // 锁定屏幕，只有返回键功能
        Hide_All,  // 完全隐藏
        Hide_All_Except, // 为一些弹窗功能做的，其他全部隐藏，仅弹窗显示
        Show_Program_Bottom_Tips,
        Right_Choose_Source_Portrait
    }


}

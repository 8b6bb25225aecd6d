package me.belnovo.zhibo.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import de.greenrobot.event.EventBus
import java.util.Collections
import java.util.Timer
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.adapter.CategoryAdapter
import me.belnovo.zhibo.adapter.ChannelInfoAdapter
import me.belnovo.zhibo.bean.YoukuVideoUrlBean
import me.belnovo.zhibo.bean.db.DianboConfig
import me.belnovo.zhibo.bean.event.EpResort
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.fragment.VideoInfoFragment
import me.belnovo.zhibo.model.ConfigLoader
import me.belnovo.zhibo.model.ErrorLogWriter
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.dao.DianboConfigDao
import me.belnovo.zhibo.popup.InputCommandDialog
import me.belnovo.zhibo.popup.InputDialog
import me.belnovo.zhibo.popup.ScreenShotDialog
import me.belnovo.zhibo.popup.SetValueDialog
import me.belnovo.zhibo.popup.dialog.BaseDialog
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.GsonUtil
import me.belnovo.zhibo.utils.PrefDelegateFactory
import me.belnovo.zhibo.utils.SharedPrefDelegate
import me.belnovo.zhibo.view.ChooseSourceMenuView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView

open class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    private var progressTimer: Timer? = null

    private var pendingUrl: String? = null
    private var pendingTitle: String? = null


    private var isClear = false

    val defaultCategory = TvRefreshControl
    private val showPlayCodeInPref: SharedPrefDelegate<Boolean> = PrefDelegateFactory.createDelegateDefault("show_play_code_in", false)
    private val newUserFirstInPref: SharedPrefDelegate<Boolean> = PrefDelegateFactory.createDelegateDefault("new_user_first_in", true)

    enum class MenuState {
        NULL, All_Menu, Left, Right, Right_Choose_Source, Right_Choose_Ep, Lock_Screen, Hide_All, Hide_All_Except, Show_Program_Bottom_Tips, Right_Choose_Source_Portrait
    }

    inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val cmd: String? = intent?.getStringExtra("cmd")
            val args: String? = intent?.getStringExtra("args")
            val getFilter: InputCommandDialog.GetFilter? = intent?.getSerializableExtra("getfilter") as InputCommandDialog.GetFilter?

            if ("ad" == cmd) {
                startInfoUpdate(adAction(this))
            } else if ("show_text" == cmd) {
                startInfoUpdate(showTextAction(getFilter))
            } else if ("show_play_code" == cmd) {
                if (args != null && !args.isEmpty()) {
                    setShowPlayCode(false)
                    hidePlayingInfo()
                } else {
                    startInfoUpdate(showPlayCodeAction(this))
                    setShowPlayCode(true)
                }
            } else if ("show_all_sources" == cmd) {
                startInfoUpdate(showAllSourcesAction(this))
                val sb = StringBuilder()
                val chooseSourceMenuView = findViewById<View>(R.id.view_choose_source_menu_view) as ChooseSourceMenuView
                for ((key, value) in chooseSourceMenuView.dataList) {
                    for (g in value) {
                        sb.append(key)
                        sb.append("- verdor:" + g?.source?.meta?.vendor + "\n" + g.url + "\n" + "orderid:" + g?.source?.meta?.orderId + "\n")
                    }
                }
                ErrorLogWriter.log(sb.toString())
            } else if ("show_verdor" == cmd) {
                CategoryAdapter.setExpanded(true)
            } else if ("show_weight" == cmd) {
                ChannelInfoAdapter.setEnabledFlag(true)
                channelListAdapter.notifyDataSetChanged()
                programAdapter.notifyDataSetChanged()
            } else if ("show_vod_info" == cmd) {
                startInfoUpdate(showVodInfoAction(this), 10 * 1000 * 1000L)
            } else if ("show_progress_always" == cmd) {
                if (playTimeLimit == 10 * 1000L) {
                    setMenuDismissDelay(24 * 60 * 60 * 1000L)
                } else {
                    setMenuDismissDelay(10 * 1000L)
                }
            } else if ("ending" == cmd) {
                startInfoUpdate(endingAction(this))
            } else if ("willplay" == cmd) {
                startInfoUpdate(willPlayAction(this))
            } else if ("log_on_screen" == cmd) {
                if (getFilter != null) {
                    startInfoUpdate(logOnScreenAction(getFilter))
                } else if (args != null) {
                    startInfoUpdate(logOnScreenRefAction(args), 60 * 60 * 1000L)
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
                val endTimeDialog = SetValueDialog(this@PlayerActivity3)
                endTimeDialog.maxValue = findViewById<TVMaoVideoView>(R.id.tvmao_video_view).mediaplayer.duration.toInt()
                endTimeDialog.curValue = if (dianboConfig != null) dianboConfig!!.endPlayPosition.toInt() else 0
                endTimeDialog.setResultCallback(object : BaseDialog.ResultCallback<Int> {
                    override fun onResult(dlg: Dialog?, result: Int?) {
                        ConfigLoader.fetchLatestConfig(this@PlayerActivity3, if (currentProgramPair != null) currentProgramPair!!.pid else null, if (result != null) result.toLong() else 0, object : ConfigLoader.ConfigCallback {
                            override fun onConfigLoaded(config: DianboConfig?) {
                                setDianboConfig(config)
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
                        ConfigLoader.fetchConfig(this@PlayerActivity3, if (currentProgramPair != null) currentProgramPair!!.pid else null, if (result != null) result.toLong() else 0, object : ConfigLoader.ConfigCallback {
                            override fun onConfigLoaded(config: DianboConfig?) {
                                setDianboConfig(config)
                            }
                        })
                    }
                })
                startTimeDialog.show()
            } else if ("set_ep_sort_type" == cmd) {
                val type = if (dianboConfig != null) dianboConfig!!.epSortType else 0
                var newType = if (type == 0) 1 else if (type == 1) 0 else 1
                if (chooseNumBean != null && chooseNumBean!!.getVodDataList() != null) {
                    Collections.reverse(chooseNumBean!!.getVodDataList())
                    chooseNumAdapter.selectedPosition = chooseNumAdapter.getCount() - chooseNumAdapter.selectedPosition - 1
                    chooseNumAdapter.replaceAll(chooseNumBean!!.getVodDataList())
                    EventBus.getDefault().c(EpResort(newType))
                }

                ConfigLoader.saveEpSortType(this@PlayerActivity3, if (currentProgramPair != null) currentProgramPair!!.pid else null, newType, object : ConfigLoader.ConfigCallback {
                    override fun onConfigLoaded(config: DianboConfig?) {
                        setDianboConfig(config)
                    }
                })
            } else if ("volume_brightness_on" == cmd) {
                setFullscreenFlag(!isAutoPlay)
                if (isAutoPlay) {
                    setScreenBrightness(brightness)
                } else {
                    setScreenBrightness(-1f)
                }
            } else if ("set_speed" == cmd) {
                Log.d("playeractivity3", "get speed:" + videoView.mediaplayer.speed)
                val speedDialog = InputDialog(this@PlayerActivity3)
                speedDialog.setResultCallback(object : BaseDialog.ResultCallback<String> {
                    override fun onResult(dlg: Dialog?, result: String?) {
                        videoView.mediaplayer.speed = java.lang.Float.parseFloat(result)
                        Log.d("playeractivity3", "speed:" + result)
                    }
                })
                speedDialog.show()
            } else if ("copy_video_url" == cmd) {
                if (currentProgramPair != null) {
                    val selectURl = (findViewById<View>(R.id.view_choose_source_menu_view) as ChooseSourceMenuView).selectUrl
                    val url = selectURl?.url
                    DeviceUtils.copyToClipboard(url ?: "")
                    org.jetbrains.anko.b_2.a(this@PlayerActivity3, url ?: "")
                }
            } else if ("show_config_info" == cmd) {
                val dao = DianboConfigDao(this@PlayerActivity3)
                startInfoUpdate(showConfigInfoAction(this, dao))
            } else if ("player_info" == cmd) {
                startInfoUpdate(playerInfoAction(this))
            } else if ("video_info" == cmd) {
                startInfoUpdate(videoInfoAction(this))
                ErrorLogWriter.log(playbackState.getVideoInfo(currentProgramPair))
            } else if ("screen_shot" == cmd) {
                val screenShotDialog = ScreenShotDialog(this@PlayerActivity3)
                screenShotDialog.setConfirmDialog(object : ScreenShotDialog.ScreenShotProvider {
                    override fun provideBitmap(position: Int): Bitmap {
                        return when (position) {
                            0 -> ScreenShotDialog.captureView((findViewById<View>(R.id.fl_comment_fragment_container) as VideoInfoFragment).rootView);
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
}

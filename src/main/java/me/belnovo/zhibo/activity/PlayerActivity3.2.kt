package me.belnovo.zhibo.activity

import android.graphics.PointF
import android.os.AsyncTask
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import me.belnovo.zhibo.AppConfig
import me.belnovo.zhibo.R
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.adapter.ChannelCategoryAdapter
import me.belnovo.zhibo.adapter.ChannelInfoAdapter
import me.belnovo.zhibo.adapter.ProgramListAdapter
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.PlayInfoDataBean
import me.belnovo.zhibo.bean.db.ChannelConfigBean
import me.belnovo.zhibo.fragment.BasePlayerFragment
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.TvWallDataSource
import me.belnovo.zhibo.model.player.PlayerHelper
import me.belnovo.zhibo.model.player.PlayerTracker
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PrefsHelper
import me.belnovo.zhibo.utils.UmesgUtils
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates

class PlayerActivity3 : BaseActivity(), BasePlayerFragment.PlayerFragmentCallback {

    // ----- Enums -----

    enum class ParseType {
        TYPE_NEXT_PLAY_FAILED,
        TYPE_NEXT_PARSE_FAILED,
        TYPE_NEXT_PARSE_NEW,
        TYPE_NEXT_PARSE_FIRST,
        TYPE_PLAY_HISTORY_PRECREATE_PARSER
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

    // ----- Fields -----

    private var currentSourceIndex: Int = 0
    private var keyUpReceived: Boolean = false
    private var touchStartPoint: PointF? = null
    private var startBrightness: Float = 0f
    private var startVolume: Float = 0f
    private var lastDpadEventTime: Long = 0L
    private var infoTimer: Timer? = null
    private var isAutoPlayEnabled: Boolean? = null
    private var channelListVodData: DianboBean? = null
    private var keepPlayingPair: ChannelProgramPair? = null
    private var outerProgramPair: ChannelProgramPair? = null
    private var listLoadTask: AsyncTask<*, *, *>? = null
    private var channelInfo: ChannelConfigBean? = null
    private var currentProgram: DianboBean.list.programList? = null
    private var chooseNum: Int? = null
    private var filteredProgramLists: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? = null
    private var menuAutoHideTime: Long = 0L
    private var videoView: TVMaoVideoView by Delegates.notNull()
    private var channelCategoryAdapter: ChannelCategoryAdapter = ChannelCategoryAdapter()
    private var programCategoryAdapter: ChannelCategoryAdapter = ChannelCategoryAdapter()
    val defaultCategory: TvRefreshControl = TvRefreshControl.instance
    private val programListAdapter: ProgramListAdapter = ProgramListAdapter(0, defaultCategory)
    private val channelListAdapter: ChannelInfoAdapter = ChannelInfoAdapter(1)
    private var playInfo: PlayInfoDataBean = PlayInfoDataBean(null, -1, null, null)
    private var lastPlayChannelVodIndex: String? by PrefsHelper.preference(this, "last_play_chanel_vod_index", null)
    private var menuShown: Boolean = true
    private var playerHelper: PlayerHelper? = null
    private var playerTracker: PlayerTracker? = null

    companion object {
        var selectedSource: Int = 0
        var selectedEpisode: Int = 0
        var selectedLine: Int = 0
    }

    // ----- Methods -----

    private fun refreshUI(
        type: Int,
        source: TvWallDataSource = defaultCategory,
        transform: (CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>) -> CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> = { it }
    ): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>? {
        val sourceList: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>
        val categoryAdapter: ChannelCategoryAdapter
        val itemAdapter: ChannelInfoAdapter
        val categoryListView: ListView
        val itemListView: ListView

        when (type) {
            0 -> { // Program list
                sourceList = transform(defaultCategory.getSortedCategories())
                categoryAdapter = programCategoryAdapter
                itemAdapter = programListAdapter
                categoryListView = findViewById(R.id.lv_program_category_list)
                itemListView = findViewById(R.id.lv_program_channel_list)
            }
            1 -> { // Channel list
                sourceList = transform(defaultCategory.getCategories())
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
                if (parent != null || view != null) {
                    if (type == 0) {
                        UmesgUtils.onEventProgramListClick()
                    } else {
                        UmesgUtils.onEventChannelListClick()
                    }
                }

                if (id >= 0) {
                    categoryAdapter.setSelectedIndex(id.toInt())
                    categoryAdapter.notifyDataSetChanged()

                    val selectedCategory = categoryAdapter.getItemAt(id) as ChannelOrProgramCategory
                    val channels = sourceList[id.toInt()].second

                    // Update item list
                    itemAdapter.replaceAll(channels)

                    // Find current program/channel in the category's list
                    var currentIndex = -1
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
            categoryClickListener.onItemClick(null, null, 0, 0L)
            LogUtils.log("first refresh")
        }

        return sourceList
    }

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
                UmesgUtils.onEventLeftMenuLoaded()
            }

            menuShown = false
        }
    }

    private fun playCurrentProgramIfNeeded() {
        if (isOuterInvokeWithProgram()) {
            outerProgramPair = ChannelProgramPair(currentProgram, null)
            val selection = if (chooseNum == null) {
                EpisodeSelection(0, 0L, null, true)
            } else {
                EpisodeSelection(chooseNum, 0L, null, false)
            }

            setFullscreenFlag()

            val typeId = currentProgram?.typeId
            val programId = currentProgram?.programId
            showChooseNumIfNeed(typeId, programId, selection, true, false, null)
        }
    }
}

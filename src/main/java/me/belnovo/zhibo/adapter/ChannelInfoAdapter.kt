/*
 * Binds ChannelProgramPair rows that show a channel name and a program name. mode decides which
 * text view gets which text: any non-zero mode puts the channel in tv_channel_name, and 0 swaps
 * the two. The selected index colours both texts, sets the row background and can be set from a
 * pair by equality. When the shared enabledFlag is on, extra priority, id and weight values are
 * prefixed to the texts.
 */
package me.belnovo.zhibo.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import me.belnovo.zhibo.R
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter
import me.belnovo.zhibo.adapter.base.SparseViewHolder
import me.belnovo.zhibo.model.ChannelProgramPair

open class ChannelInfoAdapter(private val mode: Int) : SimpleItemAdapter<ChannelProgramPair>() {
    /**
     * -1 means no row is selected. Any index outside 0 until count also selects nothing.
     */
    private var selectedPosition = -1
    override fun getLayoutId(): Int {
        return R.layout.adapter_channelinfo
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun bindView(parent: ViewGroup?, convertView: View?, pair: ChannelProgramPair, sparseViewHolder: SparseViewHolder, position: Int) {
        // For example, with the flag on, priority 3 and channelId 12 give "3,12", which becomes
        // "3,12News" for the name "News". Without channelInfo, the iptv cid plus a space is used
        // instead.
        val channelFlag = if (enabledFlag) pair.channelInfo?.let { "${it.priority},${it.channelId}" } ?: "${pair.iptvChannelInfo?.cid} " else ""
        // If both channelInfo and iptvChannelInfo are null, the name part becomes the text "null".
        val channelName = channelFlag + (pair.channelInfo?.shortChannelName?.trim() ?: pair.iptvChannelInfo?.name)
        val programFlag = if (enabledFlag) "${pair.programData?.weight} " else ""
        // For example, weight 5, sn "Evening" and number "2" give "5 Evening(2)". With the flag
        // off and no programData, the result is an empty string.
        val programName = (programFlag + (pair.programData?.sn?.trim() ?: "")) + (if (TextUtils.isEmpty(pair.programData?.number)) "" else "(${pair.programData?.number})")

        val channelNameTextView = sparseViewHolder.setText(R.id.tv_channel_name, if (this.mode != 0) channelName else programName)
        val playingProgramTextView = sparseViewHolder.setText(R.id.tv_playing_program_name, if (this.mode == 0) channelName else programName)
        if (channelNameTextView != null) {
            channelNameTextView.setTextColor(if (selectedPosition == position) getColor(R.color.adapter_item_channel_text_selected) else getColor(R.color.adapter_item_channel_text_normal))
        }
        if (playingProgramTextView != null) {
            playingProgramTextView.setTextColor(if (selectedPosition == position) getColor(R.color.adapter_item_channel_text_selected) else getColor(R.color.adapter_item_channel_text_normal))
        }
        // Only convertView gets the highlight background. A null convertView is skipped.
        convertView?.setBackgroundResource(if (selectedPosition == position) R.color.channel_list_back else R.color.android_transparent)
        sparseViewHolder.findView(R.id.iv_is_hd_channel).setVisibility(if (pair.hasHd) View.VISIBLE else View.GONE)
    }

    companion object {
        var enabledFlag: Boolean = false
    }

    /** 选中列表中与 pair 相同的条目（不在列表中时不选中） */
    fun setByChannelProgramPair(pair: ChannelProgramPair?) {
        // indexOf compares with equals and returns -1 for a pair that is absent or null, which
        // clears the selection.
        setSelectedPosition(getItems().indexOf(pair))
        notifyDataSetChanged()
    }

    val selectedItem: ChannelProgramPair?
        get() = if (selectedPosition in 0 until count) getBean(selectedPosition) else null
}

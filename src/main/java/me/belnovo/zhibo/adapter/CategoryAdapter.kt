/*
 * Lists VideoUrlEntry items by title, centred and without left padding, and marks the selected row
 * by text colour. setExpanded switches between a compact row (41dp, text size 12) and a regular
 * one (50dp, text size 15), and refreshes the list itself. setSelectedPosition only stores the
 * index, so the caller must trigger a refresh before the new highlight appears.
 */
package me.belnovo.zhibo.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import me.belnovo.zhibo.R
import me.belnovo.zhibo.adapter.base.SparseViewHolder
import me.belnovo.zhibo.adapter.view.SimpleListAdapter
import me.belnovo.zhibo.model.VideoSourceManager.VideoUrlEntry
import me.belnovo.zhibo.utils.DeviceUtils

class CategoryAdapter : SimpleListAdapter<VideoUrlEntry>(CategoryTextProvider) {
    /**
     * Starts at 0, so the first row is highlighted until a selection is set.
     */
    private var selectedPosition: Int = 0
    private var expanded: Boolean = false

    init {
        setGravity(Gravity.CENTER)
        setPaddingLeft(0)
        // The init block ends in the collapsed state, so new instances use 50dp rows with text
        // size 15.
        setExpanded(false)
    }

    override fun bindView(parent: ViewGroup?, convertView: View?, item: VideoUrlEntry, holder: SparseViewHolder?, position: Int) {
        super.bindView(parent, convertView, item, holder, position)
        // Called for every row, so only the row whose position equals selectedPosition gets the
        // checked colour.
        holder?.findTextView(R.id.tv)?.setTextColor(if (selectedPosition == position) getColor(R.color.text_color_program_category_check) else getColor(R.color.text_color_program_category_normal))
    }

    fun setSelectedPosition(selectedPosition: Int) {
        // This does not call notifyDataSetChanged, so visible rows keep their old colour until the
        // next refresh.
        this.selectedPosition = selectedPosition
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        if (expanded) {
            setItemHeight(DeviceUtils.dpToPx(41))
            setTextSize(12)
        } else {
            setItemHeight(DeviceUtils.dpToPx(50))
            setTextSize(15)
        }
        // Needed because item height and text size only take effect when rows are rebound.
        notifyDataSetChanged()
    }

    private object CategoryTextProvider : SimpleListAdapter.TextFormatter<VideoUrlEntry> {
        override fun format(item: VideoUrlEntry, position: Int): String {
            return item.title
        }
    }

    companion object {
        private var categoryFlag: Boolean = false

        fun setCategoryFlag(categoryFlag: Boolean) {
            CategoryAdapter.categoryFlag = categoryFlag
        }
    }
}

/*
 * Spinner adapter over string items whose closed view and drop-down rows both come from the base
 * list adapter's getView.
 */
package me.belnovo.zhibo.activity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import me.belnovo.zhibo.R
import me.belnovo.zhibo.adapter.view.SimpleListAdapter

class VideoSizeSpinnerAdapter internal constructor(formatter: SimpleListAdapter.TextFormatter<String>) : SimpleListAdapter<String>(formatter) {
    /**
     * Calling super.getView keeps drop-down rows free of the white text color set below.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return super.getView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getView(position, convertView, parent)
        // Recycled views get the color set again on each call, keeping the closed spinner text
        // white.
        getHolder(view).findTextView(R.id.tv).setTextColor(Color.WHITE)
        return view
    }
}

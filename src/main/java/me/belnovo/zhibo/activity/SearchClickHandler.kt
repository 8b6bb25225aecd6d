/*
 * On click, refreshes UI slots 0 and 1, filtering each slot's list with searchPairs by the search
 * box text.
 */
package me.belnovo.zhibo.activity

import android.view.View
import android.widget.EditText
import me.belnovo.zhibo.R

internal class SearchClickHandler(private val activity: PlayerActivity3) : Function1<View, Unit> {
    override fun invoke(view: View) {
        activity.refreshUI(0) { programList ->
            activity.searchPairs(activity.findViewById<EditText>(R.id.et_search_program).text
                    .toString(), programList)
        }

        // The search text is read from the box again here, so both slots use its current value.
        activity.refreshUI(1) { channelList ->
            activity.searchPairs(activity.findViewById<EditText>(R.id.et_search_program).text
                    .toString(), channelList)
        }
    }
}

/*
 * Builds a text dump of the source menu view's data map: each key, then vendor, video URL, source
 * id and wrapped URL for every entry, then a dashed separator line.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.R
import me.belnovo.zhibo.utils.StringUtils
import me.belnovo.zhibo.view.ChooseSourceMenuView

internal class SourceMapDumpSupplier(private val receiver: PlayerActivity3.MyReceiver) : Function0<String> {
    override fun invoke(): String {
        val s = StringBuilder()
        val menuView = receiver.activity.findViewById<ChooseSourceMenuView>(R.id.view_choose_source_menu_view)
        val map = menuView.dataList
        // The map and each value are forced with !!, so a null map or list throws
        // NullPointerException.
        for (key in map!!.keys) {
            val value = map[key]
            s.append(key)
            for (entry in value!!) {
                // Missing meta fields print as "null"; a null url becomes an empty string before
                // wrapping at width 55.
                s.append(" verdor:" + entry.source?.meta?.vendor + " \nvideoId:" + entry.source?.meta?.url + "\nrealVendorId:" + entry.sourceId
                        + "\nurl:\n" + StringUtils.wrap(entry.url ?: "", 55) + "\n")
            }
            s.append("----------------------------------------------\n")
        }
        return s.toString()
    }
}

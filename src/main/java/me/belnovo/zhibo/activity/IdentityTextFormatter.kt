/*
 * Formats list items by returning each string as it is, ignoring the position.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.adapter.view.SimpleListAdapter

internal object IdentityTextFormatter : SimpleListAdapter.TextFormatter<String> {
    override fun format(str: String, position: Int): String {
        return str
    }
}

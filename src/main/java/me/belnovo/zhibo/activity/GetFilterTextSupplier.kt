/*
 * Returns whatever the given non-null filter's onGetFilter yields, with no fallback text.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.popup.InputCommandDialog

internal class GetFilterTextSupplier(private val filter: InputCommandDialog.GetFilter) : Function0<String> {
    override fun invoke(): String {
        return filter.onGetFilter()
    }
}

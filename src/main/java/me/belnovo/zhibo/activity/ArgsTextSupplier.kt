/*
 * Supplies a fixed string, returning the constructor argument unchanged on every call.
 */
package me.belnovo.zhibo.activity

internal class ArgsTextSupplier(private val args: String) : Function0<String> {
    override fun invoke(): String {
        return args
    }
}

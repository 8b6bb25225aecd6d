package me.belnovo.zhibo.activity

import kotlin.jvm.internal.Ref

internal class ArgsTextSupplier(private val args: Ref.ObjectRef<String>) : Function0<String> {
    override fun invoke(): String {
        return args.element
    }
}

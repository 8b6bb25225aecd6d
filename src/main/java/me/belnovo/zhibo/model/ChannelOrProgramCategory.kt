/*
 * A Serializable category identified only by its name, which also drives hashCode.
 */
package me.belnovo.zhibo.model

import java.io.Serializable

data class ChannelOrProgramCategory(
        val name: String
) : Serializable {

    override fun hashCode(): Int = name.hashCode() + 217
}

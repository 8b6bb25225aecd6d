/*
 * Holds one channel category: its display name and numeric id.
 */
package me.belnovo.zhibo.bean.tvwall

data class KKTVChannelInfo(
        val categoryName: String,
        val categoryId: Int
)

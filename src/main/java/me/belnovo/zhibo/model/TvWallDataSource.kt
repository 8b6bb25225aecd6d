package me.belnovo.zhibo.model

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 电视墙数据：按分类排好的频道与当前节目（TvRefreshControl 提供，播放页的列表读取）
 */
interface TvWallDataSource {
    fun getSortedCategories(): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>
}

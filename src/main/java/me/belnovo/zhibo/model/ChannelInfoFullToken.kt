/*
 * Gson type token for ChannelInfoFull, passed as a response type.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.ChannelInfoFull
import com.google.gson.reflect.TypeToken

class ChannelInfoFullToken : TypeToken<ChannelInfoFull>()

/*
 * Gson type token carrying the generic List of SwitchSourceStatistics.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.SwitchSourceStatistics
import com.google.gson.reflect.TypeToken

class SwitchSourceListToken : TypeToken<List<SwitchSourceStatistics>>()

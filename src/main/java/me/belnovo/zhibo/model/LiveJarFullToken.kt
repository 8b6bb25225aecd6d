/*
 * Gson type token for LiveJarFullBean, passed as a response type.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.LiveJarFullBean
import com.google.gson.reflect.TypeToken

class LiveJarFullToken : TypeToken<LiveJarFullBean>()

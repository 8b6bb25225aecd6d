package me.belnovo.zhibo.config

/**
 * 服务器地址、应用标识与请求公共参数的参数名.
 *
 * 正式服务器的地址与密钥不在源码中：默认地址指向本机（见 README），
 * 实际使用的地址由设置项 "host_url" 决定（MyApplication 启动时读取，调试命令可修改）。
 */
object AppConfig2 {
    private const val localHost = "http://localhost:8080"

    private var liveHost = localHost

    fun getLiveHost(): String = liveHost

    fun setLiveHost(host: String) {
        liveHost = host
    }

    fun getLiveCnHost(): String = localHost

    fun getLiveComHost(): String = localHost

    fun getLiveBelnovoHost(): String = localHost

    fun getAppId(): String = "zhibo"

    fun getApiKey(): String = ""

    fun getAppType(): String = "1"

    fun getOsKey(): String = "android"

    fun getSignKey(): String = "appid"

    fun getSdkKey(): String = "sdk"

    fun getVersionKey(): String = "version"

    fun getSecretKey(): String = "appkey"

    fun getPkgKey(): String = "pkg"

    fun getPlatformKey(): String = "platform"

    fun getCvKey(): String = "cv"

    fun getImeiKey(): String = "imei"

    fun getModelKey(): String = "model"

    fun getMfKey(): String = "mf"

    fun getSdkVcodeKey(): String = "sdkvcode"

    fun getChannelKey(): String = "channel"

    fun getManfKey(): String = "manf"

    /**
     * 接口地址：与直播地址同源
     */
    object ApiHost {
        @JvmStatic
        fun getBaseUrl(): String = liveHost
    }

    fun getTBelnovoHost(): String = localHost
}

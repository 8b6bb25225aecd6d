/*
 * Builds request parameters and wraps HTTP calls in NetTaskProxy for the live TV screens: tv wall
 * lists, channel and IPTV lists, params, comments, program details, VOD lists and play policy.
 * Most methods return the proxy to the caller. postStatistics instead executes its own statistics
 * post on a background thread. The only shared mutable state is refreshTime, which the two
 * wall-list callbacks set from the response's nowTime and currentRefreshTime reads for the
 * modify-list request. Until a wall list has answered, that request sends the device clock
 * instead. The companion object holds the category codes, labels and quality levels used to name
 * and sort content.
 */
package me.belnovo.zhibo.model

import android.app.Activity
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChannelInfoFull
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.CommentListBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.IPTVChannelInfo
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.bean.ProgramDescBean
import me.belnovo.zhibo.bean.SwitchSourceStatistics
import me.belnovo.zhibo.bean.TvWallListBean
import me.belnovo.zhibo.bean.live.LiveUrlBean
import me.belnovo.zhibo.model.cache.CachingRequest
import me.belnovo.zhibo.model.cache.TypedCachingRequest
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestManager
import me.belnovo.zhibo.config.AppConfig2
import me.belnovo.zhibo.ui.LifecycleObservable
import me.belnovo.zhibo.utils.ChannelSorter
import me.belnovo.zhibo.utils.GsonUtil
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.MainThreadUtils
import me.belnovo.zhibo.utils.download.HttpParams
import java.util.Date

class TvControl(observable: LifecycleObservable<Activity>?) : ActivityBoundModel(observable) {
    val maxRetry = 8
    /**
     * Milliseconds-since-epoch string taken from the last wall-list response's nowTime; null until
     * the first successful wall or modify-list result.
     */
    var refreshTime: String? = null
    val retryDelay = 9

    /**
     * Serializes the whole batch as one JSON array using the SwitchSourceListToken type and sends
     * it as parameter "d" to /m/statlog. The request is started on a background thread with a null
     * listener, so nothing observes its outcome.
     */
    private fun postStatistics(postBean: List<SwitchSourceStatistics>) {
        val params = HttpParams()
        val json = GsonUtil.toJsonType(postBean, SwitchSourceListToken())
        LogUtils.debug("post json:" + json)
        params.addParam("d", json)
        MainThreadUtils.postBackground(Runnable {
            NetTaskProxy(CachingRequest<Any>("/m/statlog", params), null as ResponseListener<Any>?, false).execute()
        })
    }

    /**
     * Sends the channel string plus "time" from currentRefreshTime, then overwrites refreshTime
     * with the new response's nowTime, so the next call sends the newer server time.
     */
    private fun getTvWallModifyList(cinfo: String, d: ResponseListener<TvWallListBean>?): RequestManager<TvWallListBean> {
        val params = HttpParams()
        params.addParam("cinfo", cinfo)
        var refreshtime = currentRefreshTime()
        LogUtils.debug("get refreshtime:" + refreshtime)
        params.addParam("time", refreshtime)
        val url = AppConfig2.getLiveHost() + "/m/tvwallmodifylist"
        return NetTaskProxy(object : TypedCachingRequest<TvWallListBean>(url, params, TvWallListBean::class.java) {

            override fun onResult(tvWallListBean: TvWallListBean?) {
                if (tvWallListBean != null) {
                    // A null response leaves the previous refreshTime in place, so a failed call
                    // does not reset the time sent next.
                    this@TvControl.refreshTime = tvWallListBean.nowTime.getTime().toString() + ""
                }
                LogUtils.debug("refreshTime:" + this@TvControl.refreshTime)
            }
        }, d, false)
    }

    /**
     * Each channel becomes id followed by "|0|", plus "|token" when a token is given, with commas
     * only between entries. For ids 5 and 7 with no token this gives "5|0|,7|0|"; with token "t"
     * it gives "5|0||t,7|0||t". An empty list gives "".
     */
    fun joinChannelIds(list: List<ChannelInfo>, liveJarFullToken: String? = null): String {
        val idBuider = StringBuilder()
        var n = 0
        for (i in list) {
            idBuider.append(i.channelId)
            idBuider.append("|0|")
            if (liveJarFullToken != null) {
                idBuider.append("|$liveJarFullToken")
            }
            // Comparing the running count with size - 1 keeps a comma off the last entry; for a
            // single channel no comma is ever written.
            if (n != list.size - 1) {
                idBuider.append(",")
            }
            n++
        }
        return idBuider.toString()
    }

    /**
     * Fetches the full wall list for the given channel string and, like the modify-list request,
     * stores the response's nowTime as refreshTime for later modify-list calls.
     */
    fun getWallList(cinfo: String, d: ResponseListener<TvWallListBean>?): RequestManager<TvWallListBean> {
        val params = HttpParams()
        params.addParam("cinfo", cinfo)
        val url = AppConfig2.getLiveHost() + "/m/tvwalllist"
        return NetTaskProxy(object : TypedCachingRequest<TvWallListBean>(url, params, TvWallListBean::class.java) {

            override fun onResult(tvWallListBean: TvWallListBean?) {
                if (tvWallListBean != null) {
                    this@TvControl.refreshTime = tvWallListBean.nowTime.getTime().toString() + ""
                }
                LogUtils.debug("refreshTime:" + this@TvControl.refreshTime)
            }
        }, d, false)
    }

    /**
     * Passes a null token, so every entry ends in "|0|" with no trailing token field.
     */
    fun getWallListByChannels(cinfo: List<ChannelInfo>, d: ResponseListener<TvWallListBean>?): RequestManager<TvWallListBean> {
        return getWallList(joinChannelIds(cinfo, null), d)
    }

    fun getLiveJar(d: ResponseListener<LiveJarFullBean>?): RequestManager<LiveJarFullBean> {
        return getLiveJar(true, d)
    }

    /**
     * Sends no parameters; the retry flag, URL, empty params and type token all go to
     * LiveJarCallback, which does the parsing. The single-argument overload passes retry = true.
     */
    fun getLiveJar(retry: Boolean, d: ResponseListener<LiveJarFullBean>?): RequestManager<LiveJarFullBean> {
        val url = AppConfig2.getLiveHost() + "/m/params"
        val params = HttpParams()
        val jarToken = LiveJarFullToken()

        val callback = LiveJarCallback(retry, url, params, jarToken)
        return NetTaskProxy(
            callback, d, false
        )
    }

    /**
     * Wraps one live-source attempt in a PostBean whose other source fields are null. In
     * reportSwitchSource it takes the channelLiveInfos branch, or, when info is null, none of the
     * branches, leaving only cid, index and result set.
     */
    fun reportSwitch(result: Int, cid: Int, index: Int, info: ChannelInfo.channelLiveInfos?) {
        val bean = PostBean(result, cid, index, info)
        reportSwitchSource(bean)
    }

    /**
     * Runs two steps: the /m/objectvodv3 result is reordered in place first, then the same object
     * goes into PlayPolicyCallback for the play-policy request. A null result still reaches that
     * second request.
     */
    fun playPolicy(typeId: String?, programId: String?, listener: ResponseListener<ChooseNumBean>) {
        val c = this
        val params = HttpParams()
        params.addParam("typeId", typeId)
        params.addParam("programId", programId)
        NetTaskProxy(object : CachingRequest<ChooseNumBean>("/m/objectvodv3", params, ChooseNumBean::class.java) {
            override fun onResult(result: ChooseNumBean?) {
                super.onResult(result)
                if (result != null) {
                    //默认类型时倒序
                    if (result.typeId.equals(getDefaultType().toString())) {
                        result.vodDataList?.reverse()
                    }
                    //按序号排序
                    if (result.vodDataList != null) {
                        // Groups with a video list are collected first and each list is sorted by
                        // order in a second pass; groups whose videoDataList is null are left as
                        // they are.
                        val removes = arrayListOf<ChooseNumBean.vodDataList>()
                        for (item in result.vodDataList) {
                            if (item.videoDataList != null) {
                                removes.add(item)
                            }
                        }

                        for (item in removes) {
                            ChannelSorter.sortByOrder(item.videoDataList)
                        }

                    }
                }

                // Created once on first use and reused by later calls, holding whatever the
                // activity reference returned at that moment.
                if (c.playPolicyControl == null) {
                    c.playPolicyControl = PlayPolicyControl(c.activity?.get())
                }
                c.playPolicyControl!!.getPlayPolicy(programId, typeId, 0, PlayPolicyCallback(result)).execute()
            }
        }, listener)
    }

    /**
     * isOld carries the CommentType code (Old = 1, New = 0) and time is added as an object
     * parameter; the same params instance goes to CommentListCallback twice.
     */
    fun commentList(pid: String, commentType: CommentType, time: Long, commentListBeanResponseListener: ResponseListener<CommentListBean>?) {
        val params = HttpParams()
        params.addParam("programId", pid)
        params.addIntParam("isOld", commentType.type)
        params.addObjectParam("time", time)
        NetTaskProxy(CommentListCallback(params, "/m/commentlist", params, CommentListBean::class.java), commentListBeanResponseListener)
    }

    /**
     * Converts each PostBean into a SwitchSourceStatistics and posts the batch in one call. The
     * source kind is picked in a fixed priority: channelLiveInfos, then lunboLiveUrlBean, then
     * dianboLiveBean.
     */
    fun reportSwitchSource(postBeans: List<PostBean>) {
        val beans = arrayListOf<SwitchSourceStatistics>()
        for (p in postBeans) {
            val bean = SwitchSourceStatistics()
            bean.cid = p.cid
            bean.index = p.index
            bean.result = p.result

            if (p.channelLiveInfos != null) {
                bean.quality = p.channelLiveInfos.quality
                val url = p.channelLiveInfos.url
                // A null URL returns from the whole method, so no statistics are posted for the
                // batch, including beans already converted.
                if (url == null) {
                    return
                }

                bean.url = url
                // Uses the URL as the address when no separate address is given.
                bean.address = p.channelLiveInfos.address ?: p.channelLiveInfos.url
                // Only the last two decimal digits of the vendor are kept, e.g. vendor 1203 is
                // reported as 3.
                bean.vendorid = p.channelLiveInfos.vendor % 100

            } else if (p.lunboLiveUrlBean != null) {
                // Quality comes from the optional liveUrlBean and is -1 when none is attached.
                bean.quality = if (p.liveUrlBean != null) p.liveUrlBean!!.quality else -1
                val url = p.lunboLiveUrlBean.url
                if (url == null) {
                    return
                }

                bean.url = url
                bean.address = p.youkuOrLetvId
                // sourceId must be a decimal string or parseInt throws; "105" is reported as
                // vendor 5.
                bean.vendorid = Integer.parseInt(p.lunboLiveUrlBean.sourceId) % 100

            } else if (p.dianboLiveBean != null) {
                bean.quality = if (p.liveUrlBean != null) p.liveUrlBean!!.quality else -1
                bean.url = if (p.liveUrlBean != null) p.liveUrlBean!!.url else null
                bean.address = p.youkuOrLetvId
                bean.vendorid = p.dianboLiveBean.sourceId
                // Only VOD entries get an explicit logid; the other branches leave the bean's
                // default.
                bean.logid = SwitchSourceStatistics.LOG_ID_DIANBO
            }
            beans.add(bean)
        }

        postStatistics(beans)
    }

    fun reportSwitchSource(postBean: PostBean) {
        reportSwitchSource(listOf(postBean))
    }

    /**
     * Returns the last server time if a wall-list response has been seen; otherwise it returns the
     * current device time in milliseconds as a string.
     */
    fun currentRefreshTime(): String {
        var refreshtime: String
        if (this.refreshTime == null) {
            refreshtime = Date().getTime().toString()
        } else {
            refreshtime = this.refreshTime!!
        }
        return refreshtime
    }

    /**
     * Queries /m/tvwallwillplay with only the channel string; unlike the other wall requests it
     * neither sends nor updates refreshTime.
     */
    fun getWillPlayList(cinfo: String, d: ResponseListener<TvWallListBean>?): RequestManager<TvWallListBean> {
        val params = HttpParams()
        params.addParam("cinfo", cinfo)
        val url = AppConfig2.getLiveHost() + "/m/tvwallwillplay"
        return NetTaskProxy(TypedCachingRequest(url, params, TvWallListBean::class.java), d, false)
    }

    /**
     * Routes through getTvWallModifyList, so it calls /m/tvwallmodifylist with the time parameter
     * and updates refreshTime, rather than calling /m/tvwallwillplay.
     */
    fun getWillPlayListByChannels(cinfo: List<ChannelInfo>, d: ResponseListener<TvWallListBean>?): RequestManager<TvWallListBean> {
        return getTvWallModifyList(joinChannelIds(cinfo, null), d)
    }

    /**
     * Sends empty params; the response is parsed through ChannelInfoFullToken inside
     * ChannelInfoFullCallback.
     */
    fun getChannelInfoFull(d: ResponseListener<ChannelInfoFull>?): RequestManager<ChannelInfoFull> {
        val url = AppConfig2.getLiveHost() + "/m/showlivingchannelv2"
        val params = HttpParams()
        return NetTaskProxy(ChannelInfoFullCallback(url, params, ChannelInfoFullToken()), d, false)
    }

    /**
     * Posts the comment text for one program; the listener is typed Any because no response body
     * type is given.
     */
    fun postComment(pid: String, contents: String, listener: ResponseListener<Any>?) {
        val params = HttpParams()
        params.addParam("programId", pid)
        params.addParam("contents", contents)
        NetTaskProxy(CachingRequest<Any>("/m/postcomment", params), listener)
    }

    fun getIptvChannels(d: ResponseListener<IPTVChannelInfo>?): RequestManager<IPTVChannelInfo> {
        val params = HttpParams()
        // Requests the IPTV channel list with no parameters and parses it as IPTVChannelInfo.
        return NetTaskProxy(CachingRequest("m/iptvchannels", params, IPTVChannelInfo::class.java), d, false)
    }

    /**
     * Requests the description of one program by id and parses it as ProgramDescBean.
     */
    fun programDetail(pid: String, listener: ResponseListener<ProgramDescBean>?) {
        val params = HttpParams()
        params.addParam("programId", pid)
        NetTaskProxy(CachingRequest<ProgramDescBean>("/m/programdetail", params, ProgramDescBean::class.java), listener)
    }

    /**
     * Requests /m/vodlist with empty parameters, parsed through DianboCallback as DianboBean.
     */
    fun vodList(listener: ResponseListener<DianboBean>) {
        NetTaskProxy(DianboCallback("/m/vodlist", HttpParams(), DianboBean::class.java), listener)
    }

    /**
     * Lazily set by playPolicy and shared by all of its later calls on this instance.
     */
    private var playPolicyControl: PlayPolicyControl? = null

    /**
     * One switch-source attempt. Which of channelLiveInfos, lunboLiveUrlBean or dianboLiveBean is
     * non-null decides how reportSwitchSource fills the statistics. liveUrlBean only supplies
     * quality and, for VOD, the URL.
     */
    data class PostBean(

        val result: Int,

        val cid: Int,

        val index: Int,

        val channelLiveInfos: ChannelInfo.channelLiveInfos?,
        val youkuOrLetvId: String?,
        val lunboLiveUrlBean: IPTVChannelInfo.chns.urls?,
        val dianboLiveBean: ChooseNumBean.vodDataList.videoDataList?,
        val liveUrlBean: LiveUrlBean.LiveUrl?) {

        /**
         * Shortcut for the channel-live case, with every other source field null.
         */
        constructor(result: Int, cid: Int, index: Int, channelLiveInfos: ChannelInfo.channelLiveInfos?) :
                this(result, cid, index, channelLiveInfos, null, null, null, null)
    }

    /**
     * The numeric type is what commentList sends as isOld; toString returns that number as text,
     * e.g. Old gives "1".
     */
    enum class CommentType(var type: Int) {
        Old(1),
        New(0);

        override fun toString(): String {
            return "" + type
        }

    }

    /**
     * Category codes, labels and quality levels, exposed through getters; the backing fields are
     * private and are not reassigned in this object.
     */
    companion object CategoryNames {

        fun getDefaultType(): Short {
            return defaultType
        }

        fun getFallbackType(): Short {
            return fallbackType
        }

        fun getBaseCode(): Short {
            return baseCode
        }

        fun getTvSeriesType(): Short {
            return tvSeriesType
        }

        fun getVarietyType(): Short {
            return varietyType
        }

        fun getSportsType(): Short {
            return sportsType
        }

        fun getMovieType(): Short {
            return movieType
        }

        fun getKidsType(): Short {
            return kidsType
        }

        fun getLifeType(): Short {
            return lifeType
        }

        fun getFinanceType(): Short {
            return financeType
        }

        fun getScienceType(): Short {
            return scienceType
        }

        fun getNewsType(): Short {
            return newsType
        }

        fun getOtherType(): Short {
            return otherType
        }

        fun getEntertainmentType(): Short {
            return entertainmentType
        }

        fun getGeneralType(): Short {
            return generalType
        }

        fun getCategoryLabels(): Array<String> {
            return categoryLabels
        }

        fun getStandardQuality(): Int {
            return standardQuality
        }

        fun getHighQuality(): Int {
            return highQuality
        }

        fun getUltraQuality(): Int {
            return ultraQuality
        }

        private val typeOne: Short = 1
        private val typeTwo: Short = 2
        private val typeThree: Short = 3
        private val typeFour: Short = 4
        private val typeFive: Short = 5
        private val typeSix: Short = 6
        private val typeSeven: Short = 7
        private val typeEight: Short = 8
        private val typeTwelve: Short = 12
        private val typeThirteen: Short = 13

        /**
         * 11 is the type that playPolicy reverses. The fallback code 12 equals generalType, so
         * getCategoryName(getFallbackType()) yields the general label.
         */
        private var defaultType: Short = 11
        private var fallbackType = typeTwelve

        private var baseCode: Short = 51
        private var tvSeriesType = typeOne
        private var varietyType = typeTwo
        private var sportsType = typeThree
        private var movieType = typeFour
        private var kidsType = typeFive
        private var lifeType = typeSix
        private var financeType = typeSeven
        private var scienceType = typeEight
        /**
         * Derived codes: news is 1 + 8 = 9, other is 1 + 8 + 1 = 10 and entertainment is 1 * 8 + 3
         * = 11. Entertainment therefore equals defaultType, and getCategoryName(11) returns the
         * entertainment label.
         */
        private var newsType = (typeOne + typeEight).toShort()
        private var otherType = (typeOne + typeEight + typeOne).toShort()
        private var entertainmentType = (typeOne * typeEight + typeThree).toShort()
        private var generalType = 12.toShort()
        private val noneType: Short = -1
        private val liveLogId: Short = 101

        /**
         * Two-character labels carry four spaces in the middle, the same form formatName produces,
         * so formatted names can be matched here by indexOfLabel.
         */
        private val categoryLabels = arrayOf("推    荐", "电视剧", "娱    乐", "电    影", "体    育", "新    闻", "少    儿", "综    合")

        /**
         * Quality levels ordered low to high; isAtLeastHd depends on this ordering.
         */
        private val standardQuality = 0
        private val highQuality = 1
        private val ultraQuality = 2

        /**
         * Checks the codes one after another and returns the first matching label; all twelve
         * codes it checks are distinct. For example, 3 gives the sports label, and an unknown code
         * such as -1 gives "".
         */
        fun getCategoryName(categoryType: Short): String {
            if (categoryType == getVarietyType()) {
                return "综    艺"
            } else if (categoryType == getTvSeriesType()) {
                return "电视剧"
            } else if (categoryType == getMovieType()) {
                return "电    影"
            } else if (categoryType == getSportsType()) {
                return "体    育"
            } else if (categoryType == getNewsType()) {
                return "新    闻"
            } else if (categoryType == getFinanceType()) {
                return "财经"
            } else if (categoryType == getLifeType()) {
                return "生活"
            } else if (categoryType == getScienceType()) {
                return "科教"
            } else if (categoryType == getKidsType()) {
                return "少    儿"
            } else if (categoryType == getOtherType()) {
                return "其他"
            } else if (categoryType == getEntertainmentType()) {
                return "娱    乐"
            } else if (categoryType == getGeneralType()) {
                return "综    合"
            } else {
                return ""
            }
        }

        /**
         * 是否为高清及以上画质
         */
        fun isAtLeastHd(quality: Int): Boolean {
            // True for 1, 2 or any larger value, and false for 0 and the -1 used when quality is
            // unknown.
            return quality >= getHighQuality()
        }

        //规范化中文名字，如果是两个字的中文，找中间插入
        fun formatName(name: String): String {
            // Only names of exactly two characters change; a three-character name such as the TV
            // series label is returned unchanged.
            var name = name
            if (name.length == 2) {
                name = name[0].toString() + "    " + name[1].toString()
            }
            return name
        }

        //获取频道分类指示
        fun indexOfLabel(name: String): Int {
            // Returns the label's position, 0 to 7. A name not in the list gets 10000, larger than
            // any real position.
            var index = 0
            for (s in getCategoryLabels()) {
                if (s == name) {
                    return index
                }
                index++
            }
            return 10000
        }

        //获取清晰度描述
        fun getQualityName(quality: Int): String {
            // Maps 0, 1 and 2 to their names; any other value, including -1, gives "".
            return if (quality == getStandardQuality()) {
                "标清"
            } else if (quality == getHighQuality()) {
                "高清"
            } else if (quality == getUltraQuality()) {
                "超清"
            } else {
                ""
            }
        }
    }
}

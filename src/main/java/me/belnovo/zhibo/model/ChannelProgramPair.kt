/*
 * Wraps one playable item (a live channel, an IPTV channel or an on-demand program) together with
 * optional schedule and episode data, so callers can read a single set of getters. The secondary
 * constructors and ofChannel fill only the slots they take and leave the rest null. The getters
 * then fall back from one slot to the next, and ctype picks the item kind from the slots that are
 * set. equals and hashCode are keyed on the channel id or the on-demand programId.
 */
package me.belnovo.zhibo.model

import java.io.Serializable
import me.belnovo.zhibo.bean.ChannelInfo
import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.bean.DianboBean
import me.belnovo.zhibo.bean.IPTVChannelInfo
import me.belnovo.zhibo.bean.TvWallListBean

/**
 * 产品统一对象
 */
data class ChannelProgramPair(
        val channelInfo: ChannelInfo?,
        val iptvChannelInfo: IPTVChannelInfo.chns?,
        val dianboProgramInfo: DianboBean.list.programList?,
        val programData: TvWallListBean.pgs?,
        var vodProgram: ChooseNumBean.vodDataList?
) : Serializable {


    companion object {
        /**
         * Only channelInfo is set, so ctype is ZhiBo and cid is the channel's channelId.
         */
        fun ofChannel(channel: ChannelInfo) = ChannelProgramPair(channel, null, null, null, null)
    }

    /**
     * Compares on the first identity both sides share: channelInfo when both have one, then the
     * IPTV cid when both have one, then this side's on-demand programId against the other's.
     * Example: a channelInfo-only pair and an IPTV-only pair with the same cid fail the first two
     * checks, and with no programId they compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChannelProgramPair) {
            return false
        }
        when {
            other.channelInfo != null && channelInfo != null -> {
                return channelInfo.equals(other.channelInfo)
            }
            iptvChannelInfo != null && other.iptvChannelInfo != null -> {
                return iptvChannelInfo.cid.equals(other.iptvChannelInfo.cid)
            }
            dianboProgramInfo?.programId != null -> {
                return dianboProgramInfo.programId == other.dianboProgramInfo?.programId
            }
            else -> return false
        }
    }

    /**
     * Hashes cid, falling back to the on-demand programId and then to 0.
     */
    override fun hashCode(): Int = cid?.hashCode() ?: dianboProgramInfo?.programId?.hashCode() ?: 0


    constructor(
            channelInfo: ChannelInfo?,
            pgs: TvWallListBean.pgs?
    ) : this(channelInfo, null, null, pgs, null)

    constructor(
            channelInfo: ChannelInfo?,
            vodP: ChooseNumBean.vodDataList?,
            pgs: TvWallListBean.pgs?
    ) : this(channelInfo, null, null, pgs, vodP)

    constructor(
            channelInfo: ChannelInfo?,
            chns: IPTVChannelInfo.chns?,
            pgs: TvWallListBean.pgs?
    ) : this(channelInfo, chns, null, pgs, null)

    constructor(
            iptvChn: IPTVChannelInfo.chns?,
            pgs: TvWallListBean.pgs?
    ) : this(null, iptvChn, null, pgs, null)

    constructor(
            iptvChn: IPTVChannelInfo.chns?,
            vodP: ChooseNumBean.vodDataList?,
            pgs: TvWallListBean.pgs?
    ) : this(null, iptvChn, null, pgs, vodP)


    constructor(
            dianboPro: DianboBean.list.programList?,
            vodP: ChooseNumBean.vodDataList?
    ) : this(null, null, dianboPro, null, vodP)


    /**
     * Takes channelInfo's channelId first, then the IPTV cid; it is null when neither channel slot
     * is set.
     */
    val cid: String? get() =
            channelInfo?.channelId ?: iptvChannelInfo?.cid

    val hasHd get() = channelInfo?.hasHd() ?: iptvChannelInfo?.hasHd() ?: false

    /**
     * pid and pname prefer the on-demand program over programData, while pthumb below checks
     * programData first.
     */
    val pid get() = dianboProgramInfo?.programId ?: programData?.programId

    val pname get() = dianboProgramInfo?.name ?: programData?.sn ?: ""

    val pthumb get() = programData?.thumb ?: dianboProgramInfo?.thumb

    val ptypeid get() = dianboProgramInfo?.typeId ?: programData?.typeId

    val cname: String get() = channelInfo?.shortChannelName ?: iptvChannelInfo?.name ?: ""

    /**
     * Example: a pair with channelInfo and vodProgram is a channel episode, so name is
     * programData's sn (empty if absent) rather than the channel name, even though ctype stays
     * ZhiBo.
     */
    val name get() = when {
        isChannelVod() -> programData?.sn ?: ""
        ctype == Ctype.DianBo -> pname
        else -> cname
    }

    /**
     * Checked in order, so a set dianboProgramInfo wins over any channel slot, and vodProgram
     * counts as DianBo only when no channel is set; the result is null when all four of these
     * slots are null.
     */
    val ctype get() = when {
        dianboProgramInfo != null -> Ctype.DianBo
        channelInfo != null -> Ctype.ZhiBo
        iptvChannelInfo != null -> Ctype.LunBo
        vodProgram != null -> Ctype.DianBo
        else -> null
    }


    val zhiboSourceUrls get() = channelInfo?.channelLiveInfos

    /**
     * clogo and clogolarge both fall back to the same IPTV logo.
     */
    val clogo get() = channelInfo?.channelLogo ?: iptvChannelInfo?.logo

    val clogolarge get() = channelInfo?.channelLogoLarge ?: iptvChannelInfo?.logo

    /**
     * True when an episode is attached to a live or IPTV channel, which is the first case name
     * checks.
     */
    fun isChannelVod() = vodProgram != null && (channelInfo != null || iptvChannelInfo != null)

    val pnum get() = programData?.number

    val lunboVodVid get() = programData?.vid

    /**
     * Start time read from programData's cdate; it is null without program data.
     */
    val pstarttime: Long? get() = programData?.cdate?.time

    enum class Ctype {
        ZhiBo, LunBo, DianBo
    }
    /**
     * Lists every programData field in one string; data is checked for null first, so the !! calls
     * below cannot throw.
     */
    fun tvwallDataToString(data : TvWallListBean.pgs?) : String{
        if(data == null){
            return "TvWallData is null"
        }
        return "TvWallData{"+"cid="+data!!.getCid()+", ctry=\'"+data!!.getCtry()+'\''+", ishd="+data!!.getIshd()+", typeId="+data!!.getTypeId()+", programId=\'"+data!!.getProgramId()+'\''+", number=\'"+data!!.getNumber()+'\''+", sn=\'"+data!!.getSn()+'\''+", cdate="+data!!.getCdate()+", cedate="+data!!.getCedate()+", flcate=\'"+data!!.getFlcate()+'\''+", thumb=\'"+data!!.getThumb()+'\''+", weight="+data!!.getWeight()+", nn=\'"+data!!.getNn()+'\''+", ndate="+data!!.getNdate()+", nedate="+data!!.getNedate()+", rank="+data!!.getRank()+", duration="+data!!.getDuration()+", vid=\'"+data!!.getVid()+'\''+", epgExt=\'"+data!!.getEpgExt()+'\''+'}'
    }
}

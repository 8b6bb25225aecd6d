/*
 * Sorts channel-program pairs in one of two ways. When either side's programme is flagged isXinWen
 * or isTiYu and both sides have channel info, channel priority ascending comes first and programme
 * weight settles ties. Otherwise only programme weight is used, heavier first, with pairs lacking
 * a programme placed last.
 */
package me.belnovo.zhibo.model

import java.util.Comparator

internal object ProgramPriorityComparator : Comparator<ChannelProgramPair> {
    override fun compare(p1: ChannelProgramPair?, p2: ChannelProgramPair?): Int {
        var result = 1
        val cinfo1 = p1!!.channelInfo
        val cinfo2 = p2!!.channelInfo
        // Only one of the two programmes needs to be flagged. For example, a flagged programme at
        // priority 2 against an unflagged one at priority 1 puts the unflagged pair first,
        // whatever the weights.
        if ((p1.programData != null && (p1.programData!!.isXinWen || p1.programData!!.isTiYu)
                        || p2.programData != null && (p2.programData!!.isXinWen || p2.programData!!.isTiYu))
                && cinfo1 != null && cinfo2 != null) {
            if (cinfo1.priority > cinfo2.priority) {
                result = 1
            } else if (cinfo1.priority < cinfo2.priority) {
                result = -1
            } else {
                // Reached only with equal priorities; from here the logic matches the weight-only
                // branch below.
                if (p1.programData == null && p2.programData == null) {
                    /* equals*/
                    result = 0
                } else if (p1.programData == null) {
                    /* p1 behind p2 */
                    result = 1
                } else {
                    if (p2.programData == null) {
                        /* p1 come front than p2*/
                        result = -1
                    } else {
                        // A higher weight sorts earlier, so weights 80 and 50 give -1 and the 80
                        // pair leads.
                        if (p1.programData!!.weight > p2.programData!!.weight) {
                            result = -1
                        } else if (p1.programData!!.weight == p2.programData!!.weight) {
                            result = 0
                        } else {
                            result = 1
                        }
                    }
                }
            }
        } else {
            // Weight-only ordering also applies whenever either pair lacks channel info, even for
            // flagged programmes.
            if (p1.programData == null && p2.programData == null) {
                /* equals*/
                result = 0
            } else if (p1.programData == null) {
                /* p1 behind p2 */
                result = 1
            } else {
                if (p2.programData == null) {
                    /* p1 come front than p2*/
                    result = -1
                } else {
                    if (p1.programData!!.weight > p2.programData!!.weight) {
                        result = -1
                    } else if (p1.programData!!.weight == p2.programData!!.weight) {
                        result = 0
                    } else {
                        result = 1
                    }
                }
            }
        }
        return result
    }
}

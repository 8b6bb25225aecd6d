/*
 * Orders channel-program pairs by programme weight, highest first. Pairs without a programme are
 * placed after those that have one, and two such pairs compare as equal. This is the same ordering
 * as the weight-only branch of ProgramPriorityComparator.
 */
package me.belnovo.zhibo.model

import java.util.Comparator

internal object ProgramWeightComparator : Comparator<ChannelProgramPair> {
    override fun compare(p1: ChannelProgramPair?, p2: ChannelProgramPair?): Int {
        var result = -1
        /* p1 come front than p2*/
        if (p1!!.programData == null && p2!!.programData == null) {
            /* equals*/
            result = 0
        } else if (p1.programData == null) {
            /* p1 behind p2 */
            result = 1
        } else {
            if (p2!!.programData == null) {
                /* p1 come front than p2*/
                result = -1
            } else {
                // For example, weights 3 and 7 give 1, so the weight-7 pair comes first.
                if (p1.programData!!.weight > p2.programData!!.weight) {
                    result = -1
                } else if (p1.programData!!.weight == p2.programData!!.weight) {
                    result = 0
                } else {
                    result = 1
                }
            }
        }
        return result
    }
}

/*
 * Identity function over the lists that pair each category with its program pairs: it returns the
 * very list instance it receives, so callers keep working on the original copy-on-write lists and
 * never get a copy.
 */
package me.belnovo.zhibo.activity

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.Pair
import me.belnovo.zhibo.model.ChannelOrProgramCategory
import me.belnovo.zhibo.model.ChannelProgramPair

internal object PairListIdentity : Function1<CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>, CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>> {

    override fun invoke(input: CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>>): CopyOnWriteArrayList<Pair<ChannelOrProgramCategory, CopyOnWriteArrayList<ChannelProgramPair>>> {
        return input
    }
}

/*
 * Immutable event carrying a ChannelProgramPair.Ctype; its package-private field is readable only
 * within this package.
 */
package me.belnovo.zhibo.bean.event;

import me.belnovo.zhibo.model.ChannelProgramPair;

public class ChangeChannelEvent {

    final ChannelProgramPair.Ctype ctype;

    public ChangeChannelEvent(ChannelProgramPair.Ctype ctype) {
        this.ctype = ctype;
    }
}

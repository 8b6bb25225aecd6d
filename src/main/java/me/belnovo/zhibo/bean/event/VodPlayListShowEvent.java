/*
 * Immutable event carrying a single final boolean saying whether to show.
 */
package me.belnovo.zhibo.bean.event;

public class VodPlayListShowEvent {

    public final boolean show;

    public VodPlayListShowEvent(boolean show) {
        this.show = show;
    }
}

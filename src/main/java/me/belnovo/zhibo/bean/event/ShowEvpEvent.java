/*
 * Immutable event whose only payload is a final show flag.
 */
package me.belnovo.zhibo.bean.event;

public class ShowEvpEvent {

    public final boolean show;

    public ShowEvpEvent(boolean show) {
        this.show = show;
    }
}

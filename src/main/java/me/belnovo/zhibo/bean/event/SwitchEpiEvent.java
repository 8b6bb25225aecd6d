/*
 * Immutable event carrying one int, index, fixed at construction.
 */
package me.belnovo.zhibo.bean.event;

public class SwitchEpiEvent {
    public final int index;

    public SwitchEpiEvent(int index) {
        this.index = index;
    }
}

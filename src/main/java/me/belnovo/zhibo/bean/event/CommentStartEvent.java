/*
 * Immutable event carrying one boolean, start, fixed at construction.
 */
package me.belnovo.zhibo.bean.event;

public class CommentStartEvent {
    public final boolean start;

    public CommentStartEvent(boolean _start) {
        start = _start;
    }
}

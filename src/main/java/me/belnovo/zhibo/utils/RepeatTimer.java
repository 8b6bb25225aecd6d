/*
 * Repeats a callback on a java.util.Timer in two ways. Instance mode, through start, calls a
 * ControlledTickListener on the timer's own thread and stops when the listener returns true or
 * after maxCount ticks. The static schedule methods instead post each tick through a Handler, so
 * listeners run on the thread that called schedule; these stop when the listener returns true or
 * at stopTick. restart reuses the static path with the instance's settings.
 */
package me.belnovo.zhibo.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatTimer {
    /**
     * -1 or 0 means no limit; a positive value stops the timer after that many ticks.
     */
    public final int maxCount;
    private ControlledTickListener listener;
    private long delayMillis;
    private long periodMillis;
    private Timer timer;
    private int count;

    public RepeatTimer(long delayMillis, long periodMillis, int maxCount, ControlledTickListener listener) {
        this.delayMillis = delayMillis;
        this.periodMillis = periodMillis;
        this.listener = listener;
        this.maxCount = maxCount;
        if (this.listener != null) {
            // Gives the listener the back-reference that onTick passes on; a listener shared by
            // two RepeatTimers keeps only the last one.
            this.listener.timer = this;
        }
    }

    public RepeatTimer(long delayMillis, long periodMillis, ControlledTickListener listener) {
        this(delayMillis, periodMillis, -1, listener);
    }

    /**
     * Ticks are delivered on the handler's thread; the timer stops once the listener returns true
     * or, when stopTick is not negative, at that tick.
     */
    public static Timer schedule(long delayMillis, long periodMillis, final int stopTick, final TickListener listener) {
        // Created with no Looper argument, so schedule must be called on a thread that has a
        // Looper, and ticks run on that thread.
        final TimerHandler timerHander = new TimerHandler();
        final TimerState state = new TimerState();
        if (stopTick >= 0) {
            state.listener = new TickListener() {
                @Override
                public boolean onTick(int tickCount) {
                    // Example: stopTick 4 delivers ticks 0 to 4 and cancels after the fifth,
                    // unless the listener stops it earlier.
                    return (listener != null && listener.onTick(tickCount)) || stopTick == tickCount;
                }
            };
        } else {
            state.listener = listener;
        }
        
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = state;
                timerHander.sendMessage(msg);
            }
        };
        // A zero or negative period gives a single tick after the delay.
        if (periodMillis > 0) {
            state.timer.schedule(task, delayMillis, periodMillis);
        } else {
            state.timer.schedule(task, delayMillis);
        }
        return state.timer;
    }

    public static Timer schedule(long delayMillis, long periodMillis, TickListener listener) {
        return schedule(delayMillis, periodMillis, -1, listener);
    }

    public static Timer schedule(long delayMillis, TickListener listener) {
        return schedule(delayMillis, -1, listener);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void start() {
        // A cancelled Timer cannot be rescheduled, so each start cancels the previous one and
        // creates a new Timer.
        cancel();
        count = 0;
         timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, not on the thread that called start.
                boolean stop = listener.onTickControlled(count, RepeatTimer.this);
                count++;
                // Example: maxCount 3 runs ticks 0, 1 and 2; count reaches 3 after the third and
                // the timer is cancelled.
                if(stop || (count == maxCount && maxCount > 0)) {
                    timer.cancel();
                }
            }
        };

        if(periodMillis > 0) {
            timer.schedule(timerTask, delayMillis, periodMillis);
        } else {
            timer.schedule(timerTask, delayMillis);
        }


    }

    public void restart() {
        cancel();
        // With maxCount -1 the stop tick is -2, which is negative, so ticks continue until the
        // listener returns true.
        timer = schedule(delayMillis, periodMillis, maxCount - 1, listener); // the last tick of maxCount ticks, as start()
    }

    public interface TickListener {
        boolean onTick(int tickCount);
    }

    public static abstract class IndexTickListener implements TickListener {
        @Override
        public final boolean onTick(int tickCount) {
            onIndex(tickCount);
            // Never stops the timer itself; stopping relies on stopTick, maxCount or cancel.
            return false;
        }

        public abstract void onIndex(int tickCount);
    }

    public static abstract class SimpleTickListener implements TickListener {
        @Override
        public final boolean onTick(int tickCount) {
            onFire();
            return false;
        }

        public abstract void onFire();
    }
    public static abstract class ControlledTickListener implements TickListener {
        private RepeatTimer timer;

        @Override
        public final boolean onTick(int tickCount) {
            return onTickControlled(tickCount, timer);
        }

        public abstract boolean onTickControlled(int tickCount, RepeatTimer timer);
    }

    /**
     * One is made per schedule call; it travels in each Message so the handler can count ticks and
     * cancel the right Timer.
     */
    static class TimerState {
        TickListener listener;
        int tickCount;
        final Timer timer = new Timer();
    }

    static class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            TimerState state = (TimerState) msg.obj;
            if (state.listener.onTick(state.tickCount)) {
                state.timer.cancel();
            }
            state.tickCount++;
        }

    }
}

/*
 * Starts a RepeatTimer on ACTION_DOWN whose ticks call onRepeat with a count growing from 1, and
 * on ACTION_UP or ACTION_CANCEL cancels it and resets the count.
 */
package me.belnovo.zhibo.ui;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

import me.belnovo.zhibo.utils.RepeatTimer;

/**
 * 如果按住1秒不放, 则每隔一定的时间触发操作
 */
abstract public class RepeatTouchListener implements View.OnTouchListener{
    private Timer repeatTimer;

    private int repeatCount;

    protected abstract void onRepeat(int repeatCount);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The null check keeps a second DOWN from starting another timer while one runs.
                if (repeatTimer == null) {
                    repeatTimer = RepeatTimer.schedule(1000, 100, new RepeatTimer.TickListener() {
                        @Override
                        public boolean onTick(int tick) {
                            repeatCount++;
                            onRepeat(repeatCount);
                            return false;
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                repeatCount = 0;
                repeatTimer.cancel();
                repeatTimer = null;
        }
        // Returning false leaves the event unconsumed, so the view still does its own touch
        // handling.
        return false;
    }

}

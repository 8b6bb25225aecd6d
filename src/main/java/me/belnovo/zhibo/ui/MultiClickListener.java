/*
 * Calls onMultiClick after a burst of more than four rapid clicks: clicks 1 to 4 raise clickCount
 * from 0 to 4, and each further click restarts a 500 ms timer that then calls onMultiClick. Every
 * click also restarts a 200 ms timer that zeroes the count, so a gap over 200 ms between clicks
 * starts the burst over.
 */
package me.belnovo.zhibo.ui;

import android.view.View;

import java.util.Timer;

import me.belnovo.zhibo.utils.RepeatTimer;

/**
 * 多次点击触发
 */
abstract public class MultiClickListener implements View.OnClickListener{

    int clickCount = 0;

    Timer resetTimer;

    Timer delayedClickTimer;

    boolean multiClickTriggered;

    private void scheduleCountReset() {
        if (resetTimer != null) {
            //取消之前的, 重新计时
            resetTimer.cancel();
        }
        resetTimer = RepeatTimer.schedule(200, new RepeatTimer.SimpleTickListener() {
            @Override
            public void onFire() {
                clickCount = 0;
            }
        });
    }

    @Override
    public void onClick(final View view) {

        if (clickCount < 4) {
            //点击次数不足,继续计数
            clickCount++;
        } else {
            //触发
            if (delayedClickTimer != null) {
                //因为需要重新计时,所以取消之前的timer(如果有的话)
                delayedClickTimer.cancel();
            }
            // Because the delay restarts on each extra click, clicking on fires onMultiClick once,
            // 500 ms after the last click, with that click's view.
            delayedClickTimer = RepeatTimer.schedule(500, new RepeatTimer.SimpleTickListener() {
                @Override
                public void onFire() {
                    onMultiClick(view);
                }
            });
            multiClickTriggered = true;
        }

        //两个点击之间的时间间隔超过0.2秒，重新计时
        scheduleCountReset();
    }

    protected abstract void onMultiClick(View view);
}

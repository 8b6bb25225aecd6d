/*
 * Tracks activities on a shared static stack of ActivityRecord entries, fed by lifecycle callbacks
 * that cast the observed object to Activity. Each manager instance remembers only the record it
 * made in recordCreated and updates that record's state code on later events, so reusing one
 * instance for several activities would overwrite currentRecord. When the stack empties on
 * destroy, AppModel is marked exiting; when the topmost activity stops, a 2-second timer is set
 * that fires unless a create or destroy cancels it first.
 */
package me.belnovo.zhibo.ui;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.belnovo.zhibo.LogoActivity;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.utils.RepeatTimer;

public class ActivityStackManager implements LifecycleCallbacks{
    /**
     * Static, so shared by every manager instance; entries are in creation order with the newest
     * at the end.
     */
    private static List<ActivityRecord> activityStack = new ArrayList<ActivityRecord>();
    ActivityRecord currentRecord;

    public void recordCreated(Activity activity) {
        if(exitTimer!=null){
            Log.d("baseactivity","oncreate 取消exit定时器");
            exitTimer.cancel();
            exitTimer = null;
        }
        // State codes used here: 0 created, 1 started, 2 resumed, 3 paused, 4 stopped, 5
        // destroyed; toString maps them through BaseActivity.lifecycleNames.
        currentRecord = new ActivityRecord(activity);
        currentRecord.state = 0;
        activityStack.add(currentRecord);

        Log.d("baseactivity","create "+activityStack.toString());

    }

    /**
     * Static, so a timer set by one instance can be cancelled by another; only create and destroy
     * cancel it, start and resume do not.
     */
    static Timer exitTimer;

    public void recordDestroyed(Activity activity) {

        if(exitTimer!=null){
            Log.d("baseactivity","ondestory 取消exit定时器");
            exitTimer.cancel();
            exitTimer = null;
        }

        if(currentRecord!=null) {
            currentRecord.state = 5;
            // ActivityRecord does not override equals, so removal is by identity and other
            // activities' entries are untouched.
            activityStack.remove(currentRecord);
            if(activityStack.size()==0){
                Log.d("baseactivity","app 完全关闭");
                AppModel.getInstance().setExiting(true);
            }
            Log.d("baseactivity","destory "+activityStack.toString());
        }
    }

    public void recordResumed(Activity activity) {
        if(currentRecord!=null) {
            currentRecord.state = 2;
        }
    }
    public void recordStarted(Activity activity) {

        if(currentRecord!=null) {
            currentRecord.state = 1;
        }
        Log.d("baseactivity","start "+activityStack.toString());
    }
    public void recordPaused(Activity activity) {
        if(currentRecord!=null) {
            currentRecord.state = 3;
        }
    }
    public void recordStopped(Activity activity) {
        if(currentRecord!=null) {
            currentRecord.state = 4;
            //如果是最上层的activity
            if(activityStack.size()>0 &&activityStack.get(activityStack.size()-1)==currentRecord){
                if(!LogoActivity.class.equals(activity.getClass())) {
                    // If no activity is created or destroyed within 2000 ms,
                    // AppModel.setExiting(false) runs; the logo activity is exempt.
                    exitTimer = RepeatTimer.schedule(2000, new RepeatTimer.SimpleTickListener() {
                        @Override
                        public void onFire() {
                            Log.d("baseactivity", "用户退出");
                            AppModel.getInstance().setExiting(false);
                        }
                    });
                }else{
                    Log.d("baseactivity","logoactivity忽略退出");
                }
            }
        }
        Log.d("baseactivity","stop "+activityStack.toString());
    }

    @Override
    public void onCreated(Object t) {
        recordCreated((Activity) t);
    }

    @Override
    public void onDestroyed(Object t) {
        recordDestroyed((Activity) t);
    }

    @Override
    public void onResumed(Object t) {
        recordResumed((Activity) t);
    }

    @Override
    public void onStarted(Object t) {
        recordStarted((Activity) t);
    }

    @Override
    public void onPaused(Object t) {
        recordPaused((Activity) t);
    }

    @Override
    public void onStopped(Object t) {
        recordStopped((Activity) t);
    }

    public static class ActivityRecord {
        /**
         * Weak so the record does not keep a destroyed activity in memory; activityClass stays
         * available for toString.
         */
        public WeakReference<Activity> activityRef;
        public Class<? extends Activity> activityClass;
        public int state = -1;

        public ActivityRecord(Activity activity) {
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
                activityClass = activity.getClass();
            }
        }

        @Override
        public String toString() {
            // A state of -1 (never set) prints as -1 instead of indexing the names array.
            return activityClass.getSimpleName() + "-" + (state >= 0 ? BaseActivity.lifecycleNames[state]: "-1" );
        }
    }
}

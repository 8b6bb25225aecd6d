/*
 * Collects AsyncTasks registered by its owner and, when the observed activity is destroyed,
 * cancels the unfinished ones and forgets all of them. The other lifecycle events forward to empty
 * handle hooks that subclasses may override; the observed object must be an Activity for the
 * casts.
 */
package me.belnovo.zhibo.ui;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理AsyncTask, 在destroyed时取消正在运行的任务
 */
public class AsyncTaskTracker implements LifecycleCallbacks{

    @Override
    public void onCreated(Object t) {
        handleCreated((Activity) t);
    }

    public void handleCreated(Activity t){}

    @Override
    public void onDestroyed(Object t) {
        cancelRunningTasks((Activity) t);
    }

    @Override
    public void onResumed(Object t) {
        handleResumed((Activity) t);
    }

    public void handleResumed(Activity t){}

    @Override
    public void onPaused(Object t) {
        handlePaused((Activity) t);
    }

    public void handlePaused(Activity t){}

    @Override
    public void onStarted(Object t) {
        handleStarted((Activity) t);
    }

    public void handleStarted(Activity t){}

    @Override
    public void onStopped(Object t) {
        handleStopped((Activity) t);
    }

    public void handleStopped(Activity t){}

    /**
     * Created lazily on the first add and null until then, which every method checks.
     */
    List<AsyncTask> tasks;

    public void addTask(AsyncTask task) {
        if (task != null) {
            if (tasks == null) {
                tasks = new ArrayList<AsyncTask>();
            }
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
            // Pruning on each add and remove keeps finished tasks from piling up in the list.
            removeFinishedTasks();
        }
    }

    public void removeTask(AsyncTask task) {
        if (task != null && tasks != null) {
            tasks.remove(task);
        }
        removeFinishedTasks();
    }

    private void removeFinishedTasks() {
        if (tasks != null) {
            // Finished tasks are collected first and removed afterwards, because removing inside
            // the for-each loop would throw ConcurrentModificationException.
            List<AsyncTask> finishedTasks = null;
            for (AsyncTask task : tasks) {
                if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    if (finishedTasks == null) {
                        finishedTasks = new ArrayList<AsyncTask>();
                    }
                    finishedTasks.add(task);
                }
            }
            if (finishedTasks != null) {
                tasks.removeAll(finishedTasks);
            }
        }
    }

    public void cancelRunningTasks(Activity a) {
        if (tasks != null) {
            for (AsyncTask task : tasks) {
                if (task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
                    // cancel(true) also interrupts a task whose background work is running; the
                    // list is cleared afterwards, so finished and already-cancelled tasks are
                    // dropped too.
                    task.cancel(true);
                }
            }
            tasks.clear();
        }
    }
}

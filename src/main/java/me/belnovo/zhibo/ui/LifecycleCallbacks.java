/*
 * Receives six lifecycle events, each carrying the observed object of type T.
 */
package me.belnovo.zhibo.ui;

/**
 * activity生命周期
 */
public interface LifecycleCallbacks<T> {
    void onCreated(T t);
    void onDestroyed(T t);
    void onResumed(T t);
    void onStarted(T t);
    void onPaused(T t);
    void onStopped(T t);
}

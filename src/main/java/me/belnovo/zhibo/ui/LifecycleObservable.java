/*
 * Lets LifecycleCallbacks listeners subscribe to and leave an object's lifecycle events.
 */
package me.belnovo.zhibo.ui;

/**
 * 可被监听lifecycle事件的对象
 */
public interface LifecycleObservable<T> {

    void addCallback(LifecycleCallbacks<T> calback);

    void removeCallback(LifecycleCallbacks<T> callback);
}

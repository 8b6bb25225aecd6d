/*
 * Registers the observed object with the default EventBus on create and unregisters it on destroy,
 * ignoring other events. Any exception from register or unregister is printed and swallowed so
 * lifecycle dispatch goes on.
 */
package me.belnovo.zhibo.ui;

import de.greenrobot.event.EventBus;

/**
 * 在onCreated和onDestroyed时分别通知EventBus
 */
public class EventBusRegistrar<T> implements LifecycleCallbacks<T> {
    @Override
    public void onCreated(T t) {
        try {
            EventBus.getDefault().register(t);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyed(T t) {
        try {
            EventBus.getDefault().unregister(t);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResumed(T t) {

    }

    @Override
    public void onStarted(T t) {

    }

    @Override
    public void onPaused(T t) {

    }

    @Override
    public void onStopped(T t) {

    }
}

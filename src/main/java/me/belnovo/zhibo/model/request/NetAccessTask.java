/*
 * AsyncTask that runs a DataRequest off the main thread and ties it to a LifecycleObservable.
 * onPreExecute sends notifyStart, doInBackground calls load, and onPostExecute passes the result
 * to notifyResponse and then unregisters the lifecycle callback. With FLAG_AUTO_RESUME, the inner
 * observer cancels a running task on stop and, on the next start, runs a fresh task around the
 * same DataRequest, because an AsyncTask instance can execute only once. The observer's
 * restorePending flag links that cancel path to the restart.
 */
package me.belnovo.zhibo.model.request;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import me.belnovo.zhibo.model.cache.BaseRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.ui.LifecycleCallbacks;
import me.belnovo.zhibo.ui.LifecycleObservable;

/**
 * 网络请求任务
 */
public class NetAccessTask extends AsyncTask<Void, Void, RequestResult> {
    /**
     * 构造后立即执行请求
     */
    public static final int FLAG_AUTO_EXECUTE = 0x0001;

    /**
     * 如果在onStop的时候还没有完成请求，则取消请求，在onStart的时候恢复请求
     */
    public static final int FLAG_AUTO_RESUME = 0x0002;

    /**
     * 执行请求
     */
    private DataRequest worker;

    /**
     * 标记，见FLAG_XXX
     */
    private int flags = 0;

    /**
     * 所绑定的生命周期对象的弱引用
     */
    private WeakReference<LifecycleObservable> listenerRef;

    /**
     * 绑定一个生命周期对象，并注册生命周期回调
     */
    public void attach(LifecycleObservable observable) {
        // A null observable leaves the task unbound, so no lifecycle event will cancel or restart
        // it.
        if (observable != null) {
            observable.addCallback(observer);
            listenerRef = new WeakReference<>(observable);
        }
    }

    public NetAccessTask(BaseRequest originalRequest, ResponseListener listener) {
        this(originalRequest, listener, FLAG_AUTO_EXECUTE);
    }

    public NetAccessTask(BaseRequest originalRequest, ResponseListener listener, int flags) {
        worker = new DataRequest(originalRequest, listener);
        this.flags = flags;
        // Executing from the constructor means the task is already started before any attach call
        // binds it.
        if (hasFlag(FLAG_AUTO_EXECUTE)) {
            this.execute();
        }
    }

    /**
     * Used only by the restart path. Flags stay 0, so the copy neither auto-executes here nor
     * restarts itself after a later stop.
     */
    private NetAccessTask(DataRequest worker) {
        this.worker = worker;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        return runWorker(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        worker.notifyStart();
    }

    @Override
    protected void onPostExecute(RequestResult retValue) {
        onResult(retValue);
    }

    @Override
    protected void onCancelled(RequestResult result) {
        deliverCancel(result);
    }

    protected void onResult(RequestResult retValue) {
        worker.notifyResponse(retValue);
        detachListener();
    }

    /**
     * An exception from load becomes a FAILURE result carrying the request's config as meta, so
     * the listener still gets a response.
     */
    protected RequestResult runWorker(Void... voids) {
        RequestResult result = null;
        try {
            result = worker.load(voids);
        } catch (Exception e) {
            e.printStackTrace();
            result = new RequestResult(RetStatus.FAILURE).setMeta(worker.source.getConfig());
        }
        return result;
    }

    /**
     * While a restart is pending, the callback must stay registered, otherwise onStarted would
     * never fire to run the replacement task.
     */
    protected void deliverCancel(RequestResult result) {
        super.onCancelled(result);
        if (!observer.restorePending) {
            detachListener();
        }
    }

    private void detachListener() {
        if (listenerRef != null) {
            LifecycleObservable observable = listenerRef.get();
            if (observable != null) {
                observable.removeCallback(observer);
            }
        }
    }

    /**
     * 是否包含了指定标记
     *
     * @param flag 见FLAG_XXX标记
     * @return true：有该标记 其他：没有该标记
     */
    private boolean hasFlag(int flag) {
        // For example, flags 3 with FLAG_AUTO_RESUME (2) gives 3 & 2 = 2, which is true; the
        // default flags 1 give 1 & 2 = 0, which is false.
        return (flags & flag) == flag;
    }

    /**
     * Field initializers run before the constructor body, so the observer exists when the
     * constructor calls execute and when attach registers it later.
     */
    private LifecycleObserver observer = new LifecycleObserver();

    /**
     * 生命周期观察者
     */
    public class LifecycleObserver implements LifecycleCallbacks {
        boolean restorePending = false;

        @Override
        public void onCreated(Object o) {
            // 无须处理
        }

        @Override
        public void onStarted(Object o) {
            if (hasFlag(NetAccessTask.FLAG_AUTO_RESUME) && restorePending) {
                Log.d("NetAccessTask", "onStart need restore");
                restorePending = false;
                // The new task shares this DataRequest and listener and is attached to the same
                // observable, so it receives its own lifecycle callbacks.
                NetAccessTask restoreTask = new NetAccessTask(worker);
                LifecycleObservable observable = listenerRef.get();
                restoreTask.attach(observable);
                restoreTask.execute();
            }
        }

        @Override
        public void onResumed(Object o) {
            // 无须处理
        }

        @Override
        public void onPaused(Object o) {
            // 无须处理
        }

        @Override
        public void onStopped(Object o) {
            if (hasFlag(NetAccessTask.FLAG_AUTO_RESUME)) {
                // Only a task still in progress is cancelled. cancel(true) interrupts the worker
                // thread, and AsyncTask then calls onCancelled instead of onPostExecute, where
                // restorePending keeps the callback registered.
                if (NetAccessTask.this.getStatus() == Status.RUNNING && !NetAccessTask.this.isCancelled()) {
                    Log.d("NetAccessTask", "onStop need restore");
                    NetAccessTask.this.cancel(true);
                    restorePending = true;
                }
            }
        }

        @Override
        public void onDestroyed(Object o) {
            if (NetAccessTask.this.getStatus() == Status.RUNNING && !NetAccessTask.this.isCancelled()) {
                NetAccessTask.this.cancel(true);
                Log.d("NetAccessTask", "onDestroy need cancel");
            }
            // Once the reference is cleared, detachListener in a later onCancelled has nothing to
            // unregister from.
            NetAccessTask.this.listenerRef = null;
        }
    }
}

/*
 * Wraps one BaseRequest and its listener and offers three ways to run it. execute loads on the
 * calling thread, executeAsync does the same inside a posted background runnable, and startTask
 * hands it to a NetAccessTask bound to the observable. Only the NetAccessTask path can be stopped
 * through cancel.
 */
package me.belnovo.zhibo.model.request;

import java.lang.ref.WeakReference;

import me.belnovo.zhibo.model.cache.BaseRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.MainThreadUtils;

/**
 * <pre>
 *     经过service端和c端约定好的api请求json的格式为
 *     [code,message,result]
 * </pre>
 */
public class RequestManager<T> {

    private BaseRequest<T> source;

    private ResponseListener<T> listener;

    private WeakReference<LifecycleObservable> listenerRef;

    private NetAccessTask task;

    public RequestManager(BaseRequest<T> source, ResponseListener<T> listener, LifecycleObservable observable) {
        this(source, listener, true, observable);
    }

    public RequestManager(BaseRequest<T> source, ResponseListener<T> listener, boolean execute, LifecycleObservable observable) {
        this.source = source;
        this.listener = listener;
        this.listenerRef = new WeakReference<>(observable);
        if (execute)
            task = startTask();
    }

    /**
     * Exceptions from load propagate to the caller and skip notifyResponse, so the listener then
     * sees a start with no response.
     */
    public RequestResult<T> execute() throws Exception {
        DataRequest<T> dataRequest = new DataRequest<>(source, listener);
        dataRequest.notifyStart();
        RequestResult<T> result = dataRequest.load();
        dataRequest.notifyResponse(result);
        return result;
    }

    public void cancel(boolean enable) {
        if (task != null) {
            task.cancel(enable);
        }
    }

    public void executeAsync() {
        MainThreadUtils.postBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Turns the exception into a FAILURE result carrying the request's config
                        // so the listener still hears back; the call comes from the runnable's
                        // thread.
                        listener.onResponse(new RequestResult<T>(RetStatus.FAILURE).setMeta(source.getConfig()));
                    }
                }
            }
        });

    }

    public NetAccessTask startTask() {
        task = new NetAccessTask(source, listener);
        // The task has already started executing in its constructor. If the observable is cleared
        // or null, attach ignores it and the task runs unbound.
        task.attach(listenerRef.get());
        return task;
    }


}

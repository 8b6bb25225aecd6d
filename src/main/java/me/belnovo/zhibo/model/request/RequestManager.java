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

    private ResponseListener<T> parser;

    private WeakReference<LifecycleObservable> listenerRef;

    private NetAccessTask task;

    public RequestManager(BaseRequest<T> source, ResponseListener<T> parser, LifecycleObservable observable) {
        this(source, parser, true, observable);
    }

    public RequestManager(BaseRequest<T> source, ResponseListener<T> parser, boolean execute, LifecycleObservable observable) {
        this.source = source;
        this.parser = parser;
        this.listenerRef = new WeakReference<>(observable);
        if (execute)
            task = startTask();
    }

    public RequestResult<T> execute() throws Exception {
        DataRequest<T> dataRequest = new DataRequest<>(source, parser);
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
                    if (parser != null) {
                        parser.onResponse(new RequestResult<T>(RetStatus.FAILURE).setMeta(source.getConfig()));
                    }
                }
            }
        });

    }

    public NetAccessTask startTask() {
        task = new NetAccessTask(source, parser);
        task.attach(listenerRef.get());
        return task;
    }


}

/*
 * Runs one data request against a BaseRequest source, choosing network or cache from the
 * listener's strategy flags. load is the blocking step. It may first send a preloaded cache result
 * through the ResultCallback, then reads the network or the cache and hands the final result to
 * the listener's background hook. notifyStart and notifyResponse pass through to the listener's
 * onStart and onResponse. ResponseHandler carries posted results to onResponse on the main looper.
 */
package me.belnovo.zhibo.model.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import me.belnovo.zhibo.model.cache.BaseRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.StringUtils;

/**
 * 请求控制类.支持网络请求各种方式的对外接口<br>
 * 通过控制{@link ResponseListener}.可以实现请求的各种方式.<br>
 * 目前实现: <br>
 * 从缓存或网络加载
 */
public class DataRequest<T> {

    static class ResponseMessage {
        final ResponseListener listener;
        final RequestResult response;

        public ResponseMessage(ResponseListener listener, RequestResult response) {
            this.listener = listener;
            this.response = response;
        }
    }

    /**
     * Built only by obtainHandler on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs onResponse there; it acts only on what 1.
     */
    public static class ResponseHandler extends Handler {

        public ResponseHandler() {

        }

        public void postResult(ResponseListener listener, RequestResult response) {
            Message message = new Message();
            message.obj = new ResponseMessage(listener, response);
            message.what = 1;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            ResponseMessage response = (ResponseMessage) msg.obj;
            switch (msg.what) {
                case 1:
                    if (response.listener != null)
                        response.listener.onResponse(response.response);
            }
        }

    }

    public static interface ResultCallback {
        void onResult(RequestResult<?> response, ResponseListener listener);
    }

    /**
     * Shared by every DataRequest and created lazily; it stays null until obtainHandler is first
     * called on the main thread.
     */
    private static ResponseHandler mainHandler;

    private ResponseListener<T> listener;
    BaseRequest<T> source;
    ResultCallback resultCallback;
    boolean preloadFromCache;

    /**
     * The default callback, used for preloaded cache results, runs the listener's background hook
     * on the loading thread and then posts the same result for onResponse. Posting is skipped when
     * no handler exists yet and the current thread is not the main one.
     */
    public DataRequest(BaseRequest dataSource, final ResponseListener listener) {
        this(dataSource, listener, new ResultCallback() {


            @Override
            public void onResult(RequestResult<?> response, ResponseListener responseListener) {
                if (listener != null) {
                    listener.onBackgroudRespone(response);
                }

                if (obtainHandler() != null) {
                    obtainHandler().postResult(responseListener, response);
                }
            }
        });
    }

    public DataRequest(BaseRequest<T> source, ResponseListener<T> listener, ResultCallback resultCallback) {
        this.listener = listener;
        this.source = source;
        this.resultCallback = resultCallback;
        this.preloadFromCache = listener != null && listener.isPreloadFromCache();
    }


    /**
     * 从网络加载
     */
    private RequestResult loadNetwork(boolean cacheResp, boolean loadcacheIfFailed) throws InterruptedException {

        // A null body becomes SERVER_NOT_REACHABLE, an empty body NULL_OR_BLANK and a parse
        // exception WRONG_DATA_FROMAT. Only a parsed body is marked SUCCESS_FROM_NET and, when
        // cacheResp is set, cached together with the raw text.
        String httpResult = source.prepareRequest();
        RequestResult response;

        if (httpResult == null) {
            response = new RequestResult(RetStatus.SERVER_NOT_REACHABLE).setMeta(source.getConfig()).setMessage("httpResult:" + httpResult);
        } else if (StringUtils.isEmpty(httpResult)) {
            response = new RequestResult(RetStatus.NULL_OR_BLANK).setMeta(source.getConfig());
        } else {
            try {
                response = source.parseResponse(httpResult).setMeta(source.getConfig());
                response.status = RetStatus.SUCCESS_FROM_NET;
                if (cacheResp) {
                    source.cacheResponse(httpResult, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = new RequestResult(RetStatus.WRONG_DATA_FROMAT).setMeta(source.getConfig());
            }
        }
        // After any non-success the cache is read as cache-only; a miss returns FAILED_FROM_CACHE,
        // so the original network error is kept.
        if (loadcacheIfFailed && response.status != RetStatus.SUCCESS_FROM_NET) {
            RequestResult cached = loadCache(false, false, true);
            if (cached.status == RetStatus.SUCCESS_FROM_CACHE) {
                response = cached;
            }
        }
        return response;
    }

    /**
     * 从缓存加载
     */
    private RequestResult loadCache(boolean loadnetIfFailed, boolean loadcacheIfFailed, boolean cacheOnly) throws InterruptedException {
        RequestResult response;
        // With none of the three flags set the cache is never read and the result is
        // NETWORK_UNAVAILABLE, which is what load gets for LOAD_NET_ONLY while offline.
        if (loadcacheIfFailed | loadnetIfFailed | cacheOnly) {

            response = source.readCache();

            if (response != null) {
                response.setMeta(source.getConfig());
                response.status = RetStatus.SUCCESS_FROM_CACHE;
            } else if (!cacheOnly && loadnetIfFailed && DeviceUtils.isNetworkAvailable()) {
                response = loadNetwork(true, false);
            } else if (loadcacheIfFailed) {
                response = new RequestResult(RetStatus.NETWORK_UNAVAILABLE).setMeta(source.getConfig());
            } else {
                response = new RequestResult(RetStatus.FAILED_FROM_CACHE).setMeta(source.getConfig());
            }
        } else {
            response = new RequestResult(RetStatus.NETWORK_UNAVAILABLE).setMeta(source.getConfig());
        }
        return response;
    }


    private static ResponseHandler obtainHandler() {
        if (mainHandler == null && Looper.myLooper() == Looper.getMainLooper()) {
            mainHandler = new ResponseHandler();
        }
        return mainHandler;
    }

    public RequestResult<T> load(Void... path) throws InterruptedException {

        boolean loadnetIfFailed = listener != null && listener.cacheGoFirst();
        boolean cacheResp = listener != null && listener.isCacheEnabled();
        boolean loadcacheIfFailed = listener != null && listener.loadFromCacheIfFailed();
        boolean cacheOnly = listener != null && listener.isCacheOnly();

        RequestResult response;

        //提前预读
        if (preloadFromCache) {
            // The preloaded result goes out through resultCallback before any network work;
            // exceptions from that delivery are printed, so the main load still runs.
            response = source.readCache();
            if (response != null) {
                try {
                    response.setMeta(source.getConfig());
                    response.status = RetStatus.SUCCESS_PRELOAD_CACHE;
                    if (resultCallback != null) {
                        resultCallback.onResult(response, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // For example, strategy 2 with the network up goes to loadNetwork and falls back to the
        // cache only on failure, while strategy 1 or 8 always starts in loadCache whatever the
        // network state.
        boolean loadNet = !(cacheOnly || loadnetIfFailed) && DeviceUtils.isNetworkAvailable();
        if (loadNet) {
            response = loadNetwork(cacheResp, loadcacheIfFailed);
        } else {
            response = loadCache(loadnetIfFailed, loadcacheIfFailed, cacheOnly);
        }
        // Only the background hook runs here; load itself never calls onResponse for the final
        // result.
        if (listener != null) {
            listener.onBackgroudRespone(response);
        }
        return response;
    }

    protected void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void notifyResponse(RequestResult value) {
        if (listener != null) {
            listener.onResponse(value);
        }
    }


}

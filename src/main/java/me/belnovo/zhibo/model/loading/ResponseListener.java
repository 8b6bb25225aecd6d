/*
 * Receives a request's result twice: once in a background pass through onBackgroudRespone and once
 * in a final pass through onResponse. Each pass sorts the RetStatus into error, success or preload
 * branches and calls overridable hooks. The strategy bitmask tells DataRequest whether to use the
 * network, the cache or both. The registered Loaders are shown in onStart and hidden after the
 * final result. A listener can also wrap a listener of another data type, forwarding a converted
 * copy of each result before handling the original.
 */
package me.belnovo.zhibo.model.loading;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.BuildFlags;
import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.model.request.RetStatus;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.ListUtil;
import me.belnovo.zhibo.utils.LogUtils;

/**
 * 请求结果的回调.参考{@link RequestResult}.
 */
public class ResponseListener<T> {

    /**
     * 接口返回错误时是否出现提示
     */
    public static boolean isInterfaceErrorToastOn = BuildFlags.IS_DEV;

    /**
     * 始终从网络加载
     */
    public static final int LOAD_NET_ONLY = 0;
    /**
     * 优先从缓存加载,缓存中没有时从网络加载
     */
    public static final int LOAD_CACHE_GO_FIRST = 1;

    /**
     * 优先从网络加载，网络不可用或请求失败时从缓存尝试加载
     */
    public static final int LOAD_NET_FAILED_THEN_CACHE = 2;

    /**
     * 从网络加载，并缓存结果
     */
    public static final int LOAD_JUST_ENABLE_CACHE = 4;

    /**
     * 只读取缓存
     */
    public static final int LOAD_CACHE_ONLY = 8;

    /**
     * 请求执行前先从缓存中取数据回调接口
     */
    public static final int LOAD_PRELOAD_FROM_CACHE = 16;

    /**
     * Bitmask of the LOAD_ constants, left at 0 unless copied from a wrapped listener; the low
     * four bits hold one cache mode and bit 16 adds preloading.
     */
    private int requestStrategy;

    private List<Loader> respHintListenerList;
    private ResponseListener onResponseListener;

    private ListUtil.Converter<T, ?> onTransformListener;

    public ResponseListener() {

    }

    /**
     * Shares the wrapped listener's strategy and, when it already exists, its Loader list object,
     * so hints added to either listener are driven by both.
     */
    public <T1> ResponseListener(ResponseListener<T1> onResponseListener, ListUtil.Converter<T, T1> onTransformListener) {
        this.requestStrategy = onResponseListener.requestStrategy;
        this.respHintListenerList = onResponseListener.respHintListenerList;
        this.onResponseListener = onResponseListener;
        this.onTransformListener = onTransformListener;
    }

    public ResponseListener(Loader loader) {
        addOnRespHintListener(loader);
    }

    final public ResponseListener<T> addOnRespHintListener(Loader loader) {
        if (respHintListenerList == null)
            respHintListenerList = new ArrayList<>();
        respHintListenerList.add(loader);
        return this;
    }

    /**
     * Only the low four bits are compared, so 17 still counts as cache-first, while 4 matches none
     * of the mode checks.
     */
    public boolean cacheGoFirst() {
        return (getRequestStrategy() & 0xf) == LOAD_CACHE_GO_FIRST;
    }

    public int getRequestStrategy() {
        return requestStrategy;
    }

    /**
     * True for any nonzero strategy, even 16 alone, so only 0 keeps network results out of the
     * cache.
     */
    public boolean isCacheEnabled() {
        return getRequestStrategy() != LOAD_NET_ONLY;
    }

    public boolean isCacheOnly() {
        return (getRequestStrategy() & 0xf) == LOAD_CACHE_ONLY;
    }

    /**
     * 请求执行前是否先从缓存中加载数据.
     *
     * @return 是否启用预读操作
     */
    public boolean isPreloadFromCache() {
        // Masks bits 4 to 7, so 16 and 17 enable preloading but 48 does not.
        return (getRequestStrategy() & 0xf0) == LOAD_PRELOAD_FROM_CACHE;
    }

    public boolean loadFromCacheIfFailed() {
        return (getRequestStrategy() & 0xf) == LOAD_NET_FAILED_THEN_CACHE;
    }

    public void onBackgroudFailure(RequestResult<T> response) {

    }

    /**
     * A wrapped listener gets its converted copy first. Failure statuses then go to
     * onBackgroudResponeError and success statuses to onBackgroudResponeSuccess. A preloaded
     * result goes to onBackgroudSuccess only when isSuccess holds. Any exception, including an
     * SQLException from a hook, is printed and swallowed.
     */
    public void onBackgroudRespone(RequestResult<T> response) {
        try {
            if (onResponseListener != null && onTransformListener != null) {
                RequestResult newResponse = new RequestResult<>(response);
                newResponse.data = onTransformListener.convert(response.data);
                onResponseListener.onBackgroudRespone(newResponse);
            }

            switch (response.getStatus()) {
                case FAILURE:
                case NULL_OR_BLANK:
                case WRONG_DATA_FROMAT:
                case SERVER_NOT_REACHABLE:
                case FAIL_LOCAL:
                case FAILED_FROM_CACHE:
                case NETWORK_UNAVAILABLE:
                case INTERRUPTED:
                    onBackgroudResponeError(response);
                    break;
                case SUCCESS:
                case SUCCESS_FROM_NET:
                case SUCCESS_FROM_CACHE:
                case SUCCESS_LOCAL:
                    onBackgroudResponeSuccess(response);
                    break;

                case SUCCESS_PRELOAD_CACHE:
                    if (response.isSuccess()) {
                        onBackgroudSuccess(response);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only INTERRUPTED has a background action; every other error is left to the final pass.
     */
    public void onBackgroudResponeError(RequestResult<T> response) {
        switch (response.getStatus()) {
            case INTERRUPTED:
                onCanceledBackgroud();
                break;
        }
    }

    /**
     * A success status only means data arrived; isSuccess on the result then picks the success or
     * the failure hook.
     */
    public void onBackgroudResponeSuccess(RequestResult<T> response) throws SQLException {
        if (response.isSuccess()) {
            onBackgroudSuccess(response);
        } else {
            onBackgroudFailure(response);
        }
    }

    public void onBackgroudSuccess(RequestResult<T> response) throws SQLException {
    }

    public void onCanceledBackgroud() {
        LogUtils.buildTag("task canceled backgroud");
    }

    /**
     * Shows the result's message, or a fixed fallback text when the message is null.
     */
    public void onFailure(RequestResult<T> response) {
        if (response.getMessage() != null) {
            tips(response.getMessage());
        } else {
            tips("接口返回失败信息");
        }
    }

    /**
     * Uses the same status grouping as the background pass, but with no exception guard. Loaders
     * are hidden for every status except SUCCESS_PRELOAD_CACHE, so the hint stays up after a
     * preload until the final result arrives.
     */
    public void onResponse(RequestResult<T> response) {
        if (onResponseListener != null && onTransformListener != null) {
            RequestResult newResponse = new RequestResult<>(response);
            newResponse.data = onTransformListener.convert(response.data);
            onResponseListener.onResponse(newResponse);
        }

        switch (response.getStatus()) {
            case FAILURE:
            case NULL_OR_BLANK:
            case WRONG_DATA_FROMAT:
            case SERVER_NOT_REACHABLE:
            case FAIL_LOCAL:
            case FAILED_FROM_CACHE:
            case NETWORK_UNAVAILABLE:
            case INTERRUPTED:
                onResponseError(response);
                break;

            case SUCCESS:
            case SUCCESS_FROM_NET:
            case SUCCESS_FROM_CACHE:
            case SUCCESS_LOCAL:
                onResponseSuccess(response);
                break;

            case SUCCESS_PRELOAD_CACHE:
                if (response.isSuccess()) {
                    onSuccess(response);
                }
                break;
        }
        if (RetStatus.SUCCESS_PRELOAD_CACHE != response.getStatus()) {
            if (respHintListenerList != null) {
                for (Loader loader : respHintListenerList) {
                    loader.hide();
                }
            }
        }
    }

    /**
     * FAILURE, NULL_OR_BLANK, WRONG_DATA_FROMAT and SERVER_NOT_REACHABLE log and then fall through
     * to the toast branch. That branch toasts only while isInterfaceErrorToastOn is set, naming
     * the status and the request URL without the live host. NETWORK_UNAVAILABLE always toasts its
     * status name, and INTERRUPTED does nothing here.
     */
    public void onResponseError(RequestResult<T> response) {
        switch (response.getStatus()) {
            case FAILURE:
            case NULL_OR_BLANK:
            case WRONG_DATA_FROMAT:
            case SERVER_NOT_REACHABLE:

                LogUtils.buildTag("SERVER_NOT_REACHABLE," + response.getMessage());

            case FAIL_LOCAL:
            case FAILED_FROM_CACHE:

                if (isInterfaceErrorToastOn) {
                    tips(response.getStatus().toString() + response.getMeta().getUrl().replace(AppConfig2.INSTANCE.getLiveHost(), ""));

                    LogUtils.buildTag("interface error:" + response.getStatus().toString() + ":" + response.getMeta());
                }
                break;

            case NETWORK_UNAVAILABLE:
                tips(response.getStatus().toString());
                break;
        }
        // An error status whose result still reports isSuccess is passed to onSuccess as well.
        if (response.isSuccess()) {
            onSuccess(response);
        }
    }

    public void onResponseSuccess(RequestResult<T> response) {
        if (response.isSuccess()) {
            onSuccess(response);
        } else {
            onFailure(response);
        }
    }

    public void onStart() {
        if (respHintListenerList != null) {
            for (Loader loader : respHintListenerList) {
                loader.show();
            }
        }
    }

    public void onSuccess(RequestResult<T> data) {
    }

    /**
     * Toasts only on the main looper, since Toast needs a looper thread; from any other thread the
     * text goes to the debug log instead.
     */
    private void tips(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(DeviceUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            Log.d("onResponseListener", msg);
        }
    }

}

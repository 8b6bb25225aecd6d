/*
 * Turns a ThrowingSupplier into a RequestResult for a ResponseListener. After loading it runs the
 * listener's background hook, and it also exposes onStart and onResponse hooks for the caller to
 * invoke.
 */
package me.belnovo.zhibo.model.request;

import me.belnovo.zhibo.model.callback.ThrowingSupplier;
import me.belnovo.zhibo.model.loading.ResponseListener;

public class RequestRunner<T> {

    private ThrowingSupplier<T> dataSource;
    private ResponseListener<T> listener;

    public RequestRunner(ThrowingSupplier<T> dataSource, ResponseListener<T> listener) {
        this.dataSource = dataSource;
        this.listener = listener;
    }

    protected RequestResult<T> loadLocal(Object... objects) {

        RequestResult<T> response = null;

        try {
            T result = dataSource.get();
            // Any exception leaves response null and yields FAIL_LOCAL; a supplier that returns
            // null still counts as SUCCESS_LOCAL with code 1.
            response = new RequestResult<T>(RetStatus.SUCCESS_LOCAL).setCode(1).setData(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null)
            response = new RequestResult<T>(RetStatus.FAIL_LOCAL);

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

    protected void notifyResponse(RequestResult<T> value) {
        if (listener != null) {
            listener.onResponse(value);
        }
    }
}

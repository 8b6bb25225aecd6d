/*
 * Loads a supplier's value on an AsyncTask. onStart runs in onPreExecute, the supplier and the
 * background hook run in doInBackground, and onResponse runs in onPostExecute on the main thread.
 */
package me.belnovo.zhibo.model.request;

import android.os.AsyncTask;

import me.belnovo.zhibo.model.callback.ThrowingSupplier;
import me.belnovo.zhibo.model.loading.ResponseListener;

public class RequestTask<T> extends AsyncTask {

    private RequestRunner<T> helper;

    public RequestTask(ThrowingSupplier dataSource, ResponseListener listener) {
        this(dataSource, listener, true);
    }

    public RequestTask(ThrowingSupplier<T> dataSource, ResponseListener<T> listener, boolean startNow) {
        helper = new RequestRunner<T>(dataSource, listener);

        if (startNow) {
            // AsyncTask allows execute only once and only from the main thread, so constructing
            // with startNow true needs the main thread.
            execute();
        }
    }


    protected RequestResult<T> doRequest(Object... objects) {
        return helper.loadLocal(objects);
    }

    protected void deliver(RequestResult<T> result) {
        helper.notifyResponse(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliver((RequestResult<T>) o);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        helper.notifyStart();
    }
}

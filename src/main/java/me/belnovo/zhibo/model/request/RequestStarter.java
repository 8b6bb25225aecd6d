/*
 * Builds and runs a RequestTask for a supplier and listener, by default right in the constructor.
 * Each start call runs a new task, so the supplier runs once per call.
 */
package me.belnovo.zhibo.model.request;

import me.belnovo.zhibo.model.callback.ThrowingSupplier;
import me.belnovo.zhibo.model.loading.ResponseListener;

public class RequestStarter {

    private ThrowingSupplier dataSource;
    ResponseListener listener;

    public RequestStarter(ThrowingSupplier dataSource, ResponseListener listener) {
        this(dataSource, listener, true);
    }

    public RequestStarter(ThrowingSupplier dataSource, ResponseListener listener, boolean startNow) {
        this.dataSource = dataSource;
        this.listener = listener;

        if (startNow) {
            start();
        }
    }

    public void start() {
        new RequestTask(dataSource, listener);
    }

}

/*
 * Gives models one way to build a RequestManager from a request, a response listener, an optional
 * progress-dialog flag and the current lifecycle observable. Each URL-based exec overload fills in
 * defaults and wraps the URL, params and response class in a CachingRequest. All such calls then
 * end in a direct RequestManager constructor call. The observable is held only weakly, so a
 * request may be built with a null observable once it is gone.
 */
package me.belnovo.zhibo.model

import android.app.Activity
import me.belnovo.zhibo.model.cache.BaseRequest
import me.belnovo.zhibo.model.cache.CachingRequest
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestManager
import me.belnovo.zhibo.ui.LifecycleObservable
import me.belnovo.zhibo.utils.download.HttpParams
import java.lang.ref.WeakReference

open class ActivityBoundModel(observable: LifecycleObservable<Activity>?) {

    /**
     * Always set in init, so only the referent can be null: get() returns null when the observable
     * was null or has been collected.
     */
    protected val activity: WeakReference<LifecycleObservable<Activity>?>?

    init {
        activity = WeakReference(observable)
    }

    /**
     * Builds the same RequestManager as the two-argument exec over a BaseRequest, using the
     * constructor without the progress flag.
     */
    protected fun <T> NetTaskProxy(requestListener: BaseRequest<T>, listener: ResponseListener<T>?): RequestManager<T> {
        return RequestManager(requestListener, listener, activity?.get())
    }

    protected fun <T> NetTaskProxy(requestListener: BaseRequest<T>, listener: ResponseListener<T>?, showProgressDialog: Boolean): RequestManager<T> {
        return RequestManager(requestListener, listener, showProgressDialog, activity?.get())
    }

    protected fun <T> exec(url: String,
                           clazz: Class<T>?,
                           listener: ResponseListener<T>?): RequestManager<T> {
        // Defaults to empty HttpParams and shows the progress dialog (true).
        return exec(url, HttpParams(), clazz, listener, true)
    }

    protected fun <T> exec(url: String,
                           clazz: Class<T>?,
                           listener: ResponseListener<T>?, showProgressDialog: Boolean): RequestManager<T> {
        return exec(url, HttpParams(), clazz, listener, showProgressDialog)
    }

    protected fun <T> exec(url: String,
                           httpParams: HttpParams,
                           clazz: Class<T>?, listener: ResponseListener<T>?): RequestManager<T> {
        return exec(url, httpParams, clazz, listener, true)
    }

    protected fun <T> exec(url: String,
                           httpParams: HttpParams,
                           clazz: Class<T>?, listener: ResponseListener<T>?, showProgressDialog: Boolean): RequestManager<T> {
        // Every URL-based overload ends here: the CachingRequest is handed to the BaseRequest
        // overload that takes the progress flag.
        return exec(CachingRequest<T>(url, httpParams, clazz), listener, showProgressDialog)
    }


    protected fun <T> exec(requestListener: BaseRequest<T>, listener: ResponseListener<T>?): RequestManager<T> {
        // Reads the weak reference at call time, so an observable collected since construction is
        // passed as null.
        return RequestManager(requestListener, listener, activity?.get())
    }

    protected fun <T> exec(requestListener: BaseRequest<T>, listener: ResponseListener<T>?, showProgressDialog: Boolean): RequestManager<T> {
        return RequestManager(requestListener, listener, showProgressDialog, activity?.get())
    }
}

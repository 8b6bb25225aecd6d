/*
 * Describes one HTTP request together with the type its JSON response should be parsed into. The
 * constructors build a RequestConfig from the path, params and method code, and can also store a
 * Class or a Gson TypeToken for the response. Subclasses fetch the raw text in prepareRequest and
 * hand it to parseResponse, which calls onResult with any non-null data. The caching hooks do
 * nothing here, and readCache returns null.
 */
package me.belnovo.zhibo.model.cache;

import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.download.HttpParams;

public abstract class BaseRequest<T> {

    protected RequestConfig request;

    private Class<T> responseClass;
    private com.google.gson.reflect.TypeToken<T> responseType;

    public BaseRequest(String path, HttpParams params, int httpMethod) {
        this(path, params, null, null, httpMethod);
    }

    public BaseRequest(String path, HttpParams params, com.google.gson.reflect.TypeToken<T> responseType, int httpMethod) {
        this(path, params, null, responseType, httpMethod);
    }

    public BaseRequest(String path, HttpParams params, Class<T> clazz, int httpMethod) {
        this(path, params, clazz, null, httpMethod);
    }

    /**
     * The public constructors set at most one of responseClass and responseType. When both are
     * null, parseResponse falls back to fromJsonArray.
     */
    private BaseRequest(String path, HttpParams params, Class<T> responseClass, com.google.gson.reflect.TypeToken<T> responseType, int httpMethod) {
        this.request = new RequestConfig(path, params, httpMethod);
        this.responseClass = responseClass;
        this.responseType = responseType;
    }

    public abstract String prepareRequest() throws InterruptedException;

    /**
     * The parsers are tried in a fixed order: the Class first, then the TypeToken, which would win
     * if both were set. The array fallback runs only when no result was produced.
     */
    public RequestResult<T> parseResponse(String jsonStr) throws Exception {
        RequestResult<T> result = null;
        if(responseClass!=null){
            result = RequestResult.parseJson(jsonStr,responseClass);
        }
        if(responseType!=null){
            result = RequestResult.parseJson(jsonStr,responseType);
        }
        if(result==null){
            result = RequestResult.fromJsonArray(jsonStr);
        }
        // onResult runs before the result is returned, so subclasses see the data first, and it is
        // skipped when data is null.
        if(result.data!=null){
            onResult(result.data);
        }
        return result;
    }

    /**
     * Hook for subclasses. It is only called from parseResponse, with non-null data.
     */
    public void onResult(T data) {

    }

    public void cacheResponse(String jsonStr, RequestResult<T> result) {
    }

    /**
     * Returning null means no cached result is available.
     */
    public RequestResult<T> readCache() {
        return null;
    }

    public RequestConfig getConfig() {
        return request;
    }
}

/*
 * Exposes only the two typed CachingRequest constructors, leaving out the untyped one that relies
 * on the JSON-array fallback.
 */
package me.belnovo.zhibo.model.cache;

import me.belnovo.zhibo.utils.download.HttpParams;

public class TypedCachingRequest<T> extends CachingRequest<T> {

	public TypedCachingRequest(String path, HttpParams params, com.google.gson.reflect.TypeToken<T> type) {
		super(path, params, type);
	}
	
	public TypedCachingRequest(String path, HttpParams params, Class<T> type) {
		super(path, params, type);
	}

}

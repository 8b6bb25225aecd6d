/*
 * Sends its request as a POST through HttpUtil.postParams and records the request and the reply
 * with ErrorLogWriter. It caches the raw JSON in prefs under the MD5 of the full request URL,
 * query included. readCache runs stored text back through parseResponse, so onResult also fires
 * for cached data.
 */
package me.belnovo.zhibo.model.cache;

import me.belnovo.zhibo.model.ErrorLogWriter;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.download.HttpParams;
import me.belnovo.zhibo.utils.download.HttpUtil;
import me.belnovo.zhibo.utils.encrypt.EncryptUtil;
import me.belnovo.zhibo.utils.prefs.PrefsHelper;

public class CachingRequest<T> extends BaseRequest<T> {

	public CachingRequest(String path, HttpParams params, com.google.gson.reflect.TypeToken<T> type) {
		// 1 is the method code that RequestConfig.toString prints as POST.
		super(path, params, type, 1);
	}

	public CachingRequest(String path, HttpParams params, Class<T> type) {
		super(path, params, type, 1);
	}

	public CachingRequest(String path, HttpParams params) {
		super(path, params, 1);
	}

	@Override
	public String prepareRequest() throws InterruptedException {
		String jsonStr = HttpUtil.postParams(getConfig().getUrl(), getConfig().getParams());
		ErrorLogWriter.write(this.request, jsonStr);
		return jsonStr;
	}

	@Override
	public void cacheResponse(String resultJson, RequestResult<T> result) {
		// The key includes the encoded params, so the same path called with different params gets
		// separate entries. Hashing turns the URL into a fixed-length key.
		String key = getConfig().buildRequestUrl();
		LogUtils.buildTag("old" + "key:" + key);
		key = EncryptUtil.md5(key);
		LogUtils.buildTag("put cache:" + key + "<==>" + resultJson);
		PrefsHelper.putString(key, resultJson);
		// The value is read back only so it can be logged.
		String strGet=PrefsHelper.getString(key);
		LogUtils.buildTag("strGet:"+strGet);
	}

	@Override
	public RequestResult<T> readCache() {
		String key = getConfig().buildRequestUrl();
		LogUtils.buildTag("get cache:"  + key);
		key = EncryptUtil.md5(key);
		String cache = PrefsHelper.getString(key);
		LogUtils.buildTag("get cache:" + key + "<==>" + cache);
		// A parse failure prints the stack trace and returns null, the same result as a cache
		// miss.
		if (cache != null) {
			try {
				return parseResponse(cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}

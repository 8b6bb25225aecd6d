/*
 * Holds a request's path, params and method code, and resolves the path into an absolute URL once,
 * in the constructor. buildRequestUrl adds the encoded params; it serves both as the cache key and
 * in toString.
 */
package me.belnovo.zhibo.model.cache;

import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.utils.download.HttpParams;

public class RequestConfig {

	String url;
	private String path;
	private HttpParams params;
	int httpMethod;

	public RequestConfig(String path, HttpParams params, int httpMethod) {
		super();
		this.path = path;
        // The path must not be null. A relative path is joined to the ApiHost base URL with
        // exactly one slash between them, so "live/list" and "/live/list" both give base +
        // "/live/list".
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            this.url = AppConfig2.ApiHost.getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
        } else {
            this.url = path;
        }
		this.params = params;
		this.httpMethod=httpMethod;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public HttpParams getParams() {
		return params;
	}

	public String buildRequestUrl(){
		// With params, UrlQueryUtil picks the separator to insert before the UTF-8 encoded query.
		return params==null ? url : url +com.seldeno.common.net.UrlQueryUtil.getQuerySeparator(url) + params.encodeParams("UTF-8");
	}

	@Override
	public String toString() {
		// Method code 2 prints as GET, 1 as POST, and any other value as UNKNOW.
		switch (httpMethod) {
		case 2:
			return "GET:"+buildRequestUrl();
		case 1:
			return "POST:"+buildRequestUrl();
		default:
			break;
		}
		return "UNKNOW:"+buildRequestUrl();
	}
}

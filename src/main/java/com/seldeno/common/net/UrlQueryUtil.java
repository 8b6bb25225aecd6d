/*
 * Chooses the separator before appended query parameters: nothing, "&" or "?".
 */
package com.seldeno.common.net;

public class UrlQueryUtil {

	/**
	 * 根据主 url 地址，返回拼接参数的分隔符
	 */
	public static String getQuerySeparator(String url) {
		// url must be non-empty; "a?" gives "", "a?b=1" gives "&", "a" gives "?".
		char c = url.charAt(url.length() - 1);
		if (c == '?' || c == '&') {
			return "";
		}
		if (url.contains("?")) {
			return "&";
		}
		return "?";
	}

}

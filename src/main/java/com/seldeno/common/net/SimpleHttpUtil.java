/*
 * Sends GET, HEAD and form-encoded POST requests and multipart uploads over HttpURLConnection,
 * returning the status code with a response stream, or a negative error code with null. request
 * builds a query string or body through buildRequestParts and encodeParams, while postFiles writes
 * multipart parts itself. Both go through openConnection, follow 301 and 302 by calling themselves
 * on the Location header, then return getResponseStream and fill responseHeaders via readHeaders.
 * Each call keeps its connection in one shared field, which stays open after success until
 * disconnect.
 */
package com.seldeno.common.net;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.seldeno.common.io.StreamUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * easy http util
 */
public class SimpleHttpUtil {

	final static String TAG = "SimpleHttpUtil";

	public static enum OP {
		GET, POST, HEAD
	};

	/**
	 * Milliseconds, applied by openConnection as both the connect and the read timeout.
	 */
	protected int timeout = 10000;
	/**
	 * Last Location followed; request and postFiles reset it, so it stays null when no redirect
	 * happened.
	 */
	protected String redirectUrl = null;
	/**
	 * Drives both setInstanceFollowRedirects and the manual 301/302 handling.
	 */
	protected boolean followRedirects = true;
	protected HttpURLConnection connection;
	/**
	 * When false, openConnection asks for an uncompressed body with Accept-Encoding identity.
	 */
	protected boolean gzipEnabled = true;

	/**
	 * Each part opens with dashes, boundary and CRLF; the body closes with dashes, boundary,
	 * dashes.
	 */
	protected final String boundary = "---------------------------7db1c523809b2";
	protected final String dashes = "--";
	protected final String crlf = "\r\n";

	/**
	 * 将执行异常映射到错误码
	 * 
	 * @param t
	 *            exception info
	 * @return error code
	 * @throws InterruptedException
	 *             线程被中断
	 */
	public static int toErrorCode(Exception t) throws InterruptedException {
		// -99 stays for exceptions that are not IOExceptions, such as the ClassCastException a
		// non-HTTP URL raises in openConnection.
		int code = -99;
		// SocketTimeoutException extends InterruptedIOException, so it must be tested first or a
		// timeout would be rethrown as an interruption.
		if (t instanceof SocketTimeoutException) {
			code = -1;
		} else if (t instanceof InterruptedIOException) {
			// Thrown from inside the callers' catch blocks, so it reaches whoever called request
			// or postFiles.
			throw new InterruptedException("io interrupted");
		} else if (t instanceof ConnectException) {
			// refused, can't connect
			// network exception
			code = -2;
		} else if (t instanceof IOException) {
			// other network exception
			code = -3;
		}
		return code;
	}

	protected Pair<Integer, InputStream> executeRequest(OP op, String url, String requestBody, Map<String, String> requestHeaders,
			Map<String, String> responseHeaders) throws InterruptedException {
		try {
			openConnection(url, requestHeaders);

			switch (op) {
			case POST:
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setDoOutput(true);

				// A null body sends nothing; writeBytes keeps only each char's low byte, enough
				// for the percent-encoded ASCII that encodeParams builds.
				if (requestBody != null) {
					DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
					wr.writeBytes(requestBody);
					wr.flush();
					wr.close();
				}
				break;
			case GET:
				connection.setRequestMethod("GET");
				break;
			case HEAD:
				connection.setRequestMethod("HEAD");
				break;
			}

			final int code = connection.getResponseCode();

			// handle redirect
			if ((code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) && followRedirects) {
				String redirectUrl = connection.getHeaderField("Location");
				if (redirectUrl != null) {
					this.redirectUrl = redirectUrl;
					// Drops this connection first because the recursive call overwrites the field;
					// op, body and headers are reused for the new url.
					disconnect();
					return executeRequest(op, redirectUrl, requestBody, requestHeaders, responseHeaders);
				}
			}

			InputStream inputStream = getResponseStream();
			readHeaders(responseHeaders);

			return Pair.create(code, inputStream);
		} catch (Exception e) {
			Log.e(TAG, "request data error,", e);
			disconnect();
			return Pair.create(toErrorCode(e), null);
		}
	}

	protected Pair<String, String> buildRequestParts(OP op, String url, Map<String, String> params) {
		if (op == OP.POST) {
			String requestBody = null;
			if (params != null && params.size() > 0) {
				requestBody = encodeParams(params).toString();
			}
			return Pair.create(url, requestBody);
		}

		if (params != null && params.size() > 0) {
			if (url.contains("?")) {
				url = url + '&' + encodeParams(params);
			} else {
				url = url + '?' + encodeParams(params);
			}
		}
		return Pair.create(url, null);
	}

	public Pair<Integer, InputStream> request(OP op, String url, Map<String, String> params, final Map<String, String> requestHeaders,
			final Map<String, String> responseHeaders) throws InterruptedException {
		redirectUrl = null;

		// Runs outside executeRequest's try, so an exception here, such as URLEncoder rejecting a
		// null param value, reaches the caller unmapped.
		Pair<String, String> urlAndData = buildRequestParts(op, url, params);
		url = urlAndData.first;
		String requestBody = urlAndData.second;
		return executeRequest(op, url, requestBody, requestHeaders, responseHeaders);
	}

	public Pair<Integer, InputStream> postFiles(String url, Collection<FormFile> fileInfo, Map<String, String> params,
			final Map<String, String> requestHeaders, final Map<String, String> responseHeaders) throws InterruptedException {

		redirectUrl = null;
		return postMultipart(url, fileInfo, params, requestHeaders, responseHeaders);
	}

	/**
	 * Form-encodes as UTF-8, so a space becomes +; on UnsupportedEncodingException it falls back
	 * to an empty string.
	 */
	protected String urlEncode(String v) {
		String s = null;
		try {
			s = URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * Needs at least one entry, since setLength(len - 1) cuts the trailing '&'; {a="x y", b="1"}
	 * gives "a=x+y&b=1" in the map's iteration order.
	 */
	protected CharSequence encodeParams(Map<String, String> params) {
		StringBuilder encodedParams = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			encodedParams.append(urlEncode(param.getKey()));
			encodedParams.append('=');
			encodedParams.append(urlEncode(param.getValue()));
			encodedParams.append('&');
		}
		int len = encodedParams.length();
		encodedParams.setLength(len - 1);
		return encodedParams;
	}

	/**
	 * One file part for postMultipart: field name, file name and content type for the part header,
	 * plus the stream copied as its body.
	 */
	public static class FormFile {
		public String fieldName;

		public String fileName;
		public String contentType;
		public InputStream content;

		/**
		 * Defaults are field "file", the file's own name, and a MIME type looked up from the text
		 * after the last dot, else application/octet-stream; a dotless name like "README" is used
		 * whole as the extension.
		 */
		public static FormFile fromFile(File file, String fileName, String contentType, String fieldName) throws FileNotFoundException {
			FormFile formFile = new FormFile();
			formFile.fieldName = TextUtils.isEmpty(fieldName) ? "file" : fieldName;
			formFile.fileName = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
			if (TextUtils.isEmpty(contentType)) {
				String fName = file.getName();
				String ext = fName.substring(fName.lastIndexOf('.') + 1);
				contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				if (contentType == null) {
					contentType = "application/octet-stream";
				}
			}
			formFile.contentType = contentType;
			// Opens the file at once, so a missing file fails here rather than during upload.
			formFile.content = new FileInputStream(file);
			return formFile;
		}
	}

	/**
	 * Nulling the field makes a second call do nothing.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	protected void openConnection(String url, final Map<String, String> requestHeaders) throws IOException {
		// A malformed url throws MalformedURLException, an IOException that toErrorCode maps to
		// -3.
		URL u = new URL(url);
		connection = (HttpURLConnection) u.openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setInstanceFollowRedirects(this.followRedirects);
		connection.setDoInput(true);

		if (!gzipEnabled) {
			connection.setRequestProperty("Accept-Encoding", "identity");
		}

		// Caller headers are set last, so they override the Accept-Encoding value above.
		if (requestHeaders != null) {
			for (Map.Entry<String, String> kv : requestHeaders.entrySet()) {
				connection.setRequestProperty(kv.getKey(), kv.getValue());
			}
		}
	}

	public void setGzipEnabled(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
	}

	protected Pair<Integer, InputStream> postMultipart(String url, Collection<FormFile> fileInfo, Map<String, String> params,
			final Map<String, String> requestHeaders, final Map<String, String> responseHeaders) throws InterruptedException {
		StringBuilder sb = new StringBuilder();

		// Text fields come first: boundary line, Content-Disposition with the URL-encoded key, a
		// blank line, then the raw value and CRLF.
		if (params != null) {
			for (Map.Entry<String, String> kv : params.entrySet()) {
				sb.append(dashes).append(boundary).append(crlf);
				sb.append("Content-Disposition: form-data; name=\"").append(urlEncode(kv.getKey())).append("\"").append(crlf);
				sb.append(crlf);
				sb.append(kv.getValue()).append(crlf);

			}
		}

		try {
			openConnection(url, requestHeaders);
			connection.setRequestMethod("POST");
			// The header names the bare boundary; body lines prefix it with two dashes.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// upload file
			OutputStream ds = connection.getOutputStream();
			ds.write(sb.toString().getBytes("UTF-8"));

			if (fileInfo != null) {
				for (FormFile ffile : fileInfo) {
					sb.setLength(0);// clear

					// This is another boundary dashes
					// Content-Disposition: form-data; name="userfile";
					// filename="myfile.jpg"
					sb.append(dashes).append(boundary).append(crlf);
					// fieldName and fileName go in unencoded, unlike the text-field keys.
					sb.append("Content-Disposition: form-data; name=\"").append(ffile.fieldName).append("\"; filename=\"").append(ffile.fileName)
							.append("\"").append(crlf);
					sb.append("Content-Type: ").append(ffile.contentType).append(crlf);
					sb.append(crlf);

					ds.write(sb.toString().getBytes("UTF-8"));

					StreamUtils.copy(ffile.content, ds);

					// CRLF ends the file data before the next boundary line.
					ds.write(crlf.getBytes("UTF-8"));
				}
			} else {
				// With no files, only the text fields and the closing delimiter are sent.
				Log.w(TAG, "post file fileInfo is null");
			}

			sb.setLength(0);// clear
			// added the end
			sb.append(dashes).append(boundary).append(dashes).append(crlf);

			ds.write(sb.toString().getBytes("UTF-8"));
			ds.flush();

			// Close streams
			ds.close();

			final int code = connection.getResponseCode();

			// handle redirect
			if ((code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) && followRedirects) {
				String redirectUrl = connection.getHeaderField("Location");
				if (redirectUrl != null) {
					this.redirectUrl = redirectUrl;
					disconnect();
					// The whole multipart body, text fields and files alike, is written again to
					// the new url.
					return postMultipart(redirectUrl, fileInfo, params, requestHeaders, responseHeaders);
				}
			}

			InputStream inputStream = getResponseStream();
			// Get headers
			readHeaders(responseHeaders);
			return Pair.create(code, inputStream);
		} catch (Exception e) {
			Log.e(TAG, "post file error,", e);
			disconnect();
			return Pair.create(toErrorCode(e), null);
		}
	}

	protected InputStream getResponseStream() throws IOException {
		InputStream inputStream;
		String contentEncoding = connection.getContentEncoding();
		// 4xx/5xx: the error body, so the caller gets the real status instead of an IOException
		InputStream body = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
		// getErrorStream can be null when the server sent no body; the check keeps that null out
		// of GZIPInputStream and hands it back as is.
		if (contentEncoding != null && contentEncoding.contains("gzip") && body != null) {
			inputStream = new GZIPInputStream(body);
		} else {
			inputStream = body;
		}
		return inputStream;
	}

	protected void readHeaders(final Map<String, String> responseHeaders) throws IOException {
		if (responseHeaders != null) {
			// HttpURLConnection lists the status line under a null key, so the map must accept
			// null keys.
			for (Map.Entry<String, List<String>> kv : connection.getHeaderFields().entrySet()) {
				String k = kv.getKey();
				List<String> vs = kv.getValue();
				// Repeated headers are joined with CRLF, e.g. Set-Cookie values "a=1" and "b=2"
				// become "a=1\r\nb=2"; an empty list gives "".
				if (vs.size() == 1) {
					responseHeaders.put(k, vs.get(0));
				} else if (vs.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (String v : vs) {
						sb.append(v).append("\r\n");
					}
					String joined = sb.substring(0, sb.length() - "\r\n".length());
					responseHeaders.put(k, joined);
				} else {
					responseHeaders.put(k, "");
				}
			}
		}
	}
}

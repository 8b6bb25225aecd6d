/*
 * Chooses a parser for a download URL and returns the resulting PlayUrl, or null when none
 * applies; errors are logged rather than thrown.
 */
package app.resolve;

import java.util.Map;

import log.Logger;
import http.util.HttpClient;
import http.util.StackTraces;
import playurl.PlayUrl;
import playurl.SinglePlayUrl;

public class UrlResolver {

	/**
	 * Filled by HttpClient.fetchResponse; the defaults are empty strings and zero.
	 */
	public static class ResourceInfo{
		public String contentType = "";
		public String fileName = "";
		public long contentLength = 0;
		public String url = "";
	}
	

	public static PlayUrl resolve(String url, Map<String, String> headers){
		PlayUrl result = null;
		
		try {
			// Only an exception from the segment parser leads on to other formats; a null result
			// from it is final.
			result = SegmentUrlParser.parseSegmentUrl(url, headers);
		} catch (Exception e) {
			Logger.log(StackTraces.stackTraceToString(e), "warn");
			Logger.log("not segment_video url", "info");
			ResourceInfo info = null;
			try {
				info = HttpClient.fetchResponse(url, headers);
			} catch (Exception e1) {
				Logger.log(StackTraces.stackTraceToString(e1), "warn");
			}
			
			// A response with no file name, no content type and no positive length gives null.
			if(info == null || (info.fileName.length() <= 0 && info.contentType.length() <= 0 && info.contentLength <= 0)){
				return null;
			}else{
				String contentType = info.contentType.toLowerCase();
				String filename = info.fileName.toLowerCase();
				long contentLength = info.contentLength;
				Logger.log("contentType:"+contentType+",filename:"+filename+", contentLength:" + contentLength, "info");
				// Any text-like hint plus a length below 524288 bytes (512 KiB) selects m3u8
				// parsing. For example, text/plain at 2000 bytes is parsed as a playlist, while a
				// 5 MB response becomes a single file. A length of 0 also passes the size test.
				boolean blooleanIsM3u8 = ((url.contains("m3u8") || contentType.contains("html") || contentType.contains("txt") || 
						contentType.contains("text") || contentType.contains("xml") || contentType.contains("m3u8") || 
						contentType.contains("mpegurl") || contentType.contains("charset") || 
						filename.contains("m3u8") || filename.contains("txt")) && contentLength < 1024*512);

				try {
					if(blooleanIsM3u8){
						result = M3u8Parser.parse(url, headers);
					}else{
						SinglePlayUrl single = new SinglePlayUrl();
						single.url = info.url;
						single.type = "single";
						result = single;
					}
				} catch (Exception e1) {
					Logger.log(StackTraces.stackTraceToString(e1), "warn");
				}
			}
		}
		
		return result;
	
	}
	
}

/*
 * Downloads an m3u8 playlist and turns it into an M3U8SectionUrl. Its list holds every key,
 * segment and nested playlist URL in order, and its m3u8Data holds a rewritten playlist that
 * points at local names. parse creates three counters that the recursive parseM3u8 shares, so key,
 * segment and playlist numbers stay unique across nested playlists.
 */
package app.resolve;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.Logger;
import http.util.HttpClient;
import playurl.M3U8SectionUrl;
import playurl.M3U8SingleKeyUrl;
import playurl.M3U8SingleTSUrl;
import playurl.PlayUrl;

public class M3u8Parser {
	
	/**
	 * URLs beginning with http are kept as they are. For a playlist at prefix + "/a/b/list.m3u8",
	 * "/x.ts" becomes prefix + "/x.ts" and "seg.ts" becomes prefix + "/a/b/seg.ts".
	 */
	private static String resolveUrl(String absoluteBaseUrl, String relativeBaseUrl, String readUrl){
		String url = readUrl;
		if(!url.startsWith("http")){
			if(url.startsWith("/")){
				url = absoluteBaseUrl + url;
			}else{
				url = relativeBaseUrl + url;
			}
		}
		return url;
	}
	
	public static PlayUrl parse(String url, Map<String, String> headers) throws Exception {
		AtomicInteger m3u8Num = new AtomicInteger();
		AtomicInteger tsNum = new AtomicInteger();
		AtomicInteger keyNum = new AtomicInteger();
		
		return parseM3u8(url, m3u8Num, tsNum, keyNum, headers);
	}

	private static PlayUrl parseM3u8(String url, AtomicInteger m3u8Num, AtomicInteger tsNum,
			AtomicInteger keyNum, Map<String, String> headers) throws Exception{
		Logger.log("begin to parse src m3u8 url:"+url, "info");
		URL tmp = new URL(url);
		
		// prefix is scheme plus authority; restRelativeUrl adds the path up to its last slash.
		String prefix = tmp.getProtocol()+ "://" +tmp.getAuthority();
		String path = tmp.getPath();
		int endSlash = path.lastIndexOf("/");
		if(endSlash >= 0){
			path = path.substring(0, endSlash+1);
		}
		String restRelativeUrl = prefix + path;


		Logger.log("absoluteBaseUrl:"+url+"==>"+prefix, "info");
		Logger.log("relativeBaseUrl:"+url+"==>"+restRelativeUrl, "info");
		
		String m3u8Data = HttpClient.fetchString(url, headers, "utf-8");
		
		String[] lines = m3u8Data.split("[\r\n]+");
		
		M3U8SectionUrl section = new M3U8SectionUrl();
		section.url = url;
		section.type = "m3u8";
		StringBuilder sb = new StringBuilder();
		boolean isPasreToHeader = false;
		for(String line : lines){
			line = line.trim();
			if(line.length() <= 0){
				continue;
			}
			
			String headerTag = "#EXTM3U";
			String resUrl = null;
			// The first non-empty line must begin with #EXTM3U, or the whole parse fails.
			if(!isPasreToHeader){
				if(!line.startsWith(headerTag)){
					throw new Exception("不是有效的m3u8地址");
				}
				isPasreToHeader = true;
			}else if(line.startsWith("#EXT-X-KEY:")){
				Pattern r = Pattern.compile("URI=\"([^\"]+)\"");
				Matcher m = r.matcher(line);
				if(m.find()){
					resUrl = m.group(1);
					String key = resolveUrl(prefix, restRelativeUrl, resUrl);
					int currentNum = keyNum.addAndGet(1);
					Logger.log("parsed key"+currentNum+":"+key, "debug");
					String reset = currentNum+".key";
					line = line.replaceFirst("URI=\"([^\"]+)\"",  "URI=\""+reset+"\"");
					M3U8SingleKeyUrl single = new M3U8SingleKeyUrl();
					single.url = key;
					
					section.addPlayUrl(single);
					section.totalUrlNum++;
				}
			}else if(!line.startsWith("#")){
				resUrl = line;
				String currentUrl = resolveUrl(prefix, restRelativeUrl, resUrl);
				PlayUrl current = null;
				// Query and fragment are stripped before testing for an m3u8 ending. A nested
				// playlist adds its own total rather than one, and takes its number only after its
				// children are parsed.
				if(currentUrl.split("[?#]")[0].endsWith("m3u8")){
					current = parseM3u8(currentUrl, m3u8Num, tsNum, keyNum, headers);
					int currentNum = m3u8Num.addAndGet(1);
					line = currentNum+".m3u8";
					Logger.log("parsed m3u8"+currentNum+":"+currentUrl, "debug");
					section.totalUrlNum += ((M3U8SectionUrl)current).totalUrlNum;
				}else{
					current = new M3U8SingleTSUrl();
					int currentNum = tsNum.addAndGet(1);
					line = currentNum+".ts";
					Logger.log("parsed ts"+currentNum+":"+currentUrl, "debug");
					section.totalUrlNum += 1;
				}
				current.url = currentUrl;
				section.addPlayUrl(current);
			}
			sb.append(line).append("\n");
		}
		
		section.m3u8Data = sb.toString();
		Logger.log("parsed info:\n" + section.m3u8Data, "debug");
		
		// An empty list means nothing usable was found, which is treated as an error rather than
		// an empty result.
		if(section.getList().size() <= 0 || section.m3u8Data == null || section.m3u8Data.length() <= 0){
			throw new Exception("解析m3u8没有找到有效视频地址");
		}
		
		return section;
	}
	
}

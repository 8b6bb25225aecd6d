/*
 * Turns text describing a list of video segments into a SectionPlayUrl of type segment_video, or
 * signals that the text is something else. Input ending in .ffconcat is read and parsed as
 * alternating file and duration lines, and any failure there returns null. Other input must
 * consist of duration|url lines; a line that does not fit throws, which UrlResolver takes as the
 * cue to try other formats.
 */
package app.resolve;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;
import http.util.FileUtils;
import http.util.HttpClient;
import playurl.IQiyiSingleUrl;
import playurl.PlayUrl;
import playurl.SectionPlayUrl;

public class SegmentUrlParser {

	public static PlayUrl parseSegmentUrl(String url, Map<String, String> headers) throws Exception{
		PlayUrl result = null;
		boolean isIqiyi = false;
		JSONArray videos = new JSONArray();
		
		if(url.endsWith(".ffconcat")){
			//ffconcat文件解析
			try {
				// From here url holds the text that was read, and section.url is later set to that
				// text.
				url = FileUtils.readFileToString(url, "utf-8");
				String[] lines = url.split("[\r\n]+");
				JSONObject singleVideo = null;
				boolean expectFile = true; 
				for(String line : lines){
					line = line.trim();
					if(line.length() <= 0 || line.startsWith("ffconcat")){
						continue;
					}
					
					if(expectFile){
						if(line.startsWith("file")){
							singleVideo = new JSONObject();
							// Keeps everything after the first space and drops one pair of
							// surrounding single quotes.
							String videoUrl = line.split(" ", 2)[1].trim().replaceAll("^'(.*)'$", "$1");
							singleVideo.put("url", videoUrl);
							expectFile = false;
						}else{
							throw new Exception("not valid ffconcat");
						}
					}else{
						if(line.startsWith("duration")){
							String duration = line.split(" ", 2)[1];
							// Seconds become rounded milliseconds, e.g. 4.5 gives 4500.
							Integer realDurationByMill = (int) Math.round(1000 * Double.parseDouble(duration));
							singleVideo.put("duration", realDurationByMill);
							videos.put(singleVideo);
							expectFile = true;
						}else{
							throw new Exception("not valid ffconcat");
						}
					}
				}
				
				// A file line with no following duration leaves the list incomplete.
				if(!expectFile){
					Logger.log("ffconcat地址解析失败", "info");
					return null;
				}
			}catch (Exception e) {
				Logger.log("ffconcat地址解析失败", "info");
				return null;
			}
		}else{
			//非ffconcat，按行解析“时长|地址”格式(iqiyi)
			String[] lines = url.split("[\r\n]+");
			for(String line : lines){
				String[] parts = line.split("\\|", 2);
				if(parts.length != 2 || parts[1].length() <= 0){
					throw new Exception("not iqiyi json");
				}
				
				// Only checks that the duration parses as an integer; the original string is what
				// gets stored.
				Integer.parseInt(parts[0]);	//check duration
				
				JSONObject singleVideo = new JSONObject();
				singleVideo.put("duration", parts[0]);
				singleVideo.put("url", parts[1]);
				videos.put(singleVideo);
			}
			isIqiyi = true;
		}
		
		
		if(videos.length() <= 0){
			Logger.log("地址格式异常", "info");
			return null;
		}
		
		SectionPlayUrl section = new SectionPlayUrl();
		section.type = "segment_video";
		section.url = url;
		for(int i = 0; i < videos.length(); i++){
			JSONObject part = videos.getJSONObject(i);
			String duration = part.getString("duration");
			String purl = part.getString("url");
			
			IQiyiSingleUrl eachVideo = new IQiyiSingleUrl();
			eachVideo.duration = duration;
			if(!isIqiyi){
				eachVideo.url = purl;
			}else{
				String res;
				try {
					// Each url is fetched, and its JSON answer gives the real address: the l field
					// plus &pri_idc= plus the z field. One failed fetch drops the whole result.
					res = HttpClient.fetchString(purl, headers, null);
				}catch (Exception e) {
					Logger.log("iqiyi地址失效 :"+purl, "info");
					return null;
				}
				JSONObject resInfo = new JSONObject(res);
				String regularUrl = resInfo.getString("l");
				String bitSteamSeg = "&pri_idc=" +resInfo.getString("z");
				String sourceUrl =  regularUrl + bitSteamSeg;
	
				eachVideo.url = sourceUrl;
			}
			section.addPlayUrl(eachVideo);
		}
		
		if(section.getList().size() <= 0){
			Logger.log("没有获取到有效地址", "info");
			return null;
		}
		section.totalUrlNum = section.getList().size();
		result = section;
		return result;
	}
}

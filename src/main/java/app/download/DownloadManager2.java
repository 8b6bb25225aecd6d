/*
 * Keeps the in-memory table of download tasks keyed by task id and mirrors it in DownloadStore.
 * The private constructor rebuilds every stored record as an idle task and starts a timer that
 * samples each downloading task's byte counter every 8 seconds. addTask resolves a URL and saves a
 * fresh task. updateTask either keeps a task's files when the newly resolved media matches, or
 * cancels the task and recreates it. The manager is obtained through getInstance, which builds it,
 * and so loads the store, on first use.
 */
package app.download;

import store.DownloadInfo;
import store.DownloadStore;
import log.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;
import http.util.HttpClient;
import http.util.StackTraces;
import app.resolve.UrlResolver;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.io.FileUtils;
import playurl.IQiyiSingleUrl;
import playurl.M3U8SectionUrl;
import playurl.PlayUrl;
import playurl.SectionPlayUrl;
import playurl.SinglePlayUrl;

public class DownloadManager2 {
	
	/**
	 * 空闲状态
	 */
	public static short STATE_IDLE = 0;
	/**
	 * 下载中状态
	 */
	public static short STATE_DOWNLOADING = 1;
	
	
	public static DownloadManager2 instance = null;

	/**
	 * Live tasks by id; the stall timer iterates this map while callers add and remove entries.
	 */
	public ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
	
	/**
	 * Counts consecutive slow 8-second windows per task id; an entry is dropped after a fast
	 * window or once it reaches three.
	 */
	private ConcurrentHashMap<String, Integer> stallCounts = new ConcurrentHashMap<String, Integer>();
	private DownloadManager2() throws Exception{
		try {
			DownloadStore store = DownloadStore.getInstance();
			List<DownloadInfo> records = store.getAll();
			for(DownloadInfo tmp : records){
				DownloadTask t = new DownloadTask(tmp.getTaskId(), tmp);
				t.setState(STATE_IDLE);
				PlayUrl playUrl = null;
				if(tmp.getPlayUrlJson() != null && tmp.getPlayUrlJson().length() != 0){
					ObjectMapper tmpJsonUtil = new ObjectMapper();
					playUrl = tmpJsonUtil.readValue(tmp.getPlayUrlJson(), PlayUrl.class);
				}
				// A record with null or empty playUrlJson throws here, which stops loading the
				// remaining records and fails construction.
				if(playUrl == null){
					throw new Exception("parse playurl failed");
				}
				t.setActive(tmp.isActive());
				t.setPlayUrl(playUrl);
				tmp.resetState();
				tasks.put(t.getTaskId(), t);
			}			
		
			Timer timer = new Timer();
			// First run after 10 ms, then every 8000 ms; tasks added later are sampled too because
			// the loop reads the live map.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
						try {
							DownloadTask task = entry.getValue();
							if(task.getState() == STATE_DOWNLOADING){
								//每8秒统计一次下载速度，累计3次过慢则认为卡顿
								long byteSize = task.getByteCounter().getAndSet(0);
								// getAndSet(0) makes each sample cover only bytes counted since
								// the previous run; e.g. 204800 bytes gives 204800 / 8 / 1024 = 25
								// kb/s, below 50, so one slow window is counted. Any window under
								// 409600 bytes is slow.
								double speed = byteSize / 8.0 / 1024.0;	//kb/s
								String taskId = task.getTaskId();
								Logger.log("速度"+speed + " kb/s， 大小"+byteSize, "info");
								if(speed < 50.0){
									//速度太慢了，记一次卡顿，达到3次时才认为真正卡顿
									Integer times = stallCounts.get(taskId);
									Integer currentTimes = times == null ? 1 : (times + 1);
									stallCounts.put(taskId, currentTimes);
									Logger.log(taskId +"卡顿"+currentTimes+"次,速度"+speed+" kb/s", "info");
									// On the third slow window in a row the task is flagged
									// stalled and its count restarts; DownloadTask.download clears
									// the flag when it starts again.
									if(currentTimes >= 3){
										//认为真正卡顿，终止任务
										task.setStalled(true);
										Logger.log(taskId +"卡顿，终止任务", "info");
										stallCounts.remove(taskId);
									}
								}else{
									//速度正常，清空卡顿计数
									stallCounts.remove(taskId);
								}
							}
							
						} catch (Exception e) {
							Logger.log(StackTraces.stackTraceToString(e), "warn");
						}
					}
				}
			}, 10, 1000 * 8);
		} catch (Exception e) {
			throw new Exception("下载管理器初始化失败", e);
		}
	}
	
	
	/**
	 * Builds and stores a new record but does not put the task into tasks; callers do that. Files
	 * left under dir/taskId/ are removed first, so the download starts from nothing.
	 */
	private DownloadTask createTask(String taskId, String url, String dir, PlayUrl playUrl) throws Exception{
		DownloadInfo tmp = new DownloadInfo();
		DownloadTask task = new DownloadTask(taskId, tmp);
		ObjectMapper jsonUtil = new ObjectMapper();
		task.getRecord().setPlayUrlJson(jsonUtil.writeValueAsString(playUrl));
		task.getRecord().setUrl(url);
		task.getRecord().setDir(dir);
		task.setPlayUrl(playUrl);
		//确保创建任务的时候是全新的任务
		deleteDirectory(task.getRecord().getDir() + "/" + task.getTaskId() + "/");
		DownloadStore store = DownloadStore.getInstance();
		store.add(tmp);
		return task;
	}
	
	/**
	 * Swaps in the new play URL, url and dir and saves the record, leaving downloaded files in
	 * place.
	 */
	private DownloadTask refreshTask(String taskId, PlayUrl playUrl, String url, String dir) throws Exception{
		DownloadTask task = getTask(taskId);
		if(task == null){
			throw new Exception("下载任务不存在:"+taskId);
		}
		
		if(playUrl ==null){
			throw new Exception("下载地址失效或暂不支持下载:"+url);
		}
		
		ObjectMapper jsonUtil = new ObjectMapper();
		task.getRecord().setPlayUrlJson(jsonUtil.writeValueAsString(playUrl));
		task.getRecord().setDir(dir);
		task.getRecord().setUrl(url);
		task.setPlayUrl(playUrl);
		DownloadStore store = DownloadStore.getInstance();
		store.update(task.getRecord());
		return task;
	}
	
	
	public static DownloadManager2 getInstance() throws Exception{
		if(instance == null){
			instance = new DownloadManager2();
		}
		return instance;
	}
	
	/**
	 * A class mismatch means different media. A SinglePlayUrl is refetched and must report a
	 * nonzero length equal to the stored one; a failed fetch counts as different. An
	 * M3U8SectionUrl uses equals. Anything else is cast to SectionPlayUrl and needs the same type,
	 * count and equal elements.
	 */
	private boolean isSameUrl(PlayUrl newPlayUrl, DownloadTask oldTask, Map<String, String> headers) throws Exception{
		boolean isSameUrl = true;
		PlayUrl oldPlayUrl = oldTask.getPlayUrl();
		
		if(oldPlayUrl.getClass() != newPlayUrl.getClass()){
			isSameUrl = false;
		}else if(newPlayUrl instanceof SinglePlayUrl){
			UrlResolver.ResourceInfo info = null;
			try {
				info = HttpClient.fetchResponse(((SinglePlayUrl)newPlayUrl).url, headers);
			} catch (Exception e) {
				Logger.log(StackTraces.stackTraceToString(e), "warn");
			}
			if(info == null){
				isSameUrl = false;
			}else if(info.contentLength == 0 || info.contentLength != oldTask.getRecord().getContentLength()){
				isSameUrl = false;
			}
			
		}else if(newPlayUrl instanceof M3U8SectionUrl){
			isSameUrl = oldPlayUrl.equals(newPlayUrl);
		}else{
			SectionPlayUrl newSection = (SectionPlayUrl)newPlayUrl;
			SectionPlayUrl oldSection = (SectionPlayUrl)oldPlayUrl;
			
			if(!newPlayUrl.type.equals(oldPlayUrl.type)){
				isSameUrl = false;
			}else if(newSection.totalUrlNum != oldSection.totalUrlNum){
				isSameUrl = false;
			}else{
				for(int i = 0 , len = newSection.totalUrlNum; i < len; i++){
					PlayUrl newUrl = newSection.getList().get(i);
					PlayUrl oldUrl = oldSection.getList().get(i);

					if(newUrl instanceof IQiyiSingleUrl && oldUrl instanceof IQiyiSingleUrl){
						isSameUrl = newUrl.equals(oldUrl);
						if(!isSameUrl){
							break;
						}
					}else{
						// A pair that is not IQiyiSingleUrl on both sides throws instead of
						// returning false.
						throw new Exception("不支持的playurl类型");
					}
				}
			}
			
		}
		
		return isSameUrl;
	}
	

	
	
	/**
	 * Fails on an existing id or a URL that resolves to nothing; the new task is saved and
	 * registered but not started.
	 */
	public DownloadTask addTask(String taskId, String url, String dir, Map<String, String> headers)
			throws Exception {
		DownloadTask task = getTask(taskId);
		
		if(task != null){
			throw new Exception("下载任务已经存在:" + taskId);
		}
		
		url = url.trim();
		Logger.log("创建新任务开始解析地址：" + url,"info");
		PlayUrl playUrl = UrlResolver.resolve(url, headers);
		if(playUrl ==null){
			throw new Exception("下载地址失效或暂不支持下载:"+url);
		}else{
			task = createTask(taskId, url, dir, playUrl);
			tasks.put(taskId, task);
		}

		return task;		
	}
	
	public void deleteDirectory(String dir){
		try {
			FileUtils.deleteDirectory(new File(dir));
		} catch (IOException e) {
			Logger.log("删除残留下载文件失败", "warn");
		}
	}
	
	public DownloadTask getTask(String taskId){
		return tasks.get(taskId);
	}
	
	/**
	 * Returns true when the task keeps its files: identical trimmed url and dir, or the same dir
	 * with matching resolved media. Returns false when the task was recreated.
	 */
	@SuppressWarnings("static-access")
	public boolean updateTask(String taskId, String url, String dir, Map<String, String> headers)
			throws Exception{
		boolean isSame = true;
		DownloadTask task = getTask(taskId);
		if(task == null){
			throw new Exception("下载任务不存在:"+taskId);
		}
		
		url = url.trim();
		if(url.equals(task.getRecord().getUrl()) && dir.equals(task.getRecord().getDir())){
			Logger.log("地址完全相同", "info");
		}else{
			Logger.log("更新任务开始解析地址：" + url, "info");
			PlayUrl playUrl = UrlResolver.resolve(url, headers);
			if(playUrl == null){
				throw new Exception("地址失效或暂不支持下载:"+url);
			}else if(dir.equals(task.getRecord().getDir()) && isSameUrl(playUrl, task, headers)){
				isSame = true;	
				Logger.log("外层地址不同，但是内层地址信息相同。\nURL1="+task.getRecord().getUrl()+"\nURL2="+url, "info");
				refreshTask(task.getTaskId(), playUrl, url, dir);
			}else{
				isSame = false;
				Logger.log("地址完全不同。\nURL1="+task.getRecord().getUrl()+"\nURL2"+url, "info");
				
				// Checks every 500 ms, up to three times (about 1.5 s), for the cancelled task to
				// go idle. Only then is the old record replaced by a fresh task with its directory
				// wiped. If the third check still sees it busy, the method throws and the old task
				// stays.
				task.cancel();
				for(int i = 0; i < 3; i++){
					Thread.currentThread().sleep(500);
					if(task.getState() == STATE_IDLE){
						removeTask(taskId);
						tasks.put(taskId, createTask(taskId, url, dir, playUrl));
						break;
					}else if(i >= 2){
						Logger.log("地址完全不同，有效时间内取消任务失败", "info");
						throw new Exception("取消下载任务失败");
					}
				}
			}
		}
		
		return isSame;
	}
	
	/**
	 * Removes the stored record before the map entry; no files are touched here.
	 */
	void removeTask(String taskId) throws Exception{
		DownloadStore store = DownloadStore.getInstance();
		store.remove(taskId);
		tasks.remove(taskId);
		
	}
	
}

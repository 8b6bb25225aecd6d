/*
 * Holds one download's record, resolved play URL and control flags, and runs the download with a
 * downloader chosen from the play URL's type. pause and cancel only set flags, which download
 * checks before starting. A completed record returns success at once, and a cancelled result
 * removes the task's directory. State stays at downloading while a download runs and returns to
 * idle afterwards; DownloadManager2 polls this when replacing a task.
 */
package app.download;

import store.DownloadInfo;
import store.DownloadStore;
import log.Logger;
import download.BaseDownloader;
import download.FfconcatDownloader;
import download.M3u8Downloader;
import download.SingleTsDownloader;
import http.util.StackTraces;
import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import playurl.PlayUrl;

public class DownloadTask {
	
	private final String taskId;
	private volatile boolean paused = false;
	private volatile boolean cancelled = false;
	private DownloadInfo record = null;
	private PlayUrl playUrl = null;
	/**
	 * Separate from the record's total count, which download fills from the play URL.
	 */
	private double totalCount = 0;	//可以被设置的总任务数
	private volatile short state;	//下载状态
	private volatile boolean active = true;	//是否激活
	/**
	 * Set by the manager's stall timer and cleared when a download starts.
	 */
	private volatile boolean stalled = false;
	//下载字节计数器,每8秒被getAndSet操作，用于判断是否卡顿
	private AtomicLong byteCounter = new AtomicLong();
	/**
	 * Writes the id into the record so the stored record and the task agree.
	 */
	public DownloadTask(String taskId, DownloadInfo record) {
		this.taskId = taskId;
		this.record = record;
		record.setTaskId(taskId);
	}
	
	public String getTaskId() {
		return taskId;
	}
	
	public void setTotalCount(double totalCount) {
		this.totalCount = totalCount;
	}
	
	public void setPlayUrl(PlayUrl playUrl) {
		this.playUrl = playUrl;
	}
	
	public void setState(short next){
		this.state = next;
	}
	
	public void setActive(boolean active){
		this.active = active;
	}
	
	public DownloadResult resume(Map<String, String> headers) throws Exception{
		this.paused = false;
		return download(headers);
	}
	
	/**
	 * Clears the stall flag so an earlier stall does not carry over. Nothing in this class resets
	 * cancelled, so once cancel has run, every later call returns code 3. A finished record, e.g.
	 * 12 of 12 files with a final path, returns code 0 without downloading.
	 */
	public DownloadResult download(Map<String, String> headers) throws Exception{
		setActive(true);
		setStalled(false);
		DownloadResult downloadResult = null;
		//结果码：0 成功，2 暂停，3 取消
		if(record.getTotalCount() != 0 && record.getTotalCount() == record.getCompletedCount() && record.getFinalPath().length() != 0){
			//说明已经下载完了，直接返回
			downloadResult  = new DownloadResult(0, record.getFinalPath());
		}else if(isCancelled()){
			downloadResult  = new DownloadResult(3, "下载任务已经取消过了");
		}else if(isPaused()){
			downloadResult  = new DownloadResult(2, "下载任务已经暂停过了");
		}else if(getState() == DownloadManager2.STATE_DOWNLOADING){
			throw new Exception("任务已经正在下载中");
		}else{
			setState(DownloadManager2.STATE_DOWNLOADING);
			BaseDownloader downloader = null;
			// These types match those set by M3u8Parser, SegmentUrlParser and UrlResolver; any
			// other type resets state to idle and throws.
			if(playUrl.type.equals("m3u8")){
				downloader = new M3u8Downloader(playUrl, this, headers);
			}else if(playUrl.type.equals("segment_video")){
				downloader = new FfconcatDownloader(playUrl, this, headers);
			}else if(playUrl.type.equals("single")){
				downloader = new SingleTsDownloader(playUrl, this, headers);
			}
			
			if(downloader == null){
				setState(DownloadManager2.STATE_IDLE);
				throw new Exception("下载地址失效或不支持下载");
			}else{
				// The count comes from the play URL, so keys and segments of nested playlists are
				// included.
				record.setTotalCount(playUrl.totalUrlNum);
				Logger.log("下载器"+playUrl.type+"开始下载:"+record.getUrl()+",总文件数" + record.getTotalCount(), "info");
				downloadResult = downloader.download();
				if(downloadResult.code == 3){
					//删除目录以及目录下所有文件
					DownloadManager2.getInstance().deleteDirectory(record.getDir() + "/" + getTaskId() + "/");
				}else if(downloadResult.code == 0){
					try {
						record.setFinalPath(downloadResult.message);
						//保存完成状态，下一次来的时候直接返回即可
						DownloadStore.getInstance().update(record);
					} catch (Exception e) {
						Logger.log("保存最终路径"+downloadResult.message+"失败 ,  but ignore", "warn");
					}
				}
				
				setState(DownloadManager2.STATE_IDLE);
			}	
		}
		
		return downloadResult;
		
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public short getState() {
		return state;
	}

	public DownloadInfo getRecord() {
		return record;
	}

	public double getTotalCount() {
		return totalCount;
	}

	public PlayUrl getPlayUrl() {
		return playUrl;
	}

	public boolean isActive() {
		return active;
	}

	public AtomicLong getByteCounter() {
		return byteCounter;
	}

	public boolean isStalled() {
		return stalled;
	}

	public void setStalled(boolean stalled) {
		this.stalled = stalled;
	}

	/**
	 * 暂停任务
	 */
	public void pause(){
		this.paused = true;
	}
	
	/**
	 * 删除任务
	 * @throws Exception
	 */
	public void delete() throws Exception{
		// Files are deleted here only when the task is idle; in every case the task leaves the
		// store and the map.
		cancel();//首先发送取消的指令
		if(state == DownloadManager2.STATE_IDLE){
			//状态为空闲时，直接删除文件，否则需要等待完全停止之后，才会被删除
			DownloadManager2.getInstance().deleteDirectory(record.getDir() + "/" + taskId + "/");
		}
		DownloadManager2.getInstance().removeTask(taskId);
		
	}
	
	/**
	 * 取消任务
	 */
	public void cancel(){
		this.cancelled = true;
	}
	
	/**
	 * Sums only plain files directly inside dir/taskId/. A missing directory makes listFiles
	 * return null, and the resulting exception yields -1.
	 */
	public long computeSize(){
		long size = 0;
		try {
			File f = new File(record.getDir()+"/"+taskId+"/");   
			for (File ff : f.listFiles()) {
				if(ff.isFile()){
					size= size + ff.length();
				}
			}
			Logger.log(taskId+"文件总数量:"+f.listFiles().length+"，总大小:"+size, "info");
		} catch (Exception e) {
			Logger.log(StackTraces.stackTraceToString(e), "error");
			size = -1;
		} 
		return size;
	}
	
}

package store;

/**
 * The stored record of one download task: where it goes, what was resolved (PlayUrl as JSON) and how far it got.
 * Progress is counted in files (finished of total) plus the bytes of the file being downloaded.
 */
public class DownloadInfo {
    private String taskId;
    private String url;
    /** Base folder; the task's files go to dir/taskId/. */
    private String dir;
    private String playUrlJson;
    private boolean active = true;
    /** Files to download (PlayUrl.totalUrlNum). */
    private int totalCount;
    /** Files completely downloaded. */
    private int finishedCount;
    private String finalPath = "";
    /** Total length of the file being downloaded (0 = unknown). */
    private long fileLength;
    /** Bytes of the file being downloaded already in its .tmp file. */
    private long readLength;
    /** Whether the server honours Range: 0 unknown, 1 yes, 2 no. */
    private short rangeSupport;
    /** Set by the setters, cleared by {@link #clearModified()}: which fields changed since the record was last saved. */
    private boolean urlModified, dirModified, playUrlJsonModified, totalCountModified, finishedCountModified,
            finalPathModified, fileLengthModified, readLengthModified, rangeSupportModified;

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; urlModified = true; }
    public String getDir() { return dir; }
    public void setDir(String dir) { this.dir = dir; dirModified = true; }
    /** Same as {@link #getDir()}. */
    public String getSaveDir() { return dir; }
    public String getPlayUrlJson() { return playUrlJson; }
    public void setPlayUrlJson(String playUrlJson) { this.playUrlJson = playUrlJson; playUrlJsonModified = true; }
    public boolean isActive() { return active; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; totalCountModified = true; }
    /** Same as {@link #getTotalCount()}. */
    public int getUrlCount() { return totalCount; }
    public int getFinishedCount() { return finishedCount; }
    public void setFinishedCount(int finishedCount) { this.finishedCount = finishedCount; finishedCountModified = true; }
    /** Same as {@link #getFinishedCount()}. */
    public int getCompletedCount() { return finishedCount; }
    public String getFinalPath() { return finalPath; }
    public void setFinalPath(String finalPath) { this.finalPath = finalPath; finalPathModified = true; }
    public long getFileLength() { return fileLength; }
    public void setFileLength(long fileLength) { this.fileLength = fileLength; fileLengthModified = true; }
    /** Same as {@link #getFileLength()}. */
    public long getContentLength() { return fileLength; }
    public long getReadLength() { return readLength; }
    public void setReadLength(long readLength) { this.readLength = readLength; readLengthModified = true; }
    public short getRangeSupport() { return rangeSupport; }
    public void setRangeSupport(short rangeSupport) { this.rangeSupport = rangeSupport; rangeSupportModified = true; }

    public boolean isUrlModified() { return urlModified; }
    public boolean isDirModified() { return dirModified; }
    public boolean isPlayUrlJsonModified() { return playUrlJsonModified; }
    public boolean isTotalCountModified() { return totalCountModified; }
    public boolean isFinishedCountModified() { return finishedCountModified; }
    public boolean isFinalPathModified() { return finalPathModified; }
    public boolean isFileLengthModified() { return fileLengthModified; }
    public boolean isReadLengthModified() { return readLengthModified; }
    public boolean isRangeSupportModified() { return rangeSupportModified; }

    public void clearModified() {
        urlModified = dirModified = playUrlJsonModified = totalCountModified = finishedCountModified = false;
        finalPathModified = fileLengthModified = readLengthModified = rangeSupportModified = false;
    }

    /**
     * Called on a record loaded from storage, before its task runs again: Range support goes back to unknown so
     * the next download asks the server again; the counts and lengths needed to resume are kept.
     */
    public void resetState() {
        rangeSupport = 0;
    }

    /** Done share, 0..1: finished files plus the part of the current one, over the total (at least 1). */
    public double getProgress() {
        double current = fileLength > 0 ? (double) readLength / fileLength : 0;
        return (finishedCount + current) / Math.max(totalCount, 1);
    }
}

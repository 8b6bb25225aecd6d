/*
 * Downloads the media of one task into the folder saveDir/taskId. It resumes partial files when
 * the server honours byte ranges and retries each file up to three times. download() chooses a
 * path by the play URL's type, and the section or single path calls downloadFile for each file.
 * downloadFile probes range support once, then streams into a ".tmp" file through the resuming or
 * the full download and renames it on completion. The task's record is shared state: readLength,
 * fileLength, finishedCount and rangeSupport change as bytes land and are saved through
 * DownloadStore, so a later run picks up where this one stopped. Status codes are 0 done, 1
 * failed, 2 paused, 3 cancelled, 4 task inactive and 5 stalled.
 */
package download;

import store.DownloadStore;
import log.Logger;
import app.download.DownloadResult;
import app.download.DownloadTask;
import http.util.FileUtils;
import http.util.HttpClient;
import http.util.StackTraces;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import playurl.PlayUrl;
import playurl.SectionPlayUrl;
import playurl.SinglePlayUrl;

public abstract class BaseDownloader {
    /**
     * Shared with the caller. Its record holds the resume offsets and counters that every method
     * here reads and writes, and its flags drive the pause, cancel and stall exits.
     */
    protected DownloadTask task = null;

    protected PlayUrl playUrl = null;
    protected String saveDir = null;
    protected String dirName = null;
    protected Map<String, String> headers = null;

    public BaseDownloader(PlayUrl playUrl, DownloadTask task, Map<String, String> headers) {
        this.playUrl = playUrl;
        this.task = task;
        // Together with dirName (the task id), this gives the folder that every segment, temporary
        // file and output path is built under.
        this.saveDir = task.getRecord().getSaveDir();
        this.dirName = task.getTaskId();
        this.headers = headers;
    }

    /**
     * Sends a Range request starting at the record's current readLength. A 206 reply means
     * resuming works, a 200 means the server ignored the range, and any other code throws so that
     * downloadFile counts a failed try.
     */
    private boolean supportsRange(String url, String filePath, Map<String, String> requestHeaders) throws Exception {
        URL urlObj = new URL(url);

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();

            if (requestHeaders != null) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A caller-supplied "User-Agent" wins; the default agent is only set when the header
            // map lacks that key.
            if (requestHeaders == null || !requestHeaders.containsKey("User-Agent")) {
                httpURLConnection.setRequestProperty("User-Agent", HttpClient.userAgent);
            }
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(false);

            // The range is open-ended from the saved offset. For example, readLength 0 sends
            // "bytes=0-" and readLength 4096 sends "bytes=4096-".
            httpURLConnection.setRequestProperty("Range", "bytes=" + task.getRecord().getReadLength() + "-");
            httpURLConnection.connect();

            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200 || responseCode == 206) {
                if (responseCode == 200) {
                    Logger.log("不支持206下载: " + url, "info");
                    return false;
                }
            } else {
                throw new Exception("test breakpoint Return code: " + responseCode);
            }

            return true;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * 断点续传
     *
     * @return 0 下载完成 2 暂停 3 取消 5 卡顿
     */

    private int downloadWithBreakpoint(String url, String filePath, Map<String, String> requestHeaders) throws Exception {
        // Resumes one file from record.readLength into filePath. The status flags are checked
        // before any network work and again before every read, so a paused or cancelled task
        // returns at once.
        if (task.isCancelled()) {
            return 3;
        }

        if (task.isPaused()) {
            //暂停下载
            return 2;
        }

        if (task.isStalled()) {
            return 5;
        }

        // Becomes 0 only after the stream is fully drained; every other exit is an early status
        // return or a thrown exception.
        int returnCode = 1;

        URL urlObj = new URL(url);

        HttpURLConnection httpURLConnection = null;
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();

            if (requestHeaders != null) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (requestHeaders == null || !requestHeaders.containsKey("User-Agent")) {
                httpURLConnection.setRequestProperty("User-Agent", HttpClient.userAgent);
            }
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(false);

            httpURLConnection.setRequestProperty("Range", "bytes=" + task.getRecord().getReadLength() + "-");

            Logger.log("从" + task.getRecord().getReadLength() + "开始读取", "info");

            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Only a partial-content reply matches the seek below; anything else throws and costs
            // one retry in downloadFile.
            if (responseCode != 206) {
                throw new Exception("download breakpoint Return code: " + responseCode);
            }
            String contentLengthRange = httpURLConnection.getHeaderField("Content-Range");
            if (contentLengthRange != null && contentLengthRange.length() > 0) {
                //取到文件大小
                int pos = contentLengthRange.lastIndexOf("/");
                // The total size follows the last "/": "bytes 1000-4999/5000" gives 5000. A "*"
                // total makes parseLong throw.
                String contentLength = contentLengthRange.substring(pos + 1);
                long fileLength = Long.parseLong(contentLength);

                // A record fileLength of 0 means the size is not yet known; once known, a
                // different total from the server aborts the try.
                if (task.getRecord().getFileLength() != 0 && fileLength != task.getRecord().getFileLength()) {
                    throw new Exception("文件大小发生改变，原" + fileLength + "==>" + task.getRecord().getFileLength());
                }

                // getContentLength is -1 when the header is absent or exceeds int range, so both
                // cases are rejected along with an empty body.
                long contentLength1 = httpURLConnection.getContentLength();
                if (contentLength1 <= 0) {
                    throw new Exception("response content length is zero");
                }
                if (task.getRecord().getFinishedCount() <= 0) {
                    // Rough whole-task estimate in MiB, taking this file's size times the URL
                    // count. For example, 2097152 bytes × 10 URLs logs 20 M.
                    Logger.log("估算总视频大小" + (double) fileLength * task.getRecord().getUrlCount() / 1024.0 / 1024.0 + "M", "info");
                }
                if (task.getRecord().getFileLength() == 0) {
                    Logger.log("文件大小" + fileLength / 1024.0 + "K", "info");
                }

                // The total is stored before writing so that getProgress and the "already full"
                // check in downloadFile can compare readLength against it.
                task.getRecord().setFileLength(fileLength);

                // "rwd" mode writes file content through to storage on each write. Seeking to
                // readLength appends after the bytes saved by earlier runs.
                randomAccessFile = new RandomAccessFile(filePath, "rwd");
                randomAccessFile.seek(task.getRecord().getReadLength());
                inputStream = httpURLConnection.getInputStream();

                String contentEncoding = httpURLConnection.getContentEncoding();
                // A gzip body is inflated here, so the bytes written and counted are the
                // decompressed ones.
                if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                byte[] buffer = new byte[FileUtils.bufferSize];
                int currLength = 0;
                // With limit 1, a flush happens at 1 MiB (1048576 bytes) or when the buffer is
                // full, whichever comes first.
                int limit = 1;
                long start, last, end;
                last = System.currentTimeMillis();
                start = last;
                // An early return leaves bytes read since the last flush unwritten and unrecorded.
                // The next run re-requests them from the last saved readLength.
                while (true) {
                    if (task.isCancelled()) {
                        return 3;
                    }

                    if (task.isPaused()) {
                        //暂停下载
                        return 2;
                    }

                    if (task.isStalled()) {
                        return 5;
                    }

                    // Reads continue into the buffer after currLength, so several short reads
                    // accumulate into one write.
                    int readLength = inputStream.read(buffer, currLength, buffer.length - currLength);
                    if (readLength == -1) {
                        // End of stream flushes any remainder with the same write-then-record
                        // sequence as the chunk flush below.
                        if (currLength > 0) {
                            end = System.currentTimeMillis();
                            Logger.log("下载" + currLength / 1024.0 + "K 耗时" + (end - last) + "ms", "info");
                            randomAccessFile.write(buffer, 0, currLength);
                            long end2 = System.currentTimeMillis();
                            Logger.log((end2 - end) + " ms写入文件", "info");
                            // readLength advances only after the bytes are written, and then the
                            // record is saved, so a crash between the two leaves the stored offset
                            // behind the data on disk, not ahead of it.
                            task.getRecord().setReadLength(task.getRecord().getReadLength() + currLength);
                            DownloadStore.getInstance().update(task.getRecord());
                            // Capped at 0.999 so progress stays below 100% until the whole task
                            // has finished.
                            task.setTotalCount(Math.min(0.999, task.getRecord().getProgress()));
                            Logger.log((System.currentTimeMillis() - end2) + " ms写入数据库", "info");
                            Logger.log("下载百分比" + task.getTotalCount() * 100.0 + "%", "info");
                        }
                        end = System.currentTimeMillis();
                        Logger.log((end - start) + " ms 此文件下载完成", "info");
                        break;
                    } else {
                        currLength += readLength;
                        // The byte counter grows on every read, not only on flushes, so its rate
                        // reflects the network even while data sits in the buffer.
                        task.getByteCounter().addAndGet(readLength);

                        // Flush point: with a bufferSize of 8192, for example, every 8192 bytes;
                        // the 1 MiB bound only applies when the buffer is larger.
                        if (currLength >= buffer.length || currLength >= (limit * 1024 * 1024)) {
                            end = System.currentTimeMillis();
                            Logger.log("下载" + currLength / 1024.0 + "K 耗时" + (end - last) + "ms", "info");
                            randomAccessFile.write(buffer, 0, currLength);
                            long end2 = System.currentTimeMillis();
                            Logger.log((end2 - end) + " ms写入文件", "info");
                            task.getRecord().setReadLength(task.getRecord().getReadLength() + currLength);
                            DownloadStore.getInstance().update(task.getRecord());
                            task.setTotalCount(Math.min(0.999, task.getRecord().getProgress()));
                            Logger.log((System.currentTimeMillis() - end2) + " ms写入数据库", "info");
                            Logger.log("下载百分比" + task.getTotalCount() * 100.0 + "%", "info");
                            // The counter restarts for the next chunk, and last marks the start of
                            // its timing window.
                            currLength = 0;
                            last = end;
                        }
                    }
                }

                // The input stream is closed here only on a normal finish; the finally block still
                // closes the file and disconnects on every exit.
                FileUtils.closeQuietly(inputStream);
                returnCode = 0;
            } else {
                // Without Content-Range the total size is unknown, so the reply is treated as an
                // error.
                throw new Exception("return code 206, but not contains Content-Range");
            }
        } finally {
            FileUtils.closeQuietly(randomAccessFile);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return returnCode;
    }

    /**
     * Fetches the whole body with no Range header. Any earlier partial file is deleted first
     * because the reply always starts at byte zero. The record's readLength and fileLength are not
     * touched here, so progress moves only when downloadFile counts a finished file.
     */
    private int downloadFull(String url, String filePath, Map<String, String> requestHeaders) throws Exception {
        if (task.isCancelled()) {
            return 3;
        }

        if (task.isPaused()) {
            //暂停下载
            return 2;
        }

        if (task.isStalled()) {
            return 5;
        }

        File fileObj = new File(filePath);
        if (fileObj.exists()) {
            fileObj.delete();
        }


        int returnCode = 1;

        URL urlObj = new URL(url);

        HttpURLConnection httpURLConnection = null;
        BufferedOutputStream os = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();

            if (requestHeaders != null) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (requestHeaders == null || !requestHeaders.containsKey("User-Agent")) {
                httpURLConnection.setRequestProperty("User-Agent", HttpClient.userAgent);
            }
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(false);

            httpURLConnection.connect();

            int respCode = httpURLConnection.getResponseCode();
            if (respCode != 200) {
                throw new Exception("download Return code: " + respCode);
            }

            // As in the resuming path, an unknown (-1) or zero length throws before anything is
            // written.
            long respLength = httpURLConnection.getContentLength();
            if (respLength <= 0) {
                throw new Exception("response content length is zero");
            }

            if (task.getRecord().getFinishedCount() <= 0) {
                Logger.log("估算总视频大小" + (double) respLength * task.getRecord().getUrlCount() / 1024.0 / 1024.0 + "M", "info");
            }

            if (task.getRecord().getFileLength() == 0) {
                Logger.log("文件大小" + respLength / 1024.0 + "K", "info");
            }

            inputStream = httpURLConnection.getInputStream();
            String contentEncoding = httpURLConnection.getContentEncoding();
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // The buffered stream is closed, and so flushed, in finally even on a pause or cancel
            // return. The next try deletes that partial file before starting over.
            os = new BufferedOutputStream(new FileOutputStream(filePath));

            byte[] buffer = new byte[FileUtils.bufferSize];
            long currLength = 0;
            long end = 0;
            long start = 0, last;
            last = System.currentTimeMillis();
            start = last;
            while (true) {
                if (task.isCancelled()) {
                    return 3;
                }

                if (task.isPaused()) {
                    //暂停下载
                    return 2;
                }

                if (task.isStalled()) {
                    return 5;
                }

                int readLength = inputStream.read(buffer, 0, buffer.length);
                if (readLength == -1) {
                    end = System.currentTimeMillis();
                    Logger.log((end - start) + " ms 此文件下载完成", "info");
                    break;
                } else {
                    os.write(buffer, 0, readLength);
                    currLength += readLength;
                    task.getByteCounter().addAndGet(readLength);
                    // Here currLength only paces the timing log, once per 1 MiB downloaded; writes
                    // happen on every read.
                    if (currLength >= 1048576) {
                        final long now = System.currentTimeMillis();
                        Logger.log("下载并处理" + (currLength / 1024.0) + "K 耗时" + (now - last) + "ms", "info");
                        last = now;
                        currLength = 0;
                    }
                }
            }
            FileUtils.closeQuietly(inputStream);
            returnCode = 0;
        } finally {
            FileUtils.closeQuietly(os);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return returnCode;
    }

    /**
     * @return 0 成功，1 失败，其他为任务状态码
     */
    protected int downloadFile(String url, String filePath) {
        // Tries a file up to three times, one second apart after the first. A pause, cancel or
        // stall code from the inner download is returned unchanged, 4 is returned when the task is
        // no longer active, and 1 is returned once every try has failed.
        Logger.log("begin to download file:" + url, "info");
        boolean downloadResult = false;
        final int downloadTryNum = 3;
        for (int tryNum = 1; tryNum <= downloadTryNum; tryNum++) {
            try {
                if (tryNum > 1) {
                    Thread.sleep(1000);
                }
                // Checked before each try, so an inactive task stops between retries without
                // opening a connection.
                if (!task.isActive()) {
                    return 4;
                }
                // Data always lands in filePath + ".tmp" and is renamed only when complete, so the
                // existence of filePath marks a finished file.
                final String tmpPath = filePath + ".tmp";
                // Example: fileLength 5000 and readLength 5000 means an earlier run wrote every
                // byte but stopped before the rename, so only the rename is left.
                if (task.getRecord().getFileLength() != 0 && task.getRecord().getReadLength() == task.getRecord().getFileLength()) {
                    //当前文件已读满，直接重命名临时文件
                    File fileObj = new File(tmpPath);
                    if (fileObj.exists()) {
                        fileObj.renameTo(new File(filePath));
                    }
                    Logger.log("curUrlReadLength is full", "warn");
                } else {
                    //首次下载时检测是否支持断点下载
                    if (task.getRecord().getRangeSupport() == 0) {
                        if (supportsRange(url, tmpPath, headers)) {
                            Logger.log("此视频支持断点下载", "info");
                            task.getRecord().setRangeSupport((short) 1);
                        } else {
                            Logger.log("此视频不支持断点下载", "info");
                            task.getRecord().setRangeSupport((short) 2);
                        }
                    }

                    int code;
                    if (task.getRecord().getRangeSupport() == 1) {
                        code = downloadWithBreakpoint(url, tmpPath, headers);
                    } else {
                        code = downloadFull(url, tmpPath, headers);
                    }

                    // Any code other than 0 or 1 (pause, cancel, stall) goes back to the caller
                    // without a rename, leaving the .tmp file for a later resume.
                    if (code == 0 || code == 1) {
                        File fileObj = new File(tmpPath);
                        if (!fileObj.exists()) {
                            throw new Exception("下载文件失败：" + url);
                        }
                        fileObj.renameTo(new File(filePath));
                    } else {
                        return code;
                    }
                }

                // Success is judged only by the final file existing; otherwise the loop tries
                // again.
                File fileObj = new File(filePath);
                if (fileObj.exists()) {
                    downloadResult = true;

                    // One more file is counted and the per-file offsets reset to 0 for the next
                    // file. The section loops skip entries up to finishedCount, so this count is
                    // what lets a restarted task skip finished files.
                    task.getRecord().setFinishedCount(task.getRecord().getFinishedCount() + 1);
                    task.getRecord().setReadLength(0);
                    task.getRecord().setFileLength(0);
                    DownloadStore.getInstance().update(task.getRecord());

                    task.setTotalCount(Math.min(0.999, task.getRecord().getProgress()));

                    Logger.log("文件下载成功：" + url + "==>" + filePath, "info");
                    Logger.log("总文件下载" + task.getTotalCount() * 100.0 + "%", "info");
                    break;
                }
            } catch (Exception ex) {
                // Once downloadResult is true, the file is already in place and only the
                // bookkeeping failed, so there is no retry; earlier failures are logged and the
                // next try runs.
                if (downloadResult) {
                    Logger.log("更新数据库下载文件失败", "warn");
                    return 1;
                } else {
                    Logger.log(StackTraces.stackTraceToString(ex), "error");
                    Logger.log("download error try num:" + tryNum, "error");
                }
            }
        }

        if (downloadResult == false) {
            Logger.log("文件下载失败:" + url + "==>" + filePath, "error");
            return 1;
        }
        return 0;
    }

    /**
     * Creates the task folder, then sends a SectionPlayUrl to downloadSections and a SinglePlayUrl
     * to downloadSingle; any other type fails with code 1. An exception from either path becomes
     * code 1 carrying the exception message when there is one.
     */
    public DownloadResult download() {
        DownloadResult downloadResult = null;

        File fileObj = new File(saveDir + "/" + dirName + "/");
        if (!fileObj.exists()) {
            fileObj.mkdirs();
        }

        try {
            if (playUrl instanceof SectionPlayUrl) {
                downloadResult = downloadSections();
            } else if (playUrl instanceof SinglePlayUrl) {
                downloadResult = downloadSingle();
            } else {
                return new DownloadResult(1, "不支持的文件下载类型");
            }
        } catch (Exception ex) {
            String opt = ex.getMessage();
            if (opt != null) {
                return new DownloadResult(1, ex.getMessage());
            }
            return new DownloadResult(1, "下载失败");
        }


        if (downloadResult == null) {
            downloadResult = new DownloadResult(1, "下载任务状态异常");
        } else {
            // generateOutput runs only after every file succeeded. Its exception or an empty path
            // turns the result into code 1, while non-zero download codes pass through unchanged.
            if (downloadResult.code == 0) {
                String videoUrl = null;
                try {
                    videoUrl = generateOutput();
                } catch (Exception ex) {
                    Logger.log(StackTraces.stackTraceToString(ex), "error");
                }
                if (videoUrl != null && videoUrl.length() > 0) {
                    Logger.log("下载完成", "info");
                    downloadResult = new DownloadResult(0, videoUrl);
                } else {
                    downloadResult = new DownloadResult(1, "生成最终视频文件出错");
                }
            }
        }

        return downloadResult;
    }

    /**
     * Builds the final playable file from the downloaded pieces and returns its path. download()
     * catches anything thrown and reports code 1.
     */
    protected abstract String generateOutput() throws Exception;

    /**
     * Codes 0, 2, 3, 4 and 5 keep their own code and message; any other value, including 1,
     * becomes a failure.
     */
    protected DownloadResult resultFromCode(final int downloadCode) {
        if (downloadCode == 0) {
            return new DownloadResult(0, "文件下载成功");
        } else if (downloadCode == 3) {
            return new DownloadResult(3, "文件下载取消");
        } else if (downloadCode == 2) {
            return new DownloadResult(2, "文件下载暂停");
        } else if (downloadCode == 5) {
            return new DownloadResult(5, "文件下载卡顿");
        } else if (downloadCode == 4) {
            return new DownloadResult(4, "网络连接断开");
        } else {
            return new DownloadResult(1, "文件下载失败");
        }
    }

    /**
     * Segments are numbered from 1 to totalUrlNum and saved as N.ts. Indexes up to finishedCount
     * are skipped, so with finishedCount 3 and totalUrlNum 5 only 4.ts and 5.ts are fetched. The
     * loop is bounded by totalUrlNum, not by the list size.
     */
    protected DownloadResult downloadSections() throws Exception {
        SectionPlayUrl sectionPlayUrl = (SectionPlayUrl) playUrl;
        List<PlayUrl> playUrlList = sectionPlayUrl.getList();
        final int playCount = sectionPlayUrl.totalUrlNum;

        boolean hasError = false;

        int resultCode = 0;
        for (int index = 1; index <= playCount; index++) {
            if (index <= task.getRecord().getFinishedCount()) {
                continue;
            }
            PlayUrl qiyiUrl = playUrlList.get(index - 1);
            resultCode = downloadFile(qiyiUrl.url, saveDir + "/" + dirName + "/" + index + ".ts");
            // A failure stops the loop and reports code 1; pause, cancel, stall or inactive is
            // returned as its own result at once.
            if (resultCode == 1) {
                hasError = true;
                break;
            } else if (resultCode != 0) {
                return resultFromCode(resultCode);
            }
        }

        if (resultCode == 0 && !hasError) {
            return new DownloadResult(0, "文件下载成功");
        }

        return new DownloadResult(1, "文件下载失败");
    }

    protected DownloadResult downloadSingle() throws Exception {
        // A single URL always lands in tmp.ts; subclasses rename or wrap it in generateOutput.
        int downloadCode = downloadFile(playUrl.url, saveDir + "/" + dirName + "/tmp.ts");
        return resultFromCode(downloadCode);
    }
}

package app.download;

/**
 * Outcome of a download. Codes: 0 done ({@link #message} is the final file's path), 1 failed, 2 paused,
 * 3 cancelled, 4 network lost, 5 stalled (download.BaseDownloader#resultFromCode).
 */
public class DownloadResult {
    public final int code;
    public final String message;

    public DownloadResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

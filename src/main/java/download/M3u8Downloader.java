/*
 * Walks an M3U8 section tree depth-first, saving each TS entry as N.ts and each key entry as N.key
 * with separate counters. Each nested playlist's text is saved as N.m3u8 once its children
 * succeed. Four AtomicIntegers are shared through the recursion as mutable counters. One of them
 * counts TS and key entries across the whole tree, and it is compared with the record's
 * finishedCount so that a restarted task skips what it already saved. The top-level playlist text
 * is written as taskId.m3u8 by generateOutput.
 */
package download;

import app.download.DownloadResult;
import app.download.DownloadTask;
import http.util.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import playurl.M3U8SectionUrl;
import playurl.M3U8SingleKeyUrl;
import playurl.M3U8SingleTSUrl;
import playurl.PlayUrl;

public class M3u8Downloader extends BaseDownloader {
    public M3u8Downloader(PlayUrl playUrl, DownloadTask task, Map<String, String> headers) {
        super(playUrl, task, headers);
    }

    private DownloadResult downloadSectionUrl(M3U8SectionUrl m3u8SectionUrl,
                                              AtomicInteger m3u8IndexAiInt, AtomicInteger tsIndexAiInt, AtomicInteger keyIndexAiInt, AtomicInteger urlTotIndexAiInt, boolean main) throws Exception {
        DownloadResult downloadResult;
        int resultCode = 0;

        for (PlayUrl playUrlIterator : m3u8SectionUrl.getList()) {
            // Only TS and key entries advance the tree-wide count, thanks to the short-circuit.
            // Skipped entries still bump their type counter so later file numbers match the first
            // run. Example: with finishedCount 3 and entries TS, key, TS, TS, the first three are
            // skipped with the ts count at 2 and the key count at 1, so the fourth is saved as
            // 3.ts.
            if ((playUrlIterator instanceof M3U8SingleTSUrl || playUrlIterator instanceof M3U8SingleKeyUrl)
                    && urlTotIndexAiInt.addAndGet(1) <= task.getRecord().getFinishedCount()) {
                if (playUrlIterator instanceof M3U8SingleTSUrl) {
                    tsIndexAiInt.addAndGet(1);
                } else if (playUrlIterator instanceof M3U8SingleKeyUrl) {
                    keyIndexAiInt.addAndGet(1);
                }
                continue;
            }
            if (playUrlIterator instanceof M3U8SectionUrl) {
                //子m3u8
                M3U8SectionUrl sub = (M3U8SectionUrl) playUrlIterator;
                // A nested failure or status result is passed straight up, stopping the whole
                // walk.
                downloadResult = downloadSectionUrl(sub, m3u8IndexAiInt, tsIndexAiInt, keyIndexAiInt, urlTotIndexAiInt, false);
                if (downloadResult.code != 0) {
                    return downloadResult;
                }
            } else {
                String filePath;
                if (playUrlIterator instanceof M3U8SingleTSUrl) {
                    int tsIndex = tsIndexAiInt.addAndGet(1);
                    filePath = saveDir + "/" + dirName + "/" + tsIndex + ".ts";
                    resultCode = downloadFile(playUrlIterator.url, filePath);
                } else {
                    int keyIndex = keyIndexAiInt.addAndGet(1);
                    filePath = saveDir + "/" + dirName + "/" + keyIndex + ".key";
                    resultCode = downloadFile(playUrlIterator.url, filePath);
                }
            }

            // A failed file ends this level's loop and yields code 1 below; other non-zero codes
            // are returned as status results.
            if (resultCode == 1) {
                break;
            } else if (resultCode != 0) {
                return resultFromCode(resultCode);
            }
        }

        if (resultCode == 0) {
            // Nested playlists are numbered after their children finish, so numbering follows
            // completion order; the top-level playlist (main) is never written here.
            if (!main) {
                int m3u8Index = m3u8IndexAiInt.addAndGet(1);
                final String m3u8Path = saveDir + "/" + dirName + "/" + m3u8Index + ".m3u8";
                FileUtils.writeString(m3u8Path, m3u8SectionUrl.m3u8Data, false);
                File fileObj = new File(m3u8Path);
                if (!fileObj.exists()) {
                    return new DownloadResult(1, "生成引用的m3u8文件失败");
                }
            }
            return new DownloadResult(0, "文件下载成功");
        } else {
            return new DownloadResult(1, "文件下载失败");
        }
    }

    @Override
    protected DownloadResult downloadSections() throws Exception {
        // Fresh counters at 0 make the first files 1.ts, 1.key and 1.m3u8.
        return downloadSectionUrl((M3U8SectionUrl) playUrl,
                new AtomicInteger(0), new AtomicInteger(0), new AtomicInteger(0), new AtomicInteger(0), true);
    }

    @Override
    protected String generateOutput() throws Exception {
        // The top-level playlist text is saved under the task id. Success is judged by the file
        // existing afterwards, not by writeString's outcome.
        final String m3u8Path = saveDir + "/" + dirName + "/" + dirName + ".m3u8";
        M3U8SectionUrl singlePlayUrl = (M3U8SectionUrl) playUrl;

        FileUtils.writeString(m3u8Path, singlePlayUrl.m3u8Data, false);

        File fileObj = new File(m3u8Path);
        if (fileObj.exists()) {
            return m3u8Path;
        } else {
            throw new Exception("生成最终视频文件出错");
        }
    }
}

/*
 * Renames the single downloaded tmp.ts to taskId.ts and returns that path, throwing when the final
 * file is absent.
 */
package download;

import app.download.DownloadTask;

import java.io.File;
import java.util.Map;

import playurl.PlayUrl;

public class SingleTsDownloader extends BaseDownloader {
    public SingleTsDownloader(PlayUrl playUrl, DownloadTask task, Map<String, String> headers) {
        super(playUrl, task, headers);
    }

    @Override
    protected String generateOutput() throws Exception {
        File fileObj = new File(saveDir + "/" + dirName + "/tmp.ts");
        final String videoUrl = saveDir + "/" + dirName + "/" + dirName + ".ts";

        if (fileObj.exists()) {
            // The existence check below, not renameTo's return value, decides success, so a file
            // renamed by an earlier run also counts.
            fileObj.renameTo(new File(videoUrl));
        }

        fileObj = new File(videoUrl);
        if (fileObj.exists()) {
            return videoUrl;
        } else {
            throw new Exception("生成最终视频文件出错");
        }
    }
}

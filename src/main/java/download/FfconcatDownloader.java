/*
 * Writes an ffconcat playlist named after the task id that lists the downloaded segments 1.ts,
 * 2.ts, … in list order, each followed by its duration, and returns that playlist's path as the
 * final output. playUrl is cast to SectionPlayUrl, and each entry is cast to a type that carries a
 * duration field.
 */
package download;

import app.download.DownloadTask;
import http.util.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import playurl.IQiyiSingleUrl;
import playurl.PlayUrl;
import playurl.SectionPlayUrl;

public class FfconcatDownloader extends BaseDownloader {
    public FfconcatDownloader(PlayUrl playUrl, DownloadTask task, Map<String, String> headers) {
        super(playUrl, task, headers);
    }

    @Override
    protected String generateOutput() throws Exception {
        final String ffcatPath = saveDir + "/" + dirName + "/" + dirName + ".ffcat";
        SectionPlayUrl sectionPlayUrl = (SectionPlayUrl) playUrl;
        StringBuilder ffconcat = new StringBuilder();

        for (int i = 0, m = sectionPlayUrl.getList().size(); i < m; i++) {
            PlayUrl playUrl = sectionPlayUrl.getList().get(i);
            ffconcat.append("file '" + (i + 1) + ".ts'\n");
            // The duration is divided by 1000 in exact decimal form. For example, 12340 gives
            // "12.34", and 10000 gives "10" because toPlainString avoids the "1E+1" that
            // stripTrailingZeros would otherwise print.
            ffconcat.append("duration " + new BigDecimal(((IQiyiSingleUrl) playUrl).duration).movePointLeft(3).stripTrailingZeros().toPlainString())
                    .append("\n");
        }

        // With an empty list nothing is written, and the existence check below decides the result.
        if (ffconcat.length() > 0) {
            FileUtils.writeString(ffcatPath, "ffconcat version 1.0\n" + ffconcat.toString(), false);
        }

        File fileObj = new File(ffcatPath);
        if (fileObj.exists()) {
            return ffcatPath;
        } else {
            throw new Exception("生成最终视频文件出错");
        }
    }
}

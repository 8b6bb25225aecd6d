package playurl;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A resolved, downloadable address (the result of app.resolve.UrlResolver). It is stored as JSON in
 * store.DownloadInfo#getPlayUrlJson and read back as {@code PlayUrl.class}, so the concrete class travels in "@kind".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@kind")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SinglePlayUrl.class, name = "single"),
        @JsonSubTypes.Type(value = SectionPlayUrl.class, name = "section"),
        @JsonSubTypes.Type(value = M3U8SectionUrl.class, name = "m3u8_section"),
        @JsonSubTypes.Type(value = M3U8SingleTSUrl.class, name = "m3u8_ts"),
        @JsonSubTypes.Type(value = M3U8SingleKeyUrl.class, name = "m3u8_key"),
        @JsonSubTypes.Type(value = IQiyiSingleUrl.class, name = "iqiyi")})
public abstract class PlayUrl {
    public String url;
    /** Downloader to use: "m3u8", "segment_video" or "single" (app.download.DownloadTask#download). */
    public String type;
    /** Number of files to download (segments and keys of all nested playlists). */
    public int totalUrlNum;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        PlayUrl p = (PlayUrl) o;
        return Objects.equals(url, p.url) && Objects.equals(type, p.type) && totalUrlNum == p.totalUrlNum;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, type, totalUrlNum);
    }
}

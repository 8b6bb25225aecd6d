package playurl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A video made of parts, downloaded one file after another (type "segment_video", or "m3u8" in the subclass). */
public class SectionPlayUrl extends PlayUrl {
    @JsonProperty("list")
    private List<PlayUrl> list = new ArrayList<PlayUrl>();

    public List<PlayUrl> getList() {
        return list;
    }

    public void addPlayUrl(PlayUrl playUrl) {
        list.add(playUrl);
    }

    /** Same parts; the outer address ({@link #url}) is not compared (DownloadManager2#isSameUrl). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        SectionPlayUrl s = (SectionPlayUrl) o;
        return Objects.equals(type, s.type) && totalUrlNum == s.totalUrlNum && list.equals(s.list);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, totalUrlNum, list);
    }
}

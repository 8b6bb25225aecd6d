package playurl;

import java.util.Objects;

/** A parsed m3u8 playlist: its segments, keys and nested playlists, plus the playlist text rewritten to local names. */
public class M3U8SectionUrl extends SectionPlayUrl {
    /** The playlist with every URI replaced by the local file name (1.ts, 1.key, 1.m3u8, ...). */
    public String m3u8Data;

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(m3u8Data, ((M3U8SectionUrl) o).m3u8Data);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(m3u8Data);
    }
}

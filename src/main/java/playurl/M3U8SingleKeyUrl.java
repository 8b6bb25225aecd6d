package playurl;

/** The key file of an #EXT-X-KEY line of an m3u8 playlist (saved as N.key). */
public class M3U8SingleKeyUrl extends PlayUrl {
}

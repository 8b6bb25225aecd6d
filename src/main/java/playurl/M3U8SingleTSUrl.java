package playurl;

/** One media segment of an m3u8 playlist (saved as N.ts). */
public class M3U8SingleTSUrl extends PlayUrl {
}

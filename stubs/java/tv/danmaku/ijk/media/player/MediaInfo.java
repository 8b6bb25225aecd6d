// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.MediaInfo (see IMediaPlayer.java); only handed on, never read.
package tv.danmaku.ijk.media.player;

public class MediaInfo {
}

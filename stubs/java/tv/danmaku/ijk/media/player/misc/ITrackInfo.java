// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo (see ../IMediaPlayer.java); only handed on.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}

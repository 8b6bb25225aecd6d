// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaDataSource (see ../IMediaPlayer.java); only handed on.
package tv.danmaku.ijk.media.player.misc;

public interface IMediaDataSource {
}

// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (see IMediaPlayer.java); only named in a listener.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}

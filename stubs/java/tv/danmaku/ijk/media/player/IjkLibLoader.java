// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkLibLoader (see IMediaPlayer.java).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}

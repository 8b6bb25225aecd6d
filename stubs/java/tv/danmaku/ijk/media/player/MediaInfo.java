// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.MediaInfo (see IMediaPlayer.java).
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mVideoDecoderImpl;
    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}

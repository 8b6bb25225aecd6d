package me.belnovo.zhibo.view.videoview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import java.util.Map;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.plugin.UrlParserHelper;
import me.belnovo.zhibo.plugin.VideoSectionUrlParser;
import me.belnovo.zhibo.ui.LifecycleCallbacks;
import me.belnovo.zhibo.utils.DeviceUtils;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器控件：SurfaceRenderView + ijkplayer（MediaPlayerProxy），向页面报告准备、缓冲、完成、出错，
 * 负责试看时长限制、自动跳过片尾，并随页面生命周期暂停/恢复/释放
 */
public class TVMaoVideoView extends FrameLayout implements LifecycleCallbacks<Activity> {
    public static final String TAG = "TVMaoVideoView";

    public enum Orientation {Port, Landscape}

    public enum AspectRatio {Auto, FitParent, FillParent, WrapContent}

    public enum DecodeType {Auto, Hardward, Software}

    public interface ErrorListener {
        void onError2(String url, int framework_err, int impl_err);
    }

    public interface VideoStateListener {
        void onPrepared2();

        void onPlayStart();

        void onSeekStart();

        void onBufferingStateChanged(int state);
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface AutoSeekListener {
        void onAutoSeek(long start, long end, int autoSeekType);
    }

    public interface PrepareSuccessListener {
        void onPrepareSuccess(IMediaPlayer player);
    }

    public interface OnRefreshDismissStateListener {
        void onRefreshDismiss();
    }

    public interface OnOverLimitTimeListener {
        void onOverLimit(long currentPosition);
    }

    public interface OnVideoCheckListener {
        void onVideoCheck();

        void onVideoCheckFailed();
    }

    private final SurfaceRenderView renderView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerProxy mediaplayer;
    private ViewFlipper loadingView;
    private ErrorListener errorListener;
    private VideoStateListener videoStateListener;
    private CompletionListener completionListener;
    private AutoSeekListener autoSeekListener;
    private PrepareSuccessListener prepareSuccessListener;
    private OnRefreshDismissStateListener refreshDismissStateListener;
    private OnOverLimitTimeListener overLimitTimeListener;
    private OnVideoCheckListener onVideoCheckListener;
    private Orientation orientation = Orientation.Port;
    private DecodeType decodeType = DecodeType.Auto;
    private String uri;
    private String playInfo;
    private String errStr = "";
    private String infoStr = "";
    private boolean showController;
    private boolean autoPlayAfterPrepared = true;
    private boolean prepared;
    private boolean pausedByLifecycle;
    private long playLimitTime = -1L;
    private long skipEndPosition;
    private int validScreenShotCount;
    private int checkTimerMaxFailCount;
    private long lastshotPosition;
    private Bitmap lastCheckFrame;

    private final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            if (mediaplayer == null || !prepared) {
                return;
            }
            long position = mediaplayer.getCurrentPosition();
            if (playLimitTime > 0 && position >= playLimitTime) {
                mediaplayer.pause();
                if (overLimitTimeListener != null) {
                    overLimitTimeListener.onOverLimit(position);
                }
                return;
            }
            long duration = mediaplayer.getDuration();
            if (skipEndPosition > 0 && duration > 0 && position >= duration - skipEndPosition) {
                mediaplayer.pause();
                if (autoSeekListener != null) {
                    autoSeekListener.onAutoSeek(position, duration, 1);
                }
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    public TVMaoVideoView(Context context) {
        this(context, null);
    }

    public TVMaoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceRenderView(context);
        renderView.setId(R.id.sv_tvmao_video);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // 播放先于画面创建时，画面创建后再交给播放器
        renderView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaplayer != null) {
                    mediaplayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * 只准备，准备好后按 autoPlayAfterPrepared 决定是否开始
     *
     * @param from    开始位置(ms)
     * @param urlType 1 为分段地址（"时长|地址" 每行一段）
     * @param octype  源 id
     */
    public void play(String url, Map<String, String> headers, long from, int urlType, short octype) {
        autoPlayAfterPrepared = false;
        open(url, headers, from, urlType, octype);
    }

    public void playAndStart(String url, Map<String, String> headers, long from, int urlType, short octype) {
        autoPlayAfterPrepared = true;
        open(url, headers, from, urlType, octype);
    }

    private void open(final String url, Map<String, String> headers, final long from, int urlType, short octype) {
        release();
        uri = url;
        playInfo = url;
        errStr = "";
        infoStr = "urlType:" + urlType + ",source:" + octype;
        IMediaPlayer player = urlType == 1 ? new PlaylistMediaPlayer(getContext()) : new IjkMediaPlayer();
        mediaplayer = new MediaPlayerProxy(player);
        mediaplayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (from > 0) {
                    mp.seekTo(from);
                }
                if (autoPlayAfterPrepared) {
                    start();
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (videoStateListener != null) {
                    videoStateListener.onPrepared2();
                }
                if (prepareSuccessListener != null) {
                    prepareSuccessListener.onPrepareSuccess(mp);
                }
            }
        });
        mediaplayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (videoStateListener != null) {
                        videoStateListener.onBufferingStateChanged(what);
                    }
                }
                return true;
            }
        });
        mediaplayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                handler.removeCallbacks(progressCheck);
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        mediaplayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                errStr = "framework_err:" + what + ",impl_err:" + extra;
                Log.d(TAG, "onError " + errStr + " " + url);
                handler.removeCallbacks(progressCheck);
                if (errorListener != null) {
                    errorListener.onError2(url, what, extra);
                }
                return true;
            }
        });
        mediaplayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                renderView.setVideoSize(width, height);
            }
        });
        mediaplayer.setLongOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decodeType == DecodeType.Hardward ? 1 : 0);
        SurfaceHolder holder = renderView.getHolder();
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaplayer.setDisplay(holder);
        }
        try {
            if (urlType == 1) {
                ((PlaylistMediaPlayer) player).setUrlParser((VideoSectionUrlParser) UrlParserHelper.getDemandParser(getContext(), octype));
                mediaplayer.setDataSource(url);
            } else if (headers != null && mediaplayer.getIjkPlayer() != null) {
                mediaplayer.setDataSourceWithHeaders(url, headers);
            } else {
                mediaplayer.setDataSource(getContext(), Uri.parse(url == null ? "" : url), headers);
            }
            mediaplayer.prepareAsync();
        } catch (Exception e) {
            errStr = e.toString();
            Log.d(TAG, "play failed " + url, e);
            if (errorListener != null) {
                errorListener.onError2(url, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (videoStateListener != null) {
            videoStateListener.onPlayStart();
        }
    }

    public void start() {
        if (mediaplayer != null && prepared) {
            mediaplayer.start();
            handler.removeCallbacks(progressCheck);
            handler.post(progressCheck);
        }
    }

    public void pause() {
        if (mediaplayer != null) {
            mediaplayer.pause();
        }
        handler.removeCallbacks(progressCheck);
    }

    public void stop() {
        if (mediaplayer != null) {
            mediaplayer.stop();
        }
        prepared = false;
        handler.removeCallbacks(progressCheck);
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        handler.removeCallbacks(progressCheck);
        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
        }
        prepared = false;
    }

    public void seekTo(long position) {
        if (mediaplayer != null) {
            if (videoStateListener != null) {
                videoStateListener.onSeekStart();
            }
            mediaplayer.seekTo(position);
            if (videoStateListener != null) {
                videoStateListener.onBufferingStateChanged(IMediaPlayer.MEDIA_INFO_BUFFERING_END);
            }
        }
    }

    public Bitmap captureFrame() {
        if (mediaplayer == null || mediaplayer.getVideoWidth() <= 0 || mediaplayer.getIjkPlayer() == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mediaplayer.getVideoWidth(), mediaplayer.getVideoHeight(), Bitmap.Config.ARGB_8888);
        if (!mediaplayer.getIjkPlayer().getCurrentFrame(bitmap)) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        renderView.setVideoContainerWidth(DeviceUtils.getScreenWidth());
        renderView.setVideoContainerHeight(orientation == Orientation.Port ? getPortraitHeight() : getLandscapeHeight());
        renderView.requestLayout();
        if (refreshDismissStateListener != null) {
            refreshDismissStateListener.onRefreshDismiss();
        }
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getPortraitWidth() {
        return Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
    }

    /**
     * 竖屏时视频区域高度（16:9）
     */
    public int getPortraitHeight() {
        return getPortraitWidth() * 9 / 16;
    }

    public int getLandscapeHeight() {
        return Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        renderView.setAspect(aspectRatio);
    }

    public void setDecodeType(DecodeType decodeType) {
        this.decodeType = decodeType;
    }

    public void setLoadingView(ViewFlipper loadingView) {
        this.loadingView = loadingView;
    }

    public MediaPlayerProxy getMediaplayer() {
        if (mediaplayer == null) {
            mediaplayer = new MediaPlayerProxy(new IjkMediaPlayer());
        }
        return mediaplayer;
    }

    public String getUri() {
        return uri;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public String getErrStr() {
        return errStr;
    }

    public String getInfoStr() {
        return infoStr;
    }

    public boolean getShowController() {
        return showController;
    }

    public void setShowController(boolean showController) {
        this.showController = showController;
    }

    public boolean getAutoPlayAfterPrepared() {
        return autoPlayAfterPrepared;
    }

    public void setAutoPlayAfterPrepared(boolean autoPlayAfterPrepared) {
        this.autoPlayAfterPrepared = autoPlayAfterPrepared;
    }

    public long getPlayLimitTime() {
        return playLimitTime;
    }

    /**
     * 试看时长(ms)，-1 不限
     */
    public void setPlayLimitTime(long playLimitTime) {
        this.playLimitTime = playLimitTime;
        if (prepared && mediaplayer != null && mediaplayer.isPlaying()) {
            handler.removeCallbacks(progressCheck);
            handler.post(progressCheck);
        }
    }

    public void setSkipEndPosition(long skipEndPosition) {
        this.skipEndPosition = skipEndPosition;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnVideoStateListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setAutoSeekListener(AutoSeekListener autoSeekListener) {
        this.autoSeekListener = autoSeekListener;
    }

    public void setOnPrepareSuccessListener(PrepareSuccessListener prepareSuccessListener) {
        this.prepareSuccessListener = prepareSuccessListener;
    }

    public void setOnRefreshDismissStateListener(OnRefreshDismissStateListener listener) {
        this.refreshDismissStateListener = listener;
    }

    public void setOnOverLimitTimeListener(OnOverLimitTimeListener listener) {
        this.overLimitTimeListener = listener;
    }

    public OnVideoCheckListener getOnVideoCheckListener() {
        return onVideoCheckListener;
    }

    public void setOnVideoCheckListener(OnVideoCheckListener onVideoCheckListener) {
        this.onVideoCheckListener = onVideoCheckListener;
    }

    public int getValidScreenShotCount() {
        return validScreenShotCount;
    }

    public void setValidScreenShotCount(int validScreenShotCount) {
        this.validScreenShotCount = validScreenShotCount;
    }

    public int getCheckTimerMaxFailCount() {
        return checkTimerMaxFailCount;
    }

    public void setCheckTimerMaxFailCount(int checkTimerMaxFailCount) {
        this.checkTimerMaxFailCount = checkTimerMaxFailCount;
    }

    public long getLastshotPosition() {
        return lastshotPosition;
    }

    public void setLastshotPosition(long lastshotPosition) {
        this.lastshotPosition = lastshotPosition;
    }

    public Bitmap getLastCheckFrame() {
        return lastCheckFrame;
    }

    public void setLastCheckFrame(Bitmap lastCheckFrame) {
        this.lastCheckFrame = lastCheckFrame;
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onResumed(Activity activity) {
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            start();
        }
    }

    @Override
    public void onPaused(Activity activity) {
        if (mediaplayer != null && mediaplayer.isPlaying()) {
            pausedByLifecycle = true;
            pause();
        }
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
        release();
    }
}

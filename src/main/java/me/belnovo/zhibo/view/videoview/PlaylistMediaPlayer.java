/*
 * Plays a list of video sections as one continuous timeline behind the IMediaPlayer interface.
 * setDataSource(String) parses the section list with cumulative start times, and prepareAsync
 * resets the bookkeeping and starts the first section. Each section address is resolved on a
 * background thread by the VideoSectionUrlParser, and the result is posted to the main looper and
 * fed to one of two IjkMediaPlayers. The primary plays the current section while the secondary
 * preloads the next one without auto-starting. On completion the two players and their PlayerState
 * records swap roles, positions and seeks are converted between the global timeline and
 * section-local offsets, and buffering events from both players are merged into one flag so outer
 * listeners see a single start/end pair.
 */
package me.belnovo.zhibo.view.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.belnovo.zhibo.plugin.VideoSectionUrlParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * setDataSource(String) must run before prepareAsync, since prepareAsync, getCurrentPosition and
 * seekTo all index into sections; the other data source overloads and looping throw
 * UnsupportedOperationException.
 */
public class PlaylistMediaPlayer implements IMediaPlayer {

    /**
     * Always the player for currentIndex and the one given the surface; the reference is exchanged
     * with secondaryPlayer when a section completes, so neither field is tied to one player
     * instance.
     */
    private IjkMediaPlayer primaryPlayer;
    private IjkMediaPlayer secondaryPlayer;

    /**
     * Progress record for one player: sectionIndex is -1 until a section is assigned, and stalled
     * records a buffering start not yet followed by an end, so buffering can be re-announced when
     * this player becomes primary.
     */
    private static class PlayerState {
        /**
         * 0=idle / stopped
         * 1=url parsing
         * 2=prepare async
         * 3=prepared
         * 4=playing
         */
        int state = 0;
        int sectionIndex = -1;
        boolean stalled = false;
    }

    private List<Section> sections;

    /**
     * Always describes whichever player primaryPlayer points to; swapped together with the players
     * and recreated by prepareAsync.
     */
    private PlayerState primaryState;
    private PlayerState secondaryState;

    private int currentIndex;
    private long totalDuration = 0;
    /**
     * Offset within the current section applied once the primary starts; set by seekTo or by an
     * early completion, and cleared when advancing to the next section.
     */
    private long seekPosition = 0;
    private SurfaceHolder surfaceHolder;
    private WeakReference<Context> contextRef;

    /**
     * True once the outer prepared listener has fired for the current prepareAsync; later prepares
     * of the primary start playback by themselves instead of reporting again.
     */
    private boolean prepared = false;
    /**
     * True while the outer listener has been sent BUFFERING_START without a matching
     * BUFFERING_END.
     */
    private boolean buffering = false;

    private String dataSource;

    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;

    /**
     * For the primary, the first prepare reports to the outer listener and leaves starting to the
     * caller, while later ones (after a reload or a swap onto a not yet prepared player) start at
     * once and apply seekPosition. The secondary only moves to state 3 and waits for the swap.
     */
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (iMediaPlayer == primaryPlayer) {
                primaryState.state = 3;
                if (!prepared) {
                    prepared = true;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(PlaylistMediaPlayer.this);
                    }
                } else {
                    primaryPlayer.start();
                    if (seekPosition > 0) {
                        primaryPlayer.seekTo(seekPosition);
                    }
                    primaryState.state = 4;
                }
            } else {
                secondaryState.state = 3;
            }
        }
    };

    private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

            Log.d("MSMP", "onCompletion in" + primaryPlayer.getCurrentPosition() + "," + primaryPlayer.getDuration());
            if (iMediaPlayer != primaryPlayer) {
                Log.d("MSMP", "oncompletion backplayer");
                return;
            }
            // A completion with more than a second of the section left is treated as a stall: for
            // example at 40000 of 60000 the player is reset and the same section reloaded from
            // 40000, with a buffering start reported.
            long current = primaryPlayer.getCurrentPosition();
            if (current + 1000 < primaryPlayer.getDuration()) {
                Log.d("MSMP", "onCompletion should not invoke");
                //playback completed too early, must do eager stop
                primaryState.state = 0;
                primaryPlayer.stop();
                primaryPlayer.reset();
                if (!buffering) {
                    if (infoListener != null) {
                        infoListener.onInfo(PlaylistMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                    }
                    primaryState.stalled = true;
                    buffering = true;
                }

                seekPosition = current;
                // primaryState.state is now 0, so playCurrentSection takes its reload branch and
                // resolves the section address again.
                playCurrentSection();

            } else {
                // Only the last section's completion reaches the outer completion listener;
                // earlier ones advance to the next section.
                if (currentIndex == sections.size() - 1) {
                    //last one, real completion
                    if (completionListener != null) {
                        completionListener.onCompletion(PlaylistMediaPlayer.this);
                    }
                } else {
                    currentIndex++;
                    seekPosition = 0; //next section always starts from beginning
                    Log.d("MSMP", "onCompletion " + primaryPlayer.getCurrentPosition() + "," + primaryPlayer.getDuration());
                    // Before swapping, the merged buffering flag is aligned with the stalled flag
                    // of the player about to become primary: a stalled preload announces a start,
                    // a ready one ends an outstanding start.
                    if (!buffering && secondaryState.stalled) {
                        if (infoListener != null) {
                            infoListener.onInfo(PlaylistMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                        }
                        buffering = true;
                    } else if (buffering && !secondaryState.stalled) {
                        if (infoListener != null) {
                            infoListener.onInfo(PlaylistMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                        buffering = false;
                    }
                    // States and players are swapped together so sectionIndex keeps matching;
                    // playCurrentSection then starts the preloaded player if prepared, and
                    // prepareNextSection resets the old primary to load the following section.
                    PlayerState temp = primaryState;
                    primaryState = secondaryState;
                    secondaryState = temp;

                    IjkMediaPlayer pplayer = primaryPlayer;
                    primaryPlayer = secondaryPlayer;
                    secondaryPlayer = pplayer;

                    playCurrentSection();

                }
            }
        }
    };

    /**
     * Only primary events reach the outer listener, and buffering start/end are forwarded only
     * when they flip the buffering flag, so repeated starts are swallowed; secondary events only
     * update its stalled flag.
     */
    private OnInfoListener internalInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (primaryPlayer == iMediaPlayer) {
                switch (i) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        primaryState.stalled = true;
                        if (!buffering) {
                            buffering = true;

                            if (infoListener != null) {
                                return infoListener.onInfo(PlaylistMediaPlayer.this, i, i1);
                            }
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        primaryState.stalled = false;
                        if (buffering) {
                            buffering = false;

                            if (infoListener != null) {
                                return infoListener.onInfo(PlaylistMediaPlayer.this, i, i1);
                            }
                        }
                        break;
                    case 3: // video rendering started, then forwarded like any other info
                        primaryState.stalled = false;
                        if (buffering) {
                            buffering = false;
                        }
                    // Every other code from the primary is forwarded, and the outer listener's
                    // result is returned.
                    default:
                        if (infoListener != null) {
                            return infoListener.onInfo(PlaylistMediaPlayer.this, i, i1);
                        }
                }
            } else if (secondaryPlayer == iMediaPlayer) {
                switch (i) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        secondaryState.stalled = true;
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        secondaryState.stalled = false;
                        break;
                }
            }
            // Reached when there is no outer listener, the event was swallowed, or it came from
            // the secondary.
            return false;
        }
    };

    /**
     * Seek completion from either player is forwarded under this wrapper.
     */
    private OnSeekCompleteListener internalSeekListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(PlaylistMediaPlayer.this);
            }
        }
    };

    /**
     * Holds only the latest resolution thread; starting another interrupts it, and the posted
     * callback compares identity so a superseded result is dropped.
     */
    private Thread parseThread;
    private Handler mainHandler;
    private VideoSectionUrlParser urlParser;

    public IjkMediaPlayer getPrimaryPlayer() {
        return primaryPlayer;
    }

    public PlaylistMediaPlayer(Context context) {
        primaryPlayer = new IjkMediaPlayer();
        primaryPlayer.setOnPreparedListener(internalPreparedListener);
        primaryPlayer.setOnCompletionListener(internalCompletionListener);
        primaryPlayer.setOnInfoListener(internalInfoListener);
        primaryPlayer.setOnSeekCompleteListener(internalSeekListener);

        secondaryPlayer = new IjkMediaPlayer();
        secondaryPlayer.setOnPreparedListener(internalPreparedListener);
        secondaryPlayer.setOnCompletionListener(internalCompletionListener);
        secondaryPlayer.setOnInfoListener(internalInfoListener);
        secondaryPlayer.setOnSeekCompleteListener(internalSeekListener);

        mainHandler = new Handler(Looper.getMainLooper());
        contextRef = new WeakReference<Context>(context);
    }

    public void setUrlParser(VideoSectionUrlParser parser) {
        this.urlParser = parser;
    }

    /**
     * Primary and secondary share the single parseThread, so starting any resolution cancels one
     * still in flight; the callback runs on the main looper and may receive null.
     */
    private void loadUrlAsync(final String url, final UrlCallback callback) {
        if (parseThread != null) {
            parseThread.interrupt();
        }

        parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String resolvedUrl;
                try {
                    // urlParser must be set through setUrlParser first; an interrupted parse ends
                    // without calling back.
                    resolvedUrl = urlParser.getVideoUrl(url);
                } catch (InterruptedException e) {
                    Log.e("MSMP", "video url parse interrupted");
                    return;
                }

                final String realUrl = resolvedUrl;

                final Thread thread = Thread.currentThread();

                // An interruption that arrives after getVideoUrl returns still drops the result
                // here.
                if (callback != null && !thread.isInterrupted()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread, where parseThread is reassigned, so a
                            // result from a thread that was replaced or cleared by stop or release
                            // is discarded.
                            if (parseThread == thread) {
                                callback.onUrlReady(realUrl);
                            }
                        }
                    });
                }

            }
        });
        parseThread.start();
    }

    /**
     * Does nothing when the current section is the last one or when the secondary already holds
     * currentIndex + 1 in state 2 or 3; for example currentIndex 2 with secondary at section 3 and
     * state 3 keeps the preload. Otherwise a secondary that had a data source is stopped and reset
     * before loading the next section.
     */
    private void prepareNextSection() {
        Log.d("MSMP","playback "+currentIndex);
        if (currentIndex < sections.size() - 1 &&
                !(secondaryState.sectionIndex == currentIndex + 1 && secondaryState.state >= 2 && secondaryState.state < 4)) {
            if (secondaryState.state >= 2) { //resetting state
                Log.d("MSMP", "playback reset");
                secondaryPlayer.stop();
                secondaryPlayer.reset();
                secondaryState.stalled = false;
            }

            final Section section = sections.get(currentIndex + 1);
            secondaryState.state = 1;
            secondaryState.sectionIndex = currentIndex + 1;

            loadUrlAsync(section.url, new UrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    if (url != null && url.length() > 0) {

                        try {
                            // A value of 0 keeps the preloaded player paused after preparing, so
                            // it only plays once promoted and started by playCurrentSection or the
                            // prepared listener.
                            secondaryPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                            secondaryPlayer.setDataSource(contextRef.get(), Uri.parse(url));
                            secondaryPlayer.prepareAsync();
                            // Set after prepareAsync returns; internalPreparedListener later moves
                            // it to 3.
                            secondaryState.state = 2;

                            Log.d("MSMP", "playback url parse========"+currentIndex);

                        } catch (IOException e) {

                            if (errorListener != null) {
                                errorListener.onError(PlaylistMediaPlayer.this, IMediaPlayer.MEDIA_ERROR_IO, 0);
                            }
                        }
                    } else {
                        if (errorListener != null) {
                            Log.d("MSMP","url ="+url);
                            // An empty or null resolved address is reported with code 100.
                            errorListener.onError(PlaylistMediaPlayer.this, 100, 0);
                        }
                    }

                }
            });

        }
    }


    /**
     * If the primary already holds the current section with a data source, state 3 is started at
     * once and state 2 is left for internalPreparedListener to start; otherwise the primary is
     * reloaded. Either path then preloads the next section.
     */
    private void playCurrentSection() {

        Log.d("MSMP","play "+currentIndex);
        // After a swap the secondary is the previous primary and still holds the surface, so it is
        // detached first to leave only one player drawing to it.
        secondaryPlayer.setDisplay(null);
        final Section section = sections.get(currentIndex);
        if (primaryState.sectionIndex == currentIndex && primaryState.state >= 2) {
            if (primaryState.state == 3) {//prepared
                primaryPlayer.setDisplay(surfaceHolder);
                Log.d("MSMP", "state==3  +++++++ before start" + seekPosition + "," + primaryPlayer.getCurrentPosition() + "," + primaryPlayer.getDuration());
                primaryPlayer.start();
                Log.d("MSMP", "state==3" + seekPosition + "," + primaryPlayer.getCurrentPosition() + "," + primaryPlayer.getDuration());
                // A seek is only issued for a positive offset; zero plays from the section's
                // start.
                if (seekPosition > 0) {
                    primaryPlayer.seekTo(seekPosition);
                }
                primaryState.state = 4;

                prepareNextSection();
            } else {
                //wait for prepared and then auto start
                prepareNextSection();
            }

        } else {
            // State 2 or more means a data source was set, so the player is stopped and reset
            // before a new one is given.
            if (primaryState.state >= 2) { //resetting state
                Log.d("MSMP", "play reset");
                primaryPlayer.stop();
                primaryPlayer.reset();
                primaryState.stalled = false;
            }
            primaryPlayer.setDisplay(surfaceHolder);

            primaryState.sectionIndex = currentIndex;
            primaryState.state = 1;

            loadUrlAsync(section.url, new UrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    if (url != null && url.length() > 0) {

                        try {
                            primaryPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                            primaryPlayer.setDataSource(contextRef.get(), Uri.parse(url));
                            primaryPlayer.prepareAsync();
                            primaryState.state = 2;

                            // The next section's resolution starts only after the primary's
                            // prepareAsync call, because both use the one parseThread.
                            prepareNextSection();
                        } catch (IOException e) {
                            if (errorListener != null) {
                                errorListener.onError(PlaylistMediaPlayer.this, IMediaPlayer.MEDIA_ERROR_IO, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(PlaylistMediaPlayer.this, 100, 0);
                        }
                    }

                }
            });


        }
    }

    @Override
    public int getAudioSessionId() {
        return primaryPlayer.getAudioSessionId();
    }

    @Override
    public boolean getCurrentFrame(Bitmap bitmap) {
        return primaryPlayer.getCurrentFrame(bitmap);
    }

    /**
     * Global position is the section's start time plus the primary's local position; for sections
     * of 30000 and 45000, being 5000 into the second gives 35000.
     */
    @Override
    public long getCurrentPosition() {
        Section section = sections.get(currentIndex);
        return section.startTime + primaryPlayer.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return this.dataSource;
    }

    /**
     * Sum of the parsed section durations, not the durations reported by the players.
     */
    @Override
    public long getDuration() {
        return totalDuration;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return primaryPlayer.getMediaInfo();
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return primaryPlayer.getTrackInfo();
    }

    @Override
    public int getVideoHeight() {
        return primaryPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarDen() {
        return primaryPlayer.getVideoSarDen();
    }

    @Override
    public int getVideoSarNum() {
        return primaryPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoWidth() {
        return primaryPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isPlayable() {
        return primaryPlayer.isPlayable();
    }

    @Override
    public boolean isPlaying() {
        return primaryPlayer.isPlaying();
    }

    /**
     * Ignored before the primary is prepared (state below 3); start below uses the same guard.
     */
    @Override
    public void pause() throws IllegalStateException {
        if (primaryState.state >= 3) {
            primaryPlayer.pause();
        }
    }

    /**
     * Fresh PlayerState objects mark no section as loaded, so playCurrentSection always takes its
     * reload branch for section 0.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        seekPosition = 0;
        currentIndex = 0;
        primaryState = new PlayerState();
        secondaryState = new PlayerState();
        prepared = false;
        currentIndex = 0;
        seekPosition = 0;
        buffering = false;
        playCurrentSection();
        Log.d("MSMP","prepareAsync");
    }


    /**
     * Clearing parseThread also makes any callback already posted to the main looper drop its
     * result.
     */
    @Override
    public void release() {
        if (parseThread != null) {
            parseThread.interrupt();
            parseThread = null;
        }
        primaryPlayer.release();
        secondaryPlayer.release();
    }

    /**
     * Only the players are reset; the section list and state records are kept.
     */
    @Override
    public void reset() {
        primaryPlayer.reset();
        secondaryPlayer.reset();
    }

    @Override
    public void seekTo(long l) throws IllegalStateException {

        Log.d("MSMP","seekto");
        Section temp = new Section();
        temp.startTime = l;

        // Sections are sorted by startTime because setDataSource builds them cumulatively, which
        // binarySearch requires.
        int index = Collections.binarySearch(sections, temp, new Comparator() {
            public int compareStartTimes(Section a, Section b) {
                return a.startTime < b.startTime ? -1
                        : a.startTime == b.startTime ? 0
                        : 1;
            }

            @Override
            public int compare(Object o, Object t1) {
                return compareStartTimes((Section) o, (Section) t1);
            }
        });

        // A miss returns -(insertion point) - 1, so this yields the section before the insertion
        // point, the one containing l; with starts 0, 30000 and 75000, seeking 40000 returns -3
        // and gives index 1 and an offset of 10000.
        if (index < 0) {
            index = -index - 1 - 1;
        }

        // An outstanding buffering start is closed before seeking so the outer listener's events
        // stay paired.
        if (buffering) {
            buffering = false;
            if (infoListener != null) {
                infoListener.onInfo(PlaylistMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        }
        Section section = sections.get(index);

        this.currentIndex = index;
        this.seekPosition = l - section.startTime;

        // Within the loaded section the primary seeks directly; otherwise playCurrentSection loads
        // or starts the target section and applies seekPosition when it starts.
        if (currentIndex == primaryState.sectionIndex) {
            primaryPlayer.seekTo(seekPosition);
        } else {
            playCurrentSection();
        }
    }

    /**
     * Settings are applied to both players because either may become primary.
     */
    @Override
    public void setAudioStreamType(int i) {
        primaryPlayer.setAudioStreamType(i);
        secondaryPlayer.setAudioStreamType(i);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> map) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Each non-blank line has the form duration|url; the duration is parsed as an int, so a bad
     * number throws NumberFormatException and a line without a bar throws
     * ArrayIndexOutOfBoundsException, and only the text between the first and second bar becomes
     * the url. For 30000|a and 45000|b the starts are 0 and 30000 and the total is 75000.
     */
    @Override
    public void setDataSource(String dataSource) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        String[] entries = dataSource.split("\n");
        long time = 0;
        int index = 0;

        List<Section> sections = new ArrayList<Section>();

        for (String entry : entries) {
            entry = entry.trim();
            if (entry.length() > 0) {
                String[] t = entry.split("\\|");
                Section section = new Section();
                int duration = Integer.parseInt(t[0]);
                section.index = index;
                section.startTime = time;
                section.duration = duration;
                section.url = t[1];
                sections.add(section);
                time += duration;
                index++;
            }
        }
        // Fields are assigned only after every line has parsed, so a parse failure leaves the
        // previous list in place.
        this.totalDuration = time;
        this.sections = sections;
        this.dataSource = dataSource;
    }

    @Override
    public void setDataSource(IMediaDataSource iMediaDataSource) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // Stored so playCurrentSection can attach the surface to whichever player becomes primary.
        this.surfaceHolder = surfaceHolder;
        primaryPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setKeepInBackground(boolean b) {
        primaryPlayer.setKeepInBackground(b);
        secondaryPlayer.setKeepInBackground(b);
    }

    @Override
    public void setLogEnabled(boolean b) {
        primaryPlayer.setLogEnabled(b);
        secondaryPlayer.setLogEnabled(b);
    }

    @Override
    public void setLooping(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        //ignore this
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        this.seekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener onTimedTextListener) {
        //ignore this
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        //ignore this
    }

    @Override
    public void setScreenOnWhilePlaying(boolean b) {
        primaryPlayer.setScreenOnWhilePlaying(b);
        secondaryPlayer.setScreenOnWhilePlaying(b);
    }

    @Override
    public void setSurface(Surface surface) {
        //ignore this
    }

    @Override
    public void setVolume(float l, float k) {
        primaryPlayer.setVolume(l, k);
        secondaryPlayer.setVolume(l, k);
    }

    @Override
    public void setWakeMode(Context context, int i) {
        primaryPlayer.setWakeMode(context, i);
        secondaryPlayer.setWakeMode(context, i);
    }

    @Override
    public void start() throws IllegalStateException {
        if (primaryState.state >= 3) {
            primaryPlayer.start();
            primaryState.state = 4;
        }
    }

    /**
     * Both state records are dropped, so prepareAsync must run again before start, pause or
     * seekTo, which read them.
     */
    @Override
    public void stop() throws IllegalStateException {

        if (parseThread != null) {
            parseThread.interrupt();
            parseThread = null;
        }

        primaryPlayer.stop();
        primaryState = null;
        secondaryPlayer.stop();
        secondaryState = null;

    }

    /**
     * Called on the main looper with the resolved address, which may be null or empty.
     */
    private interface UrlCallback {
        void onUrlReady(String url);
    }

    /**
     * startTime is the sum of all earlier durations, and url is the unresolved address handed to
     * the parser.
     */
    private static class Section {
        int index;
        long startTime;
        long duration;
        String url;
    }

}

/*
 * Base screen for video playback that holds a TVMaoVideoView and two frame regions: an overlay
 * region sized to the video and a bottom region. super.onCreate inflates the layout, finds the
 * three views and starts in portrait, so subclasses fill the regions after calling it.
 * setOrientation keeps the overlay's height equal to the video view's height for the chosen
 * orientation, so the overlays follow the player's size.
 */
package me.belnovo.zhibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.utils.ViewUtils;
import me.belnovo.zhibo.view.videoview.MediaPlayerProxy;
import me.belnovo.zhibo.view.videoview.TVMaoVideoView;

public class BasePlayerActivity extends BaseActivity {

    private TVMaoVideoView videoView;
    private TVMaoVideoView.Orientation orientation;
    private FrameLayout overlayRegion;
    private FrameLayout bottomRegion;

    public final void setOrientation(TVMaoVideoView.Orientation orientation) {
        this.orientation = orientation;
        videoView.setOrientation(orientation);
        // Any orientation other than Port uses the landscape height.
        if(orientation== TVMaoVideoView.Orientation.Port){
            ViewUtils.setSize(overlayRegion,null,videoView.getPortraitHeight());
        }else{
            ViewUtils.setSize(overlayRegion,null,videoView.getLandscapeHeight());
        }
    }

    /**
     * Inflating with the region as parent but not attached gives the view the region's layout
     * params before addView. Overlays build up: each call adds another layer and keeps the earlier
     * ones.
     */
    public final void addOverlayLayout(int layoutRes) {
        View iv = getLayoutInflater().inflate(layoutRes, overlayRegion, false);
        overlayRegion.addView(iv);
    }

    /**
     * Unlike addOverlayLayout, this replaces whatever bottom content was there before.
     */
    public final void setBottomLayout(int layoutRes) {
        View iv = getLayoutInflater().inflate(layoutRes, bottomRegion, false);
        bottomRegion.removeAllViews();
        bottomRegion.addView(iv);
    }

    public final TVMaoVideoView getVideoView() {
        return videoView;
    }

    public final MediaPlayerProxy getVideoPlayer() {
        return getVideoView().getMediaplayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_base);
        videoView = (TVMaoVideoView) findViewById(R.id.tvmao_video_view);
        overlayRegion = (FrameLayout) findViewById(R.id.fl_player_over_region);
        bottomRegion = (FrameLayout) findViewById(R.id.fl_player_bottom_region);
        // setOrientation needs videoView and overlayRegion, so it can only run after the lookups
        // above.
        setOrientation(TVMaoVideoView.Orientation.Port);
    }

}

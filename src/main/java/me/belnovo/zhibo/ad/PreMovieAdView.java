/*
 * Builds a pre-roll ad overlay from an inflated layout and hands its root view to a host for
 * attaching. Every public update method posts its work to the timer text view's queue, so the
 * change is applied on the UI thread and in call order, whichever thread calls it. showAd fills
 * the image from a Baidu video response, records an impression against the root view and forwards
 * image clicks to that response. Payloads of any other type are only logged.
 */
package me.belnovo.zhibo.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.nativevideo.BaiduVideoResponse;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.ImageUtil;
import me.belnovo.zhibo.utils.LogUtils;

@SuppressWarnings("all")
public class PreMovieAdView {
    TextView      timerText;
    ImageView     adImage;
    TextView      titleText;
    public View           rootView;
    
    public PreMovieAdView(Context context) {
        // With a null parent, the layout params from the XML root are not applied until the host
        // adds rootView to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.ad_premovie_layout, null);
        adImage = (ImageView) rootView.findViewById(R.id.ad_premovie_img);
        timerText = (TextView) rootView.findViewById(R.id.ad_premovie_timer);
        titleText = (TextView) rootView.findViewById(R.id.ad_premovie_title);
    }
    
    public View getView() {
        return rootView;
    }
    
    public void showCountdown(final int seconds) {
        timerText.post(new Runnable() {
            @Override
            public void run() {
                timerText.setVisibility(View.VISIBLE);
                // For example, seconds = 5 shows the label with "5" filled into the %d slot.
                timerText.setText(String.format("广告还有%d秒", seconds));
            }
        });
    }

    public void showAd(final AdItem item) {
        timerText.post(new Runnable() {
            @Override
            public void run() {
                if (item.getData() instanceof BaiduVideoResponse) {
                    final BaiduVideoResponse response = (BaiduVideoResponse) item.getData();
                    LogUtils.buildTag("PreMovieView__showing ad: " + response.getTitle());
                    ImageUtil.loadImage(adImage, response.getImageUrl());
                    // An impression is recorded on every showAd run, so calling it twice with the
                    // same item records twice.
                    response.recordImpression(rootView);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            response.handleClick(v);
                        }
                    });
                } else {
                    LogUtils.error("PreMovieView__adItem.getData() instanceof NativeResponse = false");
                }
            }
        });
    }
    
    public void hideCountdown() {
        timerText.post(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE keeps the timer's space in the layout, so the ad
                // content does not shift when the countdown ends.
                timerText.setVisibility(View.INVISIBLE);
            }
        });
    }
}

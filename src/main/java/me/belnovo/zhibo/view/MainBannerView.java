/*
 * Image banner built on a ViewPager with dot indicators that advances every 5 seconds. imageUrls
 * and clickListeners are parallel lists read by page position in the adapter, and the dots are the
 * children of dotsLayout, highlighted by updateDots on each page change. A Handler reposts the
 * autoScroll runnable on a 5 second delay. A touch sets userTouching, so the next tick skips its
 * advance. Attaching to a window restarts the timer and detaching removes it.
 */
package me.belnovo.zhibo.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.utils.ImageUtil;

/**
 * 目的：滚动广告页
 */
public class MainBannerView extends RelativeLayout {
    ViewPager viewPager;
    LinearLayout dotsLayout;
    BannerPagerAdapter bannerAdapter;
    List<String> imageUrls = new ArrayList<>();
    List<OnClickListener> clickListeners = new ArrayList<>();

    public MainBannerView(Context context) {
        super(context);
        setup();
    }

    public MainBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_banner_stlib,this, true);
        viewPager = (ViewPager)root.findViewById(R.id.vg);
        // The layout is attached to this view, so searching this or root finds the same dots
        // container.
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        bannerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        // Handler() binds to the looper of the thread that runs the constructor, so autoScroll
        // runs there.
        handler = new Handler();
        // 每5秒自动翻页，用户触摸后跳过一次；离开窗口时停止，回到窗口时重新开始
        handler.postDelayed(autoScroll = new Runnable() {
            @Override
            public void run() {
                // With 3 pages the current item goes 0 to 1, 1 to 2 and 2 back to 0; with no pages
                // both tests fail and nothing moves, but the timer keeps reposting.
                if (!userTouching) {
                    if (viewPager.getCurrentItem() < bannerAdapter.getCount() - 1)
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    else if (viewPager.getCurrentItem() == bannerAdapter.getCount() - 1)
                        viewPager.setCurrentItem(0);
                    handler.postDelayed(this, 5000);
                }
                else{
                    // A touch costs one 5 second tick, after which scrolling resumes.
                    userTouching = false;
                    handler.postDelayed(this, 5000);
                }
            }
        }, 5000);
    }

    /**
     * Only the dot whose index equals position gets the focused drawable; a position past the last
     * dot leaves all of them normal.
     */
    void updateDots(int position) {
        int size = dotsLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            View dot = dotsLayout.getChildAt(i);
            if (position == i)
                dot.setBackgroundResource(R.drawable.banner_dot_focus_stlib);
            else
                dot.setBackgroundResource(R.drawable.banner_dot_normal_stlib);
        }
    }

    /**
     * Set by any touch passing through onInterceptTouchEvent and cleared by the next autoScroll
     * tick.
     */
    boolean userTouching;
    Handler handler;
    Runnable autoScroll;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The runnable is removed first so the post from setup and this post do not leave two
        // timers running.
        handler.removeCallbacks(autoScroll);
        handler.postDelayed(autoScroll, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while the view is off screen; onAttachedToWindow starts it again.
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        userTouching = true;

        // The flag is set without intercepting, so the pager still handles the swipe.
        return super.onInterceptTouchEvent(ev);
    }

    class BannerPagerAdapter extends PagerAdapter {
        /**
         * Caches one ImageView per position, created on first use and reused afterwards.
         */
        List<ImageView> imageViews = new ArrayList<>();
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            if (position < imageViews.size())
                imageView = imageViews.get(position);
            else {
                imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageViews.add(imageView);
            }
            container.addView(imageView);
            // The tag marks a view already loaded, so the image request and click listener are set
            // only once per cached view.
            if (imageView.getTag() == null) {
                ImageUtil.loadImage(imageView, imageUrls.get(position));
                imageView.setOnClickListener(clickListeners.get(position));
                imageView.setTag(0);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view for the position, which is the same object instantiateItem
            // returned.
            container.removeView(imageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

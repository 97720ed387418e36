// Stand-in for the lzj gallery BannerViewPager (not served by the registry): a ViewPager of the image URLs
// handed to initBanner (loaded with Universal Image Loader once the app has set it up), dots under it, turning
// every few seconds while shown, and the click listener told which page was tapped.
package com.lzj.gallery.library.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends FrameLayout {

    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }

    protected final ViewPager viewPager;
    protected final LinearLayout points;
    protected final List<String> urls = new ArrayList<>();
    protected OnClickBannerListener listener;
    protected int pointSpacing = 6;
    protected int roundCorners = 0;
    protected int intervalSeconds = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size(), true);
                handler.postDelayed(this, intervalSeconds * 1000L);
            }
        }
    };

    public BannerViewPager(Context context) { this(context, null); }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        points = new LinearLayout(context);
        points.setGravity(Gravity.CENTER);
        addView(points, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { markPoint(position); }
        });
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The pages: one image per URL. The gallery flag (the 3D look) only changes the drawing, not kept here. */
    public BannerViewPager initBanner(List<String> urlList, boolean isGallery) {
        urls.clear();
        if (urlList != null) urls.addAll(urlList);
        return this;
    }

    /** Space between pages and the side margin of the middle page, in dp. */
    public BannerViewPager addPageMargin(int pageMargin, int sideMargin) {
        viewPager.setPageMargin(dp(pageMargin));
        viewPager.setPadding(dp(sideMargin), 0, dp(sideMargin), 0);
        viewPager.setClipToPadding(false);
        return this;
    }

    public BannerViewPager addPoint(int spacing) {
        pointSpacing = spacing;
        return this;
    }

    public BannerViewPager addPointBottom(int bottom) {
        points.setPadding(0, 0, 0, dp(bottom));
        return this;
    }

    public BannerViewPager addRoundCorners(int radius) {
        roundCorners = radius;
        return this;
    }

    /** Seconds between automatic page turns. */
    public BannerViewPager addStartTimer(int seconds) {
        intervalSeconds = seconds;
        return this;
    }

    /** Builds the pages and dots from what was configured; the chain must end here before the listener. */
    public BannerViewPager finishConfig() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return urls.size(); }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The radius only switches on clipping to the outline here; no rounded outline is
                // set, so in this stub the pages keep square corners, while the library's
                // addRoundCorners rounds the corners of each image.
                image.setClipToOutline(roundCorners > 0);
                if (ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().displayImage(urls.get(position), image);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onBannerClick(position);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        points.removeAllViews();
        for (int i = 0; urls.size() > 1 && i < urls.size(); i++) {
            View point = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            point.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(pointSpacing) / 2, 0, dp(pointSpacing) / 2, 0);
            points.addView(point, lp);
        }
        markPoint(viewPager.getCurrentItem());
        restartTimer();
        return this;
    }

    public BannerViewPager addBannerListener(OnClickBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public ViewPager getViewPager() { return viewPager; }

    protected void markPoint(int position) {
        for (int i = 0; i < points.getChildCount(); i++) {
            ((GradientDrawable) points.getChildAt(i).getBackground())
                    .setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
        }
    }

    protected void restartTimer() {
        handler.removeCallbacks(turn);
        if (intervalSeconds > 0 && urls.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turn, intervalSeconds * 1000L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}

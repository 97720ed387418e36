// Stand-in for BannerViewPagerNew, the app's variant of the lzj gallery BannerViewPager (not served by the
// registry): the same banner, started on a given page.
package com.lzj.gallery.library.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public class BannerViewPagerNew extends BannerViewPager {

    private int startPosition;

    public BannerViewPagerNew(Context context) { super(context); }

    public BannerViewPagerNew(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The pages, opened on page startPosition (clamped to the pages there are). */
    public BannerViewPagerNew initBanner(List<String> urlList, boolean isGallery, int startPosition) {
        initBanner(urlList, isGallery);
        this.startPosition = startPosition;
        return this;
    }

    @Override
    public BannerViewPager finishConfig() {
        super.finishConfig();
        if (!urls.isEmpty()) viewPager.setCurrentItem(Math.max(0, Math.min(startPosition, urls.size() - 1)), false);
        return this;
    }
}

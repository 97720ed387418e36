/*
 * Scales each ViewPager page by its distance from the center: full size at position 0, shrinking
 * linearly to MIN_SCALE at one page away, and held at MIN_SCALE beyond that. Both axes always get
 * the same scale.
 */
package app.ui.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    public static final float MIN_SCALE = 0.9f;

    public static final float PADDING_DP = 20;

    public static final float MAX_SPACING = PADDING_DP;

    @Override

    public void transformPage(View page, float position) {
        if (position < -1) {

            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);

        } else if (position <= 0) {

            // Left side, from -1 to 0: position -0.5 gives 0.9 + 0.5 × 0.1 = 0.95, and position 0
            // gives 1.
            float scale = MIN_SCALE + (position + 1) * (1 - MIN_SCALE);
            page.setScaleX(scale);
            page.setScaleY(scale);

        } else if (position <= 1) {

            // Right side mirrors the left: position 0.5 gives 0.95, and position 1 gives 0.9.
            float scale = MIN_SCALE + (1 - position) * (1 - MIN_SCALE);
            page.setScaleX(scale);
            page.setScaleY(scale);

        } else {

            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);

        }

    }

}

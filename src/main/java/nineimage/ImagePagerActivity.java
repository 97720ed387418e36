/*
 * Shows a full-screen swipeable pager of images whose paths, start page and indicator flag come
 * from an ImagePickerParams extra named "data". When the flag is set and there is more than one
 * image, one dot per image is added to indicatorLayout. highlightIndicator enables only the dot at
 * the selected page, both at start and after each page change. With no paths the screen stays
 * empty but can still be closed.
 */
package nineimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.imagepreview.ImagePagerAdapter;
import app.imagepreview.ImagePickerParams;

import java.util.List;

import net.syrivik.mima96.R;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
    public ImageViewPager viewPager;
    public ImagePagerAdapter adapter;
    //圆点指引
    public ImageView[] indicators;
    /**
     * Container for the indicator dots; it must be found before addIndicators runs.
     */
    public LinearLayout indicatorLayout;
    /**
     * Taken from the params flag; dots are built only when it is true and there are at least two
     * images.
     */
    public boolean showIndicator = false;

    public ImagePagerActivity() {

    }

    /**
     * Builds num dots in page order, so dot i stands for page i; the first is enabled, but
     * highlightIndicator then sets the real start page.
     */
    public final void addIndicators(Context context, int num) {
        indicators = new ImageView[num];
        //循环，设置ImageView的属性，把ImageView放入类型为ImageView的数组
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(context);
            indicators[i] = imageView;
            indicators[i].setImageResource(R.drawable.ice_image_corner_indicator_images);
            if (i == 0) {
                indicators[i].setEnabled(true);
            } else {
                indicators[i].setEnabled(false);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Margins are raw pixels, 16 on each side of every dot.
            params.leftMargin = 16;
            params.rightMargin = 16;
            indicatorLayout.addView(imageView, params);
        }
    }

    @Override
    public void initView(Context context) {
        // Full-screen flags are set before setContentView so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ice_image_activity_image_pager);
        ImageView finish = (ImageView) findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.indicatorLayout = (LinearLayout) findViewById(R.id.viewGroup);
        this.viewPager = (ImageViewPager) findViewById(R.id.view_pager);
        // The launching intent must carry an ImagePickerParams under "data", because its getters
        // are called with no null check.
        ImagePickerParams params = (ImagePickerParams)getIntent().getSerializableExtra("data");
        List<String> images = params.getPaths();
        int position = params.getPosition();
        showIndicator = params.getFlag();
        if (images == null || images.isEmpty()) {
            // An early return leaves no adapter and no page listener, but the close button wired
            // above still works.
            return;
        }
        // With a single image, indicators stays null and highlightIndicator returns at once.
        if (this.showIndicator && images.size() > 1) {
            addIndicators(context, images.size());
        }
        adapter = new ImagePagerAdapter(context, images);

        viewPager.setAdapter(adapter);
        // For example, with position 2 of 5 images, page 2 opens and dot 2 is the only enabled
        // one.
        viewPager.setCurrentItem(position);
        highlightIndicator(position);

        // Keeps the dots in step with swipes by re-highlighting on every page selection.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ImagePagerActivity.this.highlightIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setListener(Context context) {

    }

    @Override
    public void setData(Context context) {

    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    public final void highlightIndicator(int selectedPosition) {
        if (indicators == null || indicators.length <= 0) {
            return;
        }
        // For selectedPosition 1 of 3 dots, dot 1 is enabled and dots 0 and 2 are disabled; a
        // position outside the range disables them all.
        for (int i = 0; i < indicators.length; i++) {
            if (i == selectedPosition) {
                indicators[i].setEnabled(true);
            } else {
                indicators[i].setEnabled(false);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}

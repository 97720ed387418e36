/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent's
 * "imageList" extra. It opens at the index given by "ID" and keeps a "position/total" counter in
 * pageText. onCreate builds displayOptions first, then calls addImageView once per URL, so the
 * size of imageViews becomes the adapter's page count. The pages actually shown are built lazily
 * by PhotoPagerAdapter.instantiateItem, which inflates a zoomable TouchImageView and loads
 * imageList at that position with the same loader, options and listener.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.FadeInDisplayListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.TouchImageView;

import org.apache.commons.lang.StringUtils;

public class MsgInfoPhotoActivity extends Activity {
    public ViewPager viewPager;
    /**
     * Stays null until the first addImageView call; with an empty imageList it is still null when
     * the adapter is built, which then reports zero pages.
     */
    public ArrayList<View> imageViews = null;
    public List<String> imageList = new ArrayList<>();

    public int currentPage;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();

    public TextView pageText;
    public PhotoPagerAdapter adapter;
    public RelativeLayout rootLayout;
    public String caption;

    /**
     * Appends one black-backed ImageView per call and starts loading urlStr into it;
     * displayOptions must already be built, which is why onCreate sets them before the loop.
     */
    public final void addImageView(String urlStr) {
        if (imageViews == null) {
            imageViews = new ArrayList<>();
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(0xff000000);
        imageLoader.displayImage(urlStr, imageView, displayOptions, imageLoadListener);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        imageViews.add(imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        rootLayout = findViewById(R.id.photo_relativeLayout);
        // Translucent black (alpha 0x70), so what lies underneath shows through around the pages.
        rootLayout.setBackgroundColor(0x70000000);

        Button b = findViewById(R.id.photo_bt_exit);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button del = findViewById(R.id.photo_bt_del);
        // Only the exit button stays usable; the delete and enter buttons of activity_photo are
        // hidden.
        del.setVisibility(View.GONE);

        Button enter = findViewById(R.id.photo_bt_enter);
        enter.setVisibility(View.GONE);

        pageText = findViewById(R.id.page_text);
        pageText.setVisibility(View.VISIBLE);
        // loading image, empty-uri image, failure image, memory cache, disk cache
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        Intent intent = getIntent();
        // Zero-based starting index, 0 when the extra is absent, which is why the counter shows id
        // + 1.
        int id = intent.getIntExtra("ID", 0);
        // Replaces the field's initial empty list; the caller must supply this extra, since the
        // loop below calls size() on it.
        imageList = intent.getStringArrayListExtra("imageList");

        viewPager = findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        for (int i = 0; i < imageList.size(); i++) {
            addImageView(imageList.get(i));
        }

        adapter = new PhotoPagerAdapter(imageViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(id);

        // Sets the counter for the starting page directly, e.g. id 2 with five URLs shows "3/5".
        pageText.setText((id + 1) + "/" + imageList.size());
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            currentPage = index;
            pageText.setText((index + 1) + "/" + imageList.size());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public ArrayList<View> pageViews;
        /**
         * Computed only in the constructor and setPageViews, so a later change in the list's size
         * reaches getCount only after setPageViews is called again.
         */
        public int pageCount;

        public PhotoPagerAdapter(ArrayList<View> views) {
            super();
            pageViews = views;
            pageCount = pageViews == null ? 0 : pageViews.size();
        }

        public void setPageViews(ArrayList<View> views) {
            pageViews = views;
            pageCount = pageViews == null ? 0 : pageViews.size();
        }

        // number of pages
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged every existing page is
            // treated as removed and rebuilt through instantiateItem.
            return -2;
        }

        // removes the page view for the given position
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        // creates the zoomable page for the given position
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater mLi = LayoutInflater.from(MsgInfoPhotoActivity.this);
            View v = mLi.inflate(R.layout.zoom_image_layout, null);
            TouchImageView imageView = v.findViewById(R.id.zoom_image_view);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // relative paths are loaded from the image host
            if (StringUtils.isNotBlank(imageList.get(position)) && !imageList.get(position).startsWith("http")) {
                // For example "/img/a.jpg" becomes the host followed by "/img/a.jpg"; values
                // starting with "http", which includes "https", and blank values are passed on
                // unchanged.
                imageLoader.displayImage("https://oss.appvendor.example" + imageList.get(position), imageView, displayOptions, imageLoadListener);
            } else {
                imageLoader.displayImage(imageList.get(position), imageView, displayOptions, imageLoadListener);
            }

            // The TouchImageView itself is added and returned, so destroyItem and isViewFromObject
            // receive this same view.
            container.addView(imageView);
            return imageView;
        }
    }

}

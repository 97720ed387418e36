/*
 * Pages through image URIs full screen, one zoomable PhotoView per page, each loaded with
 * ImageUtil.displayImage. The constructor drops empty entries, so page indexes follow the filtered
 * list: the input ["a", "", "b"] gives two pages, and "b" is page 1. Each page's view is also its
 * own key object, which isViewFromObject and destroyItem rely on. A tap on the photo finishes the
 * hosting Activity.
 */
package app.imagepreview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览的PagerAdapter
 */
public class ImagePagerAdapter extends PagerAdapter {

    public List<String> images = new ArrayList<>();
    public Context context;

    public ImagePagerAdapter(Context context,List<String> imgs){
        this.context = context;

        for(int i =0;i<imgs.size();i++){  // 按顺序添加非空图片
            String img = imgs.get(i);
            if(!TextUtils.isEmpty(img)){
                images.add(img);
            }
        }

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        ImageUtil.displayImage(images.get(position),photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 点击图片时关闭当前页面
        photoView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            // PhotoView 1.2.4's listener has no outside-tap callback, so nothing calls this.
            public void onOutsidePhotoTap() {

            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                ((Activity) context).finish();
            }
        });

        // Returning the view itself as the key lets isViewFromObject compare by identity and lets
        // destroyItem cast the key back to a View to remove it.
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}

/*
 * Pager adapter over a list of image strings that tracks which page is primary and reports
 * changes. ViewPager calls setPrimaryItem as pages settle, and the adapter compares the position
 * with currentPosition. On a change it resets the pager's current TouchImageView and notifies the
 * listener set through setOnPageChangeListener. Pages are removed from the container on destroy,
 * and no state is saved or restored.
 */
package app.adapter4;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.syrivik.mima96.ui.GalleryViewPager;
import net.syrivik.mima96.ui.TouchImageView;

import androidx.viewpager.widget.PagerAdapter;

public class GalleryAdapter extends PagerAdapter {

    public interface PageSelectedListener {
        public void onPageSelected(int index);
    }

    public final List<String> items;
    public final Context context;
    /**
     * Starts at -1, below any page index, so the first setPrimaryItem call always counts as a
     * change.
     */
    public int currentPosition = -1;

    public PageSelectedListener listener;


    public GalleryAdapter() {
        items = null;
        context = null;
    }

    public GalleryAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page objects are expected to be the page views themselves.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager can call this repeatedly for the same page; this check limits the reset and
        // the callback to one per change. The container must be a GalleryViewPager or the cast
        // throws.
        if (currentPosition != position) {
            final TouchImageView imageView = ((GalleryViewPager) container).currentView;
            if (imageView != null) {
                imageView.reset();
            }
            currentPosition = position;
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnPageChangeListener(PageSelectedListener listener) {
        this.listener = listener;
    }

}

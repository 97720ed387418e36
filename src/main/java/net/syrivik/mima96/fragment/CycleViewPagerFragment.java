/*
 * Shows a caller-supplied list of ImageViews in a ViewPager, with one dot per page that highlights
 * the current one, and reports page clicks together with the matching FmAds entry. In loop mode
 * the list is expected to carry one extra wrapper page at each end. onPageSelected maps those
 * wrapper pages back onto real pages, and the idle scroll state jumps to that real page without
 * animation so the wraparound is not visible. Auto-play posts autoScrollTask to a MessageHandler,
 * and its next and reset messages either advance the page or only reschedule. onCreateView must
 * run before bindPages, setAutoPlay or the other calls that use the views or the handler.
 */
package net.syrivik.mima96.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.fm.FmAds;
import net.syrivik.mima96.ui.BaseViewPager;

public class CycleViewPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {


    private BaseViewPager viewPager;
    private LinearLayout indicatorLayout;
    private FrameLayout contentLayout;
    private CycleAdapter adapter;


    /**
     * When set, this pager has scrolling turned back on each time this fragment's pager becomes
     * idle.
     */
    private BaseViewPager lockedPager;//Page自己处理了Event的Pager


    private ImageView[] indicators;//指示器

    private List<ImageView> imageViews = new ArrayList<ImageView>();//本身的图片集合
    private ItemClickListener listener;//对外暴露的事件
    private List<FmAds> ads;//图片对应的广告数据

    /**
     * Given in milliseconds. It is used both as the posting delay and, minus 500, as the quiet
     * time a touch must be older than before an auto step happens.
     */
    private int interval = 3000;//自动滚动时间
    private MessageHandler handler;

    //===============变量设置========================
    private int currentPosition = 0;//当前位置
    /**
     * Set when the user starts dragging and cleared on the next state change. While it is true, a
     * "next" message does not move the page.
     */
    private boolean scrolling = false;//是否在滚动

    /**
     * When true, pager index 1 is the first real page and indices 0 and size-1 are the wrapper
     * pages. setAutoPlay also sets this flag.
     */
    private boolean loop = false;
    private boolean autoPlay = false;

    /**
     * Updated when the pager becomes idle and after each auto step, so a recent swipe pushes the
     * next auto step back.
     */
    private long lastTouchTime = 0;
    /**
     * These are the message codes that the handler created in onCreateView checks for.
     */
    private int nextWhat = 100;
    private int resetWhat = 101;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Returning here posts nothing, so the chain of scheduled tasks ends until setAutoPlay
            // posts a new one.
            if (getActivity() == null || !CrashApplication.isForeground(getActivity())) {
                return;
            }
            if (!autoPlay) return;
            // With the default interval of 3000, the page advances only if the last touch is more
            // than 2500 ms old. Otherwise the handler only reschedules the task.
            if (System.currentTimeMillis() - lastTouchTime > interval - 500) {
                handler.sendEmptyMessage(nextWhat);
            } else {
                handler.sendEmptyMessage(resetWhat);
            }
        }
    };


    /**
     * Serves the fragment's own imageViews list directly, so the page count always follows that
     * list.
     */
    public class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead
            // of keeping the existing ones.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The same ImageView instance is handed out each time its position is created.
            // destroyItem removes it from the container before it can be added again.
            ImageView imageView = imageViews.get(position);
            // The click handler is attached only if a listener was set before this page was
            // created.
            if (listener != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses currentPosition at click time, not this page's position; in loop
                        // mode pager index 1 maps to ads index 0.
                        listener.onItemClick(ads.get(loop ? currentPosition - 1 : currentPosition), currentPosition, view);
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }
    }


    /***
     * 向ViewPager显示图片
     */
    public void setPages(List<ImageView> imageViews, List<FmAds> ads,
                         ItemClickListener listener) {
        //new出的ViewPager一开始是Visible
        bindPages(imageViews, ads, listener, 0);
    }

    /**
     * Copies the given views into the fragment's own list, builds the dots, creates a new adapter
     * and scrolls to selectedPosition. The argument list must not be null.
     */
    public void bindPages(List<ImageView> imageViews, List<FmAds> ads,
                          ItemClickListener listener, int selectedPosition) {
        this.listener = listener;//设置Page元素点击事件
        this.ads = ads;

        this.imageViews.clear();
        // An empty list hides the content layout and returns before the dots, the adapter or the
        // pager are touched.
        if (imageViews.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            return;
        }

        for (ImageView imageView : imageViews) {
            this.imageViews.add(imageView);
        }
        int indicatorCount = imageViews.size();
        indicators = new ImageView[indicatorCount];
        // In loop mode the two wrapper pages get no dot. For example, 5 views give 3 dots, and the
        // list must hold at least two views.
        if (loop) {
            indicators = new ImageView[indicatorCount - 2];
        }

        // 先移除，再添加此时的indicator图片
        indicatorLayout.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator,
                    null);
            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorLayout.addView(view);
        }

        //显示第一个点
        adapter = new CycleAdapter();
        // Highlights the first dot right away. The setCurrentItem call below then fires
        // onPageSelected, which sets the dot that matches the real position.
        updateIndicator(0);
        // Keeps up to three pages on each side of the current one attached to the pager.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);

        //滚动到初始位置
        if (selectedPosition < 0 || selectedPosition >= imageViews.size()) {
            selectedPosition = 0;
        }
        // Loop mode skips the leading wrapper page, so a selectedPosition of 0 becomes pager item
        // 1.
        int finalSelectedPosition = loop ? selectedPosition + 1 : selectedPosition;
        viewPager.setCurrentItem(finalSelectedPosition);
    }

    /**
     * 刷新底部的点
     *
     * @param pos 选中点的位置(从0开始)
     */
    public final void updateIndicator(int pos) {

        // Clears every dot first so that exactly one stays highlighted. A pos at or beyond the dot
        // count leaves all dots unselected.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i]
                    .setBackgroundResource(R.drawable.shot_ic);
        }
        if (indicators.length > pos) {
            indicators[pos]
                    .setBackgroundResource(R.drawable.shot_ic_1);
        }

    }

    /**
     * 将底部的点放在底部居中
     */
    public void alignIndicators() {
        // Replaces the layout params with RelativeLayout rules, which only take effect when the
        // indicator's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);
    }

    /****
     * 控制ViewPager是否可滚动
     */
    public void setPagerScrollable(boolean scrollable) {
        viewPager.setScrollable(scrollable);
    }

    /*
    当ViewPager内嵌一个ViewPager,阻止事件传递给父Pager
     */
    public void disableScroll(BaseViewPager viewPager) {
        // This acts on the pager passed in, not on this fragment's own pager.
        if (viewPager != null) {
            viewPager.setScrollable(false);
        }
    }

    /**
     * 设置滚动间隔
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 设置自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        // Sets loop to true even when autoPlay is false. Each call with true posts another task
        // without removing one that is already pending.
        this.autoPlay = autoPlay;
        this.loop = true;
        if (autoPlay) {
            handler.postDelayed(autoScrollTask, interval);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging marks the pager as scrolling and returns before the snap logic below.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrolling = true;
            return;
        }
        // When the pager settles, it jumps to the already mapped currentPosition. For example,
        // with 5 views, landing on index 4 has set currentPosition to 1, so the pager moves to 1
        // with no animation.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (lockedPager != null) {
                lockedPager.setScrollable(true);
            }
            lastTouchTime = System.currentTimeMillis();
            viewPager.setCurrentItem(currentPosition, false);
        }
        // Reached for SETTLING and IDLE, so only DRAGGING leaves the flag set.
        scrolling = false;

    }

    @Override
    public void onPageSelected(int pos) {
        // With 5 views: pos 0 maps to currentPosition 3, pos 4 maps to 1, and pos 2 lights dot 1.
        // Outside loop mode the dot index is the page index itself.
        int realSize = imageViews.size();
        int virtualSize = realSize - 1;
        currentPosition = pos;
        int prePosition = pos;
        if (loop) {
            if (pos == 0) {
                //由第一个imageView滚动到了0的位置
                currentPosition = realSize - 2;
            } else if (pos == virtualSize) {
                currentPosition = 1;
            }
            prePosition = currentPosition - 1;
        }
        updateIndicator(prePosition);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet,
                null);
        viewPager = (BaseViewPager) rootView.findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.layout_viewpager_indicator);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.layout_viewager_content);

        // Created fresh in each onCreateView, and both message kinds are ignored when no pages are
        // bound.
        handler = new MessageHandler(getActivity()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == nextWhat) {
                    if (imageViews.size() == 0) {
                        return;
                    }
                    if (!scrolling) {
                        int virtualSize = imageViews.size() + 1;
                        // With 5 views and currentPosition 3, this gives 4, the trailing wrapper
                        // page. onPageSelected then maps it to 1, and the idle state change jumps
                        // there.
                        int nextPosition = (currentPosition + 1) % imageViews.size();
                        viewPager.setCurrentItem(nextPosition, true);
                        if (nextPosition == virtualSize) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                    lastTouchTime = System.currentTimeMillis();
                    // Removing the callback before posting keeps this path from adding a second
                    // pending task.
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, interval);
                } else if (msg.what == resetWhat) {
                    if (imageViews.size() == 0) {
                        return;
                    }
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, interval);
                }
            }

        };


        return rootView;
    }


    /**
     * @return 当前页面
     */
    public int getPosition() {
        // In loop mode this is the pager index, so the first real page reports 1.
        return currentPosition;
    }

    public BaseViewPager getPager() {
        return viewPager;
    }

    public void hideIndicators() {
        // Hides the same content layout that bindPages hides when it receives no pages.
        contentLayout.setVisibility(View.GONE);
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAutoPlaying() {
        return autoPlay;
    }

    /*
    notify adpater
     */
    public void notifyAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /*
    设置ViewPager为全屏状态
     */
    public void expandHeight() {
        // Needs the fragment's view and its layout params to exist. The adapter is then notified
        // so that every page is rebuilt.
        getView().getLayoutParams().height = ViewPager.LayoutParams.MATCH_PARENT;
        notifyAdapter();
    }

    public void setLoop(boolean loop) {
        // Must be called before bindPages to change the dot count and the starting offset. A later
        // setAutoPlay call sets it back to true.
        this.loop = loop;
    }

    /**
     * 轮播View的Item点击事件
     */
    public interface ItemClickListener {
        /**
         * Receives the ad that matches the current page, the pager's currentPosition (with the
         * offset in loop mode), and the clicked view.
         */
        void onItemClick(FmAds ads, int Index, View view);
    }
}

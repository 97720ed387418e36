/*
 * Backs a list of Video rows. getView inflates a row or reuses one, then fills in the title, the
 * hit count and the cover image, and attaches a click listener built by createClickListener. That
 * listener checks for a network first, then whether the user is a guest, and only then opens the
 * video detail screen with the video as an extra. The adapter keeps the caller's list object
 * itself rather than a copy, so changes to that list appear once the list view refreshes.
 */
package app.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.material.MaterialVideoDetailActivity;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 图文视频列表Adapter
 * <p>
 * <p>
 */
//图文视频列表
public class MaterialVideoAdapter extends BaseAdapter {
    /**
     * The empty list set here is always replaced by the constructor argument, so passing null
     * makes getCount throw a NullPointerException.
     */
    public List<Video> videos = new ArrayList<>();
    public LayoutInflater inflater;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    /**
     * Passed with every displayImage call in getView.
     */
    public ImageLoadingListener imageTransform = new FadeInDisplayListener();
    public Context context;

    public MaterialVideoAdapter(Context context, List<Video> videos) {
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // One set of options shared by all rows: a loading drawable while the image is fetched,
        // the placeholder for an empty URI or a failed load, and caching both in memory and on
        // disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Static accessor that the anonymous click listener uses, through MaterialVideoAdapter.this,
     * to reach the adapter's context.
     */
    public static Context getContext(MaterialVideoAdapter adapter) {
        return adapter.context;
    }

    //鼠标单机某个item事件
    public final View.OnClickListener createClickListener(final Video video, final String pageId) {
        // The listener captures the row's video when the row is bound, and getView builds a fresh
        // one on every rebind, so a recycled row never opens the wrong video.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, the click only shows a toast.
                if(!NetworkUtils.isNetworkAvailable(getContext(MaterialVideoAdapter.this))){
                    Toast.makeText(getContext(MaterialVideoAdapter.this), getContext(MaterialVideoAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }else{
                    // Guests get a warning toast and are sent to the login screen instead of the
                    // detail screen.
                    if (CrashApplication.isGuester()){
                        Toast.makeText(getContext(MaterialVideoAdapter.this), getContext(MaterialVideoAdapter.this).getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getContext(MaterialVideoAdapter.this),V9LoginByWxActivity.class);
                        getContext(MaterialVideoAdapter.this).startActivity(i);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(getContext(MaterialVideoAdapter.this), MaterialVideoDetailActivity.class);
                        intent.putExtra("path", video.getPath());
                        // Copies the cover URL into the image field before the video goes into the
                        // intent, so the detail screen gets it as the image; this also changes the
                        // item held in the adapter's list.
                        video.setImage(video.getCover());
                        intent.putExtra("video", video);
                        // Android requires NEW_TASK when startActivity is called from a context
                        // that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(MaterialVideoAdapter.this).startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so IDs shift whenever items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialVideoViewHolder viewHolder;
        // A new row is inflated and its holder is stored as the tag; a recycled row hands back its
        // holder, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.material_video_index_item, parent, false);
            viewHolder = new MaterialVideoViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MaterialVideoViewHolder) convertView.getTag();
        }

        // getCount is 0 for an empty list, so this guard only skips binding if getView is called
        // anyway.
        if (videos.size() > 0) {
            final Video video = videos.get(position);
            viewHolder.titleView.setText(video.getTitle());
            // String.valueOf turns the count into text, so setText does not treat the int as a
            // string resource ID.
            viewHolder.hitsView.setText(String.valueOf(video.getHits()));
            imageLoader.displayImage(video.getCover(),viewHolder. photoView, displayOptions, imageTransform);
            // Only the toDetail layout is clickable, not the whole row.
            viewHolder.toDetailLayout.setOnClickListener(createClickListener(video,"home"));
        }
        return convertView;
    }

    //图文视频ViewHolder
    public static class MaterialVideoViewHolder {
        public View itemView;
        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView hitsView;
        public TextView shareView;
        public LinearLayout toDetailLayout;

        /**
         * Looks up each child view once; shareView is found here but getView does not set it.
         */
        public MaterialVideoViewHolder(View itemView) {
            this.itemView = itemView;
            photoView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            hitsView = (TextView) itemView.findViewById(R.id.hits_tv);
            shareView = (TextView) itemView.findViewById(R.id.share_tv);
            toDetailLayout = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }
}

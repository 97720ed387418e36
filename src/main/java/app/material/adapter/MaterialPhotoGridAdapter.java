/*
 * Binds a list of MaterialPhoto posts to grid cells, reusing inflated cells through a view holder
 * stored in each view's tag. Each bind sets the title and hit count, loads a cover through the
 * shared Universal Image Loader with options built once in the constructor, and attaches a new
 * click listener for that post. The adapter stores the caller's list itself, so the caller must
 * call notifyDataSetChanged after changing it.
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

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.material.MaterialPhotoDetailActivity;
import net.syrivik.mima96.domain.material.MaterialPhoto;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;

/**
 * The photo posts of the material home page: cover, title and hits. A tap opens the post, for
 * signed-in users only.
 */
public class MaterialPhotoGridAdapter extends BaseAdapter {

    /**
     * The caller's list, read directly by getCount, getItem and getView; positions index straight
     * into it.
     */
    public List<MaterialPhoto> photos;
    public LayoutInflater inflater;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    /**
     * FadeInDisplayListener keeps its displayed URIs in a static list, so a cover already faded in
     * anywhere in the app appears at once here.
     */
    public ImageLoadingListener imageTransform = new FadeInDisplayListener();
    /**
     * Used both for toasts and for starting screens; it need not be an Activity, which is why the
     * intents below add FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;

    public MaterialPhotoGridAdapter(Context context, List<MaterialPhoto> photos) {
        this.photos = photos;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // The loading drawable shows while fetching; the placeholder shows for a blank URI or a
        // failed load. Memory and disk caching mean scrolling back to a cell does not fetch its
        // cover again.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The listener captures this post, so a recycled cell must get a new listener on each bind to
     * open the right post.
     */
    public final View.OnClickListener createClickListener(final MaterialPhoto photo) {
        // Network check first, then guest check; only a signed-in user reaches the post.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only the toast shows and nothing is started.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    // A guest sees the login warning and is sent to the login screen instead of
                    // the post.
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MaterialPhotoDetailActivity.class);
                    intent.putExtra("id", photo.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // List.get throws for a position outside the list; the adapter view only asks for
        // positions below getCount.
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialPhotoViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the cell the parent's layout
            // params; the grid attaches it itself.
            convertView = inflater.inflate(R.layout.material_photo_index_item, parent, false);
            viewHolder = new MaterialPhotoViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MaterialPhotoViewHolder) convertView.getTag();
        }
        final MaterialPhoto photo = photos.get(position);
        viewHolder.titleView.setText(photo.getTitle());
        // A missing hit count shows "0" instead of the text "null": null gives "0", 12 gives "12".
        viewHolder.hitsView.setText(photo.getHits() == null ? "0" : String.valueOf(photo.getHits()));
        // The index photo is the post's cover on this page; posts without one show their cover.
        String cover = StringUtils.isNotBlank(photo.getIndexPhoto()) ? photo.getIndexPhoto() : photo.getCover();
        imageLoader.displayImage(cover, viewHolder.photoView, displayOptions, imageTransform);
        // Set on every bind because a recycled cell still holds the listener of the post it showed
        // before.
        viewHolder.toDetailLayout.setOnClickListener(createClickListener(photo));
        return convertView;
    }

    public static class MaterialPhotoViewHolder {
        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView hitsView;
        public LinearLayout toDetailLayout;

        /**
         * The views are looked up once per inflated cell, so later binds skip findViewById.
         */
        public MaterialPhotoViewHolder(View itemView) {
            photoView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            hitsView = (TextView) itemView.findViewById(R.id.hits_tv);
            toDetailLayout = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }
}

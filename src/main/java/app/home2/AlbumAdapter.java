/*
 * Backs a list or grid of FmAlbum entries on a home screen. getView inflates home_online_item only
 * when no recycled row is offered, keeps the row's child views in an AlbumViewHolder stored as the
 * view tag, then binds the album's title and cover. Each bind attaches a new listener from
 * createClickListener, which on click checks connectivity, records a Countly event and opens
 * V9FMAlbumDetailActivity with the album id, or shows a toast when offline.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 首页频道适配器
 */
public class AlbumAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list object itself, so later changes to that
     * list show up here, and a null list makes getCount throw.
     */
    public List<FmAlbum> albums = new ArrayList<>();
    public final LayoutInflater inflater;
    public final DisplayImageOptions imageOptions;
    public Context context;

    public AlbumAdapter(Context context, List<FmAlbum> albums) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.albums = albums;

        // Built once and shared by every row: one drawable shows both while loading and on
        // failure, and covers are cached in memory and on disk so scrolling back avoids a refetch.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Each call returns a new listener bound to one album; connectivity is checked when the row is
     * clicked, not when it is bound.
     */
    public final View.OnClickListener createClickListener(final FmAlbum album, final String source) {
        View.OnClickListener observer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //click统计
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "home");
                        // Each online click records one ATVOICE_CHECK event before the detail
                        // screen is started.
                        Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation, 1);

                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", album.getId());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return observer;
    }


    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        AlbumViewHolder viewHolder = null;

        // A null view means nothing is being recycled; otherwise the holder stored as tag at first
        // inflation is reused, so the view lookups run once per row rather than once per bind.
        if (view == null) {
            view = inflater.inflate(R.layout.home_online_item, viewGroup,false);
            viewHolder = new AlbumViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) view.getTag();
        }

        // Title, image and listener are all set on every bind because a recycled row still shows
        // the album it held before.
        final FmAlbum album = albums.get(position);
        viewHolder.titleView.setText(album.getTitle());

        ImageLoader.getInstance().displayImage(album.getCoverpath(),viewHolder.photoView,imageOptions);
        // Only the toDetail layout reacts to clicks, not the whole row.
        viewHolder.detailLayout.setOnClickListener(createClickListener(album,"home"));

        return view;
    }


    public static class AlbumViewHolder {

        public View itemView;
        public TextView titleView;
        public TextView contentView;
        public RoundHomeImgView photoView;
        public LinearLayout detailLayout;

        /**
         * The casts assume these ids have these view types in home_online_item.
         */
        public AlbumViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.title_tv);
            contentView = (TextView) this.itemView.findViewById(R.id.content_tv);
            photoView = (RoundHomeImgView) this.itemView.findViewById(R.id.photo_iv);
            detailLayout = (LinearLayout) this.itemView.findViewById(R.id.toDetail);
        }
    }

}

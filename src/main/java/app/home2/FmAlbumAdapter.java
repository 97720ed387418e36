/*
 * Shows audio albums in a RecyclerView grid: each row gets a cover loaded by Glide, a title and a
 * price badge, and a click listener built for its album. The badge is chosen in a fixed order
 * (free, free for VIP, cheaper for VIP, paid). A click checks the network, records a Countly event
 * for the home page and opens the album detail page with the album id, or shows a toast when
 * offline.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AnalyticsEventUtil;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import enums.PageSource;
import enums.TrackEvent;

import java.math.BigDecimal;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class FmAlbumAdapter extends RecyclerView.Adapter<FmAlbumAdapter.FmAlbumViewHolder> {
    public Context context;
    public List<FmAlbum> albums;
    public DisplayImageOptions imageOptions;


    public FmAlbumAdapter(Context context, List<FmAlbum> albums){
        this.context = context;
        this.albums = albums;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Looks up the title, rounded cover and badge views once when the row is created.
     */
    public static class FmAlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public RoundHomeImgView photoIv;
        public ImageView vipIconIv;

        public FmAlbumViewHolder(View v){
            super(v);
            titleTv = (TextView)v.findViewById(R.id.title_tv);
            photoIv = (RoundHomeImgView)v.findViewById(R.id.photo_iv);
            vipIconIv = (ImageView) v.findViewById(R.id.vip_iv);
        }

    }

    /**
     * Builds a fresh listener per bind that captures this album, so a recycled row opens the album
     * it currently shows.
     */
    private View.OnClickListener createClickListener(final FmAlbum album){
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext(FmAlbumAdapter.this))) {
                    // The event is recorded before the detail page starts, tagged with the home
                    // page as its source.
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.HOME);
                    Intent intent = new Intent(getContext(FmAlbumAdapter.this),
                            V9FMAlbumDetailActivity.class);
                    // The detail page receives the id under the key "albumid".
                    intent.putExtra("albumid", album.getId());
                    getContext(FmAlbumAdapter.this).startActivity(intent);
                } else {
                    // Offline taps only show this toast; no event is recorded.
                    Toast.makeText(getContext(FmAlbumAdapter.this), R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
        return listener;
    }

    @Override
    public void onBindViewHolder(FmAlbumViewHolder holder, int i) {
       FmAlbum album = albums.get(i);

        Glide.with(context)
                .load(album.getPhotoPath())
                .into(holder.photoIv);
        holder.titleTv.setText(album.getTitle());
        // The first matching rule wins: an album marked free by either flag gets the free badge,
        // even when it is also VIP.
        if((album.getFree()!=null && album.getFree())||album.getIsFree()){
            holder.vipIconIv.setVisibility(View.VISIBLE);
            holder.vipIconIv.setImageResource(R.mipmap.fm_icon_free);
        }else if((album.getVip()!=null && album.getVip()) && album.getVipPrice().compareTo(BigDecimal.ZERO) ==0) {
            holder.vipIconIv.setVisibility(View.VISIBLE);
            holder.vipIconIv.setImageResource(R.mipmap.fm_icon_vipfree);
        }else if((album.getVip()!=null && album.getVip()) && album.getVipPrice().compareTo(album.getPrice()) ==-1){
            holder.vipIconIv.setVisibility(View.VISIBLE);
            holder.vipIconIv.setImageResource(R.mipmap.fm_icon_discount);
        }else{
            // Every branch sets the badge visible, so a recycled row never keeps a hidden badge
            // from an earlier bind.
            holder.vipIconIv.setVisibility(View.VISIBLE);
            holder.vipIconIv.setImageResource(R.mipmap.fm_icon_pay);
        }

        // The row is tagged with its adapter position; the listener set next replaces any from a
        // previous bind.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(createClickListener(album));
    }

    @Override
    public FmAlbumViewHolder onCreateViewHolder(ViewGroup vg, int arg1) {
        // Inflates without attaching to the parent because the RecyclerView attaches the row
        // itself.
        View v = LayoutInflater.from(vg.getContext()).inflate(
                R.layout.v9_home_fm_grid_item, vg, false);
        FmAlbumViewHolder pvh = new FmAlbumViewHolder(v);
        return pvh;
    }
    /**
     * Gives the anonymous listener the adapter's stored context for toasts and starting
     * activities.
     */
    public static Context getContext(FmAlbumAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getItemCount() {
        // Albums must not be null, or the count fails.
        return albums.size();
    }

}

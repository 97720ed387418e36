/*
 * Shows the albums of one package as a list of cards, each with a collapsible nested list of its
 * tracks. onCreateViewHolder inflates a card, and AlbumViewHolder caches its views once.
 * onBindViewHolder fills the card from an FmAlbum, picks its colour theme from the package id, and
 * gives the card its own PackageTrackAdapter built from that album's tracks. The open and close
 * buttons swap visibility and show or hide the track list within one card, while a tap on the card
 * itself checks the network and the login state. The context and FmPackage given to the
 * constructor are shared by every card and passed on to each nested track adapter.
 */
package app.fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * getItemCount and onBindViewHolder read the caller's album list directly, so the rows follow
 * whatever the caller puts in that list.
 */
public class AlbumPackageAdapter extends RecyclerView.Adapter<AlbumPackageAdapter.AlbumViewHolder> {
    public Context context;

    public FmPackage fmPackage;
    public List<FmAlbum> albums;

    /**
     * fmPackage is only logged here, not checked; onBindViewHolder calls getId on it, so it must
     * be non-null before the first bind.
     */
    public AlbumPackageAdapter(Context context, List<FmAlbum> albums,FmPackage fmPackage) {

        this.context = context;
        this.albums = albums;
        this.fmPackage=fmPackage;
        Log.i("==fmPackage1", String.valueOf(fmPackage==null));
    }

    // 创建ViewHolder类
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once per inflated row, so rebinding a recycled row only sets
         * values; trackAdapter is replaced on every bind.
         */
        public RoundHomeImgView coverView;
        public TextView titleView;
        public TextView contentView;

        public TextView startTimeView;
        public TextView priceView;
        public TextView originPriceView;

        public LinearLayout trackListLayout;
        public RecyclerView trackRecyclerView;
        public PackageTrackAdapter trackAdapter;
        public TextView openButton;
        public TextView closeButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            contentView=itemView.findViewById(R.id.content_tv);
            coverView=itemView.findViewById(R.id.photo_iv);
            priceView=itemView.findViewById(R.id.price_tv);
            originPriceView=itemView.findViewById(R.id.origin_price_tv);
            trackListLayout=itemView.findViewById(R.id.track_list_ll);
            trackRecyclerView=itemView.findViewById(R.id.product_recycler_view);
            openButton=itemView.findViewById(R.id.open_btn);
            closeButton=itemView.findViewById(R.id.close_btn);
        }
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        FmAlbum bean=albums.get(position);
        Glide.with(context).load(bean.getCoverpath()).into(holder.coverView);
        holder.titleView.setText(bean.getTitle());
        holder.contentView.setText(String.valueOf(bean.getGuideName()));
        // Builds the total prefix, the track count and a suffix, so 12 tracks read as prefix +
        // "12" + suffix; the next line builds the bought text the same way from the subscribe
        // count.
        holder.priceView.setText(context.getString(R.string.fm_package_total)+bean.getTracks()+context.getString(R.string.fm_package_track_num));
        holder.originPriceView.setText(context.getString(R.string.fm_package_total)+bean.getSubscribeCount()+context.getString(R.string.fm_package_buyed));
        Log.i("==fmPackage2", String.valueOf(fmPackage==null));
        // The package id picks one of three themes for the background, the arrow icons and the
        // button text colour: ids 2 and 3 have their own, and any other id uses the set numbered
        // 1.
        if(fmPackage.getId()==2){
            holder.itemView.setBackgroundResource(R.drawable.v9_fm_package_2_rect_shape);

            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
            // from its minimum size first; without them the icon has empty bounds and does not
            // appear. The open icon below takes its bounds from this close icon's size.
            Drawable drawable = context.getResources().getDrawable(R.mipmap.package_track_close_2);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.closeButton.setCompoundDrawables(null,null,drawable, null);

            Drawable drawableOpen = context.getResources().getDrawable(R.mipmap.package_track_open_2);
            drawableOpen.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.openButton.setCompoundDrawables(null,null,drawableOpen, null);

            holder.closeButton.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_2));
            holder.openButton.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_2));
        }else if(fmPackage.getId()==3){
            holder.itemView.setBackgroundResource(R.drawable.v9_fm_package_3_rect_shape);

            Drawable drawable = context.getResources().getDrawable(R.mipmap.package_track_close_3);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.closeButton.setCompoundDrawables(null,null,drawable, null);

            Drawable drawableOpen = context.getResources().getDrawable(R.mipmap.package_track_open_3);
            drawableOpen.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.openButton.setCompoundDrawables(null,null,drawableOpen, null);

            holder.closeButton.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_3));
            holder.openButton.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_3));
        }else{
            holder.itemView.setBackgroundResource(R.drawable.v9_fm_package_1_rect_shape);

            Drawable drawable = context.getResources().getDrawable(R.mipmap.package_track_close_1);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.closeButton.setCompoundDrawables(null,null,drawable, null);

            Drawable drawableOpen = context.getResources().getDrawable(R.mipmap.package_track_open_1);
            drawableOpen.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.openButton.setCompoundDrawables(null,null,drawableOpen, null);

            holder.closeButton.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_1));
            holder.openButton.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_1));
        }

        holder.itemView.setTag(position);
        // The listener is built per album, so it acts on the album of this bind and not on the
        // stored position.
        holder.itemView.setOnClickListener(this.createAlbumClickListener(bean));

        // getTrackList must be non-null, because its size is logged before the nested list is
        // built.
        List<FmTrack> trackList=bean.getTrackList();
        Log.i("trackList",String.valueOf(trackList.size()));
        // A fresh layout manager and track adapter are made on every bind, so a recycled card
        // never shows the previous album's tracks. Nested scrolling is turned off so the inner
        // list takes no part in nested scrolling with the outer one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.trackRecyclerView.setLayoutManager(layoutManager);
        holder.trackRecyclerView.setNestedScrollingEnabled(false);
        holder.trackAdapter = new PackageTrackAdapter(context, trackList,bean,fmPackage);
        holder.trackRecyclerView.setAdapter(holder.trackAdapter);

        // Each bind resets the card to collapsed, so a recycled card never keeps another album's
        // expanded state; a card that scrolls away and is bound again shows collapsed.
        holder.openButton.setVisibility(View.VISIBLE);
        holder.closeButton.setVisibility(View.GONE);
        holder.trackListLayout.setVisibility(View.GONE);
        // Both listeners use the holder captured here, so they toggle only this card's buttons and
        // track list.
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.openButton.setVisibility(View.GONE);
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.trackListLayout.setVisibility(View.VISIBLE);
            }
        });
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.openButton.setVisibility(View.VISIBLE);
                holder.closeButton.setVisibility(View.GONE);
                holder.trackListLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建布局并返回ViewHolder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_fm_package_album_item, parent, false);

        return new AlbumViewHolder(itemView);
    }

    /**
     * With no network, the tap shows a toast and stops. A guest gets a login warning and
     * V9LoginByWxActivity is started. For any other user who has a network, the tap does nothing
     * further.
     */
    public final View.OnClickListener createAlbumClickListener(final FmAlbum album) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if(CrashApplication.isGuester()){
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent1);
                }

            }
        };
    }
    @Override
    public int getItemCount() {
        // The row count is the album list's size, so the list must be non-null.
        return albums.size();

    }
}

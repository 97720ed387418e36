/*
 * Shows FmPackage items in a RecyclerView list and opens the package detail screen when a row is
 * tapped. Each row gets a Glide-loaded cover, the title, the subtitle, and album and track counts.
 * onCreateViewHolder inflates the row, and the view holder looks up its child views once.
 * onBindViewHolder fills those views from items and attaches a click listener for that item. The
 * listener reaches the stored context through the static getContext helper and checks the network
 * before the guest state, so only a signed-in user with a connection reaches the detail screen.
 * The list is read on every bind and size query, so RecyclerView shows changes to it only after it
 * is notified.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.ui.RoundHomeImgView;

import com.bumptech.glide.Glide;

public class FmPackageAdapter extends RecyclerView.Adapter<FmPackageAdapter.FmPackageViewHolder> {

    public Context context;
    public List<FmPackage> items;

    public FmPackageAdapter(Context context, List<FmPackage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public FmPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView and leaves attaching the view to RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_fm_package_list_item, parent, false);
        return new FmPackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FmPackageViewHolder holder, int position) {
        FmPackage item = items.get(position);

        // Glide cancels any earlier load aimed at the same image view, so a recycled row does not
        // end up showing the previous item's cover.
        Glide.with(context).load(item.getCover()).into(holder.photoView);

        holder.titleView.setText(item.getTitle());

        holder.contentView.setText(String.valueOf(item.getSubTitle()));

        // The count and the resource text are joined with no separator. For example, an album
        // count of 12 shows as 12 directly followed by the fm_package_album_num string.
        holder.albumCountView.setText(String.valueOf(item.getAlbumCount()) + context.getString(R.string.fm_package_album_num));

        holder.trackCountView.setText(String.valueOf(item.getTrackCount())  + context.getString(R.string.fm_package_track_num));

        // Rows are reused for other positions, so the tag is set again on every bind to keep it
        // matching the item now shown.
        holder.itemView.setTag(position);
        // A new listener is built on each bind so that it captures this position's item and
        // replaces the one left by the row's previous item.
        holder.itemView.setOnClickListener(buildClickListener(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final View.OnClickListener buildClickListener(final FmPackage item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network check comes first, so an offline user only sees the no_network toast
                // and is not sent to login or to the detail screen.
                if (!NetworkUtils.isNetworkAvailable(getContext(FmPackageAdapter.this))) {
                    Toast.makeText(getContext(FmPackageAdapter.this), getContext(FmPackageAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests get the login warning toast and are sent to the WeChat login screen, and
                // the tapped package is not opened.
                if(CrashApplication.isGuester()){
                    Toast.makeText(getContext(FmPackageAdapter.this),
                            getContext(FmPackageAdapter.this).getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(FmPackageAdapter.this), V9LoginByWxActivity.class);
                    getContext(FmPackageAdapter.this).startActivity(intent);
                } else {
                    // 有声课程
                    Intent intent = new Intent(getContext(FmPackageAdapter.this), V9FMPackageDetailActivity.class);
                    // The detail screen receives the order flag, the package id as packageId and
                    // the title, under these exact extra keys.
                    intent.putExtra("isOrder", item.getIsOrder());
                    intent.putExtra("packageId", item.getId());
                    intent.putExtra("title", item.getTitle());
                    getContext(FmPackageAdapter.this).startActivity(intent);
                }

            }
        };
    }


    /**
     * Static accessor that the anonymous click listener uses to reach the adapter's stored
     * context.
     */
    public static Context getContext(FmPackageAdapter adapter) {
        return adapter.context;
    }

    public String getLocaleSuffix(){
        Configuration cfg=context.getResources().getConfiguration();
        return cfg.locale.getLanguage().equals("TW")? "":"";
    }

    /**
     * Holds the row's child views, looked up once per inflated row so that binding does not search
     * the view tree again.
     */
    public static class FmPackageViewHolder extends RecyclerView.ViewHolder {

        public RoundHomeImgView photoView;

        public TextView titleView;

        public TextView contentView;

        public TextView trackCountView;

        public TextView albumCountView;

        public TextView remarkView;

        public TextView unusedView;

        public FmPackageViewHolder(View itemView) {
            super(itemView);

            photoView = itemView.findViewById(R.id.photo_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            albumCountView = itemView.findViewById(R.id.album_count_tv);
            trackCountView = itemView.findViewById(R.id.track_count_tv);
            remarkView = itemView.findViewById(R.id.remark_tv);
        }
    }
}

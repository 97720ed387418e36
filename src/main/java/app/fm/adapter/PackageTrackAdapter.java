/*
 * Lists the tracks of one album inside a package card and decides, on tap, whether a track may be
 * played or must be bought. Each row shows a 1-based number, the title, the play count, a date and
 * a status icon themed by the package id. A tap checks the network, closes any running FMActivity
 * held in its static instance, then tests the album's and the track's paid, free and bought flags
 * in order. The first test that allows play starts FMActivity for that track; if none does,
 * showPurchaseDialog offers the package order screen with the package attached.
 */
package app.fm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageOrderAddActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.domain.fm.FmTrack;

import org.apache.commons.lang.StringUtils;

public class PackageTrackAdapter extends RecyclerView.Adapter<PackageTrackAdapter.TrackViewHolder> {
    public Context context;

    public FmPackage fmPackage;
    public List<FmTrack> tracks;
    public FmAlbum album;

    /**
     * album and fmPackage must be non-null: binding reads album's flags and the package id without
     * any check.
     */
    public PackageTrackAdapter(Context context, List<FmTrack> tracks, FmAlbum album, FmPackage fmPackage) {

        this.context = context;
        this.tracks = tracks;
        this.album=album;
        this.fmPackage=fmPackage;

    }

    // 创建ViewHolder类
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView titleView;
        public TextView playTimesView;
        public TextView statusView;
        public TextView dateView;
        public ImageView playButton;

        public TrackViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.number_tv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            dateView=itemView.findViewById(R.id.fm_album_item_time_tv);
            playTimesView=itemView.findViewById(R.id.fm_album_item_playtimes_tv);
            statusView=itemView.findViewById(R.id.status);
            playButton=itemView.findViewById(R.id.play_btn);

        }
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        FmTrack bean=tracks.get(position);
        // Adapter positions start at 0, so the first row shows "1".
        holder.numberView.setText(String.valueOf(position+1));
        holder.titleView.setText(bean.getSoundTitle());
        Log.i("fmTrackAdapter", String.valueOf(album==null));
        Log.i("fmTrackAdapter", String.valueOf(album.getTitle()));
        Log.i("fmTrack.getIsPaid", String.valueOf(album.getIsPaid()));
        Log.i("fmTrack.getIsFree", String.valueOf(album.getIsFree()));
        Log.i("fmTrack.getIsBuy", String.valueOf(album.getIsBuy()));
        // Uses the same id-to-theme choice as the album cards: ids 2 and 3 have their own play
        // icon, and any other id uses the set numbered 1.
        if(fmPackage.getId()==2){
            holder.statusView.setBackgroundResource(R.mipmap.package_track_play_2);
        }else if(fmPackage.getId()==3){
            holder.statusView.setBackgroundResource(R.mipmap.package_track_play_3);
        }else{
            holder.statusView.setBackgroundResource(R.mipmap.package_track_play_1);
        }
        holder.playTimesView.setText(String.valueOf(bean.getPlaytimes()));
        // isNotBlank treats a null, empty or whitespace-only start time as missing, and the
        // creation time is used instead, which must then be non-null. Only the text before the
        // first space is kept, so "a b" shows "a", and a value with no space is shown whole.
        if(StringUtils.isNotBlank(bean.getStartAt())) {
            holder.dateView.setText(bean.getStartAt().split(" ")[0]);
        }else{
            holder.dateView.setText(bean.getCreatedAt().split(" ")[0]);
        }
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this.createTrackClickListener(bean));

    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建布局并返回ViewHolder

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_fm_package_track_item, parent, false);

        return new TrackViewHolder(itemView);
    }

    /**
     * Each listener holds its own track, while album and fmPackage come from the adapter and are
     * the same for every row.
     */
    public final View.OnClickListener createTrackClickListener(final FmTrack fmTrack) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("FmTrackClick", "click");
                // With no network, the tap ends after a toast, before any player is closed.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                try {
                    // FMActivity.instance is a static reference to a running player; it is
                    // finished before any branch runs, so it is also closed when the tap ends in
                    // the purchase dialog.
                    Activity instance = FMActivity.instance;
                    if (instance != null) {
                        instance.finish();
                    }
                    // The branches are tried in order and the first match wins. A null paid flag
                    // counts as not paid, so every track of such an album plays. Each branch that
                    // plays sends the same albumId, trackId and flag 2 extras.
                    if(album.getIsPaid()==null||!album.getIsPaid()){//非付费专辑直接播放
                        Intent intent = new Intent(context, FMActivity.class);
                        Log.i("FmTrackClick","albumId:"+fmTrack.getAlbumId());
                        Log.i("FmTrackClick","trackId:"+fmTrack.getId());
                        intent.putExtra("albumId", fmTrack.getAlbumId());
                        intent.putExtra("trackId", fmTrack.getId());
                        intent.putExtra("flag", 2);
                        context.startActivity(intent);
                    }else if(CrashApplication.isPaidMember()&&album.getIsFree()){//vip会员+非只读体验
                        Intent intent = new Intent(context, FMActivity.class);
                        Log.i("FmTrackClick","albumId:"+fmTrack.getAlbumId());
                        Log.i("FmTrackClick","trackId:"+fmTrack.getId());
                        intent.putExtra("albumId", fmTrack.getAlbumId());
                        intent.putExtra("trackId", fmTrack.getId());
                        intent.putExtra("flag", 2);
                        context.startActivity(intent);
                    }else if(fmTrack.getIsPaid()==null||!fmTrack.getIsPaid()){//免费
                        Intent intent = new Intent(context, FMActivity.class);
                        Log.i("FmTrackClick","albumId:"+fmTrack.getAlbumId());
                        Log.i("FmTrackClick","trackId:"+fmTrack.getId());
                        intent.putExtra("albumId", fmTrack.getAlbumId());
                        intent.putExtra("trackId", fmTrack.getId());
                        intent.putExtra("flag", 2);
                        context.startActivity(intent);
                    }else if(album.getIsBuy()!=null&&album.getIsBuy()){//单节购买
                        Intent intent = new Intent(context, FMActivity.class);
                        Log.i("FmTrackClick","albumId:"+fmTrack.getAlbumId());
                        Log.i("FmTrackClick","trackId:"+fmTrack.getId());
                        intent.putExtra("albumId", fmTrack.getAlbumId());
                        intent.putExtra("trackId", fmTrack.getId());
                        intent.putExtra("flag", 2);
                        context.startActivity(intent);
                    }else{//弹出对话框提醒购买
                        showPurchaseDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * The context must be an Activity for the dialog window to show. OK opens the package order
     * screen, and Cancel only dismisses.
     */
    public void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.fm_fufei_item));
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, V9FMPackageOrderAddActivity.class);
                // The whole package goes in as an extra, so FmPackage must be Serializable or
                // Parcelable for this overload to compile.
                intent.putExtra("package",fmPackage);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
    @Override
    public int getItemCount() {
        // The row count is the track list's size.
        return tracks.size();

    }
}

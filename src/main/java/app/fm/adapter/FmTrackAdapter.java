/*
 * Binds a list of FmTrack items into RecyclerView rows and turns a row tap into either a launch of
 * FMActivity or a purchase prompt. onBindViewHolder and the click listener read the track's album
 * info and walk the same decision tree over album paid, member free, track paid and album bought.
 * The bind step uses it to choose between a status label and a play button; the click step uses it
 * to choose what to start. The click listener stores the tapped track's album in the shared album
 * field before branching, and promptPurchase reads that field only later, when the user confirms
 * the dialog.
 */
package app.fm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMOrderAddActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;

import org.apache.commons.lang.StringUtils;

/**
 * Rows are addressed by list position. The adapter keeps the list reference it was given, so the
 * caller must notify the adapter after changing that list.
 */
public class FmTrackAdapter extends RecyclerView.Adapter<FmTrackAdapter.TrackViewHolder> {
    /**
     * Used for string lookups, toasts, the purchase dialog and every startActivity call made from
     * a row tap.
     */
    public Context context;
    public List<FmTrack> tracks;
    public DisplayImageOptions listener;
    /**
     * Null until the first row tap. It is then overwritten on every tap, so it always holds the
     * album of the most recently tapped track.
     */
    public FmAlbum album;


    public FmTrackAdapter(Context context, List<FmTrack> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_fm_track_item, parent, false);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        return new TrackViewHolder(view);
    }
    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // 绑定数据到视图
        FmTrack fmTrack = tracks.get(position);
        // Row numbers are 1-based, so position 0 shows "1".
        holder.numberText.setText( String.valueOf(position+1));
        holder.titleText.setText(fmTrack.getSoundTitle());

        // 获取当前专辑信息
        FmAlbum fmAlbum = fmTrack.getAlbumInfo();
        // These lines only write log output; they do not change the row.
        Log.i("fmTrackAdapter",String.valueOf(fmAlbum==null));
        Log.i("fmTrackAdapter", String.valueOf(fmAlbum.getTitle() ));
        Log.i("fmTrack.getIsPaid", String.valueOf(fmAlbum.getIsPaid() ));
        Log.i("fmTrack.getIsFree", String.valueOf(fmAlbum.getIsFree() ));
        Log.i("fmTrack.getIsBuy", String.valueOf(fmAlbum.getIsBuy() ));

        // Any exception in the paid-state decision is printed and skipped. The status label and
        // play button then keep whatever a recycled holder last showed.
        try {
            // getIsPaid returns a Boolean, so it is null-checked before unboxing; null counts as a
            // free album. Every branch below sets both statusText and playButton visibility, so
            // exactly one of the two is visible and a recycled row never keeps the previous row's
            // state.
            if (fmAlbum.getIsPaid()!=null && fmAlbum.getIsPaid()){  //收费专辑

                // A paid member on an album marked free gets the play button, whatever the track
                // or purchase flags say.
                if (CrashApplication.isPaidMember() && fmAlbum.getIsFree()){ //专辑会员限免
                    holder.statusText.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                }else if (fmTrack.getIsPaid()!=null && fmTrack.getIsPaid()){//单集收费
                    if(fmAlbum.getIsBuy()!=null &&  fmAlbum.getIsBuy()){//已购买
                        holder.statusText.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.VISIBLE);
                    }else{
                        holder.statusText.setText(context.getString(R.string.fm_pay));
                        holder.statusText.setTextColor(Color.parseColor("#FFC107"));
                        holder.statusText.setBackgroundResource(R.drawable.clock_hollow_yellow_shape);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.GONE);
                    }
                }else {//非单集收费
                    if(fmAlbum.getIsBuy()!=null && fmAlbum.getIsBuy()){
                        holder.statusText.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.VISIBLE);
                    }else{ //未购买
                        holder.statusText.setText(context.getString(R.string.fm_trial_play));
                        holder.statusText.setTextColor(Color.parseColor("#1BDB5C"));
                        holder.statusText.setBackgroundResource(R.drawable.clock_hollow_green_shape);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.GONE);
                    }

                }


            }else { //非收费专辑
                holder.statusText.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.playtimesText.setText(String.valueOf(fmTrack.getPlaytimes()));
        // Shows only the text before the first space of startAt. createdAt is used when startAt is
        // null, empty or whitespace; a value with no space is shown whole.
        if (StringUtils.isNotBlank(fmTrack.getStartAt())) {
            String startTimes = fmTrack.getStartAt().split(" ")[0];
            holder.timeText.setText(startTimes);
        } else {
            String startTimes = fmTrack.getCreatedAt().split(" ")[0];
            holder.timeText.setText(startTimes);
        }

        // The tag stores the bind-time position; it goes stale if items are inserted or removed
        // without a rebind.
        holder.itemView.setTag(position);
        // A new listener is made on each bind and captures this row's track, so a tap acts on the
        // track that was bound, not on a position looked up later.
        holder.itemView.setOnClickListener(createClickListener(fmTrack));
    }
    @Override
    public int getItemCount() {
        return tracks.size();
    }
    /**
     * Looks up the row's views once per inflated row, so binding only sets their values.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public TextView titleText;
        public TextView timeText;
        public TextView playtimesText;
        public TextView statusText;
        public ImageView playButton;
        public TrackViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.number_tv);
            titleText = view.findViewById(R.id.title_tv);
            timeText = view.findViewById(R.id.fm_album_item_time_tv);
            playtimesText = view.findViewById(R.id.fm_album_item_playtimes_tv);
            statusText = view.findViewById(R.id.status);
            playButton = view.findViewById(R.id.play_btn);
        }
    }

    /**
     * A guest user gets a toast and is sent to the WeChat login activity, with no dialog.
     * Otherwise a confirm dialog appears; OK starts V9FMOrderAddActivity and Cancel only dismisses
     * it.
     */
    public void promptPurchase() {
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, V9LoginByWxActivity.class);
            context.startActivity(intent);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.fm_fufei_item));
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, V9FMOrderAddActivity.class);
                // Reads the album field when OK is pressed, not when the dialog is built, so it
                // carries the album of the last tapped row.
                intent.putExtra("album", album);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Builds the tap handler for one row. With no network it only shows a toast; otherwise it runs
     * the same paid/free/bought tree as the bind step.
     */
    private View.OnClickListener createClickListener(FmTrack track) {
        return v -> {
            Log.i("FmTrackClick", "click");
            if (NetworkUtils.isNetworkAvailable(context)) {
                try {
                    // 设置当前专辑
                    album = track.getAlbumInfo();

                    // 关闭已打开的播放页
                    Activity instance = FMActivity.instance;
                    // Any open FMActivity is finished first. This also happens when the tap ends
                    // in the purchase prompt rather than a new launch.
                    if (instance != null) {
                        instance.finish();
                    }

                    // Only one case calls promptPurchase: a paid album, no member-free access, a
                    // paid track and an album not bought. Every other branch, including the
                    // unbought trial case, starts FMActivity with albumId, trackId and flag 2.
                    if (album.getIsPaid() != null && album.getIsPaid()) { // 收费专辑
                        if (CrashApplication.isPaidMember() && album.getIsFree()) { // 是APP会员免费
                            Intent intent = new Intent(context, FMActivity.class);
                            Log.i("FmTrackClick", "albumId:" + track.getAlbumId());
                            Log.i("FmTrackClick", "trackId:" + track.getId());
                            intent.putExtra("albumId", track.getAlbumId());
                            intent.putExtra("trackId", track.getId());
                            intent.putExtra("flag", 2);
                            context.startActivity(intent);

                        } else if (track.getIsPaid() != null && track.getIsPaid()) { // 购买需付费
                            if (album.getIsBuy() != null && album.getIsBuy()) { // 已经购买
                                Intent intent = new Intent(context, FMActivity.class);
                                Log.i("FmTrackClick", "albumId:" + track.getAlbumId());
                                Log.i("FmTrackClick", "trackId:" + track.getId());
                                intent.putExtra("albumId", track.getAlbumId());
                                intent.putExtra("trackId", track.getId());
                                intent.putExtra("flag", 2);
                                context.startActivity(intent);
                            } else {
                                promptPurchase();
                            }
                        } else { // 非单集收费
                            if (album.getIsBuy() != null && album.getIsBuy()) { // 已经购买
                                Intent intent = new Intent(context, FMActivity.class);
                                Log.i("FmTrackClick", "albumId:" + track.getAlbumId());
                                Log.i("FmTrackClick", "trackId:" + track.getId());
                                intent.putExtra("albumId", track.getAlbumId());
                                intent.putExtra("trackId", track.getId());
                                intent.putExtra("flag", 2);
                                context.startActivity(intent);
                            } else { // 未购买，可试听
                                Intent intent = new Intent(context, FMActivity.class);
                                Log.i("FmTrackClick", "albumId:" + track.getAlbumId());
                                Log.i("FmTrackClick", "trackId:" + track.getId());
                                intent.putExtra("albumId", track.getAlbumId());
                                intent.putExtra("trackId", track.getId());
                                intent.putExtra("flag", 2);
                                context.startActivity(intent);
                            }
                        }
                    } else { // 非收费专辑
                        Intent intent = new Intent(context, FMActivity.class);
                        Log.i("FmTrackClick", "albumId:" + track.getAlbumId());
                        Log.i("FmTrackClick", "trackId:" + track.getId());
                        intent.putExtra("albumId", track.getAlbumId());
                        intent.putExtra("trackId", track.getId());
                        intent.putExtra("flag", 2);
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The no-network case only shows this toast; album and the open player page are
                // left untouched.
                Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

}

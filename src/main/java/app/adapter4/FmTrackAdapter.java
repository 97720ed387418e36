/*
 * Shows the tracks of one album as rows with a title, an animated playing icon and an optional tag
 * that marks a track as paid or as a trial. Each bind picks the tag from the album's paid, free
 * and bought flags, the track's paid flag and the user's paid membership. The row whose id equals
 * playingId gets the animation and a highlight colour. playingId and album are set once by the
 * constructor and read on every bind, so changing the playing track means updating playingId and
 * redrawing.
 */
package app.adapter4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;

public class FmTrackAdapter extends BaseAdapter {

    public class FmTrackViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView freeLineText;
    }

    public Context context;

    public List<FmTrack> tracks;

    /**
     * Holds the animation of the most recently bound playing row; each bind of that row replaces
     * it.
     */
    public AnimationDrawable animation;

    public LayoutInflater inflater;

    public int playingId;
    public FmAlbum album;

    public FmTrackAdapter(Context context, List<FmTrack> tracks, int playingId, FmAlbum album) {

        this.tracks = tracks;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playingId = playingId;
        this.album = album;

    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public FmTrack getItem(int position) {
        // With a null list this returns null instead of throwing.
        return tracks == null ? null : tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FmTrackViewHolder holder = null;
        if (convertView == null) {
            holder = new FmTrackViewHolder();
            // Inflated without a parent, so layout params on the row's root in the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.fm_track_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.fm_item_img);
            holder.freeLineText = (TextView) convertView.findViewById(R.id.freeline_tv);
            holder.title = (TextView) convertView.findViewById(R.id.fm_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (FmTrackViewHolder) convertView.getTag();
        }

        if (tracks != null) {

            FmTrack track = tracks.get(position);
            // An unpaid album, or a paid member viewing a free paid album, hides the tag.
            // Otherwise a bought album hides it, a paid track shows the yellow paid tag and a free
            // track shows the green trial tag. Null paid or bought flags count as false, e.g. a
            // paid album, a non-member, not bought and a free track give the green trial tag.
            if (album.getIsPaid() != null && album.getIsPaid()) {
                if (CrashApplication.isPaidMember() && album.getIsFree()) {
                    holder.freeLineText.setVisibility(View.GONE);
                } else {
                    if (track.getIsPaid() != null && track.getIsPaid()) {
                        if (album.getIsBuy() != null && album.getIsBuy()) {
                            holder.freeLineText.setVisibility(View.GONE);
                        } else {
                            holder.freeLineText.setVisibility(View.VISIBLE);
                            holder.freeLineText.setText("付费");
                            holder.freeLineText.setTextColor(Color.parseColor("#FFC107"));
                            holder.freeLineText.setBackgroundResource(R.drawable.clock_hollow_yellow_shape);
                        }
                    } else {
                        if (album.getIsBuy() != null && album.getIsBuy()) {
                            holder.freeLineText.setVisibility(View.GONE);
                        } else {
                            holder.freeLineText.setVisibility(View.VISIBLE);
                            holder.freeLineText.setText(context.getString(R.string.fm_trial_play));
                            holder.freeLineText.setTextColor(Color.parseColor("#1BDB5C"));
                            holder.freeLineText.setBackgroundResource(R.drawable.clock_hollow_green_shape);
                        }
                    }
                }
            } else {
                holder.freeLineText.setVisibility(View.GONE);
            }

            // Each branch sets text, icon and colour, so a recycled row never keeps the previous
            // track's highlight.
            if (playingId == tracks.get(position).getId()) {

                holder.title.setText(tracks.get(position).getSoundTitle());

                holder.icon.setBackgroundResource(R.drawable.fm_animation);
                // The background set just above is an animation list, so it comes back as an
                // AnimationDrawable, and looping is turned on before it starts.
                animation = (AnimationDrawable) holder.icon
                        .getBackground();
                animation.setOneShot(false);
                holder.icon.setVisibility(View.VISIBLE);

                // Stopping first makes start run the loop again from its first frame when the row
                // is rebound while already animating.
                if (animation.isRunning()) {
                    // 判断Animator是否正在运行
                    animation.stop();
                }
                animation.start();
                holder.title.setTextColor(Color.parseColor("#A013FF"));
            } else {
                holder.title.setText(tracks.get(position).getSoundTitle());
                holder.icon.setVisibility(View.GONE);
                holder.title.setTextColor(Color.BLACK);

            }
        }

        return convertView;
    }


}

/*
 * Shows FmAlbum items in a RecyclerView list as online course rows with cover and title, and opens
 * the album detail screen when a row is tapped. The adapter keeps the context and the albums list
 * as given, and reads the list on every bind and size query. onBindViewHolder fills the row and
 * attaches a listener built for that album. On a tap the listener checks the network, then the
 * guest state, and only a signed-in user with a connection reaches V9FMAlbumDetailActivity.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.util.NetworkUtils;

import java.util.List;

import com.bumptech.glide.Glide;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class OnlineCourseAdapter extends RecyclerView.Adapter<OnlineCourseAdapter.OnlineCourseViewHolder> {

    public Context context;
    public List<FmAlbum> albums;
    public DisplayImageOptions imageOptions;
    public OnlineCourseAdapter(Context context, List<FmAlbum> albums) {
        this.context = context;
        this.albums = albums;
        // Universal Image Loader options: the loading drawable while fetching, the placeholder for
        // empty or failed addresses, and caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    @Override
    public OnlineCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, as RecyclerView expects.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_online_course_item, parent, false);
        return new OnlineCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnlineCourseViewHolder holder, int position) {
        FmAlbum item = albums.get(position);

        // Glide replaces any pending load on this recycled image view, so the row shows its own
        // album's cover.
        Glide.with(context).load(item.getCover()).into(holder.photoView);

        holder.titleView.setText(item.getTitle());

        // The tag and a fresh listener are set on every bind because rows are reused for other
        // positions.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(buildClickListener(item));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * The listener captures the album bound at the time it was created, so it must be rebuilt
     * whenever the row is bound again.
     */
    private View.OnClickListener buildClickListener(final FmAlbum album) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps stop here with a toast, before any login or navigation.
                if (!NetworkUtils.isNetworkAvailable(getContext(OnlineCourseAdapter.this))) {
                    Toast.makeText(getContext(OnlineCourseAdapter.this), getContext(OnlineCourseAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests see the login warning and are sent to the WeChat login screen instead of
                // the album.
                if(CrashApplication.isGuester()){
                    Toast.makeText(getContext(OnlineCourseAdapter.this),
                            getContext(OnlineCourseAdapter.this).getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(OnlineCourseAdapter.this), V9LoginByWxActivity.class);
                    getContext(OnlineCourseAdapter.this).startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(OnlineCourseAdapter.this), V9FMAlbumDetailActivity.class);
                    // The detail screen reads the album id from the extra key albumid, all
                    // lowercase.
                    intent.putExtra("albumid", album.getId());
                    getContext(OnlineCourseAdapter.this).startActivity(intent);
                }

            }
        };
    }

    /**
     * Static accessor used by the click listener to get the adapter's context.
     */
    public static Context getContext(OnlineCourseAdapter adapter) {
        return adapter.context;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public static class OnlineCourseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public RoundHomeImgView photoView;

        public TextView dateView;

        public TextView playCountView;

        public OnlineCourseViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
            dateView = itemView.findViewById(R.id.date_tv);
            playCountView = itemView.findViewById(R.id.play_tv);
        }
    }
}

/*
 * Shows videos as home_video_item rows with title, play count and a cover image loaded by
 * Universal Image Loader, and reuses each row through a VideoViewHolder kept in its tag. A tap
 * checks the network at that moment: when it is available, recordHits reports the play and
 * VideoViewActivity is started with the video path; when it is not, a short unsupport_network
 * toast is shown instead. recordHits posts the user id and video id through AuthRequest, prints
 * any error and does nothing on success.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.VideoViewActivity;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class VideoAdapter extends BaseAdapter {
    public List<Video> videos = new ArrayList<Video>();
    /**
     * The library's shared singleton, which must be set up with init before displayImage is
     * called.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed to displayImage as the listener for image loading events.
     */
    public ImageLoadingListener loader = new FadeInDisplayListener();

    public LayoutInflater inflater;
    public Context context;
    public DisplayImageOptions displayOptions;

    public VideoAdapter(Context context, List<Video> videos) {
        this.videos = videos;

        inflater = LayoutInflater.from(context);

        this.context = context;

        // Loading drawable while fetching, placeholder for empty or failed URIs, with caching in
        // memory and on disc.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_video_item, parent, false);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Binding is skipped for an empty list, leaving the row as it was.
        if (videos.size() > 0) {
            final Video video = videos.get(position);

            holder.titleView.setText(video.getTitle());
            // The hit count is followed by the play-count suffix; 25 hits shows "25次播放".
            holder.dateView.setText(video.getHits()+ "次播放");
            // Loads the cover into the row's image view, showing the loading or placeholder
            // drawable as set in displayOptions.
            imageLoader.displayImage(video.getPhoto(), holder.coverView, displayOptions, loader);
            // The listener captures this row's video, and rebinding replaces it, so a tap acts on
            // the video last bound to the row.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked at tap time, not at bind time, so a row bound while
                    // online can still show the toast.
                    if(NetworkUtils.isNetworkAvailable(context)){

                        // The hit report is created before the activity starts and is not waited
                        // on, so playback opens whatever the request's outcome.
                        recordHits(video);
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        // The player receives the video path as "url" and the string "Line" as
                        // "activity".
                        intent.putExtra("url",video.getPath());
                        intent.putExtra("activity","Line");
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, R.string.unsupport_network,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return convertView;
    }

    public static class VideoViewHolder {
        public RoundHomeImgView coverView;
        public TextView titleView;
        public TextView dateView;
        public LinearLayout detailLayout;

        public View root;

        public VideoViewHolder(View rootView) {
            root = rootView;
            coverView = (RoundHomeImgView) root.findViewById(R.id.photo_iv);
            titleView = (TextView) root.findViewById(R.id.title_tv);
            dateView = (TextView) root.findViewById(R.id.date_tv);
            detailLayout = (LinearLayout) root.findViewById(R.id.toDetail);
        }
    }

    public final void recordHits(Video video) {
        // The hit endpoint URL is passed through UrlBuilder.appendAppParams before use.
        final String url = UrlBuilder.appendAppParams("https://api.app-service.example/apiv3/app/a2i/cm/video/addHits");
        Map<String,String> params = new HashMap<>();
        // The user id is turned into a string by joining it with an empty string.
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("video_id", String.valueOf(video.getId()));
        // The request object is not kept. A failure only prints its stack trace, and a successful
        // response is ignored.
        new AuthRequest(context,Request.Method.POST,url,"video_hits",params,"",false){
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
            }
        };
    }
}

/*
 * Feeds a RecyclerView with level-course cards, each showing a cover image and two buttons.
 * onCreateViewHolder inflates vip_level_course_list_item and caches its views in a
 * V9VipLevelViewHolder. onBindViewHolder loads the cover and attaches fresh listeners. Both
 * buttons only show a toast when no network is available. Otherwise enroll opens
 * V9ActivityListActivity filtered by the item's phase, and detail records an analytics event and
 * opens V9ActivityDetailActivity for the item's course.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.domain.viplevel.VipLevelCourseItem;

public class V9VipLevelCourseAdapter extends RecyclerView.Adapter<V9VipLevelCourseAdapter.V9VipLevelViewHolder> {

    /**
     * Held by reference and must be non-null, since getItemCount calls size on it.
     */
    public List<VipLevelCourseItem> items;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new FadeInDisplayListener();
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions ;
    public V9VipLevelCourseAdapter(Context context, List<VipLevelCourseItem> items) {
        this.items = items;
        this.context = context;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Loading drawable while the cover downloads, placeholder for an empty path or failure,
        // with memory and disk caching.
        displayOptions = displayOptionsBuilder.showImageOnLoading(R.drawable.loading).
                        showImageForEmptyUri(R.drawable.placeholder).
                        showImageOnFail(R.drawable.placeholder).
                        cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public void onBindViewHolder(V9VipLevelViewHolder holder, int position) {
        final VipLevelCourseItem item = items.get(position);
        // Cover loads asynchronously into the holder's image view using the constructor's options
        // and fade-in listener.
        imageLoader.displayImage(item.getCoverpath(), holder.coverImage, displayOptions, loadListener);
        // A new listener is attached on every bind so a recycled holder acts on the item it now
        // shows. item is final so both listeners can capture it.
        holder.enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(context,V9ActivityListActivity.class);
                // The list screen gets a query-style filter string, so phase id 4 yields
                // "series=-1&phase=4". sid -1 and id 0 go along as int extras with a title taken
                // from the coupon_filter_phase string.
                intent.putExtra("series", "series=-1&phase=" + item.getPhaseID());
                intent.putExtra("title", context.getString(R.string.coupon_filter_phase));
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                context.startActivity(intent);
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only this button records analytics; enroll taps are not counted.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "viplevel");
                // Source is "viplevel", which separates these taps from the "home" list taps in
                // the same COURSE_DETAIL event.
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
                Intent intent=new Intent(context,V9ActivityDetailActivity.class);
                // The course id is parsed with Integer.valueOf, so a null or non-numeric id throws
                // NumberFormatException when the button is tapped. The extra is stored as an
                // Integer, and "from" is set to "tixi".
                intent.putExtra("activityId",Integer.valueOf(item.getCourseID()));
                intent.putExtra("from","tixi");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public V9VipLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false, since RecyclerView adds the
        // item view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vip_level_course_list_item, parent, false);
        return new V9VipLevelViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class V9VipLevelViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView enrollButton;
        public TextView detailButton;

        /**
         * Looks up the cover and both buttons once per created holder; binds then reuse these
         * references.
         */
        public V9VipLevelViewHolder(View itemView) {
            super(itemView);
            coverImage=(ImageView)itemView.findViewById(R.id.coverpath_iv);
            enrollButton=(TextView)itemView.findViewById(R.id.enroll_btn);
            detailButton=(TextView)itemView.findViewById(R.id.detail_btn);

        }
    }
}

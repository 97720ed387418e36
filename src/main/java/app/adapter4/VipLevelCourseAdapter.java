/*
 * Binds VipLevelCourseItem entries to RecyclerView cards that hold a cover image plus enroll and
 * detail buttons. onCreateViewHolder inflates vip_level_course_list_item into a
 * VipLevelViewHolder, and onBindViewHolder loads the cover and attaches new click listeners each
 * time. Each button first checks connectivity and shows a toast when offline. Enroll opens
 * ActivityListActivity filtered by the item's phase; detail counts a COURSE_DETAIL event and opens
 * ActivityDetailNewActivity for the item's course.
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
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.ActivityListActivity;
import net.syrivik.mima96.domain.viplevel.VipLevelCourseItem;

public class VipLevelCourseAdapter extends RecyclerView.Adapter<VipLevelCourseAdapter.VipLevelViewHolder> {

    /**
     * The caller's list is used as-is; getItemCount calls size on it, so it must not be null.
     */
    public List<VipLevelCourseItem> items;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new FadeInDisplayListener();
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions ;
    public VipLevelCourseAdapter(Context context, List<VipLevelCourseItem> items) {
        this.items = items;
        this.context = context;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Covers show the loading drawable until ready and the placeholder for an empty path or a
        // failed load, cached in memory and on disk.
        displayOptions = displayOptionsBuilder.showImageOnLoading(R.drawable.loading).
                        showImageForEmptyUri(R.drawable.placeholder).
                        showImageOnFail(R.drawable.placeholder).
                        cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public void onBindViewHolder(VipLevelViewHolder holder, int position) {
        final VipLevelCourseItem item = items.get(position);
        // Asynchronous load; what shows in the meantime comes from displayOptions.
        imageLoader.displayImage(item.getCoverpath(), holder.coverImage, displayOptions, loadListener);
        // Reattached per bind so a reused holder's buttons refer to the item now at this position.
        holder.enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(context,ActivityListActivity.class);
                // The filter is built as a query string, so phase id 7 gives "series=-1&phase=7".
                // sid -1, id 0 and a title from coupon_filter_phase complete the extras.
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
                    // Offline taps stop at the toast, so no event is logged and no screen starts.
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "viplevel");
                // Logged with source "viplevel" along with app version and platform.
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
                Intent intent=new Intent(context, ActivityDetailNewActivity.class);
                // Integer.valueOf parses the text course id and throws NumberFormatException for
                // null or non-numeric text at tap time. The extra is stored as an Integer next to
                // "from" = "tixi".
                intent.putExtra("activityId",Integer.valueOf(item.getCourseID()));
                intent.putExtra("from","tixi");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public VipLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vip_level_course_list_item, parent, false);
        return new VipLevelViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VipLevelViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView enrollButton;
        public TextView detailButton;

        /**
         * Finds the cover image and both button views once, when the holder is created.
         */
        public VipLevelViewHolder(View itemView) {
            super(itemView);
            coverImage=(ImageView)itemView.findViewById(R.id.coverpath_iv);
            enrollButton=(TextView)itemView.findViewById(R.id.enroll_btn);
            detailButton=(TextView)itemView.findViewById(R.id.detail_btn);

        }
    }
}

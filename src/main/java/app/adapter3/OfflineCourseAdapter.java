/*
 * Lists Course entries with a cover loaded through Glide and a title, using the same row layout as
 * the enrollment list. A tap runs a network check and then a guest check that opens
 * V9LoginByWxActivity. It then records a COURSE_DETAIL event with the app version and platform and
 * opens V9ActivityDetailActivity, passing the course's own id as the activityId extra.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class OfflineCourseAdapter extends RecyclerView.Adapter<OfflineCourseAdapter.CourseViewHolder> {
    /**
     * Held by reference; the host changes it and then notifies the adapter.
     */
    public List<Course> courses;
    public Context context;
    /**
     * Universal Image Loader options: a loading drawable, a placeholder for an empty URI or a
     * failed load, and memory and disk caching.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public OfflineCourseAdapter(Context context,List<Course> courses) {
        this.context = context;
        this.courses = courses;
        // 初始化图片加载选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Static accessor the click listener uses to reach the adapter's context.
     */
    public static Context getContext(OfflineCourseAdapter adapter) {
        return adapter.context;
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView coverView;
        public TextView titleView;
        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            // Both views must exist in v9_xx_offline_course_item, because the bind writes to them
            // without checking.
            coverView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
        }
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_xx_offline_course_item, parent, false);
        return new CourseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        Course course = courses.get(position);
        // The cover loads through com.bumptech.glide.Glide with the adapter's context, not with the holder's view
        // context.
        com.bumptech.glide.Glide.with(context)
                .load(course.getNewCover())
                .into(holder.coverView);

        // The title comes from getTitle().
        holder.titleView.setText(course.getTitle());


        // Stores the bind position as the row's tag.
        holder.itemView.setTag(position);
        // A new listener on each bind captures this row's course, replacing the one a recycled
        // holder kept.
        holder.itemView.setOnClickListener(createClickListener(course));
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }


    /**
     * 点击列表每一行的事件处理
     *
     */
    private View.OnClickListener createClickListener(Course course) {
        // The checks run in order, and each failed check returns before the event and the
        // navigation.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the no_network toast is shown and the tap ends.
                if (!NetworkUtils.isNetworkAvailable(getContext(OfflineCourseAdapter.this))) {
                    Toast.makeText(getContext(OfflineCourseAdapter.this),getContext(OfflineCourseAdapter.this).getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests get the login warning and are sent to V9LoginByWxActivity.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(OfflineCourseAdapter.this),getContext(OfflineCourseAdapter.this).getResources().getString(R.string.activity_login_warning) , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(OfflineCourseAdapter.this), V9LoginByWxActivity.class);
                    getContext(OfflineCourseAdapter.this).startActivity(intent);
                    return;
                }
                // Event segmentation: appVersion is "Android" plus CrashApplication.version, so
                // version 5.2 gives "Android5.2", and appPlat is always "Android".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");

                // Recorded before the navigation, so the event is counted even if the detail page
                // then fails to open.
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", map, 1);
                try {

                    Intent intent = new Intent(getContext(OfflineCourseAdapter.this), V9ActivityDetailActivity.class);
                    // getId() must be non-null. A null id throws inside the try, and the tap then
                    // only logs the error.
                    intent.putExtra("activityId",course.getId().intValue());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the held context is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext(OfflineCourseAdapter.this).startActivity(intent);
                }catch (Exception e){
                    // Any failure while building or starting the intent is only logged.
                    Log.e("OfflineCourseAdapter", "Failed to open course detail", e);
                }
            }
        };
    }

}

/*
 * Lists Course entries with a cover, title, teacher, a start date and one of two action labels,
 * which getIsOrder() chooses between. The start date is parsed by DateUtils.parseDate and shown as
 * month and day followed by 开始. A tap on the row runs the network check and then the guest check,
 * records a COURSE_DETAIL event, and opens V9ActivityDetailActivity with the course id as the
 * activityId extra.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;
import app.util.NetworkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class OfflineCourseListAdapter extends RecyclerView.Adapter<OfflineCourseListAdapter.CourseListViewHolder> {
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

    public OfflineCourseListAdapter(Context context,List<Course> courses) {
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
    public static Context getContext(OfflineCourseListAdapter adapter) {
        return adapter.context;
    }

    public static class CourseListViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundHomeImgView coverView;
        public TextView teacherView;
        public TextView dateView;
        public LinearLayout detailLayout;

        public TextView joinButton;
        public TextView buyButton;

        public TextView priceView;
        public TextView commentView;
        public TextView vipView;
        public TextView sourceView;
        public CourseListViewHolder(View itemView) {
            // The constructor looks up title, cover, teacher, date, the toDetail layout and both
            // buttons from v9_xx_offline_course_list_item.
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            coverView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            teacherView =(TextView)itemView.findViewById(R.id.teacher_tv);
            dateView = (TextView)itemView.findViewById(R.id.date_tv);
            detailLayout = (LinearLayout)itemView.findViewById(R.id.toDetail);
            joinButton = (TextView)itemView.findViewById(R.id.join_btn);
            buyButton = (TextView)itemView.findViewById(R.id.buy_btn);
        }
    }

    @Override
    public CourseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_xx_offline_course_list_item, parent, false);
        return new CourseListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CourseListViewHolder holder, int position) {
        Course course = courses.get(position);
        // The Glide request uses the adapter's context and the course's getNewCover().
        com.bumptech.glide.Glide.with(context)
                .load(course.getNewCover())
                .into(holder.coverView);

        holder.titleView.setText(course.getTitle());
        // The teacher text comes from getTeacher().
        holder.teacherView.setText(course.getTeacher());
        // DateUtils.parseDate turns getStartdate() into a Date before it is formatted for display.
        Date dateStart = DateUtils.parseDate(course.getStartdate());

        // The pattern MM月dd日 is followed by 开始, so a course starting on 5 March shows 03月05日开始.
        holder.dateView.setText(DateUtils.format2(dateStart,"MM月dd日")+"开始");
        // Only a non-null true value shows buy_btn and hides join_btn; null or false shows
        // join_btn instead. Both branches set both views, because recycled holders keep their last
        // visibility.
        if(course.getIsOrder()!=null&&course.getIsOrder()){
            holder.joinButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
        }
        else{
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);
        }


        // Stores the bind position as the row's tag.
        holder.itemView.setTag(position);
        // A new listener on each bind captures this row's course, so a recycled holder never opens
        // the course it showed before.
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
                if (!NetworkUtils.isNetworkAvailable(getContext(OfflineCourseListAdapter.this))) {
                    Toast.makeText(getContext(OfflineCourseListAdapter.this),getContext(OfflineCourseListAdapter.this).getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests get the login warning and are sent to V9LoginByWxActivity.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(OfflineCourseListAdapter.this),getContext(OfflineCourseListAdapter.this).getResources().getString(R.string.activity_login_warning) , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(OfflineCourseListAdapter.this), V9LoginByWxActivity.class);
                    getContext(OfflineCourseListAdapter.this).startActivity(intent);
                    return;
                }
                // Event segmentation: appVersion is "Android" plus CrashApplication.version, so
                // version 5.2 gives "Android5.2", and appPlat is always "Android".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");

                // Recorded before the navigation, so the event counts even if opening the page
                // fails.
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", map, 1);
                try {

                    Intent intent = new Intent(getContext(OfflineCourseListAdapter.this), V9ActivityDetailActivity.class);
                    // getId() must be non-null. Otherwise the intValue call throws inside the try,
                    // and the tap only logs the error.
                    intent.putExtra("activityId",course.getId().intValue());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the held context is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext(OfflineCourseListAdapter.this).startActivity(intent);
                }catch (Exception e){
                    // Any failure while building or starting the intent is only logged.
                    Log.e("OfflineCourseListAdapter", "open course detail failed", e);
                }
            }
        };
    }

}

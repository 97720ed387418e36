/*
 * Shows a list of Course objects in a RecyclerView, one inflated row per course, and opens a
 * course detail screen when a row is tapped. RecyclerView calls onCreateViewHolder to inflate a
 * row and let CourseViewHolder look up its views once, then calls onBindViewHolder to fill those
 * views from the course at the given position. Each bind attaches a new listener from
 * createClickListener. That listener checks network and guest status before it records an
 * analytics event and starts the detail activity. The courses list is held by reference, so its
 * size at each getItemCount call decides how many rows appear.
 */
package adapter3;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class TeacherCourseAdapter extends
        RecyclerView.Adapter<TeacherCourseAdapter.CourseViewHolder> {
    /**
     * Held by reference, not copied. getItemCount and onBindViewHolder read it directly, so
     * changes made elsewhere appear only after the adapter is notified.
     */
    public List<Course> courses;
    public Context context;
    public DisplayImageOptions imageOptions;

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView photoView;
        public TextView priceText;
        public TextView buyButton;
        public TextView ratingText;
        public TextView subtitleText;
        public TextView titleText;
        public TextView teacherText;
        public TextView dateText;
        public TextView countText;
        public TextView joinButton;
        public LinearLayout detailLayout;

        /**
         * Looks up only the title, cover, teacher, date, detail layout and the two buttons.
         * priceText, ratingText, subtitleText and countText stay null, so binding code must not
         * touch them.
         */
        public CourseViewHolder(View itemView) {
            super(itemView);
            
            titleText = (TextView)itemView.findViewById(R.id.title_tv);
            photoView = (RoundHomeImgView)itemView.findViewById(R.id.photo_iv);
            teacherText = (TextView)itemView.findViewById(R.id.teacher_tv);
            dateText = (TextView)itemView.findViewById(R.id.date_tv);
            detailLayout = (LinearLayout)itemView.findViewById(R.id.toDetail);
            joinButton = (TextView)itemView.findViewById(R.id.join_btn);
            buyButton = (TextView)itemView.findViewById(R.id.buy_btn);
        }
    }

    public TeacherCourseAdapter(Context context, List<Course> courses){
        this.context = context;
        this.courses = courses;
        // Image display options: a loading drawable while fetching, a placeholder for an empty URI
        // or a failed load, and caching in memory and on disc.
        this.imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    }

    @Override
    public int getItemCount() {
        // A null list throws here; an empty list shows no rows.
        return courses.size();
    }

    @Override
    public void onBindViewHolder(CourseViewHolder courseViewHolder, int position) {
        Course ci = courses.get(position);
        // Glide loads getNewCover asynchronously into the row's image view. Calling into again on
        // a recycled view replaces the earlier request for that view.
        Glide
            .with(this.context)
        .load(ci.getNewCover())
        .into(courseViewHolder.photoView);
        courseViewHolder.titleText.setText(ci.getTitle());
        courseViewHolder.teacherText.setText(ci.getTeacher());
        
        // The raw start string is parsed to a Date first so it can be re-rendered with the
        // month-and-day pattern, which drops the year and time.
        Date startDate = DateUtils.parseDate(ci.getStartdate());
        String startDay = DateUtils.format2(startDate,"MM月dd日");
        courseViewHolder.dateText.setText(startDay + "开始");

        // getIsOrder returns a Boolean, so the null check comes first to avoid unboxing null. A
        // null or false value shows the join button; true shows the buy button. Both branches set
        // both buttons because rows are recycled and would otherwise keep the previous course's
        // visibility.
        if((null != ci.getIsOrder()) && ci.getIsOrder()){
        	courseViewHolder.joinButton.setVisibility(View.GONE);
            courseViewHolder.buyButton.setVisibility(View.VISIBLE);
        }else {
        	courseViewHolder.joinButton.setVisibility(View.VISIBLE);
        	courseViewHolder.buyButton.setVisibility(View.GONE);
        	
        }
        
        // The tag records the bound position. The listener captures the course object itself, so
        // clicks use ci rather than this tag.
        courseViewHolder.itemView.setTag(position);
        courseViewHolder.itemView.setOnClickListener(createClickListener(ci));
    }

    /**
     * Builds a listener bound to one course. When the device is offline it shows a toast and
     * stops. Guests are sent to the login screen. Otherwise it records a COURSE_DETAIL event and
     * opens the detail activity with the course id as activityId.
     */
    private View.OnClickListener createClickListener(final Course ci) {
    	return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked first, so an offline tap neither redirects to login nor
                // records an event.
                if(!NetworkUtils.isNetworkAvailable(context)){
                	Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                	return;
                }
                // Guests go to the login screen and the click ends there, so only a logged-in user
                // reaches the detail screen or the analytics event.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // Event parameters tag the app version and platform. The count argument of 1
                // records one occurrence per tap.
                params.put("appVersion", "Android" + CrashApplication.version);
                params.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", params, 1);

                try {
                    Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                    intent.putExtra("activityId", ci.getId());
                    // NEW_TASK lets this start succeed even when the adapter's context is not an
                    // Activity, such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("TeacherCourseAdapter", "Could not open course detail", e);
                }
            }
        };
    }
    
    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row gets correct layout params. attachToRoot is false
        // because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.v9_zx_teacher_course_list_item, viewGroup, false);
        
        CourseViewHolder cvh = new CourseViewHolder(itemView);
        return cvh;
    }

    
}

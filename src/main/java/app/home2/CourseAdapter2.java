/*
 * Shows a list of courses in a RecyclerView: onCreateViewHolder inflates a course row, and
 * onBindViewHolder fills its cover, title, city, start date and enrollment count, picks the join
 * or buy button and attaches a click listener built for that course. A click first checks the
 * network, sends guests to the login screen, and otherwise records a Countly event and opens the
 * course detail page with the course id. The list and context passed to the constructor are read
 * directly on every bind and count.
 */
package app.home2;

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

public class CourseAdapter2 extends RecyclerView.Adapter<CourseAdapter2.CourseViewHolder> {

    public Context context;
    public List<Course> courses;

    public DisplayImageOptions imageOptions;

    public String keyword;

    public CourseAdapter2(Context context,List<Course> courses){
        this.context = context;
        this.courses = courses;
    }

    /**
     * Looks up the row's child views once by id, so binding only sets their content.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public RoundHomeImgView photoIv;
        public TextView placeTv;
        public TextView dateTv;
        public TextView enrollTv;
        public LinearLayout toDetailLayout;
        public TextView joinBtn;
        public TextView buyBtn;
        public TextView statusTv;
        public TextView tagTv;
        public TextView priceTv;
        public TextView countTv;
        public TextView subtitleTv;

        public CourseViewHolder(View v){
            super(v);
            titleTv = (TextView)v.findViewById(R.id.title_tv);
            photoIv = (RoundHomeImgView)v.findViewById(R.id.photo_iv);
            placeTv = (TextView)v.findViewById(R.id.place_tv);
            dateTv = (TextView)v.findViewById(R.id.date_tv);
            enrollTv = (TextView)v.findViewById(R.id.enroll_tv);
            toDetailLayout = (LinearLayout)v.findViewById(R.id.toDetail);
            joinBtn = (TextView)v.findViewById(R.id.join_btn);
            buyBtn = (TextView) v.findViewById(R.id.buy_btn);
        }

    }


    /**
     * Builds a fresh listener per bind that captures this course, so a recycled row always opens
     * the course it currently shows.
     */
    private View.OnClickListener createClickListener(final Course course) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown and nothing else happens.
                if (NetworkUtils.isNetworkAvailable(getContext(CourseAdapter2.this))){
                    //判定是否游客
                    if (CrashApplication.isGuester()){
                        // Guests get a login warning toast and the login screen instead of the
                        // detail page.
                        Toast.makeText(getContext(CourseAdapter2.this), getContext(CourseAdapter2.this).getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent(getContext(CourseAdapter2.this), V9LoginByWxActivity.class);
                        getContext(CourseAdapter2.this).startActivity(intent1);
                    }else{
                        // Segmentation sent with the event, for example appVersion "Android"
                        // followed by the app version and appPlat "Android".
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        // Records one COURSE_DETAIL event before the detail page is started.
                        Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);

                        // Any exception in this block, including the missing-id case below, is
                        // caught and logged. The tap then does nothing visible.
                        try {
                            Intent intent = new Intent(getContext(CourseAdapter2.this), V9ActivityDetailActivity.class);
                            Integer activityId = course.getId();
                            // fails on a missing id, so no detail page is opened
                            activityId.intValue();
                            intent.putExtra("activityId", activityId);
                            // Lets startActivity work even when the stored context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext(CourseAdapter2.this).startActivity(intent);
                        } catch (Exception e) {
                            Log.e("CourseAdapter2", "Failed to open course detail", e);
                        }
                    }

                } else {
                    Toast.makeText(getContext(CourseAdapter2.this), getContext(CourseAdapter2.this).getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();

                }
            }
        };
        return listener;
    }


    @Override
    public void onBindViewHolder(CourseViewHolder holder, int i) {
        // Position i must be within the courses list, which getItemCount bounds by its size.
        Course course = courses.get(i);
        // Glide loads the cover asynchronously into the rounded image view.
        Glide.with(context)
                .load(course.getNewCover())
                .into(holder.photoIv);
        holder.titleTv.setText(course.getTitle());
        String cityName=course.getCityName();
        holder.placeTv.setText(cityName);
        Date date ;
        // The start date string is parsed and shown as month and day, so a start on 5 March shows
        // "03月05日".
        date = DateUtils.parseDate(course.getStartdate());
        holder.dateTv.setText(DateUtils.format2(date, "MM月dd日"));
        String hits=String.valueOf(course.getHits());
        // Shows the hit count inside the sign-up sentence, so 12 hits reads "已有12人报名".
        holder.enrollTv.setText("已有"+""+hits+"人报名");
        // A null isOrder counts as false, so the join button shows and the buy button hides.
        if (course.getIsOrder()!=null && course.getIsOrder()) {
            holder.joinBtn.setVisibility(View.GONE);
            holder.buyBtn.setVisibility(View.VISIBLE);

        }else{
            holder.joinBtn.setVisibility(View.VISIBLE);
            holder.buyBtn.setVisibility(View.GONE);

        }

        // The row is tagged with its adapter position; the listener set next replaces any from a
        // previous bind.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(createClickListener(course));

    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup vg, int arg1) {
        // Inflates without attaching to the parent because the RecyclerView attaches the row
        // itself.
        View v = LayoutInflater.from(vg.getContext()).inflate(
                R.layout.v10_home_playback_course_item, vg, false);
        CourseViewHolder pvh = new CourseViewHolder(v);
        return pvh;
    }

    @Override
    public int getItemCount() {
        // Courses must not be null, or the count fails.
        return courses.size();
    }

    /**
     * Gives the anonymous listener the adapter's stored context for toasts and starting
     * activities.
     */
    public static Context getContext(CourseAdapter2 adapter) {
        return adapter.context;
    }

}

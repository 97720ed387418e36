/*
 * Shows offline courses with cover, title, teacher, formatted start date, and either a join or a
 * buy label chosen from the course's order flag. Each row's click listener returns early with a
 * toast when the network is down, and sends guests to login. Other users get a COURSE_DETAIL
 * analytics event, and then ActivityDetailNewActivity opens with the course's numeric id. getView
 * reads courses.get(position) with no size guard, so it relies on getCount matching the list.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class OfflineCourseAdapter3 extends BaseAdapter {
    public Context context;
    public List<Course> courses = new ArrayList<Course>();
    /**
     * A single drawable serves for both loading and failure, and memory and disk caching let
     * scrolled-back rows reuse covers.
     */
    public final DisplayImageOptions imageOptions;
    public final LayoutInflater inflater;

    public OfflineCourseAdapter3(Context context, List<Course> courses) {
         inflater = LayoutInflater.from(context);
        this.context = context;
        // The caller's list is kept by reference, so changes to it show up after
        // notifyDataSetChanged.
        this.courses = courses;

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xx_offline_course_list_item, parent, false);
            viewHolder = new CourseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }

        // Final so the value matches the course this row binds; the listener below receives it as
        // an argument.
        final Course course = courses.get(position);

        ImageLoader.getInstance()
                .displayImage(course.getCover(), viewHolder.photoView, imageOptions);

        viewHolder.titleView.setText(course.getTitle());
        viewHolder.teacherView.setText(course.getTeacher());

        // The start date string is parsed into a Date, then formatted with a month-day pattern and
        // a suffix.
        Date startDate = DateUtils.parseDate(course.getStartdate());
        viewHolder.dateView.setText(DateUtils.format2(startDate, "MM月dd日")+"开始");

        // getIsOrder is a Boolean, so the null check comes first to avoid an unboxing
        // NullPointerException. Null or false shows join and hides buy, and true does the reverse.
        // Both views are set on every bind, so recycled rows never keep the previous course's
        // state.
        if(course.getIsOrder() != null && course.getIsOrder()){
            viewHolder.joinButton.setVisibility(View.GONE);
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        }else{
            viewHolder.joinButton.setVisibility(View.VISIBLE);
            viewHolder.buyButton.setVisibility(View.GONE);
        }

        // A fresh listener per bind ties the tap to the course now in this row.
        viewHolder.toDetailLayout.setOnClickListener(this.createDetailClickListener(course,"home"));


        return convertView;
    }

    /**
     * Caches the row's child views by id, filled only for the views the constructor looks up.
     */
    public static class CourseViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView teacherView;
        public TextView countView;
        public TextView statusView;
        public TextView timeView;
        public RoundHomeImgView photoView;
        public TextView dateView;
        public TextView priceView;
        public LinearLayout toDetailLayout;
        public TextView joinButton;
        public TextView buyButton;



        public CourseViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.title_tv);
            this.teacherView = (TextView) rootView.findViewById(R.id.teacher_tv);
            this.photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
            this.dateView = (TextView) rootView.findViewById(R.id.date_tv);
            this.toDetailLayout= (LinearLayout)rootView.findViewById(R.id.toDetail);
            joinButton = (TextView) rootView.findViewById(R.id.join_btn);
            buyButton = (TextView)rootView.findViewById(R.id.buy_btn);
        }

    }

    /**
     * A failed network check returns with a toast, and a guest goes to login. Everyone else gets
     * the COURSE_DETAIL event before the id is read, so taps are counted even if opening the
     * detail screen fails.
     */
    public final View.OnClickListener createDetailClickListener(final Course currentCourse,final String source){
        View.OnClickListener onClick= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,context.getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                Map<String, Object> segmentation1 = new HashMap<String, Object>();
                segmentation1.put("appVersion", "Android" + CrashApplication.version);
                segmentation1.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation1, 1);

                try {
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    // A null id throws here. The catch logs it, and the tap then does
                    // nothing.
                    int cid = currentCourse.getId().intValue();
                    intent.putExtra("activityId",cid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an
                    // Activity.
                    context.startActivity(intent);
                }catch (Exception e){
                    // A null id or a failed launch ends here. It is logged under the adapter's
                    // name, and the user sees nothing.
                    Log.e("OfflineCourseAdapter3", "Failed to open course detail", e);
                }
            }
        };
        return onClick;
    }

}

/*
 * Lists Course items as rows showing a cover, title, city, start date and enrollment count, plus
 * either a join button or a buy button depending on isOrder. ChatMsgAdapter uses it to show
 * courses attached to chat messages. Tapping a row checks the network and guest status in the same
 * way as the knowledge list. It then records a COURSE_DETAIL event with Countly and opens
 * V9ActivityDetailActivity with the course id.
 */
package app.adapter5;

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

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    /**
     * Looks up the row views by id once per inflated row.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView placeText;
        public TextView dateText;
        public TextView enrollText;
        public LinearLayout detailLayout;
        public TextView joinButton;
        public TextView buyButton;

        public RoundHomeImgView photoView;
        // declared but never looked up
        public TextView extraText;
        public TextView noteText;
        public TextView hintText;
        public TextView labelText;
        public TextView statusText;

        public CourseViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title_tv);
            photoView = view.findViewById(R.id.photo_iv);
            placeText = view.findViewById(R.id.place_tv);
            dateText = view.findViewById(R.id.date_tv);
            enrollText = view.findViewById(R.id.enroll_tv);
            detailLayout = view.findViewById(R.id.toDetail);
            joinButton = view.findViewById(R.id.join_btn);
            buyButton = view.findViewById(R.id.buy_btn);

        }
    }

    public Context context;
    public String cityLabel;
    /**
     * Shared with the caller: ChatMsgAdapter fills this same list after construction and then
     * notifies the adapter.
     */
    public List<Course> courses;
    public com.nostra13.universalimageloader.core.DisplayImageOptions listener;

    public CourseAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_offline_course_item, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        Course course = courses.get(position);

        Glide.with(context).load(course.getNewCover())
                .into(holder.photoView);

        holder.titleText.setText(course.getTitle());
        holder.placeText.setText(course.getCityName());

        // The start date string is parsed by DateUtils and shown with a month-and-day pattern.
        Date date = DateUtils.parseDate(course.getStartdate());
        holder.dateText.setText(DateUtils.format2(date, "MM月dd日"));

        // The enrollment count is shown inside fixed text before and after it.
        holder.enrollText.setText("已有" + course.getHits() + "人报名");

        // A null isOrder counts as false, so the join button shows; only an explicit true shows
        // the buy button.
        if (course.getIsOrder() != null && course.getIsOrder()) {
            holder.joinButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
        } else {
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
        // A fresh listener per bind captures this course, so a recycled row opens the course it
        // currently shows.
        holder.itemView.setOnClickListener(createClickListener(course));
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    // 查看详情
    public final View.OnClickListener createClickListener(Course rc) {
        // Only a signed-in user with a network connection gets past the first two checks; the
        // event is recorded before the detail page is opened.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查网络连接
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                //未注册登陆的用户先去跳转登陆界面
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // countly 事件
                Map<String, Object> segments = new HashMap<>();
                // The version segment joins the platform name and the application version.
                segments.put("appVersion", "Android" + CrashApplication.version);
                segments.put("appPlat", "Android");
                // Records one occurrence of the event with these segments.
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segments, 1);

                // 跳转 APP  模拟点击卡片
                try {
                    // Any failure in this block, including a missing id, is logged, and the
                    // click then does nothing more.
                    Intent detailIntent;
                    detailIntent = new Intent(context, V9ActivityDetailActivity.class);
                    Integer courseId = rc.getId();
                    // throws on a missing id, so no detail page is opened
                    courseId.intValue();
                    // The course id travels as the activityId extra.
                    detailIntent.putExtra("activityId", courseId);
                    // NEW_TASK lets startActivity succeed when the context is not an Activity.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(detailIntent);
                } catch (Exception e) {
                    Log.e("CourseAdapter", "Failed to open course detail", e);
                }


            }
        };
    }
}

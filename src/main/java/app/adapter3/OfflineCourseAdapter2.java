/*
 * Binds Course items to RecyclerView rows that show a cover, title, teacher, formatted start date
 * and either a join label or a buy label. onCreateViewHolder inflates the row and
 * OfflineViewHolder looks up its views once; onBindViewHolder fills them and attaches a listener
 * built by createClickListener for that course. A tap checks the network first, then sends guests
 * to login and signed-in users to the detail screen by course id after recording a COURSE_DETAIL
 * event.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import ly.count.android.sdk.Countly;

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

public class OfflineCourseAdapter2 extends RecyclerView.Adapter<OfflineCourseAdapter2.OfflineViewHolder> {

    public Context context;
    public List<Course> courses;
    public DisplayImageOptions imageOptions;


    public OfflineCourseAdapter2(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;

        // Uses separate drawables for loading, an empty URI and failure, with memory and disk
        // caching; the covers in onBindViewHolder are loaded through Glide.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    @Override
    public void onBindViewHolder(OfflineViewHolder holder, int position) {
        // Every bind sets each shown view and a new listener, so a recycled holder carries no
        // state from the course it showed before.
        Course item = courses.get(position);
        Glide.with(context).load(item.getNewCover()).into(holder.photoView);
        holder.titleView.setText(item.getTitle());
        holder.teacherView.setText(item.getTeacher());

        // The startdate string is parsed by DateUtils and then formatted as month and day followed
        // by the start suffix; for example 3 May gives "05月03日开始".
        Date sDate = DateUtils.parseDate(item.getStartdate());

        holder.dateView.setText(DateUtils.format2(sDate, "MM月dd日")+"开始");

        // isOrder is a Boolean: only TRUE shows the buy label, while null or false shows the join
        // label, so exactly one of the two is visible.
        if(item.getIsOrder() != null && item.getIsOrder()) {
            holder.joinBtn.setVisibility(View.GONE);
            holder.buyBtn.setVisibility(View.VISIBLE);
        }else{
            holder.joinBtn.setVisibility(View.VISIBLE);
            holder.buyBtn.setVisibility(View.GONE);
        }

        // The tag records the bound position, but the click listener does not read it and uses the
        // captured course instead.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(createClickListener(item));
    }


    @Override
    public OfflineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the RecyclerView as parent and attachToRoot false, so the item's layout
        // params apply and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v9_xy_offline_course_list_item, viewGroup, false);
        return new OfflineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * The network check returns before the guest check, so a guest who is offline sees only the
     * no-network toast and is not sent to login.
     */
    private View.OnClickListener createClickListener(final Course course){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查网路是否可用
                if (!NetworkUtils.isNetworkAvailable(getContext(OfflineCourseAdapter2.this))) {
                    Toast.makeText(getContext(OfflineCourseAdapter2.this), getContext(OfflineCourseAdapter2.this).getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(OfflineCourseAdapter2.this), getContext(OfflineCourseAdapter2.this).getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(OfflineCourseAdapter2.this), V9LoginByWxActivity.class);
                    getContext(OfflineCourseAdapter2.this).startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("COURSE_DETAIL",segmentation,1);
                    try {
                        Intent intent = new Intent(getContext(OfflineCourseAdapter2.this), V9ActivityDetailActivity.class);
                        // Only the course id is passed, as activityId, and the local named
                        // position holds that id, not a row index.
                        final Integer position = course.getId();
                        intent.putExtra("activityId", position);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(OfflineCourseAdapter2.this).startActivity(intent);
                    } catch (Exception e) {
                        Log.e("OfflineCourseAdapter2", "Failed to open course detail", e);
                    }
                }
            }
        };
    }

    /**
     * Static accessor that the click listener uses through OfflineCourseAdapter2.this.
     */
    public static Context getContext(OfflineCourseAdapter2 adapter){
        return adapter.context;
    }


    /**
     * Static nested holder whose view lookups run once per created row. The spareLabel fields are
     * not assigned by the constructor and stay null, as would any field whose id is absent from
     * the layout.
     */
    public static class OfflineViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView teacherView;
        public RoundHomeImgView photoView;
        public TextView dateView;
        public TextView buyBtn;
        public TextView joinBtn;
        public TextView spareLabel1;
        public TextView spareLabel2;
        public TextView spareLabel3;
        public TextView spareLabel4;
        public LinearLayout detailLayout;

        public OfflineViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            photoView  = itemView.findViewById(R.id.photo_iv);
            teacherView  = itemView.findViewById(R.id.teacher_tv);
            dateView = itemView.findViewById(R.id.date_tv);
            detailLayout = itemView.findViewById(R.id.toDetail);
            joinBtn = itemView.findViewById(R.id.join_btn);
            buyBtn = itemView.findViewById(R.id.buy_btn);
        }
    }



}

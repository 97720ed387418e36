/*
 * Shows Course items in a RecyclerView list as offline course rows with cover, title, city, start
 * date and enrollment count. Each row shows either a join button or a buy button depending on the
 * order flag. onBindViewHolder converts the start date through DateUtils before display and picks
 * the button from getIsOrder. A tap runs the network check, then the guest check, then records a
 * COURSE_DETAIL Countly event and opens V9ActivityDetailActivity with the course id as activityId.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.util.DateUtils;
import app.util.NetworkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;
import com.bumptech.glide.Glide;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 线下课程
 */
public class OfflineCourseAdapter extends RecyclerView.Adapter<OfflineCourseAdapter.OfflineCourseViewHolder> {
    public DisplayImageOptions imageOptions;
    public String extraText;

    public Context context;
    public List<Course> items;

    public OfflineCourseAdapter(Context context, List<Course> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public OfflineCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for layout params but not attached, leaving that to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_offline_course_item, parent, false);
        return new OfflineCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineCourseViewHolder holder, int position) {
        Course item = items.get(position);

        // The cover comes from getNewCover, and Glide cancels any earlier load into this recycled
        // image view.
        Glide.with(context).load(item.getNewCover()).into(holder.photoView);

        holder.titleView.setText(item.getTitle());

        holder.placeView.setText(item.getCityName());

        // The start date is parsed by DateUtils.parseDate and then formatted with the month-day
        // pattern MM月dd日 for the date label.
        Date tmpTime = DateUtils.parseDate(item.getStartdate());
        String dateTime = DateUtils.format2(tmpTime, "MM月dd日");
        holder.dateView.setText(dateTime);

        // For example, 35 hits renders as 已有35人报名.
        holder.enrollView.setText("已有"+item.getHits()+"人报名");

        // A null order flag counts as false. Only an explicit true shows the buy button and hides
        // the join button.
        if (item.getIsOrder() != null && item.getIsOrder()) {
            holder.joinButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
        } else {
            // Both visibilities are set in each branch, so a recycled row never keeps the button
            // state of its previous item.
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);
        }

        // The tag and a new per-item listener are set on each bind because row views are reused.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(buildClickListener(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnClickListener buildClickListener(final Course item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps end here with the no_network toast, before the guest check or the
                // analytics event.
                if (!NetworkUtils.isNetworkAvailable(getContext(OfflineCourseAdapter.this))) {
                    Toast.makeText(getContext(OfflineCourseAdapter.this), getContext(OfflineCourseAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests get the login warning and are sent to the WeChat login screen instead of
                // the course detail.
                if(CrashApplication.isGuester()){
                    Toast.makeText(getContext(OfflineCourseAdapter.this),
                            getContext(OfflineCourseAdapter.this).getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(OfflineCourseAdapter.this), V9LoginByWxActivity.class);
                    getContext(OfflineCourseAdapter.this).startActivity(intent);
                } else {

                    // Segmentation values: appVersion is Android followed by
                    // CrashApplication.version, and appPlat is Android.
                    Map<String, Object> segmentation = new HashMap<>();

                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");

                    // Recorded once per tap before the detail screen is started.
                    Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);

                    // Failures while starting the detail screen are logged with the
                    // OfflineCourseAdapter tag rather than thrown from the click handler.
                    try{
                        Intent intent = new Intent(getContext(OfflineCourseAdapter.this), V9ActivityDetailActivity.class);
                        int activityId = item.getId();
                        intent.putExtra("activityId", activityId);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored
                        // context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(OfflineCourseAdapter.this).startActivity(intent);
                    }catch (Exception e){
                        Log.e("OfflineCourseAdapter", "Failed to open course detail", e);
                    }
                }

            }
        };
    }

    /**
     * Static accessor used by the click listener to reach the adapter's context.
     */
    public static Context getContext(OfflineCourseAdapter adapter) {
        return adapter.context;
    }

     /**
      * Holds the row's child views, each looked up once when the row is inflated.
      */
     public static class OfflineCourseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public RoundHomeImgView photoView;

        public TextView placeView;

        public TextView dateView;

        public TextView enrollView;

        public TextView joinButton;

        public TextView buyButton;

        public LinearLayout toDetailLayout;

        public TextView moreView;

        public TextView statusView;

        public TextView priceView;

        public TextView subtitleView;

        public TextView tagView;

        public OfflineCourseViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(net.syrivik.mima96.R.id.title_tv);
            photoView = itemView.findViewById(net.syrivik.mima96.R.id.photo_iv);
            placeView = itemView.findViewById(net.syrivik.mima96.R.id.place_tv);
            dateView = itemView.findViewById(net.syrivik.mima96.R.id.date_tv);
            enrollView = itemView.findViewById(net.syrivik.mima96.R.id.enroll_tv);
            toDetailLayout = itemView.findViewById(net.syrivik.mima96.R.id.toDetail);
            joinButton = itemView.findViewById(net.syrivik.mima96.R.id.join_btn);
            buyButton = itemView.findViewById(R.id.buy_btn);
        }
    }
}

/*
 * Lists EnrollLearning entries as rows with a cover loaded through Glide and the activity title. A
 * tap runs in a fixed order: a network check, a guest check that opens V9LoginByWxActivity, a
 * COURSE_DETAIL analytics event carrying the app version and platform, and finally
 * V9ActivityDetailActivity for the entry's activity id. Each bind attaches a new click listener
 * that captures that row's entry.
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
import net.syrivik.mima96.domain.xx.EnrollLearning;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class EnrollLearningAdapter extends RecyclerView.Adapter<EnrollLearningAdapter.LearningViewHolder> {
    /**
     * Held by reference; the host changes it and then notifies the adapter.
     */
    public List<EnrollLearning> learnings;
    public Context context;
    /**
     * Universal Image Loader options: a loading drawable, a placeholder for an empty URI or a
     * failed load, and memory and disk caching.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public EnrollLearningAdapter(Context context,List<EnrollLearning> learnings) {
        this.context = context;
        this.learnings = learnings;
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
    public static Context getContext(EnrollLearningAdapter adapter) {
        return adapter.context;
    }

    public static class LearningViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView coverView;
        public TextView titleView;
        public LearningViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in v9_xx_offline_course_item, because the bind writes to both
            // views without checking them.
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            coverView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
        }
    }

    @Override
    public LearningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_xx_offline_course_item, parent, false);
        return new LearningViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LearningViewHolder holder, int position) {
        EnrollLearning learning = learnings.get(position);
        // The Glide request uses the adapter's context, and getNewCover() supplies the image
        // source.
        com.bumptech.glide.Glide.with(context)
                .load(learning.getNewCover())
                .into(holder.coverView);

        holder.titleView.setText(learning.getActivityTitle());


        // Stores the bind position as the row's tag.
        holder.itemView.setTag(position);
        // A new listener on every bind replaces the one a recycled holder kept from its previous
        // entry, so a tap always refers to the entry shown.
        holder.itemView.setOnClickListener(createClickListener(learning));
    }

    @Override
    public int getItemCount() {
        return learnings.size();
    }


    /**
     * 点击列表每一行的事件处理
     *
     */
    public final View.OnClickListener createClickListener(EnrollLearning learning) {
        // The checks run in order, and any one that fails returns before the analytics event or
        // the navigation.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the no_network toast is shown and the tap ends.
                if (!NetworkUtils.isNetworkAvailable(getContext(EnrollLearningAdapter.this))) {
                    Toast.makeText(getContext(EnrollLearningAdapter.this),getContext(EnrollLearningAdapter.this).getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests get the login warning and are sent to V9LoginByWxActivity.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(EnrollLearningAdapter.this),getContext(EnrollLearningAdapter.this).getResources().getString(R.string.activity_login_warning) , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(EnrollLearningAdapter.this), V9LoginByWxActivity.class);
                    getContext(EnrollLearningAdapter.this).startActivity(intent);
                    return;
                }
                // Event segmentation: appVersion is "Android" followed by
                // CrashApplication.version, so version 5.2 gives "Android5.2", and appPlat is
                // always "Android".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");

                // Records one COURSE_DETAIL event before the navigation, so the event is counted
                // even if opening the page then fails.
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", map, 1);
                try {

                    Intent intent = new Intent(getContext(EnrollLearningAdapter.this), V9ActivityDetailActivity.class);
                    // The detail page is keyed by getActivityId(), not by an id of the enrollment.
                    // That value must be non-null, or the tap only logs an error.
                    intent.putExtra("activityId",learning.getActivityId().intValue());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the held context is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext(EnrollLearningAdapter.this).startActivity(intent);
                }catch (Exception e){
                    // Any exception while building or starting the intent is logged, and the tap
                    // ends there.
                    Log.e("EnrollLearningAdapter", "Could not open the activity detail page", e);
                }
            }
        };
    }

}

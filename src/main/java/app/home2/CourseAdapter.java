/*
 * Backs a list or grid of Course entries on a home screen using the same row layout,
 * home_online_item, as the album list. getView inflates a row only when none is recycled, caches
 * its child views in a CourseViewHolder kept as the view tag, then binds title and cover. The
 * listener built per bind by createClickListener checks connectivity at click time, records a
 * Countly event and opens ActivityDetailNewActivity with the course id, or shows a toast when
 * offline.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 首页课程适配器
 */
public class CourseAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list object, so updates made to that list
     * are seen here and a null list makes getCount throw.
     */
    public List<Course> courses = new ArrayList<>();
    public final LayoutInflater inflater;
    public Context context;
    public final DisplayImageOptions imageOptions;

    public CourseAdapter(Context context, List<Course> courses) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.courses = courses;

        // Shared by all rows: one placeholder covers both loading and failure, and images are
        // cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Creates a new listener for each bind that captures one course; nothing is checked until the
     * click.
     */
    public final View.OnClickListener createClickListener(final Course course, final String source) {
        View.OnClickListener observer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //click统计
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "home");
                        // Each online click records one COURSE_DETAIL event before the detail
                        // screen is started.
                        Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);

                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    // The course id is the only data handed over, under the key activityId.
                    intent.putExtra("activityId", course.getId());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return observer;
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
    public long getItemId(int i) {
        // Positions serve as ids, so they shift when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CourseViewHolder viewHolder = null;

        // Inflation and the view lookups happen only for new rows; a recycled row brings its
        // holder back through getTag.
        if (view == null) {
            view = inflater.inflate(R.layout.home_online_item, viewGroup,false);
            viewHolder = new CourseViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) view.getTag();
        }

        // Everything shown is rebound on each call because a recycled row still holds the previous
        // course.
        final Course course = courses.get(position);
        viewHolder.titleView.setText(course.getTitle());

        ImageLoader.getInstance().displayImage(course.getCover(),viewHolder.photoView,imageOptions);
        // Clicks are taken on the toDetail layout, not the whole row.
        viewHolder.detailLayout.setOnClickListener(createClickListener(course,"home"));

        return view;
    }


    public static class CourseViewHolder {

        public View itemView;
        public TextView titleView;
        public TextView contentView;
        public RoundHomeImgView photoView;
        public LinearLayout detailLayout;

        /**
         * The casts assume these ids exist with these view types in home_online_item.
         */
        public CourseViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.title_tv);
            contentView = (TextView) this.itemView.findViewById(R.id.content_tv);
            photoView = (RoundHomeImgView) this.itemView.findViewById(R.id.photo_iv);
            detailLayout = (LinearLayout) this.itemView.findViewById(R.id.toDetail);
        }
    }


}

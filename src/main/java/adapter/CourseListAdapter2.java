/*
 * Feeds a ListView with course rows. getView inflates a row only when no recycled view is offered,
 * caches its child views in a CourseViewHolder stored as the view's tag, and then fills in the
 * cover image, title, teacher and date range from the Course at that position. Each bind attaches
 * a fresh click listener. The listener opens the course detail screen with the course id when the
 * network is up, or shows a short toast otherwise.
 */
package adapter;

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
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class CourseListAdapter2 extends BaseAdapter {

    /**
     * The constructor replaces this with its argument, so the adapter works on the caller's list
     * rather than a copy. The list must be non-null because getCount and getView read it without
     * checks.
     */
    public List<Course> courses = new ArrayList<>();
    public Context context;
    public final LayoutInflater inflater;
    public final DisplayImageOptions imageOptions;

    public CourseListAdapter2(Context context, List<Course> courses) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.courses = courses;

        // The same drawable shows while a cover loads and when it fails. Results are cached in
        // memory and on disk, and the shared ImageLoader must be initialised before the first row
        // binds.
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
        // Ids equal positions, so they are not stable when the list is reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached as the tag. The else branch reads that tag back instead of repeating
        // findViewById.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.v9_search_course_list_item, parent, false);
            holder = new CourseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }

        Course course = courses.get(position);
        ImageLoader.getInstance().displayImage(course.getCover(), holder.photoIv, imageOptions);
        holder.titleTv.setText(course.getTitle());
        holder.teacherTv.setText(course.getTeacher());
        holder.dateTv.setText(course.getDateBetween());

        // A new listener is set on every bind, so a recycled row never keeps the course it showed
        // before.
        holder.toDetailLayout.setOnClickListener(createClickListener(course, "home"));
        return convertView;
    }

    /**
     * The listener never reads type.
     */
    public final View.OnClickListener createClickListener(final Course course, final String type) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No NEW_TASK flag is added, so startActivity relies on context being an Activity.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent detailIntent = new Intent(context, V9ActivityDetailActivity.class);
                    detailIntent.putExtra("activityId", course.getId());
                    context.startActivity(detailIntent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return listener;
    }

    public static class CourseViewHolder {
        public TextView titleTv;
        public TextView contentTv;
        public RoundHomeImgView photoIv;
        public TextView teacherTv;
        public TextView dateTv;
        public TextView extraTv;

        public LinearLayout toDetailLayout;

        public View itemView;

        public CourseViewHolder(View v) {
            itemView = v;

            titleTv = (TextView) v.findViewById(R.id.title_tv);
            contentTv = (TextView) v.findViewById(R.id.content_tv);
            photoIv = (RoundHomeImgView) v.findViewById(R.id.photo_iv);
            teacherTv = (TextView) v.findViewById(R.id.teacher_tv);
            dateTv = (TextView) v.findViewById(R.id.date_tv);
            toDetailLayout = (LinearLayout) v.findViewById(R.id.toDetail);
        }
    }
}

/*
 * Supplies a RecyclerView with a ranked list of hot courses using the v9_search_hot_item layout.
 * onCreateViewHolder inflates a row and looks up its views once. onBindViewHolder fills in the
 * cover, rank marker and title for the Course at a position and attaches a click listener. The
 * listener opens the course detail screen with that course's id, or shows a toast when no network
 * is available. Rows, count and order come straight from the caller's list.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class HotCourseAdapter2 extends RecyclerView.Adapter<HotCourseAdapter2.HotCourseViewHolder> {

    public Context context;
    public List<Course> courses;
    public DisplayImageOptions imageOptions;

    public HotCourseAdapter2(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;

        // A loading drawable shows during the fetch, and a placeholder shows both for a null or
        // empty cover URI and on failure. Images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    public HotCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v9_search_hot_item, parent, false);
        return new HotCourseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HotCourseViewHolder holder, int position) {
        Course hotCourse = courses.get(position);
        ImageLoader.getInstance().displayImage(hotCourse.getCover(), holder.photoIv, imageOptions);

        // Positions 0 to 2 get image badges, and later ones get a text number one above the
        // zero-based position, e.g. position 3 shows "4". Each branch sets both views' visibility
        // because a recycled holder keeps whatever the previous position left. A holder moved from
        // position 0 to position 5 must hide numberIv and show numberTv again.
        if (position == 0) {
            holder.numberTv.setVisibility(View.GONE);
            holder.numberIv.setImageResource(R.drawable.search_number_1);
            holder.numberIv.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.numberTv.setVisibility(View.GONE);
            holder.numberIv.setImageResource(R.drawable.search_number_2);
            holder.numberIv.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.numberTv.setVisibility(View.GONE);
            holder.numberIv.setImageResource(R.drawable.search_number_3);
            holder.numberIv.setVisibility(View.VISIBLE);
        } else {
            holder.numberTv.setText(String.valueOf(position + 1));
            holder.numberTv.setVisibility(View.VISIBLE);
            holder.numberIv.setVisibility(View.GONE);
        }

        holder.titleTv.setText(hotCourse.getTitle());

        holder.itemView.setTag(position);
        // A listener is built per bind so it captures the course currently at this position.
        holder.itemView.setOnClickListener(createClickListener(hotCourse));
    }

    @Override
    public int getItemCount() {
        // The size is read live from the caller's list, which must be non-null. Changes to that
        // list reach the screen only after a RecyclerView notify call.
        return courses.size();
    }

    private View.OnClickListener createClickListener(final Course course) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent detailIntent = new Intent(context, V9ActivityDetailActivity.class);
                    detailIntent.putExtra("activityId", course.getId());
                    // NEW_TASK lets the start succeed even when context is not an Activity, such
                    // as an application context.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(detailIntent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return listener;
    }

    public static class HotCourseViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout toDetailLayout;

        public TextView numberTv;
        public ImageView numberIv;
        public TextView titleTv;
        public RoundHomeImgView photoIv;

        public HotCourseViewHolder(View v) {
            super(v);

            numberTv = (TextView) v.findViewById(R.id.number_tv);
            numberIv = (ImageView) v.findViewById(R.id.number_iv);
            titleTv = (TextView) v.findViewById(R.id.title_tv);
            photoIv = (RoundHomeImgView) v.findViewById(R.id.photo_iv);
            toDetailLayout = (LinearLayout) v.findViewById(R.id.toDetail);
        }
    }
}

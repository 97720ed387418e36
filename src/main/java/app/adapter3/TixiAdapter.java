/*
 * Shows each CourseTixi as a row holding its cover, its title and a vertical list of course
 * titles. getView reuses the row and its TixiViewHolder, but rebuilds the course list on every
 * bind. Each course view's click listener calls openCourse. openCourse checks the network first,
 * then starts ActivityDetailNewActivity with the course id and a "from" marker. Covers go through
 * the shared ImageLoader with one options object built in the constructor.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.domain.xx.CourseTixi;

/**
 * The course systems of the offline home page: each row shows a system's cover and name with its
 * courses below; tapping a course opens its detail.
 */
public class TixiAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount and getView read it directly.
     */
    public List<CourseTixi> tixiList;
    public LayoutInflater inflater;
    public Context context;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadListener = new FadeInDisplayListener();
    public DisplayImageOptions displayOptions;

    public TixiAdapter(Context context, List<CourseTixi> tixiList) {
        this.context = context;
        this.tixiList = tixiList;
        this.inflater = LayoutInflater.from(context);
        // Built once and reused for every cover: a loading drawable while fetching, a placeholder
        // for an empty URL or a failed load, and caching in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return tixiList.size();
    }

    @Override
    public Object getItem(int position) {
        return tixiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TixiViewHolder holder;
        if (convertView == null) {
            // Inflated against parent for layout params, with false because the list attaches the
            // row itself.
            convertView = inflater.inflate(R.layout.tixi_list_item, parent, false);
            holder = new TixiViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TixiViewHolder) convertView.getTag();
        }
        CourseTixi tixi = tixiList.get(position);
        holder.titleView.setText(tixi.getTitle());
        imageLoader.displayImage(tixi.getCover(), holder.coverView, displayOptions, loadListener);
        // A recycled row still holds the course views of the system it showed last. Without this
        // clear they would pile up under the new one.
        holder.itemsLayout.removeAllViews();
        // A system with a null course list shows only its cover and title.
        if (tixi.getTixiItemList() != null) {
            for (final CourseTixi.CourseTixiItem item : tixi.getTixiItemList()) {
                // itemsLayout gives the course view its layout params; false because addView below
                // attaches it.
                TextView itemView = (TextView) inflater.inflate(R.layout.tixi_course_item, holder.itemsLayout, false);
                itemView.setText(item.getTitle());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is the loop's final variable, so each listener opens its own
                        // course.
                        openCourse(item);
                    }
                });
                holder.itemsLayout.addView(itemView);
            }
        }
        return convertView;
    }

    /**
     * Opens the course's detail; courseID must be a whole number.
     */
    public final void openCourse(CourseTixi.CourseTixiItem item) {
        // With no network a toast is shown and nothing is started.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, ActivityDetailNewActivity.class);
        // Integer.valueOf throws NumberFormatException for any id that is not a whole number. For
        // example, "42" gives 42, while "42a" or null throws.
        intent.putExtra("activityId", Integer.valueOf(item.getCourseID()));
        intent.putExtra("from", "tixi");
        // No FLAG_ACTIVITY_NEW_TASK is added here, so context must be an Activity for this start
        // to work.
        context.startActivity(intent);
    }

    /**
     * Static, so it holds no reference to the adapter; it looks up the three views once per
     * inflated row.
     */
    public static class TixiViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public LinearLayout itemsLayout;

        public TixiViewHolder(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.tixi_cover);
            titleView = (TextView) itemView.findViewById(R.id.tixi_title);
            itemsLayout = (LinearLayout) itemView.findViewById(R.id.tixi_items);
        }
    }
}

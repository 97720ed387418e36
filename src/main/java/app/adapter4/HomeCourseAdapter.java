/*
 * Feeds a list view with course cards that show a cover image, a title and a date range. getView
 * inflates home_activity_item once per row, keeps its child views in a HomeCourseViewHolder set as
 * the tag, and rebinds text, image and click listener on every call. A tap first checks
 * connectivity. Only when online does it record a COURSE_DETAIL analytics event and start
 * ActivityDetailNewActivity with the course id.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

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

public class HomeCourseAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<Course> courses = new ArrayList<Course>();
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new FadeInDisplayListener();
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions ;
    public HomeCourseAdapter(Context context, List<Course> courses){
        // Keeps the caller's list object in place of the empty list from the field initializer; a
        // null argument makes getCount throw.
        this.courses = courses;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Loading drawable during download, placeholder for an empty URL or a failed load, with
        // memory and disk caching.
        displayOptions = displayOptionsBuilder.showImageOnLoading(R.drawable.loading).
                showImageForEmptyUri(R.drawable.placeholder).
                showImageOnFail(R.drawable.placeholder).
                cacheInMemory(true).
                cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return  courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeCourseViewHolder viewHolder = null;
        if(convertView == null){
            // attachToRoot false gives the card layout params from the list without adding it to
            // the list here.
            convertView = inflater.inflate(R.layout.home_activity_item, parent, false);
            viewHolder = new HomeCourseViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (HomeCourseViewHolder)convertView.getTag();
        }
        // Skips binding only when the list is empty; position is taken as valid otherwise.
        if(courses.size()>0){
            final Course course = courses.get(position);
            viewHolder.titleText.setText(course.getTitle());
            // The date range string is shown exactly as the Course supplies it.
            viewHolder.dateText.setText(course.getDateBetween());
            imageLoader.displayImage(course.getCover(), viewHolder.coverImage, displayOptions, loadListener);
            // Replaced on every bind so a recycled card opens the course it now shows. course is
            // final so the anonymous listener can capture it.
            viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断网络是否可用
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        // When offline, the toast is the only effect: no event is recorded and no
                        // screen opens.
                        Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    // Counts one COURSE_DETAIL event tagged with platform, app version and source
                    // "home".
                    Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    // The detail screen receives the course id under the "activityId" key.
                    intent.putExtra("activityId", course.getId());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }


    public static class HomeCourseViewHolder {
        public View rootView;
        public RoundHomeImgView coverImage;
        public TextView titleText;
        public TextView dateText;
        public LinearLayout clickArea;
        /**
         * Caches the cover, title, date and clickable layout of home_activity_item; the clickable
         * area is the view with id toFamousDetail.
         */
        public HomeCourseViewHolder(View rootView) {
            this.rootView = rootView;
            this.coverImage =  (RoundHomeImgView)rootView.findViewById(R.id.fm_home_item_iv);
            this.titleText = (TextView)rootView.findViewById(R.id.fm_home_item_intro_tv);
            this.dateText = (TextView)rootView.findViewById(R.id.date_tv);
            this.clickArea = (LinearLayout)rootView.findViewById(R.id.toFamousDetail);
        }
    }
}

/*
 * Binds ActivityLive entries to recycled rows, showing the title, start date and cover image, and
 * wires each row's detail button. A tap passes three gates in order: no network shows a toast, a
 * guest user is sent to LoginByWxActivity, and otherwise a COURSE_DETAIL event is recorded through
 * Countly. After that, the numeric activity id is cut out of the item's link URL and
 * ActivityDetailNewActivity is started. Every row uses one shared ImageLoader instance, one set of
 * display options and one fade-in listener.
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

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class LiveActivityAdapter extends BaseAdapter {

    public Context context; //运行上下文
    public List<ActivityLive> activities = new ArrayList<>(); //公开课数据集合
    public LayoutInflater inflater; //视图容器
    public DisplayImageOptions displayOptions; //配置类
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A single fade-in listener instance is passed to every displayImage call.
     */
    public ImageLoadingListener loadingListener = new FadeInDisplayListener();

    public LiveActivityAdapter(Context context, List<ActivityLive> activities) {
        this.activities = activities;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // Shows the loading drawable while fetching and the placeholder for an empty URI or a
        // failed load. Images are cached in memory and on disk, so scrolling back does not fetch
        // them again.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xx_live_pre_item, parent, false);
            holder = new LiveViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }

        // With an empty list, the row is returned without text, image or click listener.
        if (activities.size() > 0) {
            ActivityLive model = activities.get(position);
            holder.title.setText(model.getTitle());
            // The start date is shown as the raw string from the model, with no formatting.
            holder.date.setText(model.getStartdate());
            imageLoader.displayImage(model.getCover(), holder.photo, displayOptions, loadingListener);

            holder.detailButton.setOnClickListener(createClickListener(model, "home"));
        }

        return convertView;
    }

    public static class LiveViewHolder {
        public View itemView;
        public RoundHomeImgView photo;
        public TextView title, date;
        public LinearLayout detailButton;

        public LiveViewHolder(View view) {
            itemView = view;
            photo = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            title = (TextView) view.findViewById(R.id.title_tv);
            date = (TextView) view.findViewById(R.id.date_tv);
            detailButton = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }

    public final View.OnClickListener createClickListener(final ActivityLive data, final String source) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests are redirected to login before any event is recorded, so only signed-in
                // taps are counted.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // record a course detail event
                final String eventKey = "COURSE_DETAIL";
                Map<String, Object> segment = new HashMap<>();
                // The version value is appended to "Android" with no separator.
                segment.put("appVersion", "Android" + CrashApplication.version);
                segment.put("appPlat", "Android");
                // The event is recorded with count 1 before the id is parsed, so it is counted
                // even when opening the detail screen fails.
                Countly.sharedInstance().events().recordEvent(eventKey, segment, 1);
                try {
                    // The id is whatever remains after the fixed detail-page prefix is removed; a
                    // link made of that prefix plus "42" gives activityId 42. If the remaining
                    // text is not numeric, Integer.valueOf throws, the catch only logs it, and the
                    // user stays on the current screen.
                    String postId = data.getLinkUrl().replace("http://www.courses.example/activity/detail/", "");
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    intent.putExtra("activityId", Integer.valueOf(postId));
                    // NEW_TASK lets startActivity work when the stored context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("LiveActivityAdapter", "Failed to open course detail", e);
                }
            }
        };
    }
}

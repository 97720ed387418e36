/*
 * Shows Guide entries in a ListView-style AdapterView as a photo and a name per row, and opens the
 * teacher information screen when the row's detail area is tapped. getView reuses a passed-in row
 * when present, keeping a GuideViewHolder in the row's tag so child lookups run once per
 * inflation. Photos go through the ImageLoader singleton held in imageLoader, with the options
 * built in the constructor and a shared fade-in listener. The click listener checks the network,
 * logs an analytics event and starts the activity.
 */
package adapter3;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.teacher.TeacherInforActivity;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class TeacherGuideAdapter extends BaseAdapter {
    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the caller's later edits
     * show up directly and call for notifyDataSetChanged.
     */
    public List<Guide> guides = new ArrayList<>();
    public LayoutInflater inflater;
    public DisplayImageOptions imageOptions;
    /**
     * Reads the singleton when the adapter is created, so ImageLoader should be initialised before
     * then.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener instance serves every image request this adapter makes.
     */
    public ImageLoadingListener imageListener = new FadeInDisplayListener();

    public TeacherGuideAdapter(Context context, List<Guide> guides) {
        this.guides = guides;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Shows a loading drawable while fetching, and the same placeholder both for an empty or
        // null photo URI and for a failed load; loaded images are cached in memory and on disk.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object getItem(int position) {
        return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not survive inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GuideViewHolder holder;
        // Inflates and tags a row only when no reusable view is passed; a reused row's tag must be
        // the GuideViewHolder stored here.
        if (view == null) {
            view = inflater.inflate(R.layout.zx_index_guide_item, parent, false);
            holder = new GuideViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GuideViewHolder) view.getTag();
        }
        // With an empty list nothing is bound, and the view is returned as inflated or as it was
        // reused.
        if (guides.size() > 0) {
            Guide guide = guides.get(position);
            holder.title.setText(guide.getName());
            // Each request passes the shared fade-in listener along with the adapter's display
            // options.
            imageLoader.displayImage(guide.getPhoto(), holder.photo, imageOptions, imageListener);
            // Only toDetail takes taps, and each bind replaces the listener with one for the guide
            // now shown.
            holder.toDetail.setOnClickListener(createClickListener(guide, "home"));
        }
        return view;
    }

    public static class GuideViewHolder {
        public View view;
        public TextView title, date;
        public RoundHomeImgView photo;
        public LinearLayout toDetail;

        public GuideViewHolder(View itemView) {
            this.view = itemView;
            photo = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            date = (TextView) itemView.findViewById(R.id.date_tv);
            toDetail = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }

    /**
     * 为每一行添加点击事件
     *
     * @param item  行数据
     * @param state 模块状态
     * @return 生成的点击事件
     */
    public final View.OnClickListener createClickListener(final Guide item, final String state) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No guest check is made: any user with a network reaches the teacher screen.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    // Logs one TEACHER_DETAIL occurrence with the Android-prefixed app version and
                    // the platform as segments.
                    Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", params, 1);
                    Intent intent = new Intent(context, TeacherInforActivity.class);
                    // The teacher screen is opened by the guide's user id with type set to the
                    // string 1.
                    intent.putExtra("id", item.getUserId());
                    intent.putExtra("type", "1");
                    context.startActivity(intent);
                } else {
                    // Without a network only this toast appears; nothing is logged or started.
                    Toast.makeText(context, R.string.unsupport_network,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}

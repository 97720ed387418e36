/*
 * Feeds Guide entries to a ListView-style AdapterView, showing a photo, name, brief, honor and
 * specialties in each row. getView reuses the recycled view passed in when there is one and keeps
 * a GuideItemViewHolder in that view's tag, so child lookups happen once per inflated row. Photos
 * go through the shared ImageLoader singleton with the placeholder and cache options built in the
 * constructor. Tapping a row's toDetail area records an analytics event and opens the teacher
 * information screen when a network is available; otherwise it shows a toast.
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
import net.syrivik.mima96.activity.teacher.TeacherInforActivity;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class GuideListViewAdapter extends BaseAdapter {
    /**
     * The empty list here is replaced by the constructor argument, so the adapter reads the
     * caller's list directly and the caller must call notifyDataSetChanged after editing it.
     */
    public List<Guide> guides = new ArrayList<>();
    public final LayoutInflater inflater;
    public final DisplayImageOptions imageOptions;
    public Context context;

    public GuideListViewAdapter(Context context, List<Guide> guides) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.guides = guides;
        // The same drawable is shown while a photo loads and when it fails, and loaded images are
        // cached both in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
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
        // Item ids are positions, so they do not stay stable when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GuideItemViewHolder holder;
        // A null view means nothing can be reused: inflate a row and keep its holder in the tag.
        // Otherwise the tag must already hold the GuideItemViewHolder that this branch stored.
        if (view == null) {
            view = inflater.inflate(R.layout.zx_index_guide_list_item, parent, false);
            holder = new GuideItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GuideItemViewHolder) view.getTag();
        }
        final Guide item = guides.get(position);
        // ImageLoader.getInstance() must have been initialised with a configuration before the
        // first row is drawn.
        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.photo, imageOptions);
        holder.title.setText(item.getName());
        holder.brief.setText(item.getBrief());
        holder.honor.setText(item.getHonor());
        // Commas in the specialties become two spaces, e.g. x,y shows as "x  y"; a null from
        // getGoodAt would throw here.
        holder.goodAt.setText(item.getGoodAt().replace(",", "  "));
        // Only the toDetail area responds to taps, and rebinding a reused row replaces its
        // previous listener.
        holder.toDetail.setOnClickListener(createClickListener(item, "home"));
        return view;
    }

    public static class GuideItemViewHolder {
        public View view;
        public TextView title, subtitle, content;
        public TextView price, brief, honor, goodAt;
        public RoundHomeImgView photo;
        public LinearLayout toDetail;

        public GuideItemViewHolder(View view) {
            this.view = view;
            title = (TextView) view.findViewById(R.id.title_tv);
            content = (TextView) view.findViewById(R.id.content_tv);
            photo = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            price = (TextView) view.findViewById(R.id.price_tv);
            brief = (TextView) view.findViewById(R.id.brief_tv);
            honor = (TextView) view.findViewById(R.id.honor_tv);
            goodAt = (TextView) view.findViewById(R.id.goodat_tv);
            toDetail = (LinearLayout) view.findViewById(R.id.toDetail);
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
                // There is no guest check here: any user with a network reaches the teacher
                // screen.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    // Records one TEACHER_DETAIL event carrying the Android-prefixed app version
                    // and the platform.
                    Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", params, 1);
                    Intent intent = new Intent(context, TeacherInforActivity.class);
                    // The teacher screen is keyed by the guide's user id with type set to the
                    // string 1.
                    intent.putExtra("id", item.getUserId());
                    intent.putExtra("type", "1");
                    context.startActivity(intent);
                } else {
                    // Offline taps only show this toast; no event is logged and no screen opens.
                    Toast.makeText(context, R.string.unsupport_network,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}

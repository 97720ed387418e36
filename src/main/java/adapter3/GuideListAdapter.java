/*
 * Shows Guide entries as RecyclerView list rows with a photo, name, brief, honor and specialties,
 * and opens a teacher detail screen when a row is tapped. onCreateViewHolder inflates the list
 * item layout and caches its child views in GuideListViewHolder. onBindViewHolder copies one
 * guide's fields into them and attaches a listener from createClickListener. The listener needs a
 * network, sends a guest to login, and otherwise logs an analytics event before starting the
 * detail activity.
 */
package adapter3;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.zx.V9TeacherDetailActivity;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class GuideListAdapter extends RecyclerView.Adapter<GuideListAdapter.GuideListViewHolder> {
    /**
     * Holds the caller's list, not a copy; after the caller changes it, the adapter must be
     * notified before the next layout.
     */
    public List<Guide> guides;
    public Context context;

    public GuideListAdapter(Context context, List<Guide> guides) {
        this.context = context;
        this.guides = guides;
    }

    @Override
    public void onBindViewHolder(GuideListViewHolder viewHolder, int position) {
        final Guide guide = guides.get(position);
        // Glide binds the load to the holder's image view, so a recycled row's earlier request
        // gives way to this one.
        Glide.with(context).load(guide.getPhoto()).into(viewHolder.photo);
        viewHolder.title.setText(guide.getName());
        viewHolder.brief.setText(guide.getBrief());
        viewHolder.honor.setText(guide.getHonor());
        // Commas in the specialties become two spaces, e.g. a,b,c is shown as "a  b  c"; getGoodAt
        // must not return null, since replace is called on it directly.
        viewHolder.goodAt.setText(guide.getGoodAt().replace(",", "  "));
        // Stores the bind-time position on the row view as its tag.
        viewHolder.itemView.setTag(position);
        // A fresh listener per bind captures this row's guide, so a reused view opens the guide it
        // currently shows.
        viewHolder.itemView.setOnClickListener(createClickListener(guide));
    }

    @Override
    public GuideListViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Every row inflates the same layout, so the int argument goes unused; attachToRoot is
        // false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v9_zx_index_guide_list_item, viewGroup, false);
        return new GuideListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    public static class GuideListViewHolder extends RecyclerView.ViewHolder {
        public TextView title, extra, content;
        public TextView price, brief, honor, goodAt;
        public RoundHomeImgView photo;
        public LinearLayout toDetail;

        /**
         * Resolves every child view once per inflated row so onBindViewHolder only writes text and
         * images.
         */
        public GuideListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            content = (TextView) itemView.findViewById(R.id.content_tv);
            photo = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            price = (TextView) itemView.findViewById(R.id.price_tv);
            brief = (TextView) itemView.findViewById(R.id.brief_tv);
            honor = (TextView) itemView.findViewById(R.id.honor_tv);
            goodAt = (TextView) itemView.findViewById(R.id.goodat_tv);
            toDetail = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }

    /**
     * 为每一行添加点击事件
     *
     * @param item 行数据
     * @return 生成的点击事件
     */
    private View.OnClickListener createClickListener(final Guide item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network test comes before the login test, so an offline guest sees only the
                // no-network toast.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // A guest gets a login warning and the login screen instead of the detail
                    // page.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent loginintent = new Intent(context, V9LoginByWxActivity.class);
                        context.startActivity(loginintent);
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("appVersion", "Android" + CrashApplication.version);
                        params.put("appPlat", "Android");
                        // Counts one TEACHER_DETAIL event, segmented by app version with an
                        // Android prefix and by platform.
                        Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", params, 1);
                        Intent intent = new Intent(context, V9TeacherDetailActivity.class);
                        // The detail screen is opened by the guide's user id with type set to the
                        // string 1.
                        intent.putExtra("id", item.getUserId());
                        intent.putExtra("type", "1");
                        context.startActivity(intent);
                    }
                }
            }
        };
    }
}

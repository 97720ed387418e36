/*
 * Shows Guide entries as RecyclerView grid cells with a photo and a name, and opens a teacher
 * detail screen when a cell is tapped. onCreateViewHolder inflates the grid item layout and caches
 * its views in GuideGridViewHolder. onBindViewHolder fills a cell from guides and attaches a
 * listener from createClickListener. The listener checks network availability, then guest status,
 * before it logs an analytics event and starts the detail activity.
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

public class GuideGridAdapter extends RecyclerView.Adapter<GuideGridAdapter.GuideGridViewHolder> {
    /**
     * The caller's list is kept by reference, so the caller's changes show through getItemCount
     * and need a notify call on the adapter.
     */
    public List<Guide> guides;
    public Context context;

    public GuideGridAdapter(Context context, List<Guide> guides) {
        this.context = context;
        this.guides = guides;
    }

    @Override
    public void onBindViewHolder(GuideGridViewHolder viewHolder, int position) {
        final Guide guide = guides.get(position);
        // Glide targets the holder's image view, so a recycled cell's earlier request is replaced
        // by this guide's photo.
        Glide.with(context).load(guide.getPhoto()).into(viewHolder.photo);
        viewHolder.title.setText(guide.getName());
        // Stores the bind-time position on the cell view as its tag.
        viewHolder.itemView.setTag(position);
        // The listener is rebuilt on each bind so it closes over the guide currently shown, not
        // the one a recycled cell held before.
        viewHolder.itemView.setOnClickListener(createClickListener(guide));
    }

    @Override
    public GuideGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // One layout serves every cell, so the int argument is not consulted; RecyclerView
        // attaches the view, hence attachToRoot false.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v9_zx_index_guide_grid_item, viewGroup, false);
        return new GuideGridViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    public static class GuideGridViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date;
        public RoundHomeImgView photo;
        public LinearLayout toDetail;

        /**
         * Caches the cell's child views once per inflation so each bind only sets their contents.
         */
        public GuideGridViewHolder(View itemView) {
            super(itemView);
            photo = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            date = (TextView) itemView.findViewById(R.id.date_tv);
            toDetail = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }

    /**
     * 为每一行添加点击事件
     *
     * @param item 行数据
     * @return 生成的点击事件
     */
    public final View.OnClickListener createClickListener(final Guide item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast is shown, whatever the login state.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // A guest is warned and sent to the login screen; the detail screen and the
                    // analytics event are skipped.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent loginintent = new Intent(context, V9LoginByWxActivity.class);
                        context.startActivity(loginintent);
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("appVersion", "Android" + CrashApplication.version);
                        params.put("appPlat", "Android");
                        // Logs one TEACHER_DETAIL event tagged with the Android-prefixed version
                        // and the platform name.
                        Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", params, 1);
                        Intent intent = new Intent(context, V9TeacherDetailActivity.class);
                        // The detail screen is keyed by the guide's user id, and type is passed as
                        // the string 1.
                        intent.putExtra("id", item.getUserId());
                        intent.putExtra("type", "1");
                        context.startActivity(intent);
                    }
                }
            }
        };
    }
}

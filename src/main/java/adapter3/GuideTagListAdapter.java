/*
 * Lists GuideTag entries in a ListView-style AdapterView with a photo and a title per row, and
 * opens a guide list screen for the tapped tag. getView inflates a row only when no reusable view
 * is passed in, keeps a TagItemViewHolder in the row's tag, and fills it from tags. Photos load
 * through the shared ImageLoader using the options built in the constructor. Each bind attaches a
 * listener that navigates only when a network is available.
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
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.zx.ZxGuideListActivity;
import net.syrivik.mima96.domain.guide.GuideTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class GuideTagListAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list itself; the
     * caller must call notifyDataSetChanged after edits.
     */
    public List<GuideTag> tags = new ArrayList<>();
    public final LayoutInflater inflater;
    public final DisplayImageOptions imageOptions;
    public Context context;

    public GuideTagListAdapter(Context context, List<GuideTag> tags) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.tags = tags;
        // The same drawable stands in while loading and after a failure, and loaded images are
        // cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GuideTagListAdapter.TagItemViewHolder holder;
        // A new row is inflated and its holder stored in the tag only when there is no view to
        // reuse; otherwise the tag must hold the holder stored here.
        if (view == null) {
            view = inflater.inflate(R.layout.zx_index_tag_item, parent, false);
            holder = new GuideTagListAdapter.TagItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GuideTagListAdapter.TagItemViewHolder) view.getTag();
        }
        final GuideTag item = tags.get(position);
        // Fetches the tag by position again, the same object as item.
        ImageLoader.getInstance().displayImage(tags.get(position).getPhoto(), holder.photo, imageOptions);
        holder.title.setText(item.getTitle());
        // The listener goes on toDetail, not on the whole row, and replaces any listener a reused
        // row had.
        holder.toDetail.setOnClickListener(createTagClickListener(item));
        return view;
    }

    public static class TagItemViewHolder {
        public View view;
        public TextView title;
        public RoundHomeImgView photo;
        public LinearLayout toDetail;

        public TagItemViewHolder(View view) {
            this.view = view;
            this.title = (TextView) view.findViewById(R.id.title_tv);
            this.photo = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            this.toDetail = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }

    /**
     * 为每一行添加点击事件
     *
     * @param item 行数据
     * @return 生成的点击事件
     */
    public final View.OnClickListener createTagClickListener(final GuideTag item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast and start nothing.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ZxGuideListActivity.class);
                    // The tag's id is passed under companyId and its title under title.
                    intent.putExtra("companyId", item.getId());
                    intent.putExtra("title", item.getTitle());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}

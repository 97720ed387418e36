/*
 * Binds XxTag entries to recycled rows showing a photo and title, shrinks long titles, and routes
 * taps by category. getView reuses rows through a holder stored in the view tag. The holder also
 * remembers the layout's original title size, so a recycled row can be restored. A tap checks
 * connectivity first, then opens BaoBanActivity for the "qynx" category or ActivityListActivity
 * for the tag's category id.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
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
import net.syrivik.mima96.activity.ActivityListActivity;
import net.syrivik.mima96.activity.BaoBanActivity;
import net.syrivik.mima96.domain.xx.XxTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class TagAdapter extends BaseAdapter {
    public Context context; //运行上下文
    public List<XxTag> tags = new ArrayList<>();
    public final LayoutInflater inflater; //视图容器
    public final DisplayImageOptions displayOptions; //配置类

    public TagAdapter(Context context, List<XxTag> tags) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.tags = tags;

        //初始化配置
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .considerExifParams(true)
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zx_index_tag_item, parent, false);
            holder = new TagViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        final XxTag data = tags.get(position);

        //图片
        ImageLoader.getInstance().displayImage(tags.get(position).getPhoto(), holder.photo, displayOptions);
        //标题
        holder.title.setText(data.getTitle());
        // Titles of five or more characters drop to 12 sp, the unit used by setTextSize(float),
        // and shorter titles return to the saved size. Without the else branch, a row shrunk for a
        // 6-character title would stay small after being recycled for a 3-character one.
        if (data.getTitle().length() >= 5) {
            holder.title.setTextSize(12);
        } else {
            // The saved size comes from getTextSize, which returns pixels, so it must be reapplied
            // with COMPLEX_UNIT_PX rather than the default sp.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleSize);
        }

        holder.detailButton.setOnClickListener(createClickListener(data));
        return convertView;
    }

    public static class TagViewHolder {
        public View itemView;
        public TextView title;
        public RoundHomeImgView photo;
        public LinearLayout detailButton;
        /**
         * Captured when the holder is created, before any bind changes the size, so it keeps the
         * layout's own value.
         */
        public float defaultTitleSize;

        public TagViewHolder(View view) {
            itemView = view;
            title = (TextView) view.findViewById(R.id.title_tv);
            defaultTitleSize = title.getTextSize();
            photo = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            detailButton = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }

    public final View.OnClickListener createClickListener(final XxTag data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Comparing from the literal side means a tag with a null category id falls
                    // through to the list branch instead of throwing.
                    if ("qynx".equals(data.getCategory_id())) {
                        Intent intent = new Intent(context, BaoBanActivity.class);
                        intent.putExtra("from", "mima");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ActivityListActivity.class);
                        // The category id is wrapped as "series=" plus the id, so id 7 becomes
                        // "series=7"; sid and id are passed as fixed values.
                        intent.putExtra("series", "series=" + data.getCategory_id());
                        intent.putExtra("title", data.getTitle());
                        intent.putExtra("sid", -1);
                        intent.putExtra("id", 0);
                        context.startActivity(intent);
                    }


                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}

/*
 * Shows a ranked list of popular knowledge items in a RecyclerView, reusing the search_hot_item
 * row layout and its view ids. Each bind loads the item's photo, sets the rank badge and the
 * title, and sets a click listener on the whole item. The first three positions get image badges,
 * and every later position shows its rank number as text. A click checks the network, then opens a
 * page for the item's link URL with its title, or shows a toast.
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

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CodeIntroActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 热门知识Adapter
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.KnowledgeHolder>{
    /**
     * The caller's list is read directly; its contents at bind time decide each row.
     */
    public List<CntKnowledge> items;
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;


    /**
     * 构造函数
     *
     * @param context    上下文对象
     * @param items    List 业务实体
     */
    public KnowledgeAdapter(final Context context, final List<CntKnowledge> items) {
        this.context = context;
        this.items = items;
        // The loading drawable shows while downloading, and the placeholder covers both an empty
        // photo URL and a failed load; images are cached in memory and on disk.
        this.imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                                            .showImageForEmptyUri(R.drawable.placeholder)
                                            .showImageOnFail(R.drawable.placeholder)
                                            .cacheInMemory(true)
                                            .cacheOnDisc(true)
                                            .build();
    }

    /**
     * 绑定控件
     * 视图持有者，相当于ListView的ViewHolder
     */
    public static class KnowledgeHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public ImageView numberImage;
        public TextView titleText;
        public RoundHomeImgView photoView;
        public LinearLayout detailLayout;

        /**
         * Child views are resolved once here and reused whenever the holder is rebound.
         */
        public KnowledgeHolder(final View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number_tv);
            numberImage = itemView.findViewById(R.id.number_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
            detailLayout = itemView.findViewById(R.id.toDetail);
        }
    }

    /**
     * 获取列表条目个数
     *
     * @return 列表条目个数
     */
    @Override
    public int getItemCount() {
        // A null list makes this throw NullPointerException.
        return this.items.size();
    }

    /**
     * 创建视图持有者
     *
     * @param parent   父视图
     * @param viewType view type
     * @return 视图持有者
     */
    @Override
    public KnowledgeHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The same row layout as the hot course list, so the holder expects the same ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_hot_item, parent, false);
        return new KnowledgeHolder(view);
    }

    /**
     * 给各个控件绑定数据
     *
     * @param holder    view holder
     * @param position  item index
     */
    @Override
    public void onBindViewHolder(final KnowledgeHolder holder, final int position) {
        // Each bind reads the item at the adapter position; the list must not shrink between the
        // count query and binding.
        final CntKnowledge knowledge = this.items.get(position);

        //载入图片
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(knowledge.getPhoto(), holder.photoView, imageOptions);

        // Every branch sets both badge views because holders are recycled across positions.
        if (position == 0) {
            holder.numberText.setVisibility(View.GONE);
            holder.numberImage.setImageResource(R.drawable.search_number_1);
            holder.numberImage.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.numberText.setVisibility(View.GONE);
            holder.numberImage.setImageResource(R.drawable.search_number_2);
            holder.numberImage.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.numberText.setVisibility(View.GONE);
            holder.numberImage.setImageResource(R.drawable.search_number_3);
            holder.numberImage.setVisibility(View.VISIBLE);
        } else {
            // The shown rank is one-based; for example, position 7 shows "8".
            holder.numberText.setText(String.valueOf(position + 1));
            holder.numberText.setVisibility(View.VISIBLE);
            holder.numberImage.setVisibility(View.GONE);
        }

        //知识标题
        holder.titleText.setText(knowledge.getTitle());

        //设置Item view 的额外信息
        holder.itemView.setTag(position);
        //设置点击事件
        holder.itemView.setOnClickListener(this.createClickListener(knowledge));
    }

    /**
     * 创建默认的点击监听
     *
     * @return 点击事件监听器
     */
    private View.OnClickListener createClickListener(final CntKnowledge knowledge) {
        // The listener captures the bound item, so its link and title are the ones current when
        // the holder was last bound.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //打开知识链接页面
                    Intent intent = new Intent(context, CodeIntroActivity.class);
                    // The link page reads the address under "url" and the heading under "title".
                    intent.putExtra("url", knowledge.getLinkUrl());
                    intent.putExtra("title", knowledge.getTitle());
                    context.startActivity(intent);
                } else {
                    // Without a network, no page is opened and only the toast appears.
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

}

/*
 * Binds a list of CntKnowledge items to recycled list rows and wires a tap handler on each row.
 * getView reuses row views through a view holder stored in the view's tag. It then fills the
 * image, title, hit count and prices, and attaches a click listener for that row's item. On a tap,
 * the listener checks connectivity: it opens CodeIntroActivity with the item's link URL and title,
 * or shows a toast when there is no network.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import net.syrivik.mima96.activity.CodeIntroActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class KnowledgeAdapter2 extends BaseAdapter {

    public Context context; //运行上下文
    /**
     * Holds the caller's list by reference, so getCount and getView follow that list's current
     * contents.
     */
    public List<CntKnowledge> knowledges = new ArrayList<>();
    public final LayoutInflater inflater; //视图容器
    /**
     * Built once and shared by every row: it shows the same drawable while loading and on failure,
     * caches decoded images in memory and honours EXIF orientation.
     */
    public final DisplayImageOptions displayOptions; //配置类

    public KnowledgeAdapter2(Context context, List<CntKnowledge> knowledges) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.knowledges = knowledges;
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
        return knowledges.size();
    }

    @Override
    public Object getItem(int position) {
        return knowledges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnowledgeViewHolder holder = null;
        // Inflates only when no recycled view is offered; storing the holder as the tag lets
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xx_knowledge_mmjx_list_item, parent, false);
            holder = new KnowledgeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (KnowledgeViewHolder) convertView.getTag();
        }

        final CntKnowledge data = knowledges.get(position);

        //图片
        ImageLoader.getInstance().displayImage(data.getPhoto(), holder.photo, displayOptions);
        //标题
        holder.title.setText(data.getTitle());
        //热度
        holder.hits.setText(String.valueOf(data.getHits()));
        //付费与免费
        holder.price.setText("VIP:" + context.getString(R.string.free_amount));
        // The original amount follows the currency-prefix string, so an amount of 99 shows as that
        // prefix plus "99". The price line always shows the same free-amount label, whatever the
        // item.
        holder.originPrice.setText(context.getString(R.string.teacher_withdraw_fuhao) + data.getOriginAmount());
        // Strike-through is added to the paint's existing flags. Because it runs on every bind,
        // recycled rows stay struck through.
        holder.originPrice.getPaint().setFlags(holder.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A fresh listener is made on every bind, so a recycled row opens the item now at its
        // position, not the one it first showed.
        holder.detailButton.setOnClickListener(createClickListener(data, "home"));
        return convertView;
    }

    public static class KnowledgeViewHolder {
        public View itemView;
        public TextView title, extraText, hits, price, originPrice;
        public RoundHomeImgView photo;
        public LinearLayout detailButton;

        public KnowledgeViewHolder(View view) {
            itemView = view;
            title = (TextView) view.findViewById(R.id.title_tv);
            hits = (TextView) view.findViewById(R.id.content_tv);
            photo = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            price = (TextView) view.findViewById(R.id.price_tv);
            originPrice = (TextView) view.findViewById(R.id.origin_price_tv);
            detailButton = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }

    /**
     * Connectivity is checked when the row is tapped, not when it is bound, so the same row can
     * either navigate or show a toast.
     */
    public final View.OnClickListener createClickListener(final CntKnowledge data, final String source) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, CodeIntroActivity.class);
                    intent.putExtra("url", data.getLinkUrl());
                    intent.putExtra("title", data.getTitle());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}

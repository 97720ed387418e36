/*
 * Lists XxProduct items with a cover loaded through Glide, a title and a subscriber count. A price
 * badge appears only when the adapter's type is "free". A tap runs a network check, sends the
 * AT_ONLINECOURSEDETAIL event with the HOME page source, and opens V9FMAlbumDetailActivity with
 * the product id as the albumid extra. There is no guest check before the page opens.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AnalyticsEventUtil;
import app.util.NetworkUtils;

import enums.PageSource;
import enums.TrackEvent;

import java.math.BigDecimal;
import java.util.List;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.domain.xx.XxProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class OnlineProductAdapter extends RecyclerView.Adapter<OnlineProductAdapter.ProductViewHolder> {
    public List<XxProduct> products;
    public Context context;
    /**
     * Page type, compared with "free".equals, so a null type is accepted and simply hides the
     * badge.
     */
    public String type;
    public OnlineProductAdapter(Context context,List<XxProduct> products,String type) {
        this.context = context;
        this.products = products;
        this.type = type;
    }

    public static Context getContext(OnlineProductAdapter adapter) {
        return adapter.context;
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder{
        public RoundHomeImgView coverView;
        public TextView titleView;
        public ImageView badgeView;
        public TextView subscribeView;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            coverView = itemView.findViewById(R.id.photo_iv);
            badgeView = itemView.findViewById(R.id.pay_iv);
            subscribeView = itemView.findViewById(R.id.subscribe_tv);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xx_online_item, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final XxProduct product = products.get(position);

        // The cover here comes from getCover().
        com.bumptech.glide.Glide.with(context)
                .load(product.getCover())
                .into(holder.coverView);

        holder.titleView.setText(product.getTitle());
        Log.i("xx.type",String.valueOf(type));
        // The badge is chosen by the first branch that matches: free, then VIP free, then VIP
        // discount, and otherwise pay.
        if("free".equals(type)){//免费页面
            // A non-null true getFree() wins over every VIP condition.
            if(product.getFree()!=null&&product.getFree()){
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.mipmap.fm_icon_free);
            }
            else if(product.getVip()!=null&&product.getVip()&&product.getVipPrice().compareTo(BigDecimal.ZERO)==0){
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.mipmap.fm_icon_vipfree);
            }
            else if(product.getVip()!=null&&product.getVip()&&product.getVipPrice().compareTo(product.getPrice())==-1){
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.mipmap.fm_icon_discount);
            }
            else{
                // Every other product on the free page shows the pay badge.
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.mipmap.fm_icon_pay);
            }
        }
        else{
            // The badge is hidden outside the free page. Every branch sets visibility, because
            // recycled holders keep their last state.
            holder.badgeView.setVisibility(View.GONE);
        }
        // The subscriber count is joined with the xx_subscribe string, so a count of 120 shows
        // "120" followed by that text.
        holder.subscribeView.setText(product.getSubscribeCount()+context.getString(R.string.xx_subscribe));
        // Stores the bind position as the row's tag.
        holder.itemView.setTag(position);
        // A new listener on each bind captures this row's product.
        holder.itemView.setOnClickListener(createClickListener(product));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * 点击列表每一行的事件处理
     *
     */
    private View.OnClickListener createClickListener(XxProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getContext(OnlineProductAdapter.this))) {
                    // This toast takes the unsupport_network resource id directly instead of a
                    // looked-up string.
                    Toast.makeText(getContext(OnlineProductAdapter.this),R.string.unsupport_network , Toast.LENGTH_SHORT).show();
                    return;
                }
                // The event is sent before the detail page is started.
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.HOME);

                Intent intent = new Intent(getContext(OnlineProductAdapter.this), V9FMAlbumDetailActivity.class);
                // getId() is put into the extra unchanged, so its type decides which extra type
                // the detail page must read.
                intent.putExtra("albumid",
                        product.getId());
                getContext(OnlineProductAdapter.this).startActivity(intent);
            }
        };
    }
}

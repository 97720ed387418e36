/*
 * Binds a list of XxProduct items to rows that show a cover, a title, a subscriber count and one
 * price badge, and opens the album detail screen when a row is tapped. The badge comes from the
 * product's free, VIP and price fields, tested in a fixed order. A tap first checks the network,
 * then records an analytics event before starting V9FMAlbumDetailActivity with the product id.
 */
package app.fm.adapter;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import enums.PageSource;
import enums.TrackEvent;

import java.math.BigDecimal;
import java.util.List;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.domain.xx.XxProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {
    public Context context;
    public List<XxProduct> products;

    /**
     * These Universal Image Loader options show a loading image while fetching and a placeholder
     * for an empty URI or a failed load, and they cache images in memory and on disk.
     */
    public DisplayImageOptions displayOptions;
    public ProductListAdapter(Context context, List<XxProduct> products) {

        this.context = context;
        this.products = products;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    // 创建ViewHolder类
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are found once per inflated row; payIconView holds the price badge.
         */
        public RoundHomeImgView coverView;
        public TextView titleView;
        public TextView subscribeView;
        public ImageView payIconView;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            coverView=itemView.findViewById(R.id.photo_iv);
            payIconView=itemView.findViewById(R.id.pay_iv);
            subscribeView=itemView.findViewById(R.id.subscribe_tv);
        }
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        XxProduct bean=products.get(position);
        Glide.with(context).load(bean.getCover()).into(holder.coverView);
        holder.titleView.setText(bean.getTitle());
        Log.i("=====fm====","bean.title:"+bean.getTitle()+",bean.vip"+bean.getVip()+",bean.free"+bean.getFree());
        // Free wins if getFree is true, with null counting as false, or if getIsFree is true. Next
        // comes VIP with a VIP price equal to zero; compareTo ignores scale, so a price of 0.00
        // counts as zero.
        if((bean.getFree()!=null&&bean.getFree())||bean.getIsFree()){
            holder.payIconView.setVisibility(View.VISIBLE);
            holder.payIconView.setImageResource(R.mipmap.fm_icon_free);
        }else if((bean.getVip()!=null&&bean.getVip())&&bean.getVipPrice().compareTo(BigDecimal.ZERO)==0){
            holder.payIconView.setVisibility(View.VISIBLE);
            holder.payIconView.setImageResource(R.mipmap.fm_icon_vipfree);
        }else if((bean.getVip()!=null&&bean.getVip())&&bean.getVipPrice().compareTo(bean.getPrice())==-1){//vip
            holder.payIconView.setVisibility(View.VISIBLE);
            holder.payIconView.setImageResource(R.mipmap.fm_icon_discount);
        }else{
            holder.payIconView.setVisibility(View.VISIBLE);
            holder.payIconView.setImageResource(R.mipmap.fm_icon_pay);
        }
        holder.subscribeView.setText(bean.getSubscribeCount()+context.getString(R.string.xx_subscribe));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this.createClickListener(bean));

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建布局并返回ViewHolder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_home_fm_item2, parent, false);

        return new ProductViewHolder(itemView);
    }

    public final View.OnClickListener createClickListener(final XxProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, the analytics event is sent first, then the detail screen opens
                // with the product id under the key "albumid"; when offline, only a toast is
                // shown.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.HOME);
                    Intent intent=new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid",product.getId());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    @Override
    public int getItemCount() {
        // The row count is the product list's size.
        return products.size();

    }
}

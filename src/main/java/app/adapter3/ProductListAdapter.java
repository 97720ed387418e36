/*
 * Shows product entries as list rows with cover image, title and price labels, and opens the album
 * detail screen for a tapped row. getView reuses rows through ProductViewHolder, loads the image
 * through the Universal Image Loader singleton with this adapter's options, and picks which price
 * labels appear from the VIP flag, VIP price and price. Each bind sets a listener from
 * createProductClickListener that checks the network and passes the product id as the albumid
 * extra.
 */
package app.adapter3;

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
import app.util.PhoneMasker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.domain.xx.XxProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class ProductListAdapter extends BaseAdapter {

    public final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public final LayoutInflater inflater;
    public List<XxProduct> products = new ArrayList<XxProduct>();
    public Context context;

    public ProductListAdapter(final Context context, List<XxProduct> products) {
        super();
        this.products = products;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Loading and failed images both use the home_jiexi_load drawable, cached in memory and on
        // disk.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    /**
     * Offline taps only show a toast; otherwise the product id goes to V9FMAlbumDetailActivity
     * under the albumid key.
     */
    public final View.OnClickListener createProductClickListener(final XxProduct product, final String from) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", product.getId());
                context.startActivity(intent);
            }
        };
    }

    public static class ProductViewHolder {
        public View itemView;

        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView contentView;
        public LinearLayout detailLayout;
        public TextView priceView;
        public TextView originPriceView;
        public TextView joinButton;
        public TextView buyButton;
        public TextView badgeView;


        public ProductViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            photoView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            priceView = (TextView) itemView.findViewById(R.id.price_tv);
            originPriceView = (TextView) itemView.findViewById(R.id.origin_price_tv);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.toDetail);
            joinButton = (TextView) itemView.findViewById(R.id.join_btn);
            buyButton = (TextView) itemView.findViewById(R.id.buy_btn);

        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ProductViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.xx_online_list_item, parent, false);
            holder = new ProductViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ProductViewHolder) view.getTag();
        }
        XxProduct product = products.get(position);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PhoneMasker.resolveUrl(product.getImage()), holder.photoView, displayOptions);
        holder.titleView.setText(product.getTitle());

        // Both price labels are hidden first because the row may be recycled from a product that
        // showed them; the branches below turn on only what this product needs.
        holder.priceView.setVisibility(View.GONE);
        holder.originPriceView.setVisibility(View.GONE);

        // 如果是VIP
        if (product.getVip()) {
            // BigDecimal compareTo ignores scale, so a VIP price of 0.00 also counts as zero and
            // gets the free_amount label instead of the teacher_withdraw_fuhao string plus the
            // amount.
            if (product.getVipPrice().compareTo(BigDecimal.ZERO) == 0) {
                holder.priceView.setText("VIP:" + context.getString(R.string.free_amount));
            } else {
                holder.priceView.setText("VIP:" + context.getString(R.string.teacher_withdraw_fuhao) + product.getVipPrice());
            }
            holder.priceView.setVisibility(View.VISIBLE);
        }
        // 原价
        if (product.getPrice().compareTo(BigDecimal.ZERO) == 1) {
            holder.originPriceView.setText(context.getString(R.string.teacher_withdraw_fuhao) + product.getPrice());
            holder.originPriceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setText(context.getString(R.string.free_amount));
            holder.priceView.setVisibility(View.VISIBLE);
        }

        // Every row shows the join button and hides the buy button, whatever the price.
        holder.joinButton.setVisibility(View.VISIBLE);
        holder.buyButton.setVisibility(View.GONE);

        // Rebinding the listener each time keeps recycled rows pointing at the current product.
        holder.detailLayout.setOnClickListener(createProductClickListener(product, "home"));
        return view;
    }

}

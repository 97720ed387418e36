/*
 * Shows XxProduct albums as rows with a Glide-loaded cover, a title, a price badge and a subscribe
 * count. A click opens V9FMAlbumDetailActivity with the album id, but only when the network is
 * available. The badge is chosen in a fixed order: free first, then VIP with a zero VIP price,
 * then VIP with a VIP price below the regular price, and otherwise the pay icon. The context and
 * product list are shared by binding and the per-row click listeners.
 */
package adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AnalyticsEventUtil;
import app.util.NetworkUtils;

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

public class XxProductAdapter extends RecyclerView.Adapter<XxProductAdapter.XxViewHolder> {

    public Context context;
    public List<XxProduct> products;
    public String source;

    public XxProductAdapter(Context context, List<XxProduct> products, String source) {
        this.context = context;
        this.products = products;
        this.source = source;
    }

    public static class XxViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundHomeImgView coverView;
        public ImageView payView;
        public TextView subscribeView;

        public XxViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            coverView = itemView.findViewById(R.id.photo_iv);
            payView = itemView.findViewById(R.id.pay_iv);
            subscribeView = itemView.findViewById(R.id.subscribe_tv);
        }
    }

    @Override
    public void onBindViewHolder(XxViewHolder holder, int position) {
        XxProduct product = products.get(position);
        Glide.with(context).load(product.getCover()).into(holder.coverView);
        holder.titleView.setText(product.getTitle());
        // Free takes precedence, so a product that is both free and VIP shows the free icon. The
        // Boolean flags are null-checked before unboxing.
        if (product.getFree() != null && product.getFree()) {
            holder.payView.setVisibility(View.VISIBLE);
            holder.payView.setImageResource(R.mipmap.fm_icon_free);
        } else if (product.getVip() != null && product.getVip() && product.getVipPrice().compareTo(BigDecimal.ZERO) == 0) {
            holder.payView.setVisibility(View.VISIBLE);
            holder.payView.setImageResource(R.mipmap.fm_icon_vipfree);
        } else if (product.getVip() != null && product.getVip() && product.getVipPrice().compareTo(product.getPrice()) == -1) {
            holder.payView.setVisibility(View.VISIBLE);
            holder.payView.setImageResource(R.mipmap.fm_icon_discount);
        } else {
            // Every branch sets VISIBLE, so a recycled row always shows a badge.
            holder.payView.setVisibility(View.VISIBLE);
            holder.payView.setImageResource(R.mipmap.fm_icon_pay);
        }
        // The count is joined in front of the localized suffix string. For example, 120 becomes
        // "120" followed by that string.
        holder.subscribeView.setText(product.getSubscribeCount() + context.getString(R.string.xx_subscribe));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(albumClickListener(product));
    }

    private View.OnClickListener albumClickListener(XxProduct bean) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent only when the network is available and before the
                // activity starts. Offline, the click only shows a toast.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.HOME);
                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    // The "albumid" key must match what V9FMAlbumDetailActivity reads.
                    intent.putExtra("albumid", bean.getId());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
        return listener;
    }

    @Override
    public XxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xx_online_item, parent, false);
        XxViewHolder holder = new XxViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}

/*
 * Binds a list of XyProduct entries into rows with an icon loaded by Glide, a main title and a
 * subtitle that is hidden when blank. Tapping a row opens a web view for the product's tag, with a
 * share link carrying the current uid, or shows a toast when no network is available. Unlike the
 * item cards, there is no guest check. Listeners are rebuilt on each bind, so recycled rows act on
 * their current product.
 */
package xylist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.xy.XyProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;

public class XyProductAdapter extends RecyclerView.Adapter<XyProductAdapter.XyProductViewHolder>{
    public Context context;
    /**
     * Read directly by position and size, so it must be non-null.
     */
    public List<XyProduct> products;

    public XyProductAdapter(Context context, List<XyProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public void onBindViewHolder(XyProductViewHolder holder, int position) {
        XyProduct product = products.get(position);
        Glide.with(this.context).load(product.getIcon()).into(holder.photoView);
        holder.titleText.setText(product.getMainTitle());
        holder.subtitleText.setText(product.getSubTitle());
        // isNotBlank treats null, empty and whitespace-only text alike, so any of these hides the
        // subtitle row.
        if (StringUtils.isNotBlank(product.getSubTitle())) {
            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }
        holder.itemView.setTag(position);
        // Because a new listener is set on every bind, a recycled view never keeps a listener for
        // an older product.
        holder.itemView.setOnClickListener(this.buildClickListener(product));
    }

    @Override
    public XyProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xy_product_item, parent, false);
        XyProductViewHolder holder = new XyProductViewHolder(itemView);
        return holder;
    }

    public final View.OnClickListener buildClickListener(final XyProduct product) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the network is checked; guests can open the page too.
                if (NetworkUtils.isNetworkAvailable(XyProductAdapter.this.context)) {
                    Intent intent = new Intent(XyProductAdapter.this.context, V9TravelWebViewActivity.class);
                    // The tag is uppercased with Locale.ROOT so the path does not depend on the
                    // device language.
                    intent.putExtra("url", "https://wx.service.example/atxy/" + product.getTag().toUpperCase(Locale.ROOT));
                    // The page title comes from getTitle, not from the main title shown in the
                    // row.
                    intent.putExtra("title", product.getTitle());
                    // The share link adds the wx path segment and the current uid as refid.
                    intent.putExtra("shareUrl", "https://wx.service.example/atxy/wx/" + product.getTag().toUpperCase(Locale.ROOT) + "?refid=" + CrashApplication.getInstance().getUid());
                    intent.putExtra("isShare", true);
                    XyProductAdapter.this.context.startActivity(intent);
                } else {
                    // The offline message here uses the unsupport_network string, not no_network.
                    Toast.makeText(XyProductAdapter.this.context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
        return listener;
    }
    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches the three row views once so binding only fills them.
     */
    public static class XyProductViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public RoundHomeImgView photoView;

        public XyProductViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title_tv);
            subtitleText = (TextView) view.findViewById(R.id.subtitle_tv);
            photoView = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
        }
    }
}

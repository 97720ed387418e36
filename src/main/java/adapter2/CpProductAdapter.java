/*
 * Binds a list of CpProduct entries to rows built from one item layout. Each row shows the photo
 * (loaded with Glide), the title and the subtitle. Each row also gets its own click listener built
 * from its product. With no network the click only shows a toast, and a guest user is sent to
 * V9LoginByWxActivity instead. Otherwise the click opens V9TravelWebViewActivity with the
 * product's intro page path and title as extras. The context and the product list are shared by
 * every bind and click.
 */
package adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.HologramUrls;
import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.cp.CpProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class CpProductAdapter extends RecyclerView.Adapter<CpProductAdapter.CpViewHolder> {

    /**
     * Used for Glide, string lookup, toasts and starting activities, so it has to be a context
     * that can start an activity without extra intent flags, such as an Activity.
     */
    public Context context;
    /**
     * Held by reference, not copied, and read live by binding and getItemCount, so a caller that
     * changes this list must notify the adapter.
     */
    public List<CpProduct> products;

    public CpProductAdapter(Context context, List<CpProduct> products) {
        this.context = context;
        this.products = products;
    }

    public static class CpViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public RoundHomeImgView photoView;

        public CpViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
        }
    }

    @Override
    public void onBindViewHolder(CpViewHolder holder, int position) {
        CpProduct product = products.get(position);
        Glide.with(context).load(product.getPhoto()).into(holder.photoView);
        holder.titleView.setText(product.getTitle());
        // String.valueOf accepts a subtitle of any type and turns a null into the text "null".
        holder.contentView.setText(String.valueOf(product.getSubTitle()));
        holder.itemView.setTag(position);
        // A new listener is built on every bind and captures this row's product, so a recycled
        // view always opens the product it currently shows.
        holder.itemView.setOnClickListener(productClickListener(product));
    }

    public final View.OnClickListener productClickListener(CpProduct bean) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so neither the login screen nor the web page
                // opens while offline.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests get a warning toast and the login screen, and return before the web page
                // intent is built.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                // The product id becomes a page path through HologramUrls, and the path is passed
                // under the "url" key. These keys must match what V9TravelWebViewActivity reads.
                String target = HologramUrls.getIntroPagePath(context, bean.getId());
                intent.putExtra("url", target);
                intent.putExtra("title", bean.getTitle());
                context.startActivity(intent);
            }
        };
        return listener;
    }

    @Override
    public CpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false takes layout params from the RecyclerView but leaves
        // attaching the view to the RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_vip_cp_item, parent, false);
        CpViewHolder holder = new CpViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}

/*
 * Shows FM album orders as list rows, with actions that depend on each order's payment status.
 * getView inflates a row once, keeps its views in an FmViewHolder saved as the row's tag, and
 * rebinds the title, time, cover image, price and status for the current position. An unpaid
 * order's pay button packs the order into a Product and hands it to the payment screen. A paid
 * order's button and the whole row container open the album detail screen.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import enums.OrderType;
import app.util.CurrencyUtil2;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.pay.V10PayActivity;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmOrder;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * Lists FM album orders; unpaid ones can be paid, paid ones open the album.
 */
public class FmOrderAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with the caller's list reference, which must not
     * be null.
     */
    public List<FmOrder> orders = new ArrayList<>();

    public Context context;
    public FmOrderAdapter(Context context, List<FmOrder> orders) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FmViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v9_my_order_item_fm, parent, false);
            holder = new FmViewHolder();

            // The title and time views are looked up with ids from the androidx.media R class, not
            // from the app's own R class, so the row layout must use those ids.
            holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
            holder.payStatus = (TextView) convertView.findViewById(R.id.payStatus);
            holder.price = (TextView) convertView.findViewById(R.id.price);

            holder.time = (TextView) convertView.findViewById(androidx.media.R.id.time);
            holder.albumImage = (RoundHomeImgView) convertView.findViewById(R.id.album_img);

            holder.category = (TextView) convertView.findViewById(R.id.catergrey);
            holder.payButton = (TextView) convertView.findViewById(R.id.pay);
            holder.atButton = (TextView) convertView.findViewById(R.id.at);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayout);

            convertView.setTag(holder);
        } else {
            holder = (FmViewHolder) convertView.getTag();
        }

        // Final so that the click listeners below capture the order bound in this call.
        final FmOrder order = orders.get(position);
        holder.time.setText(order.getCreatedAt());

        // Glide loads the cover path into the image view. Because Glide is called on every bind, a
        // recycled row gets the current order's cover.
        Glide.with(context).load(order.getCoverpath()).into(holder.albumImage);

        holder.title.setText(order.getProductName());
        // The price reads as the currency symbol for the order's currency followed by the amount.
        // For example, a symbol S and an amount of 9.9 give "S9.9".
        holder.price.setText(app.util.CurrencyUtil2.getCurrencySymbolFor(context,order.getCurrency()) + order.getAmount());

        // Payment status "0" shows only the pay button; "1" shows only the album button; any other
        // status shows neither. Every status shows the order's own status name.
        if(order.getPaymentStatus().equals("0")){
            holder.payButton.setVisibility(View.VISIBLE);
            holder.atButton.setVisibility(View.GONE);
        }else if(order.getPaymentStatus().equals("1")){
            holder.payButton.setVisibility(View.GONE);
            holder.atButton.setVisibility(View.VISIBLE);
        }else{
            holder.payButton.setVisibility(View.GONE);
            holder.atButton.setVisibility(View.GONE);
        }
        holder.payStatus.setText(order.getStatusName());
        // Builds the payment Product from this order. The order id becomes orderId, the product
        // name serves as both subject and body, the amount is both price and original price, and
        // the order type is marked as an FM payment so the payment screen can tell what is being
        // paid for.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = new Product();
                product.setOrderId(String.valueOf(order.getId()));
                product.setSubject(order.getProductName());
                product.setBody(order.getProductName());
                product.setPrice(String.valueOf(order.getAmount()));
                product.setOrginPrice(String.valueOf(order.getAmount()));
                product.setOrderType(OrderType.FM_PAY.getValue());
                product.setCurrency(order.getCurrency());
                product.setCurrencySymbol(CurrencyUtil2.getCurrencySymbolFor(getContext(),order.getCurrency()));

                Intent intent = new Intent(getContext(), V10PayActivity.class);
                Bundle bundle = new Bundle();
                // The Product is passed as a Serializable inside a Bundle under the key "product".
                bundle.putSerializable("product",product);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        // The album button and the row container start the same detail screen with the same
        // "albumid" extra. Tapping anywhere on the row therefore opens the album, even for unpaid
        // orders.
        holder.atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmOrderAdapter.this.getContext(), V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid",order.getAlbumId());
                FmOrderAdapter.this.getContext().startActivity(intent);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmOrderAdapter.this.getContext(), V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid",order.getAlbumId());
                FmOrderAdapter.this.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Only the views that getView looks up are assigned. Every other field here stays null.
     */
    public static class FmViewHolder{
        public TextView title,payStatus,price,note,hint,time,tagText,label,subtitle,badge,memo,category;
        public RoundHomeImgView albumImage;
        public LinearLayout container;
        public TextView payButton,atButton;
    }
}

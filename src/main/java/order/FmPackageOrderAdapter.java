/*
 * Shows FM package orders as list rows, with the order number, title, creation date, expiry date,
 * days remaining and pay or view actions. getView reuses rows through an FmPackageViewHolder tag
 * and computes the remaining days from the expiry date. Both button states depend on that count
 * together with the order status. The pay button turns the order into a Product for the payment
 * screen, and the view button opens the package detail screen by package id.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.DateUtils;

import enums.OrderType;
import app.util.CurrencyUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.pay.V10PayActivity;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmPackageOrder;

/**
 * Lists FM package orders with the days left until they expire.
 */
public class FmPackageOrderAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with the caller's list reference, which must not
     * be null.
     */
    public List<FmPackageOrder> packages = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isEmpty = false;
    public boolean isRefreshing = false;

    public Context context;

    public FmPackageOrderAdapter(Context context, List<FmPackageOrder> packages) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {

        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FmPackageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v9_my_order_item_package, parent, false);
            holder = new FmPackageViewHolder();

            holder.outTradeNo = (TextView) convertView.findViewById(R.id.outTradeNo);
            holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
            holder.payStatus = (TextView) convertView.findViewById(R.id.payStatus);
            holder.startDate = (TextView) convertView.findViewById(R.id.startdate);
            holder.endDate = (TextView) convertView.findViewById(R.id.enddate);
            holder.payButton = (TextView) convertView.findViewById(R.id.pay_btn);
            holder.viewButton = (TextView) convertView.findViewById(R.id.view_btn);

            convertView.setTag(holder);
        } else {
            holder = (FmPackageViewHolder) convertView.getTag();
        }

        final FmPackageOrder order = packages.get(position);

        holder.outTradeNo.setText(order.getOutTradeNo());
        holder.payStatus.setText(order.getStatusName());
        holder.title.setText(order.getPackageTitle());
        // Shows the text before the first space of the creation time, so a value of the form "D T"
        // is shown as "D". A value with no space is shown whole. getCreatedAt must not return
        // null.
        holder.startDate.setText(""+ order.getCreatedAt().split(" ")[0]);
        holder.endDate.setText(order.getExpireDate());

        // These two views are looked up on every bind rather than when the holder is created, so
        // they always come from the current row view.
        holder.dayCount = (TextView) convertView.findViewById(R.id.day);
        holder.dayIntro = (TextView) convertView.findViewById(R.id.day_intro);

        int dayCount=0;
        if(order.getExpireDate() != null){
            Date date = new Date();
            Date expireDate = DateUtils.parseDateOnly(order.getExpireDate());
            // Milliseconds until expiry divided by 1000*3600*24 in long arithmetic, which
            // truncates toward zero, then plus one. Expiry 36 hours ahead gives 1+1=2. Expiry 12
            // hours past gives 0+1=1, so the order still counts as active. Expiry 30 hours past
            // gives -1+1=0, which is shown as expired.
            dayCount = (int) ((expireDate.getTime() - date.getTime())/3600/24/1000)+1;
            // A count of 0 or less shows the fixed expired label and hides the intro text.
            // INVISIBLE keeps its space in the layout.
            if(dayCount <= 0){
                holder.dayCount.setText("已到期");
                holder.dayIntro.setVisibility(View.INVISIBLE);
            }else{
                holder.dayCount.setText(dayCount+"天");
                holder.dayIntro.setVisibility(View.VISIBLE);
            }
        }else{
            // Without an expiry date, dayCount stays 0, so the view button below stays hidden.
            holder.dayCount.setText("");
            holder.dayIntro.setVisibility(View.INVISIBLE);
        }

        // The string is compared as "0".equals(...), so a null status simply hides the pay button.
        if("0".equals(order.getStatus())){
            holder.payButton.setVisibility(View.VISIBLE);
        }else{
            holder.payButton.setVisibility(View.GONE);
        }

        // The view button appears only for status "1" with at least one day left.
        if("1".equals(order.getStatus()) && dayCount > 0){
            holder.viewButton.setVisibility(View.VISIBLE);
        }else{
            holder.viewButton.setVisibility(View.GONE);
        }

        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the payment Product. Unlike the album adapter, it sets the order id as
                // both id and orderId, uses the package title as subject and body, uses the amount
                // as price and original price, and marks the order type as an FM package order.
                BigDecimal amount = order.getAmount();
                int orderId = order.getId();
                Product product = new Product();
                product.setId(String.valueOf(orderId));
                product.setOrderId(String.valueOf(orderId));
                product.setSubject(order.getPackageTitle());
                product.setBody(order.getPackageTitle());
                product.setPrice(String.valueOf(amount));
                product.setOrginPrice(String.valueOf(amount));
                product.setOrderType(OrderType.FM_PACKAGE_ORDER.getValue());
                product.setCurrency(order.getCurrency());
                product.setCurrencySymbol(CurrencyUtil2.getCurrencySymbolFor(getContext(),order.getCurrency()));
                Intent intent = new Intent(getContext(), V10PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("product",product);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmPackageOrderAdapter.this.getContext(), V9FMPackageDetailActivity.class);
                // The detail screen receives only the package id, under the key "packageId".
                intent.putExtra("packageId",order.getPackageId());
                FmPackageOrderAdapter.this.getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Holds the views that getView binds. Fields that are never looked up stay null.
     */
    public static class FmPackageViewHolder {
        public TextView title,outTradeNo,payStatus,memo,tagText,note,hint,label,subTitle,startDate,endDate,dayCount,footer,tagLine,dayIntro;
        public TextView viewButton,payButton,extraText;
    }
}

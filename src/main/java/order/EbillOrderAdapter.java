/*
 * Lists EbillOrder entries as rows and opens a detail screen for the order whose button is tapped.
 * getView inflates a row or reuses one together with its EbillHolder from the view tag. It then
 * writes the trade number, status, a student summary, four money amounts, the source and the
 * creation time. Each bind attaches a new click listener that captures that row's order and starts
 * MyEbillOrderDetaillActivity with the trade number. The order list belongs to the caller;
 * getCount and getItem read it directly.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.PhoneMasker;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.order.MyEbillOrderDetaillActivity;
import net.syrivik.mima96.domain.ebill.EbillOrder;

public class EbillOrderAdapter extends BaseAdapter {
    public Context context;
    public List<EbillOrder> ebillOrders = new ArrayList<EbillOrder>();
    public final LayoutInflater inflater;
    public boolean flag2 = false;
    public boolean flag3 = false;
    public boolean flag1 = false;

    /**
     * Keeps a reference to the caller's list rather than a copy. Changes the caller makes later
     * show up after the adapter is notified, and a null list makes getCount throw.
     */
    public EbillOrderAdapter(Context context, List<EbillOrder> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.ebillOrders = orders;
    }

    /**
     * Static accessor that the anonymous click listener uses, through EbillOrderAdapter.this, to
     * reach the adapter's context.
     */
    public static Context getContext(EbillOrderAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getCount() {
        return ebillOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return ebillOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids follow list order, not order identity.
        return position;
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        EbillHolder holder;
        // Only a freshly inflated row pays for the view lookups. A recycled row's holder comes
        // back from its tag, and every field is rewritten below so no text from the previous order
        // remains.
        if (view == null) {
            view = inflater.inflate(R.layout.my_order_ebill_item, viewGroup, false);
            holder = new EbillHolder();
            holder.outTradeNo = (TextView) view.findViewById(R.id.outTradeNo);
            holder.payStatus = (TextView) view.findViewById(R.id.payStatus);

            holder.stuName = (TextView) view.findViewById(R.id.stuName);
            holder.actInfo = (TextView) view.findViewById(R.id.actInfo);

            holder.amount = (TextView) view.findViewById(R.id.amount);
            holder.balanceAmount = (TextView) view.findViewById(R.id.balanceAmount);
            holder.paymentAmount = (TextView) view.findViewById(R.id.paymentAmount);
            holder.orderAchievement = (TextView) view.findViewById(R.id.orderAchievement);

            holder.createdAt = (TextView) view.findViewById(R.id.createdAt);
            holder.source = (TextView) view.findViewById(R.id.source);
            holder.detailBtn = (TextView) view.findViewById(R.id.detail_btn);
            view.setTag(holder);
        } else {
            holder = (EbillHolder) view.getTag();
        }

        final EbillOrder order = ebillOrders.get(position);

        holder.outTradeNo.setText(order.getOutTradeNo());
        holder.payStatus.setText(order.getStatusName());
        // Joins name, masked phone and the third field with slashes. The phone goes through
        // PhoneMasker.mask before display, and string concatenation turns any null part into the
        // text "null".
        holder.stuName.setText(order.getStuName() + "/" + PhoneMasker.mask(order.getStuMobilephone()) + "/" + order.getStuMmk());
        holder.actInfo.setText(order.getActInfo());

        // Each of the four amounts comes after the same currency string resource. No number
        // formatting is applied, so the value's own string form decides how decimals appear.
        holder.amount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getAmount());
        holder.balanceAmount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getBalanceAmount());
        holder.paymentAmount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getPaymentAmount());
        holder.orderAchievement.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getOrderAchievement());


        holder.source.setText(order.getSource());
        holder.createdAt.setText(order.getCreatedAt());
        holder.payStatus.setText(order.getConfirmName());

        // A new listener is set on every bind, so a recycled row opens the order it shows now, not
        // the order it was first built for.
        holder.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(EbillOrderAdapter.this), MyEbillOrderDetaillActivity.class);
                // The detail screen receives only the trade number, under the key "otn".
                intent.putExtra("otn", order.getOutTradeNo());
                getContext(EbillOrderAdapter.this).startActivity(intent);
            }
        });

        return view;
    }

    public static class EbillHolder {
        public TextView outTradeNo;
        public TextView payStatus;

        public TextView stuName;
        public TextView actInfo;

        public TextView amount;
        public TextView balanceAmount;
        public TextView paymentAmount;
        public TextView orderAchievement;

        public TextView createdAt;
        public TextView source;
        public TextView detailBtn;
    }
}

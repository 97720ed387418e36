/*
 * Shows CouponRecord items as list rows, one row per coupon in the list given to the constructor.
 * getCount and getItem read that list directly. getView either inflates a new row or reuses a
 * recycled one, keeping the row's TextViews in a CouponHolder stored as the view tag. The adapter
 * holds the caller's list, so the caller changes that list and then notifies the adapter to
 * redraw.
 */
package order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;

public class CouponAdapter extends BaseAdapter {
    public Context context;
    public List<CouponRecord> coupons = new ArrayList<CouponRecord>();

    public final LayoutInflater inflater;
    public DisplayImageOptions callback;

    /**
     * Stores the caller's list itself, replacing the empty list from the field initializer. A null
     * list makes getCount throw.
     */
    public CouponAdapter(Context context, List<CouponRecord> cards) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.coupons = cards;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        CouponHolder holder;
        // A null view means there is no row to recycle. The findViewById lookups then run once for
        // that row, and later binds read them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.my_order_ebill_detail_list_item, viewGroup, false);
            holder = new CouponHolder();
            holder.index = (TextView) view.findViewById(R.id.index);
            holder.title = (TextView) view.findViewById(androidx.media.R.id.title);
            holder.phase = (TextView) view.findViewById(R.id.phase);
            holder.amount = (TextView) view.findViewById(R.id.amount);
            holder.time = (TextView) view.findViewById(androidx.media.R.id.time);
            holder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (CouponHolder) view.getTag();
        }

        final CouponRecord coupon = coupons.get(position);

        // The row number is one-based, so position 0 shows "1".
        holder.index.setText(String.valueOf(position + 1));
        holder.title.setText(coupon.getTitle() + "/");
        holder.phase.setText(String.valueOf(coupon.getPhase()));
        holder.amount.setText(context.getResources().getString(R.string.currency_symbol) + coupon.getChargeAmount());
        holder.time.setText(coupon.getExpiredAt());
        holder.status.setText(coupon.getStatusName());
        // Calling equals on the literal sends a null status to the red branch instead of throwing.
        // Both branches set a background because a recycled row would otherwise keep the colour of
        // the coupon it showed before.
        if ("1".equals(coupon.getStatus()) || "4".equals(coupon.getStatus())) {
            holder.status.setBackground(context.getDrawable(R.drawable.btn_green_shape));
        } else {
            holder.status.setBackground(context.getDrawable(R.drawable.red));
        }
        return view;
    }

    public static class CouponHolder {
        public TextView title;
        public TextView phase;
        public TextView amount;
        public TextView time;
        public TextView status;
        public TextView index;
    }
}

/*
 * Fills a ListView with CouponSale transfer-out rows: serial number, phase name, transfer time and
 * the name of the recipient. Each inflated row stores its SaleViewHolder in the view tag, so later
 * binds reuse the found views.
 */
package app.coupon.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.coupon.CouponSale;

public class SaleBillAdapter extends BaseAdapter {
	public final LayoutInflater inflater;

	public Context context;

	/**
	 * The constructor replaces this initial empty list with the caller's list, and count, items
	 * and binding all read that list.
	 */
	public List<CouponSale> coupons = new ArrayList<CouponSale>();

	public boolean isSelectable = false;
	public boolean isCheckable = false;
	public boolean isExpanded = false;

	public SaleBillAdapter(Context context,
			List<CouponSale> couponList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.coupons = couponList;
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
		// The position is used as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SaleViewHolder holder = null;
		// A null convertView means a new row is inflated from v9_coupon_bill_item_sale with its
		// four views found once. A recycled row has its holder read back from the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.v9_coupon_bill_item_sale, parent, false);
			holder = new SaleViewHolder();
			holder.snText = (TextView) convertView.findViewById(R.id.sn);
			holder.titleText = (TextView) convertView
					.findViewById(androidx.media.R.id.title);
			holder.transferText = (TextView) convertView
					.findViewById(R.id.transfer_at);
			holder.targetText = (TextView) convertView
				.findViewById(R.id.target_name);
			
			convertView.setTag(holder);
		} else {
			holder = (SaleViewHolder) convertView.getTag();
		}
		
		CouponSale coupon = coupons.get(position);
		
		holder.snText.setText(coupon.getSn());
		holder.titleText.setText(coupon.getPhaseName());
		// The two extra columns show getTransferAt() and getTargetName() as given, with no
		// formatting.
		holder.transferText.setText(coupon.getTransferAt());
		holder.targetText.setText(coupon.getTargetName());
		return convertView;
	}

	public static class SaleViewHolder {
		public TextView snText;
		public TextView titleText;
		public TextView transferText;
		public TextView targetText;
	}
}

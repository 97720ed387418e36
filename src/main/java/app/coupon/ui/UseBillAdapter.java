/*
 * Fills a ListView with CouponSale usage rows showing the serial number, phase name and the time
 * the coupon was used. Rows are recycled through convertView, with the UseViewHolder kept in each
 * view's tag.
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

public class UseBillAdapter extends BaseAdapter {
	public final LayoutInflater inflater;

	public Context context;

	/**
	 * Overwritten in the constructor by the caller's list, which all the adapter methods then
	 * index.
	 */
	public List<CouponSale> coupons = new ArrayList<CouponSale>();

	public boolean isSelectable = false;
	public boolean isCheckable = false;
	public boolean isExpanded = false;

	public UseBillAdapter(Context context,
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
		// The id is the row position, not an id taken from the coupon.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UseViewHolder holder = null;
		// New rows are inflated from v9_coupon_bill_item_use and tagged with their holder.
		// Recycled rows get their holder back from the tag, skipping the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.v9_coupon_bill_item_use, parent, false);
			holder = new UseViewHolder();
			holder.snText = (TextView) convertView.findViewById(R.id.sn);
			holder.titleText = (TextView) convertView
					.findViewById(androidx.media.R.id.title);
			holder.createdText = (TextView) convertView
					.findViewById(R.id.created_at);
			
			convertView.setTag(holder);
		} else {
			holder = (UseViewHolder) convertView.getTag();
		}
		
		CouponSale coupon = coupons.get(position);
		
		holder.snText.setText(coupon.getSn());
		holder.titleText.setText(coupon.getPhaseName());
		// Despite the field name and the created_at view id, this column shows getUsedAt().
		holder.createdText.setText(coupon.getUsedAt());
		return convertView;
	}

	public static class UseViewHolder {
		public TextView snText;
		public TextView titleText;
		public TextView createdText;
		
	}
}

/*
 * Fills a ListView with CouponSale purchase rows, each showing the serial number, phase name and
 * creation time. Recycled row views keep a holder in their tag, so view lookups happen only when a
 * row is first inflated.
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

public class PurchaseBillAdapter extends BaseAdapter {
	public final LayoutInflater inflater;

	public Context context;

	/**
	 * The empty list is replaced by whatever list the constructor receives.
	 */
	public List<CouponSale> coupons = new ArrayList<CouponSale>();

	public boolean isSelectable = false;
	public boolean isCheckable = false;
	public boolean isExpanded = false;

	public PurchaseBillAdapter(Context context,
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
		// The id is simply the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurchaseViewHolder holder = null;
		// Views are inflated and looked up only when there is no recycled row. Otherwise the
		// holder comes from the tag, and the cast relies on every row built here being tagged with
		// a PurchaseViewHolder.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.v9_coupon_bill_item_purchase, parent, false);
			holder = new PurchaseViewHolder();
			holder.snText = (TextView) convertView.findViewById(R.id.sn);
			holder.titleText = (TextView) convertView
					.findViewById(androidx.media.R.id.title);
			holder.createdText = (TextView) convertView
					.findViewById(R.id.created_at);
			
			convertView.setTag(holder);
		} else {
			holder = (PurchaseViewHolder) convertView.getTag();
		}
		
		CouponSale coupon = coupons.get(position);
		
		holder.snText.setText(coupon.getSn());
		holder.titleText.setText(coupon.getPhaseName());
		// The date column shows getCrCreatedTime() as returned, with no formatting.
		holder.createdText.setText(coupon.getCrCreatedTime());
		return convertView;
	}

	public static class PurchaseViewHolder {
		public TextView snText;
		public TextView titleText;
		public TextView createdText;
		
	}
}

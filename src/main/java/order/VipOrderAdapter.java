/*
 * Binds VIP membership orders to list rows that show the product, price, purchase and end dates,
 * and the days left. getView reuses rows through a holder kept in the view tag and works out the
 * days left from the end date and the current time. It shows the pay button on position 0 only,
 * and only when the order has no positive child id. Tapping pay records a Countly event and opens
 * the VIP purchase screen with the order as an extra.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.DateUtils;
import app.util.CurrencyUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.domain.OrderApp;

public class VipOrderAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private List<OrderApp> orders = new ArrayList<OrderApp>();
	private Context context;
	
	
	public VipOrderAdapter(Context context, List<OrderApp> orders) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.orders = orders;
	}
	public static class VipViewHolder {
		public TextView title;
		public TextView price;
		public TextView buyDate;
		public TextView endDate;
		public TextView day;
		public TextView dayIntro;
		public TextView pay;
	}

	@Override
	public int getCount()
	{
		return orders.size();
	}


	@Override
	public Object getItem(int position)
	{
		return orders.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		VipViewHolder holder;
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.v9_my_order_item_vip,
					parent, false);
			holder = new VipViewHolder();

			holder.title = (TextView) v.findViewById(androidx.media.R.id.title);
			
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.pay = (TextView) v.findViewById(R.id.pay);
			holder.day = (TextView) v.findViewById(R.id.day);
			holder.dayIntro = (TextView) v.findViewById(R.id.day_intro);
			holder.buyDate = (TextView) v.findViewById(R.id.buy_date);
			holder.endDate = (TextView) v.findViewById(R.id.end_date);

			v.setTag(holder);
		} else {
			holder = (VipViewHolder) v.getTag();
		}
		final OrderApp order = orders.get(position);

		holder.title.setText(order.getProductName());
		String price = order.getPrice();
		// compareTo returning 0 means the price text is exactly "0"; that price is shown without a
		// currency symbol, and any other price gets the symbol in front.
		if (price.compareTo("0") == 0) {
			holder.price.setText(order.getPrice());
		} else {
			holder.price.setText(CurrencyUtil2.getCurrencySymbolFor(context, order.getCurrency()) + order.getPrice());
		}

		holder.buyDate.setText(order.getBuyDate());
		holder.endDate.setText(order.getEndDate());
		Date now = new Date();
		// Whole days left until the end date, counting the current day
		int day = (int) ((DateUtils.parseDateOnly(order.getEndDate()).getTime() - now.getTime()) / 3600L / 24L / 1000L) + 1;
		// Long division truncates toward zero: an end time 36 hours ahead gives 1 + 1 = 2 days,
		// and one 12 hours past gives 0 + 1 = 1. Only an end time at least a full day past reaches
		// 0 and is shown as expired, with the intro hidden.
		if (day <= 0) {
			holder.day.setText("已到期");
			holder.dayIntro.setVisibility(View.INVISIBLE);
		} else {
			holder.day.setText(String.valueOf(day) + "天");
			holder.dayIntro.setVisibility(View.VISIBLE);
		}
		// A positive child id hides pay on any row; otherwise only the row at position 0 offers
		// it.
		if (order.getChild_id() != null && order.getChild_id() > 0) {
			holder.pay.setVisibility(View.GONE);
		} else {
			if (position == 0) holder.pay.setVisibility(View.VISIBLE);
			else holder.pay.setVisibility(View.GONE);
		}
		holder.pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the purchase screen opens, the Countly event records the app version,
				// platform and the membercenter source.
				Map<String, Object> segmentation = new HashMap<>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "membercenter");
				Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
				Intent intent = new Intent(context, V9BuyVipActivity.class);
				intent.putExtra("productType", "membercenter");
				// Passing the order as an extra requires OrderApp to be Serializable or
				// Parcelable, and the listener captures the order bound at this bind.
				intent.putExtra("orderApp", order);
				context.startActivity(intent);
			}
		});
		return v;
	}
}

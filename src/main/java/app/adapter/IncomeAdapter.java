/*
 * Lists the monthly rows of one wallet region and opens that month's bill screen on a tap. getView
 * reuses row views through a ViewHolder stored as the view tag. It compares each row's group name
 * with the row before it, so only the first row of a group shows a header. The bill activity is
 * chosen at tap time by getBillActivity from the region string given to the constructor.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.wallet.V9WalletBillActivity;
import net.syrivik.mima96.activity.wallet.jp.V9JpWalletBillActivity;
import net.syrivik.mima96.activity.wallet.mas.V9MasWalletBillActivity;
import net.syrivik.mima96.activity.wallet.sg.V9SgWalletBillActivity;
import net.syrivik.mima96.activity.wallet.tw.V9TwWalletBillActivity;
import net.syrivik.mima96.activity.wallet.uk.V9UkWalletBillActivity;
import net.syrivik.mima96.domain.finance.UserInCome;

/**
 * Monthly income/expense rows of a wallet page. The region code ("cny", "jp", "mas", "sg", "tw",
 * "uk") picks the bill screen a row opens for its month.
 */
@SuppressLint("InflateParams")
public class IncomeAdapter extends BaseAdapter {
	public Context context;
	public List<UserInCome> incomes;
	public String region;

	public IncomeAdapter(Context context, List<UserInCome> incomes, String region) {
		super();
		this.context = context;
		this.incomes = incomes;
		this.region = region;
	}

	@Override
	public int getCount() {
		// incomes must be non-null; an empty list gives an empty page.
		return incomes.size();
	}

	@Override
	public UserInCome getItem(int position) {
		return incomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so attributes on the layout's root do not become layout
			// params; the class-level SuppressLint covers this.
			convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_stat_bill_item,
					null);
			holder = new ViewHolder();
			holder.costText = (TextView) convertView.findViewById(R.id.total);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.incomeText = (TextView) convertView.findViewById(R.id.income);
			holder.groupText = (TextView) convertView.findViewById(R.id.alpha);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);
			// The holder keeps the five views, so findViewById runs only once per inflated row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInCome income = incomes.get(position);
		// The group title shows on the first row of each group only.
		if (position == 0) {
			holder.groupText.setText(income.getGroup_name());
			holder.groupText.setVisibility(View.VISIBLE);
		} else {
			final UserInCome preIncome = incomes.get(position - 1);

			// The previous row's group name must be non-null, or equals throws
			// NullPointerException.
			if (preIncome.getGroup_name().equals(income.getGroup_name())) {
				holder.groupText.setVisibility(View.GONE);
			} else {
				holder.groupText.setVisibility(View.VISIBLE);
				holder.groupText.setText(income.getGroup_name());
			}

		}
		holder.timeText.setText(income.getYm_name());
		holder.costText.setText(String.valueOf(income.getCost()));
		holder.incomeText.setText(String.valueOf(income.getIncome()));
		// A new listener is set on every bind, replacing the one a recycled row had. income is
		// final, so a tap opens the month of the row now shown.
		holder.detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, getBillActivity());
				// The row's ym value travels under the key "month".
				intent.putExtra("month", income.getYm());
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
				// from an Activity the new screen joins the current task.
				if (!(context instanceof android.app.Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The bill screen of this adapter's region; the mainland (cny) one for any other code.
	 */
	public Class<?> getBillActivity() {
		// The literal is on the left, so a null region matches nothing and falls through to the
		// mainland screen. Matching is exact: "uk" gives V9UkWalletBillActivity, while "UK" gives
		// V9WalletBillActivity.
		if ("jp".equals(region)) {
			return V9JpWalletBillActivity.class;
		} else if ("mas".equals(region)) {
			return V9MasWalletBillActivity.class;
		} else if ("sg".equals(region)) {
			return V9SgWalletBillActivity.class;
		} else if ("tw".equals(region)) {
			return V9TwWalletBillActivity.class;
		} else if ("uk".equals(region)) {
			return V9UkWalletBillActivity.class;
		}
		return V9WalletBillActivity.class;
	}

	/**
	 * An inner class, with one instance per inflated row, kept as that row's tag.
	 */
	public class ViewHolder{
		public TextView groupText;
		public TextView costText;
		public TextView timeText;
		public TextView incomeText;
		public LinearLayout detailLayout;
	}
}

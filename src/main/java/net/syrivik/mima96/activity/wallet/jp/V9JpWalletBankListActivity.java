/*
 * Shows the signed-in member's saved bank cards and hands the tapped card back to the screen that
 * opened this one. onCreate reads the member id and the preselected "bank_id", then builds the
 * views and click handlers. onResume calls fetchBankList each time the screen comes back. Its
 * success path refills the shared banks list through parseBanks and notifies the adapter. The
 * adapter shows each card with a masked account and marks the card whose id matches bankId.
 * Tapping a row returns result code 1 with the card under "bank" and finishes; the add row opens
 * the personal-card screen.
 */
package net.syrivik.mima96.activity.wallet.jp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserBank;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9JpWalletBankListActivity extends Activity {

	public ImageButton backButton;
	public ListView bankListView;

	public LinearLayout addLayout;

	/**
	 * The adapter keeps this same list object, so changes made in parseBanks show up on the next
	 * notifyDataSetChanged.
	 */
	public List<UserBank> banks = new ArrayList<>();

	public ProgressBar loadingProgress;
	public TextView emptyTextView;
	/**
	 * Read once in onCreate from CrashApplication and used as the last path segment of the list
	 * URL.
	 */
	public int memberId;
	public BankListAdapter adapter;
	public LayoutInflater inflater;
	/**
	 * Card id passed in as "bank_id", or 0 when the extra is absent; the row whose id equals it
	 * shows the select mark.
	 */
	public int bankId;
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bank_list);
		StatusBarHelper.setStatusBar(this, true);

		memberId = CrashApplication.getInstance().getMemberId();
		inflater = LayoutInflater.from(this);

		bankId = getIntent().getIntExtra("bank_id", 0);
		context = this;
		initView();
		bindEvents();
	}

	/**
	 * Formats only the calendar day as yyyy-MM-dd in a fixed UTC+8 offset rather than the device
	 * zone, so an instant at 20:00 UTC prints as the following day.
	 */
	public static String getDateToString(Date milSecond) {

		Date date = milSecond;
		DateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		parseDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return parseDateFormat.format(date);
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the add-card screen with flag 1 without finishing, so returning here runs onResume
		// and reloads the list.
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, V9JpWalletAddPersonCardActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载银行卡列表
	 */
	public final void fetchBankList() {
		// memberId goes into the path, and UrlBuilder adds the app-level query parameters.
		String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/jp/app/fc/user/bank/list/" + memberId);
		// The request object is not stored; all handling happens in its onSuccess and onError
		// callbacks below.
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// On a network failure the spinner is hidden and the placeholder stays visible
				// with the error text.
				loadingProgress.setVisibility(View.GONE);
				emptyTextView.setVisibility(View.VISIBLE);
				emptyTextView.setText(getString(R.string.error_warning));
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only code 0 leads to reading data.list; any other code is treated as a
					// server-side refusal.
					if (json.getInt("code") == 0) {
						JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
						parseBanks(jsonArray);
						adapter.notifyDataSetChanged();
					} else {
						// A refusal hides both the spinner and the placeholder and leaves any rows
						// from an earlier load in place; the server message goes to a toast.
						loadingProgress.setVisibility(View.GONE);
						emptyTextView.setVisibility(View.GONE);
						Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure hides the spinner and changes only the placeholder text, so
					// its visibility stays as it was before.
					loadingProgress.setVisibility(View.GONE);
					emptyTextView.setText(getString(R.string.error_warning));
				}
			}
		};
	}

	/**
	 * Clears and refills banks in place. The adapter keeps this exact reference, so banks must
	 * never be reassigned. A card already in the list (by UserBank.equals) is skipped. The spinner
	 * and placeholder are hidden once the array is read, an empty one too. If a later card fails to
	 * parse, the earlier cards stay and nothing is hidden.
	 */
	public final void parseBanks(JSONArray jsonArray) {
		try {
			banks.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int bankcard_count = jsonArray.length();
			if (jsonArray.length() > 0) {
				for (int i = 0; i < bankcard_count; i++) {
					UserBank userCollection = mapper.readValue(jsonArray.getJSONObject(i).toString(), UserBank.class);
					if (!banks.contains(userCollection))
						banks.add(userCollection);
				}
			}
			loadingProgress.setVisibility(View.GONE);
			this.emptyTextView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		bankListView = (ListView) findViewById(R.id.bank_lv);
		loadingProgress = (ProgressBar) findViewById(R.id.bank_progressBar);
		loadingProgress.setVisibility(View.VISIBLE);
		emptyTextView = (TextView) findViewById(R.id.bank_tv);
		emptyTextView.setVisibility(View.VISIBLE);
		emptyTextView.setText(getString(R.string.address_book_loading_pleas_wait));
		// Passing banks itself, not a copy, is what lets parseBanks refill the list in place.
		adapter = new BankListAdapter(this, banks);
		bankListView.setAdapter(adapter);
		addLayout = (LinearLayout) findViewById(R.id.add_ll);
	}

	public class BankListAdapter extends BaseAdapter {
		public List<UserBank> banks;
		public Context context;

		public BankListAdapter(Context context, List<UserBank> banks) {
			this.context = context;
			this.banks = banks;
		}

		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public UserBank getItem(int position) {

			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		public class ViewHolder {
			public TextView nameText;
			public TextView accountText;
			public ImageView selectImage;
			public TextView typeText;
			public RelativeLayout itemLayout;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Only a new row is inflated and has its child views looked up; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bank_item, null);
				viewHolder = new ViewHolder();
				viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.accountText = (TextView) convertView.findViewById(R.id.account_tv);
				viewHolder.typeText = (TextView) convertView.findViewById(R.id.type_tv);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final UserBank userBank = banks.get(position);
			// Keeps the last four characters of the account, e.g. "1234567890123456" becomes "****
			// **** **** 3456".
			String accountTail = userBank.getAccount().substring(userBank.getAccount().length() - 4);
			viewHolder.nameText.setText(userBank.getBankOpen());
			viewHolder.accountText.setText("**** **** **** " + accountTail);
			// Only signType "2" shows the corporate label. Any other value, including null, hides
			// it.
			if ("2".equals(userBank.getSignType())) {
				viewHolder.typeText.setText("2".equals(userBank.getSignType()) ? "对公" : "");
				viewHolder.typeText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.typeText.setVisibility(View.GONE);
			}

			// Both branches set visibility because a recycled row would otherwise keep the
			// previous row's mark.
			if (bankId == userBank.getId()) {
				viewHolder.selectImage.setVisibility(View.VISIBLE);
			}else {
				viewHolder.selectImage.setVisibility(View.GONE);
			}

			// The listener is rebound on every call, so a recycled row returns the card now at its
			// position, not the one it was first built for.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, V9JpWalletWithdrawPersonActivity.class);
					intent.putExtra("bank", userBank);
					// The caller receives this intent in onActivityResult with code 1; the named
					// class only labels the intent and is not launched.
					setResult(1, intent);
					finish();
					Log.i("TAG", String.valueOf(userBank.getId()));
				}
			});

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list after the user comes back from
		// adding a card.
		fetchBankList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking is paired with onStop below.
		Countly.sharedInstance().onStart(V9JpWalletBankListActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}

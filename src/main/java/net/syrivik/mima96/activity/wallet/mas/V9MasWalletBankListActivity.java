/*
 * Shows the member's saved bank cards and lets the user pick one to hand back to the screen that
 * opened this one. On every resume, fetchBankList requests the list for the current member, and
 * parseBanks refills the shared banks list. BankAdapter then renders that list with a masked
 * account number and a mark on the preselected card. Tapping a row sets result code 1 with the
 * chosen UserBank and finishes. The add row opens the personal-card screen, and the list reloads
 * when the user comes back.
 */
package net.syrivik.mima96.activity.wallet.mas;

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

public class V9MasWalletBankListActivity extends Activity {
	public ImageButton backButton;
	/**
	 * The adapter holds this same list object, so parseBanks changes it in place and a
	 * notifyDataSetChanged call is enough to redraw the rows.
	 */
	public List<UserBank> banks = new ArrayList<UserBank>();
	public ProgressBar progressBar;
	public TextView loadingText;
	public ListView listView;
	public BankAdapter adapter;
	public LinearLayout addLayout;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Id of the card to mark as selected, read from the "bank_id" extra. It defaults to 0 when the
	 * extra is absent, so then only a card whose id is 0 would be marked.
	 */
	public int bankId;
	public int memberId;
	/**
	 * Static accessors like this one let the anonymous listener and request classes below reach
	 * the activity's fields through the outer instance.
	 */
	public static Context getActivityContext(V9MasWalletBankListActivity activity){
		return activity.context;
	}
	public static BankAdapter getAdapter(V9MasWalletBankListActivity activity){
		return activity.adapter;
	}
	public static void loadBanks(V9MasWalletBankListActivity activity,JSONArray jsonArray){
		activity.parseBanks(jsonArray);
	}
	public static ProgressBar getProgressBar(V9MasWalletBankListActivity activity){
		return activity.progressBar;
	}
	public static TextView getLoadingText(V9MasWalletBankListActivity activity){
		return activity.loadingText;
	}
	/**
	 * Formats a date as year-month-day in the fixed GMT+08:00 zone, whatever the device's zone is.
	 */
	public static String getDateToString(Date d) {
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return df.format(d);
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 1 is passed to the add-card screen. The list here refreshes on return
				// because onResume fetches it again.
				Intent intent = new Intent(getActivityContext(V9MasWalletBankListActivity.this), V9MasWalletAddPersonCardActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取银行列表
	 */
	public final void fetchBankList() {
		// memberId is set in onCreate, which runs before onResume, so the URL always carries the
		// current member's id.
		String url= "https://api.service.example/apiv3/my/app/fc/user/bank/list/"+memberId;
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only code 0 means success; any other code hides the loading views and shows
					// the server's "message" as a toast.
					if (jsonObject.getInt("code") == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray array = data.getJSONArray("list");
						loadBanks(V9MasWalletBankListActivity.this, array);
						// parseBanks has already hidden the loading views; this redraws the rows
						// from the refilled list.
						getAdapter(V9MasWalletBankListActivity.this).notifyDataSetChanged();
					} else {
						getProgressBar(V9MasWalletBankListActivity.this).setVisibility(View.GONE);
						getLoadingText(V9MasWalletBankListActivity.this).setVisibility(View.GONE);
						Toast.makeText(getActivityContext(V9MasWalletBankListActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A malformed body, a missing field or a parse failure lands here. The spinner
					// is hidden, and the loading text keeps its visibility but shows the error
					// text instead.
					e.printStackTrace();
					getProgressBar(V9MasWalletBankListActivity.this).setVisibility(View.GONE);
					getLoadingText(V9MasWalletBankListActivity.this).setText(getString(R.string.error_warning));
				}
			}

			@Override
			public void onError(com.android.volley.VolleyError volleyError) {
				volleyError.printStackTrace();
				// On a network failure the loading text is made visible again, because an earlier
				// successful load may have hidden it.
				getProgressBar(V9MasWalletBankListActivity.this).setVisibility(View.GONE);
				getLoadingText(V9MasWalletBankListActivity.this).setVisibility(View.VISIBLE);
				getLoadingText(V9MasWalletBankListActivity.this).setText(getString(R.string.error_warning));
			}
		};
	}

	public final void parseBanks(JSONArray source) {
		try {
			// Clearing first means repeated fetches on each resume replace the list rather than
			// append to it.
			banks.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			UserBank obj;
			int count = source.length();
			// The loading views are hidden once the list is read, an empty one too.
			if(source.length() > 0){
				for (int i = 0; i < count; i++) {
					obj = mapper.readValue(source.getJSONObject(i).toString(), UserBank.class);
					// Entries equal to one already added, by UserBank's equals, are dropped. If a
					// single entry fails to parse, the catch leaves the list holding only the
					// entries read so far.
					if (!banks.contains(obj)) {
						banks.add(obj);
					}
				}
			}
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		listView=(ListView) findViewById(R.id.bank_lv);
		progressBar = (ProgressBar) findViewById(R.id.bank_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		loadingText = (TextView) findViewById(R.id.bank_tv);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(getString(R.string.address_book_loading_pleas_wait));

		// context must already be set here, because the adapter inflates rows with it; onCreate
		// assigns it before calling initView.
		adapter = new BankAdapter(context, banks);
		listView.setAdapter(adapter);
		addLayout = (LinearLayout) findViewById(R.id.add_ll);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bank_list);
		StatusBarHelper.setStatusBar(this,true);
		memberId= CrashApplication.getInstance().getMemberId();
		inflater = LayoutInflater.from(this);

		bankId = getIntent().getIntExtra("bank_id",0);

		context = this;
		initView();
		bindEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		fetchBankList();
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	/**
	 * Adapter over the activity's banks list. It is an inner class so that it can read bankId and
	 * call setResult and finish on the activity.
	 */
	public class BankAdapter extends BaseAdapter {
		public Context context;
		public List<UserBank> banks;
		public BankAdapter(Context context,List<UserBank> userBanks){
			this.context=context;
			this.banks=userBanks;
		}
		@Override
		public UserBank getItem(int i) {
			return banks.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position serves as the item id.
			return i;
		}

		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is supplied, and its child views
			// are cached in a ViewHolder tag so they are not looked up again.
			if(view==null){
				view = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bank_item,null);
				holder=new ViewHolder();
				holder.selectIcon=(ImageView) view.findViewById(R.id.select);
				holder.nameText=(TextView) view.findViewById(R.id.name_tv);
				holder.accountText=(TextView) view.findViewById(R.id.account_tv);
				holder.typeText=(TextView) view.findViewById(R.id.type_tv);
				holder.container=(RelativeLayout) view.findViewById(R.id.relativeLayout);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			final UserBank bank=banks.get(i);
			// Keeps the last four characters of the account; e.g. a 16-character account keeps
			// indexes 12 to 15. The account must be at least four characters long.
			String accountTail=bank.getAccount().substring(bank.getAccount().length()-4);
			holder.nameText.setText(bank.getBankOpen());
			holder.accountText.setText("**** **** **** "+accountTail);
			// Only sign type "2" shows the corporate label; for every other type the label is
			// hidden, which also resets a recycled row.
			if("2".equals(bank.getSignType())){
				holder.typeText.setText("2".equals(bank.getSignType())?"对公":"");
				holder.typeText.setVisibility(View.VISIBLE);
			}else{
				holder.typeText.setVisibility(View.GONE);
			}
			// Both branches set visibility, so a recycled row never keeps the mark from a previous
			// bank.
			if(bankId==bank.getId()){
				holder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				holder.selectIcon.setVisibility(View.GONE);
			}
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(BankAdapter.this),V9MasWalletWithdrawPersonActivity.class);
					intent.putExtra("bank", bank);
					// Result code 1 with the "bank" extra goes back to whichever activity started
					// this one for a result, and finish closes the list.
					setResult(1,intent);
					finish();
					Log.i("TAG", String.valueOf(bank.getId()));
				}
			});
			return view;
		}
		public class ViewHolder{
			public ImageView selectIcon;
			public TextView nameText,accountText,typeText;
			public RelativeLayout container;
		}
		public static Context getContext(BankAdapter adapter){
			return adapter.context;
		}
	}
}

/*
 * Shows the signed-in member's bank cards, fetched from the server, as a list; tapping a card
 * returns it to the caller as the result. Each onResume hides the header and footer, sends a GET
 * through AuthRequest, and on success has parseBanks refill the shared banks list. It then
 * refreshes BankAdapter and shows the header and footer again. The card whose id equals the
 * "bank_id" extra is marked as selected. The footer opens TeacherAddPersonCardActivity, and the
 * list reloads when this screen resumes.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserBank;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are filled in onCreate through initView, so no other method may run before onCreate.
 */
public class TeacherBankListActivity extends Activity {

	public Context context;

	public ListView listView;
	public BankAdapter adapter;
	public ImageButton backButton;
	public ProgressBar progressBar;
	public TextView emptyText, titleText;

	public LinearLayout headView, footView;
	public TextView headTextView, footTextView;

	/**
	 * The same list object is handed to BankAdapter, so parseBanks changes what the adapter shows
	 * without building a new adapter.
	 */
	public List<UserBank> banks = new ArrayList<UserBank>();

	public int memberId;
	/**
	 * Id of the card to mark as selected; it is 0 when the caller sends no "bank_id" extra.
	 */
	public int bankId;
	public int page = 1;
	public LayoutInflater inflater;

	/*********************************************************************
	 * 事件处理
	 *********************************************************************/
	public void bindEvents() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The footer leads to the add-card screen with flag 1. The new card shows up because
		// onResume reloads the list on return.
		footTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TeacherAddPersonCardActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);

			}
		});

	}

	/**
	 * Runs on every onResume, so the list also reloads after the user returns from another screen.
	 */
	public final void requestBankList() {
		// 请求银行卡列表
		hide();
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/bank/list/" + memberId);

		// Nothing else is called on the request object after it is built; all handling is in these
		// two callbacks.
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(getString(R.string.error_warning));
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject resObj = new JSONObject(response);

					// Only code 0 counts as success. Any other code hides the progress bar and the
					// empty text and toasts the server's "message".
					if (resObj.getInt("code") == 0) {
						JSONObject dataObj = resObj.getJSONObject("data");
						JSONArray banks = dataObj.getJSONArray("list");

						// parseBanks changes the list in place, so notifyDataSetChanged must
						// follow for the ListView to redraw.
						parseBanks(banks);
						adapter.notifyDataSetChanged();

						// Undoes hide(); this happens only on success, so on failure the header
						// and footer stay hidden.
						headView.setVisibility(View.VISIBLE);
						footView.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);

						Toast.makeText(context, resObj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse failure shows the error text in place of the loading text and stops
					// the progress bar.
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
					emptyText.setText(getString(R.string.error_warning));
				}
			}

		};

	}

	/**
	 * 解析银行卡列表
	 */
	public final void parseBanks(JSONArray itemObj) {
		try {
			// Clearing first keeps the list from growing on each reload, because every onResume
			// calls this method.
			banks.clear();
			ObjectMapper mapper = new ObjectMapper();
			// Fields in the JSON that UserBank lacks are skipped instead of failing the whole
			// parse.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = itemObj.length();

			// On an empty array the list ends up empty, and the progress bar and loading text keep
			// their current visibility.
			if (itemObj.length() > 0) {
				for (int i = 0; i < len; i++) {
					// A bad element throws, and the catch below ends the loop, so the cards parsed
					// before it stay in the list.
					UserBank bank = mapper.readValue(itemObj.getJSONObject(i).toString(), UserBank.class);

					// contains uses UserBank.equals, so the list keeps only the first of any cards
					// that compare equal.
					if (!banks.contains(bank)) {
						banks.add(bank);
					}
				}

				progressBar.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the header and footer while a request runs so they don't frame a stale or empty list.
	 */
	public void hide() {
		headView.setVisibility(View.GONE);
		footView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestBankList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_bank_list);
		memberId = CrashApplication.getInstance().getMemberId();
		// The inflater is needed in initView, so it must be set before initView is called.
		inflater = LayoutInflater.from(this);
		bankId = getIntent().getIntExtra("bank_id", 0);
		// context must be set before initView, because the adapter is built with it there.
		context = this;
		initView();
		bindEvents();

	}

	public void initView() {

		headView = (LinearLayout) inflater.inflate(R.layout.teacher_bank_headview, null, false);
		footView = (LinearLayout) inflater.inflate(R.layout.teacher_bank_footview, null, false);
		headTextView = (TextView) headView.findViewById(R.id.head_tv);
		footTextView = (TextView) footView.findViewById(R.id.foot_tv);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		listView = (ListView) findViewById(R.id.bank_lv);
		progressBar = (ProgressBar) findViewById(R.id.bank_progressBar);
		emptyText = (TextView) findViewById(R.id.bank_tv);

		// The loading state starts visible here, and the request callbacks or parseBanks turn it
		// off.
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.address_book_loading_pleas_wait));

		adapter = new BankAdapter(context, banks);
		listView.setAdapter(adapter);
		// The header and footer are extra rows around the adapter's rows, so ListView positions
		// are offset from adapter positions by one.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);

	}

	/**
	 * Row positions from getView are adapter positions, so they index banks directly.
	 */
	public class BankAdapter extends BaseAdapter {

		public Context context;
		public List<UserBank> banks;

		public BankAdapter(Context context, List<UserBank> banks) {
			this.context = context;
			this.banks = banks;

		}

		public UserBank getItem(int position) {
			return banks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return banks.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is reused together with convertView through its tag, so the findViewById
			// lookups happen only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.teacher_bank_item, null);
				holder = new ViewHolder();
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserBank bank = banks.get(position);
			// Shows the last four characters of the account, for example "6222000012345678"
			// becomes "5678". The account must therefore be at least four characters long.
			String account = bank.getAccount().substring(bank.getAccount().length() - 4);
			holder.nameText.setText(bank.getBankOpen() + "(" + account + ")");
			// A recycled row can carry the icon state of another card, so both branches set
			// visibility explicitly.
			if (bankId == bank.getId()) {
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectIcon.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind so that a recycled row returns the card now
			// at its position.
			holder.container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TeacherWithDrawPersonActivity.class);
					// The caller reads the chosen card from the "bank" extra. The class named in
					// the intent plays no part in delivering a result.
					intent.putExtra("bank", bank);
					// The caller must test for result code 1, which is not RESULT_OK (-1).
					setResult(1, intent);
					finish();
					Log.i("TAG", bank.getId() + "");
				}

			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView selectIcon;
			public TextView nameText;
			public RelativeLayout container;
		}

	}

	/**
	 * 日期转字符串
	 */
	public static String getDateToString(Date date) {
		// Formats only the date part in the fixed GMT+08:00 offset, whatever the device's time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(date);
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
	
}

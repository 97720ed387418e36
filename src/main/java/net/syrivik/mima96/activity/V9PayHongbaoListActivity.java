/*
 * Lists the user's hongbao records from the server for one order and returns the user's pick to
 * the calling activity. The intent supplies the amount, the currently chosen id, orderId and
 * scope. fetchRecords sends these in a GET through AuthRequest, and a reply with code 0 is mapped
 * by updateRecords into the shared records list that HongbaoAdapter draws. Pull-to-refresh repeats
 * the fetch. Choosing a usable row, or the header row, finishes with result code 1 and extras that
 * describe the choice.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HongbaoRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9PayHongbaoListActivity extends Activity {

	/**
	 * Id passed in by the caller; the row with this id is drawn checked. It is -1 when the extra
	 * is absent.
	 */
	public int selectedId;
	public ImageButton backButton;
	public TextView emptyText, titleText;
	public ProgressBar progressBar;
	public ListView listView;
	public SwipeRefreshLayout refreshLayout;
	public Context context;
	/**
	 * Rebuilt in place by updateRecords, so the adapter, which reads this same list, sees each new
	 * set of rows.
	 */
	public List<HongbaoRecord> records = new ArrayList<HongbaoRecord>();
	public LayoutInflater inflater;
	public LinearLayout headerView;
	public LinearLayout frame;
	public HongbaoAdapter adapter;

	public String orderId;

	public String scope;

	/**
	 * Boxed from getDoubleExtra; it is -1 when missing, which appears as "-1.0" in the request
	 * address.
	 */
	public Double amount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_pay_select_hongbao);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		amount = getIntent().getDoubleExtra("amount", -1);
		selectedId = getIntent().getIntExtra("id", -1);
		orderId = getIntent().getStringExtra("orderId");
		scope = getIntent().getStringExtra("scope");


		initViews();
		setListeners();

		fetchRecords();
	}

	/**
	 * Must run after initViews, since it attaches to the header view and list created there.
	 */
	public final void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A header tap returns result 1 with from="OnClick" and no price or id, so the
				// caller can tell it apart from a record pick.
				Intent data = new Intent();
				data.putExtra("from", "OnClick");
				setResult(1, data);
				finish();
			}
		});

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count the header as 0, so the record index is position - 1:
				// tapping the first record (position 1) reads records.get(0). Rows that are not
				// usable do nothing and the screen stays open.
				if (records.get(position -1).isUseable()) {
					Intent data = new Intent();
					data.putExtra("from", "onItemClick");
					// The cast stores the price as a double extra.
					data.putExtra("price", (double)records.get(position -1).getPrice());
					data.putExtra("id", records.get(position -1).getId());
					setResult(1, data);

					finish();
				}


			}
		});
	}

	/**
	 * Builds the query by plain concatenation of uid, scope, amount and orderId; a null scope or
	 * orderId becomes the text "null", and an amount of 12.5 appears as "12.5".
	 */
	public final void fetchRecords() {
		String params = "https://api.service.example/apiv3/app/a2i/hongbao/my_list/" + CrashApplication.getInstance().getUid() + "?scope=" + scope + "&amount=" + amount +  "&orderId=" + orderId;
		String url = params;
		url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "hongbao_list", false) {

			@Override
			public void onSuccess(String response) {
				Log.i("response=", response);
				// The refresh spinner stops before parsing, so it ends even if parsing throws.
				refreshLayout.setRefreshing(false);
                try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject result = new JSONObject(response);
					int code = result.getInt("code");
					// Only code 0 refreshes the list; any other code shows the server's message
					// and keeps the current rows.
					if (code == 0) {
						JSONArray array = result.getJSONObject("data").getJSONArray("list");
						updateRecords(array);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
                    // Malformed JSON or missing keys are only logged, and the list keeps its
                    // current rows.
                    e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				// A failed request hides both spinners but leaves the empty-state text and the
				// current rows untouched.
				refreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				error.printStackTrace();
			}
		};
	}

	/**
	 * The progress bar stays visible until updateRecords hides it. The header is inflated without
	 * a parent and added to the list, which shifts record rows down by one position.
	 */
	public final void initViews() {

		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		emptyText = (TextView) findViewById(R.id.tv_no_teacher);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_mzy_teacher);
		listView = (ListView) findViewById(R.id.famous_person_list_view);
		frame = (LinearLayout) findViewById(R.id.famous_person_frame);
		titleText.setText(getString(R.string.select_hb));
		progressBar.setVisibility(View.VISIBLE);
		inflater = LayoutInflater.from(this);

		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView =  (LinearLayout)mInflater.inflate(R.layout.v9_red_bao_head, null, false);
		adapter = new HongbaoAdapter();

		listView.setAdapter(adapter);
		listView.addHeaderView(headerView);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				fetchRecords();

			}
		});
	}

	/**
	 * Replaces records with the reply's rows and hides the progress bar first. Each element is
	 * turned back into text and mapped to HongbaoRecord, ignoring unknown fields; a row equal, by
	 * HongbaoRecord.equals, to one already added is skipped. If mapping fails part-way, the rows
	 * parsed before the failure stay in the list.
	 */
	public final void updateRecords(JSONArray recordsJson) {
		ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
		progressBar.setVisibility(View.GONE);
		records.clear();
		try {
			if (recordsJson.length() > 0) {
				for (int m = 0; m < recordsJson.length(); m++) {
					HongbaoRecord hhRecord = mapper.readValue(
							recordsJson.get(m).toString(), HongbaoRecord.class);

					if (!records.contains(hhRecord)) {
						records.add(hhRecord);
					}

				}
				// The list is made visible and the empty text hidden only when the reply had rows.
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// records was cleared above, so it is empty exactly when the reply had no rows or failed
		// before the first one was added.
		if (records.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.hongbao_no_hongbao));
		}
	}

	/**
	 * Positions here index records directly, without the header offset that the ListView click
	 * positions carry.
	 */
	public class HongbaoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
			// takes its holder back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.v9_red_bag_item,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind sets the mark one way or the other, so a recycled row never keeps the
			// previous record's checked state.
			if (records.get(position).getId() == selectedId) {
				holder.checkImage.setBackgroundResource(R.drawable.choce_press);
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.choce_no);
			}
			holder.titleText.setText(records.get(position).getTitle());
			holder.useConditionText.setText(records.get(position)
					.getUseCondition());
			holder.dateText.setText(records.get(position)
					.getDuration());
			holder.scopeText.setText(records.get(position).getScopeName());
			holder.moneyText
					.setText(getString(R.string.teacher_withdraw_fuhao)
							+ String.valueOf(records.get(position).getPrice()));

			records.get(position).isUseable();

			return convertView;
		}

		public class ViewHolder {
			public TextView moneyText;
			public TextView labelText;
			public TextView dateText;
			public TextView titleText;
			public TextView useConditionText;
			public TextView scopeText;
			public ImageView topImage;
			public ImageView checkImage;
			public View itemView;

			public ViewHolder(View itemView) {
				this.itemView = itemView;
				topImage = (ImageView) itemView.findViewById(R.id.im_top);
				checkImage = (ImageView) itemView.findViewById(R.id.check_iv);
				moneyText = (TextView) itemView
						.findViewById(R.id.money_number_red);
				labelText = (TextView) itemView.findViewById(R.id.tv_1);
				titleText = (TextView) itemView.findViewById(R.id.title_tv);
				useConditionText = (TextView) itemView
						.findViewById(R.id.use_rule);
				dateText = (TextView) itemView.findViewById(R.id.date_tv);
				scopeText = (TextView) itemView.findViewById(R.id.scope_tv);
			}

		}

		public final void onItemStateChanged(ViewHolder holder,
				final boolean hasFocus, final int position) {
			adapter.notifyDataSetChanged();
		}

	}



}

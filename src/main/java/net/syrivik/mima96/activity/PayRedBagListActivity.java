/*
 * Shows the current user's hongbao records for a payment as a pull-to-refresh list and hands the
 * chosen one back to the caller. onCreate reads amount, id, orderId and scope from the launching
 * intent, sets up views and listeners, then builds the list request; each swipe refresh builds it
 * again. A response with code 0 is parsed into hongbaoRecords, the list the adapter reads, and the
 * row whose id equals the incoming id gets the checked icon. Tapping a usable row or the header
 * finishes with result code 1 and a "from" extra naming which was tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HongbaoRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRedBagListActivity extends Activity {
	public ImageButton btnMenu;
	public TextView txtAppTitle;
	public RelativeLayout rlNoSignTeacher;
	public TextView tvNoSignTeacher;
	public ProgressBar pbLoading;
	public ListView lvSignTeacher;
	public LinearLayout llMiddle;

	public Context context;
	/**
	 * Defaults to -1 when the extra is missing; being a Double it is appended to the URL as, for
	 * example, "50.0".
	 */
	public Double amount;
	/**
	 * Id of the record to show as checked; -1 when absent, so no row is checked unless a record
	 * itself has id -1.
	 */
	public int id;
	public String orderId;
	public String scope;

	public LayoutInflater inflater;
	public RedBagAdapter adapter;
	public LinearLayout headerLayout;
	public SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Cleared and refilled by parseRecords. Adapter index i is ListView position i + 1, because a
	 * header view sits at position 0.
	 */
	public List<HongbaoRecord> hongbaoRecords = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estimate_fragmemt);
		
		context = this;

		amount = getIntent().getDoubleExtra("amount", -1);
		id = getIntent().getIntExtra("id", -1);
		orderId = getIntent().getStringExtra("orderId");
		scope = getIntent().getStringExtra("scope");
		// initViews must run first: the listeners and the request callbacks use the views, adapter
		// and swipeRefreshLayout it assigns.
		initViews();
		bindListeners();
		requestHongbaoList();
	}

	public final void bindListeners() {
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayRedBagListActivity.this.finish();
			}
		});

		// Returns code 1 with from "OnClick" but no price or id, unlike a row tap.
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", "OnClick");
				setResult(1, intent);
				PayRedBagListActivity.this.finish();
			}
		});

		// Positions include the header, so position 1 maps to hongbaoRecords.get(0); rows that are
		// not usable are ignored and the screen stays open.
		lvSignTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择想要的组件
				if(hongbaoRecords.get(position - 1).isUseable()) {
					Intent in = new Intent();
					// 设置结果，并进行传送
					in.putExtra("from", "onItemClick");
					// Cast so the price always travels as a double extra.
					in.putExtra("price", (double) (hongbaoRecords.get(position - 1).getPrice()));
					in.putExtra("id", hongbaoRecords.get(position - 1).getId());
					PayRedBagListActivity.this.setResult(1, in);
					PayRedBagListActivity.this.finish();
				}

			}
		});
	}
	
	public final void requestHongbaoList() {
		StringBuilder builder = new StringBuilder();
		// With uid 7, scope "a", amount 50.0 and orderId "x" this gives
		// .../my_list/7?scope=a&amount=50.0&orderId=x; values are not URL-encoded, and a missing
		// string extra appends "null".
		builder.append("https://api.service.example/apiv3/app/a2i/hongbao/my_list/");
		builder.append(CrashApplication.getInstance().getUid())
				.append("?scope=")
				.append(scope)
				.append("&amount=")
				.append(amount)
				.append("&orderId=")
				.append(orderId);
		String url = UrlBuilder.appendAppParams(builder.toString());
		AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, url, "hongbao_list", false) {
			@Override
			public void onError(VolleyError error) {
				// On failure only the spinners stop; whatever list was shown stays.
				swipeRefreshLayout.setRefreshing(false);
				pbLoading.setVisibility(View.GONE);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("response=",response);
				swipeRefreshLayout.setRefreshing(false);
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					// Only code 0 counts as success; otherwise the server's message is toasted.
					// Any JSON error is caught and printed with no change on screen.
					if (code == 0) {
						JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
						parseRecords(jsonArray);
						adapter.notifyDataSetChanged();
					} else {
						String msg = json.getString("message");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public final void initViews() {
		btnMenu = (ImageButton) findViewById(R.id.menu_btn);
		txtAppTitle = (TextView) findViewById(R.id.txtAppTitle);
		rlNoSignTeacher = (RelativeLayout) findViewById(R.id.rl_recommend);
		tvNoSignTeacher = (TextView) findViewById(R.id.tv_no_teacher);
		pbLoading = (ProgressBar) findViewById(R.id.progressbar_mzy_teacher);
		// Stays visible until parseRecords or the error callback hides it.
		pbLoading.setVisibility(View.VISIBLE);
		lvSignTeacher = (ListView) findViewById(R.id.famous_person_list_view);
		llMiddle = (LinearLayout) findViewById(R.id.famous_person_frame);
		
		txtAppTitle.setText(getString(R.string.hongbao));
		inflater = LayoutInflater.from(this);
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerLayout = (LinearLayout) inflater1.inflate(R.layout.red_bao_head, null, false);

		adapter = new RedBagAdapter();
		lvSignTeacher.setAdapter(adapter);
		// The header takes position 0, which is why the item click listener subtracts one.
		lvSignTeacher.addHeaderView(headerLayout);

		swipeRefreshLayout =  findViewById(R.id.swipe_refresh_layout_home);
		//下拉刷新进度颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		//刷新监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A refresh repeats the same query; parseRecords replaces the list rather than
				// adding to it.
				requestHongbaoList();
			}
		});
	}

	public final void parseRecords(JSONArray jsonArray) {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		pbLoading.setVisibility(View.GONE);
		// Clearing first keeps repeated loads from stacking the same records.
		hongbaoRecords.clear();
		try {
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					HongbaoRecord record = objectMapper.readValue(jsonArray.get(i).toString(), HongbaoRecord.class);
					// Records equal, by HongbaoRecord's equals, to one already added are skipped.
					if(!hongbaoRecords.contains(record))
						hongbaoRecords.add(record);
				}
				adapter.notifyDataSetChanged();
				tvNoSignTeacher.setVisibility(View.GONE);
				lvSignTeacher.setVisibility(View.VISIBLE);
			} else {
				tvNoSignTeacher.setVisibility(View.VISIBLE);
				tvNoSignTeacher.setText(getString(R.string.hongbao_no_hongbao));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Records parsed before the failing element stay shown; the empty message appears only
			// if none were parsed.
			if (hongbaoRecords.isEmpty()) {
				tvNoSignTeacher.setVisibility(View.VISIBLE);
				tvNoSignTeacher.setText(getString(R.string.hongbao_no_hongbao));
			}
		}
	}

	public class RedBagAdapter extends BaseAdapter {

		public class ViewHolder {
			public TextView titleView;
			public TextView labelView;
			public TextView durationView;
			public TextView conditionView;
			public TextView priceView;
			public ImageView topImage;
			public TextView scopeView;
			public ImageView checkIcon;
			public View root;

			public ViewHolder(View view) {
				root = view;
				topImage = (ImageView) root.findViewById(R.id.im_top);
				checkIcon = (ImageView) root.findViewById(R.id.check_iv);
				priceView = (TextView) root.findViewById(R.id.money_number_red);
				labelView = (TextView) root.findViewById(R.id.tv_1);
				titleView = (TextView) root.findViewById(R.id.title_tv);
				conditionView = (TextView) root.findViewById(R.id.use_rule);
				durationView = (TextView) root.findViewById(R.id.date_tv);
				scopeView = (TextView) root.findViewById(R.id.scope_tv);
			}
		}

		@Override
		public int getCount() {
			return hongbaoRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return hongbaoRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.red_bag_item, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Compares with the id passed in by the caller to mark the current choice.
			if (hongbaoRecords.get(position).getId() == id) {
				viewHolder.checkIcon.setBackgroundResource(R.drawable.choce_press);
			} else {
				viewHolder.checkIcon.setBackgroundResource(R.drawable.choce_no);
			}

			// Both branches fill the same texts; usable records get the normal top image and a red
			// price, others a different image and the grey text color.
			if(hongbaoRecords.get(position).isUseable()) {
				viewHolder.topImage.setBackgroundResource(R.drawable.redbao_top);
				viewHolder.titleView.setText(hongbaoRecords.get(position).getTitle());
				viewHolder.conditionView.setText(hongbaoRecords.get(position).getUseCondition());
				viewHolder.durationView.setText(hongbaoRecords.get(position).getDuration());
				viewHolder.scopeView.setText(hongbaoRecords.get(position).getScopeName());
				// The price is prefixed with a string resource, e.g. prefix plus 5.0 gives prefix
				// + "5.0".
				viewHolder.priceView.setText(String.valueOf(getString(R.string.teacher_withdraw_fuhao) + hongbaoRecords.get(position).getPrice()));
				viewHolder.priceView.setTextColor(getResources().getColor(R.color.red));

			} else {
				viewHolder.topImage.setBackgroundResource(R.drawable.redbao_top_f);
				viewHolder.titleView.setText(hongbaoRecords.get(position).getTitle());
				viewHolder.conditionView.setText(hongbaoRecords.get(position).getUseCondition());
				viewHolder.durationView.setText(hongbaoRecords.get(position).getDuration());
				viewHolder.scopeView.setText(hongbaoRecords.get(position).getScopeName());
				viewHolder.priceView.setText(String.valueOf(getString(R.string.teacher_withdraw_fuhao) + hongbaoRecords.get(position).getPrice()));
				viewHolder.priceView.setTextColor(getResources().getColor(R.color.write_message_text));
			}

			// These four texts get the same color whether or not the record is usable.
			viewHolder.titleView.setTextColor(getResources().getColor(R.color.write_message_text));
			viewHolder.durationView.setTextColor(getResources().getColor(R.color.write_message_text));
			viewHolder.conditionView.setTextColor(getResources().getColor(R.color.write_message_text));
			viewHolder.scopeView.setTextColor(getResources().getColor(R.color.write_message_text));

			return convertView;
		}

		/**
		 * The holder, flag and position are not used; it only redraws the whole list.
		 */
		public final void onRecordChanged(ViewHolder holder, boolean isChecked, final int position) {

			PayRedBagListActivity.this.adapter.notifyDataSetChanged();
		}
	}


}

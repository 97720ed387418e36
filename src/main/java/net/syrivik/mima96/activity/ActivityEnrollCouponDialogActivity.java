/*
 * Shows a dialog-style list of coupon records handed in by the caller, lets the user pick among
 * them, and returns the picks. onCreate reads the list, the preselected ids, a phase string and an
 * index mode from the launching intent. It rebuilds the selected records by matching ids, then
 * shows either the list controls or the empty layout. The adapter draws rows and edits
 * selectedCoupons on each tap, and the radio row clears every pick. Entering a serial builds an
 * AuthRequest for a recharge endpoint, and on success the returned record is added, selected and
 * sent back with result code 2, as the sure button does.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;

import org.json.JSONObject;

public class ActivityEnrollCouponDialogActivity extends Activity {
	/**
	 * Replaced in onCreate by the intent's "list" extra before initViews runs, so the adapter
	 * wraps this same list object and records added to it later appear as rows.
	 */
	private List<CouponRecord> couponList = new ArrayList<CouponRecord>();
	private LayoutInflater inflater;
	private CouponAdapter adapter;
	/**
	 * Replaced by the "list2" extra; read only by the id matching in onCreate and appended to
	 * after a successful exchange.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * Working selection shown by the row icons and returned to the caller; contains and indexOf on
	 * it rely on CouponRecord's equals.
	 */
	private List<CouponRecord> selectedCoupons = new ArrayList<CouponRecord>();
	/**
	 * Display and selection mode from the intent, -1 when absent: 2 shows the serial number on
	 * each row, any other value shows the price, and 3 allows only one pick.
	 */
	private int index;
	private ImageButton backButton;
	private EditText snEditText;
	private TextView changeButton, sureButton, titleView;
	private RelativeLayout couponEmptyLayout;
	private String phase;
	private ProgressDialog progressDialog;
	private Context context;
	// 1 = idle, 2 = an exchange request is in progress
	private int exchangeState = 1;
	private ImageView radioButton;
	private RelativeLayout radioLayout, couponLayout;
	private RelativeLayout contentLayout;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_coupon_dialog);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		context = this;
		inflater = LayoutInflater.from(this);
		phase = getIntent().getStringExtra("phase");
		couponList = (ArrayList<CouponRecord>) getIntent().getSerializableExtra("list");
		// No null check follows, so the caller must always pass "list2" or the size call below
		// fails.
		selectedIds = getIntent().getIntegerArrayListExtra("list2");
		index = getIntent().getIntExtra("index", -1);
		initViews();
		// For each preselected id, scans couponList and adds the first record with that id;
		// intValue is needed because == on two Integer objects compares references. Ids with no
		// match are skipped. Example: ids [7, 9] against records with ids [3, 9, 7] give the
		// selection [record 7, record 9], in id order.
		if (selectedIds.size() > 0) {
			for (int i = 0; i < selectedIds.size(); i++) {
				for (int j = 0; j < couponList.size(); j++) {
					Log.i("id=", "" + (couponList.get(j).getId().intValue() == selectedIds.get(i).intValue()));
					if (couponList.get(j).getId().intValue() == selectedIds.get(i).intValue()) {
						selectedCoupons.add(couponList.get(j));
						Log.i("size=", "" + selectedCoupons.size());
						break;
					}
					Log.i("size==", "" + selectedCoupons.size());
				}
			}
			Log.i("size===", "" + selectedCoupons.size());
		}
		// With no coupons, only the empty layout shows; the selection controls and the sure button
		// are hidden until an exchange succeeds.
		if (couponList.size() > 0) {
			couponEmptyLayout.setVisibility(View.GONE);
			radioLayout.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.VISIBLE);
		}
		else {
			couponEmptyLayout.setVisibility(View.VISIBLE);
			radioLayout.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
			sureButton.setVisibility(View.GONE);
		}
		setClickListeners();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		snEditText = (EditText) findViewById(R.id.sn_et);
		changeButton = (TextView) findViewById(R.id.change);
		couponEmptyLayout = (RelativeLayout) findViewById(R.id.coupon_empty_rl);
		radioButton = (ImageView) findViewById(R.id.radio_btn);
		radioLayout = (RelativeLayout) findViewById(R.id.radio_rl);
		couponLayout = (RelativeLayout) findViewById(R.id.coupon_rl);
		sureButton = (TextView) findViewById(R.id.sure);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CouponAdapter(couponList);
		listView.setAdapter(adapter);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hands back the current selection and the full list, which may have grown, under result
		// code 2.
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("list", (Serializable) selectedCoupons);
				intent.putExtra("newList", (Serializable) couponList);
				setResult(2, intent);
				finish();
			}
		});
		// Acts as a "use none" option: it clears the selection, and its icon takes the same
		// checked drawable that rows use for a selected coupon.
		radioLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCoupons.clear();
				adapter.notifyDataSetChanged();
				radioButton.setBackgroundResource(R.drawable.enroll_man);
			}
		});
		changeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only serial only shows a tip, and no request is built.
				if ("".equals(snEditText.getText().toString().trim())) {
					Toast.makeText(context, getResources().getString(R.string.enroll_coupon_tip), Toast.LENGTH_SHORT)
							.show();
				}
				else {
					// Refuses a second submit while exchangeState is 2; every callback path of
					// submitCoupon sets it back to 1.
					if (exchangeState == 1) {
						if (NetworkUtils.isNetworkAvailable(context)) {
							submitCoupon(snEditText.getText().toString().trim());
						}
						else {
							ToastUtil.showCenterToast(context, getString(R.string.unsupport_network));
						}
					}
					else {
						ToastUtil.showCenterToast(context, getString(R.string.harmonious_warning));
					}
				}
			}
		});
	}

	private static class ViewHolder {
		TextView titleText, timeText, snText;
		ImageView stateImage, selectImage;
		RelativeLayout itemLayout;
	}

	public class CouponAdapter extends BaseAdapter {
		private List<CouponRecord> coupons;

		public CouponAdapter(List<CouponRecord> list) {
			coupons = list;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int i) {
			return coupons.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coupon_new_list_item, parent, false);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.snText = (TextView) convertView.findViewById(R.id.sn);
				holder.selectImage = (ImageView) convertView.findViewById(R.id.select);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.state);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CouponRecord coupon = coupons.get(position);
			holder.titleText.setText(coupon.getTitle());
			if (index == 2) {
				holder.snText.setText("券号：" + coupon.getSn());
			}
			else {
				holder.snText.setText("金额:¥" + coupon.getPrice());
			}
			// The state image is hidden on every row, including recycled ones.
			holder.stateImage.setVisibility(View.GONE);
			if (selectedCoupons.contains(coupon)) {
				holder.selectImage.setBackgroundResource(R.drawable.enroll_man);
			}
			else {
				holder.selectImage.setBackgroundResource(R.drawable.enroll_white);
			}
			// Any exception from setting or logging the duration is printed, and the row still
			// renders.
			try {
				holder.timeText.setText(coupon.getDuration());
				Log.i("time=", coupon.getDuration());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// A new listener is bound on each getView call, so it always acts on the coupon now
			// shown at this position.
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedCoupons.contains(coupon)) {
						int i = selectedCoupons.indexOf(coupon);
						selectedCoupons.remove(i);
					}
					else {
						// In mode 3, picking a new coupon first drops the earlier one, so [A]
						// becomes [B] after tapping B; other modes let picks accumulate.
						if (index == 3) {
							if (selectedCoupons.size() > 0) selectedCoupons.remove(0);
						}
						selectedCoupons.add(coupon);
					}
					Log.i("addlist", String.valueOf(selectedCoupons.size()));
					// The radio row shows as checked only when nothing is picked, mirroring the
					// "use none" option.
					if (selectedCoupons.size() == 0) {
						radioButton.setBackgroundResource(R.drawable.enroll_man);
					}
					else {
						radioButton.setBackgroundResource(R.drawable.enroll_white);
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Marks an exchange as busy and shows the progress dialog before building the request, so the
	 * guard in the change listener holds for the whole request.
	 */
	private void submitCoupon(final String inputSn) {
		exchangeState = 2;
		showDialg();
		Map<String, String> params = new HashMap<String, String>();
		// The server receives the user id, the trimmed serial and the phase from the launching
		// intent.
		params.put("uid", "" + CrashApplication.getInstance().getUid());
		params.put("sn", inputSn);
		params.put("phase", phase);
		String url = UrlBuilder.appendAppParams("https://api.coupons.example/apiv3/app/a2i/vipCard/recharge/byCouponSnForCourse");
		AuthRequest request = new AuthRequest(context, Request.Method.POST, url, "recharge_coupon", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				exchangeState = 1;
				// Resets the busy flag and hides the dialog before showing the timeout message.
				if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				ToastUtil.showCenterToast(context, ActivityEnrollCouponDialogActivity.this.getString(R.string.timeout_msg));
			}

			@Override
			public void onSuccess(String result) {
				Log.i("exchange result", result);
				// The dialog is dismissed before parsing, so a parse failure still leaves the
				// screen usable.
				if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success the serial field is cleared, a payment event is recorded with
					// Countly, and the server's message is shown.
					if (jsonObject.getBoolean("success")) {
						exchangeState = 1;
						snEditText.setText("");
						Map<String, Object> segmentation = new HashMap<String, Object>();
						segmentation.put("appVersion", "Android" + CrashApplication.version);
						segmentation.put("appPlat", "Android");
						segmentation.put("option", "dhm");
						segmentation.put("count", "1");
						Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", segmentation, 1);
						ToastUtil.showCenterToast(context, jsonObject.getString("message"));
						// The new record sits under data.couponRecord; unknown JSON properties are
						// ignored so extra server fields do not break mapping.
						JSONObject future = jsonObject.getJSONObject("data").getJSONObject("couponRecord");
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						CouponRecord couponRecord = mapper.readValue(future.toString(), CouponRecord.class);
						Log.i("couponRecord", couponRecord.toString());
						Log.i("couponRecord.getId", couponRecord.getId().toString());
						// The new record is selected, listed and remembered by id, then the
						// activity returns at once with both lists, so the user does not need to
						// tap the sure button.
						selectedCoupons.add(couponRecord);
						couponList.add(couponRecord);
						selectedIds.add(couponRecord.getId());
						couponEmptyLayout.setVisibility(View.GONE);
						radioLayout.setVisibility(View.VISIBLE);
						couponLayout.setVisibility(View.VISIBLE);
						sureButton.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.putExtra("list", (Serializable) selectedCoupons);
						intent.putExtra("newList", (Serializable) couponList);
						ActivityEnrollCouponDialogActivity.this.setResult(2, intent);
						ActivityEnrollCouponDialogActivity.this.finish();
					}
					else {
						// A rejected serial records a failure event, clears the busy flag and
						// shows the server's message; the activity stays open.
						Map<String, Object> segmentationCount = new HashMap<String, Object>();
						segmentationCount.put("appVersion", "Android" + CrashApplication.version);
						segmentationCount.put("appPlat", "Android");
						Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentationCount, 1);
						exchangeState = 1;
						ToastUtil.showCenterToast(context, jsonObject.getString("message"));
					}
				}
				catch (Exception e) {
					// A malformed response only clears the busy flag; no message is shown.
					e.printStackTrace();
					exchangeState = 1;
				}
			}
		};
	}

	/**
	 * Reuses one ProgressDialog across submits and skips showing it once the activity is
	 * finishing.
	 */
	public void showDialg() {
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.input_submiting));
			progressDialog.show();
		}
	}
}

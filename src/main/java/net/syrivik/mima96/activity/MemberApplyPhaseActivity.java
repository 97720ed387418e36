/*
 * Picks either a phase or a number from server-supplied lists and returns the choice to the caller
 * as an activity result. onCreate reads the int extra "result" as the mode. init then shows the
 * phase list for mode 2, or for mode 3 the number list for the phase id passed in the "phase"
 * extra. Each fetch refills a shared list (phases or numbers) that its adapter already holds, then
 * notifies that adapter. Tapping a row finishes with a result code equal to the mode, and one
 * progress dialog opened before each fetch is closed by the response callbacks or onDestroy.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MemberNumber;
import net.syrivik.mima96.domain.Phase;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import app.adapter4.MemberNumberAdapter;

public class MemberApplyPhaseActivity extends Activity {
	public ImageButton backButton;
	public TextView titleView;
	public ListView cityList;
	public PhaseAdapter phaseAdapter;
	public MemberNumberAdapter numberAdapter;
	public int mode;
	public String className = getClass().getSimpleName();
	/**
	 * Returned by loadPhases and held by PhaseAdapter; parsePhases refills this same instance.
	 */
	public List<Phase> phases = new ArrayList<Phase>();
	public Phase selectedPhase;
	public MemberNumber selectedNumber;
	/**
	 * Returned by loadNumbers and handed to MemberNumberAdapter; parseNumbers refills this same
	 * instance.
	 */
	public List<MemberNumber> numbers = new ArrayList<MemberNumber>();
	public ListView provinceList;
	public Context context;
	public int extraCount;
	/**
	 * Phase chosen earlier, read from the "phase" extra in mode 3; -1 when the extra is absent.
	 */
	public int phaseId;
	public ProgressDialog progressDialog;
	
		public void fetchPhaseJson() {
			
			String url = "https://api.service.example/apiv3/app/a2i/utils/phase/get_list_json";
			url = UrlBuilder.appendAppParams(url);
			new AuthRequest(getApplicationContext(),Request.Method.GET,url,"get_phase",false) {
				
				@Override
				public void onSuccess(String response) {
					// The dialog is closed before parsing, so it goes away even if the parse
					// throws.
					if (null != getProgressDialog(MemberApplyPhaseActivity.this) && getProgressDialog(MemberApplyPhaseActivity.this).isShowing()) {
						getProgressDialog(MemberApplyPhaseActivity.this).dismiss();
					}
					try {
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
						
						JSONObject resultJsonObject = new JSONObject(response);
						int code = resultJsonObject.getInt("code");
						// Only code 0 is treated as success; here "data" is itself the array of
						// phases. Any other code shows the server's message.
						if(code == 0){
							JSONArray allListJsonArray = resultJsonObject.getJSONArray("data");
							fillPhases(MemberApplyPhaseActivity.this, allListJsonArray);
							// Must follow fillPhases so the list view re-reads the refilled phases
							// list.
							getPhaseAdapter(MemberApplyPhaseActivity.this).notifyDataSetChanged();
						}else{
							ToastUtil.showCenterToast(getApplicationContext(), resultJsonObject.getString("message"));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
					if (null != getProgressDialog(MemberApplyPhaseActivity.this) && getProgressDialog(MemberApplyPhaseActivity.this).isShowing()) {
						getProgressDialog(MemberApplyPhaseActivity.this).dismiss();
					}
				}
			};
		}
		
		/**
		 * Starts the fetch and returns the same phases list that the callback later refills.
		 * AppConfig.isTimeout is a static flag: when it is set, it is reset, a toast is shown and
		 * null is returned. With null, PhaseAdapter's getCount reports 0 rows.
		 */
		public List<Phase> loadPhases(){
			fetchPhaseJson();
			if(AppConfig.isTimeout){
				Toast.makeText(getApplicationContext(), R.string.timeout_msg, Toast.LENGTH_SHORT).show();
				AppConfig.isTimeout = false;
				return null;
			}else{
				return phases;
			}
		}
		
		public static void fillPhases(MemberApplyPhaseActivity listActivity,JSONArray jsonArray){
			listActivity.parsePhases(jsonArray);
		}
		
		
		public void fetchNumberJson(int phaseId) {
			
			// The phase id is the last path segment: phase 3 ends the path with /get_list_json/3.
			String url = "https://api.service.example/apiv3/app/a2i/utils/num/get_list_json/"+phaseId;
			url = UrlBuilder.appendAppParams(url);
			new AuthRequest(getApplicationContext(),Request.Method.GET,url,"get_num",false) {
				
				@Override
				public void onSuccess(String response) {
					if (null != getProgressDialog(MemberApplyPhaseActivity.this) && getProgressDialog(MemberApplyPhaseActivity.this).isShowing()) {
						getProgressDialog(MemberApplyPhaseActivity.this).dismiss();
					}
					try {
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
						
						JSONObject resultJsonObject = new JSONObject(response);
						int code = resultJsonObject.getInt("code");
						// Only code 0 is treated as success; the numbers are the "data" array
						// itself.
						if(code == 0){
							JSONArray allListJsonArray = resultJsonObject.getJSONArray("data");
							fillNumbers(MemberApplyPhaseActivity.this, allListJsonArray);
							// Must follow fillNumbers so the number list re-reads the refilled
							// numbers list.
							getNumberAdapter(MemberApplyPhaseActivity.this).notifyDataSetChanged();
						}else{
							ToastUtil.showCenterToast(getApplicationContext(), resultJsonObject.getString("message"));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
					if (null != getProgressDialog(MemberApplyPhaseActivity.this) && getProgressDialog(MemberApplyPhaseActivity.this).isShowing()) {
						getProgressDialog(MemberApplyPhaseActivity.this).dismiss();
					}
				}
			};
		}
		
		/**
		 * Same flow as loadPhases for numbers: returns the shared numbers list, or null after
		 * resetting a set timeout flag.
		 */
		public List<MemberNumber> loadNumbers(int phaseId){
			fetchNumberJson(phaseId);
			if(AppConfig.isTimeout){
				Toast.makeText(getApplicationContext(), R.string.timeout_msg, Toast.LENGTH_SHORT).show();
				AppConfig.isTimeout = false;
				return null;
			}else{
				return numbers;
			}
		}
		
		public static void fillNumbers(MemberApplyPhaseActivity listActivity,JSONArray jsonArray){
			listActivity.parseNumbers(jsonArray);
		}
		

	// // 解析JSON数组 添加到集合
	public final void parsePhases(JSONArray jsonArray) {
		// Clearing first makes a repeated fetch replace rows. Duplicates, by Phase.equals, are
		// skipped, and each raw object is logged. A parse failure ends the loop and keeps the
		// entries parsed before it.
		phases.clear();
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Phase phase= mapper.readValue(jsonObject.toString(), Phase.class);
				Log.i(className, jsonObject.toString());
				if (!phases.contains(phase)) {
					phases.add(phase);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// // 解析JSON数组 添加到集合
	public final void parseNumbers(JSONArray jsonArray) {
		// Same rules as parsePhases: clear, log each raw object, skip entries equal to an earlier
		// one, and stop at the first failure.
		numbers.clear();
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MemberNumber number= mapper.readValue(jsonObject.toString(), MemberNumber.class);
				Log.i(className, jsonObject.toString());
				if (!numbers.contains(number)) {
					numbers.add(number);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ProgressDialog getProgressDialog(MemberApplyPhaseActivity activity){
		return activity.progressDialog;
	}
	
	public static PhaseAdapter getPhaseAdapter(MemberApplyPhaseActivity activity){
		return activity.phaseAdapter;
	}
	
	public static MemberNumberAdapter getNumberAdapter(MemberApplyPhaseActivity activity){
		return activity.numberAdapter;
	}

	/**
	 * Needs mode already set by onCreate. Both lists exist in the layout, and mode 3 swaps which
	 * one is visible.
	 */
	public void init() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		cityList = (ListView) findViewById(R.id.city_spinner);
		provinceList = (ListView) findViewById(R.id.province_spinner);
		titleView = (TextView) findViewById(R.id.txtCountResultTitle);

		if (mode == 2) {
			titleView.setText(getIntent().getExtras().getString("title"));
			showDialg();
			// The dialog is shown before loadPhases starts the request, so the callback has a
			// dialog to dismiss.
			phaseAdapter = new PhaseAdapter(context, loadPhases());
			provinceList.setAdapter(phaseAdapter);
			provinceList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Returns the phase name under "result" and its phase value under
							// "phase", with result code 2.
							selectedPhase = phaseAdapter.getItem(position);
							Intent intent = new Intent();
							intent.putExtra("result", selectedPhase.getName());
							intent.putExtra("phase", selectedPhase.getPhase());
							setResult(2, intent);
							finish();
						}

					});
		}

		if (mode == 3) {
			titleView.setText(getIntent().getExtras().getString("title"));
			// Phase id defaults to -1 when the caller did not pass "phase".
			phaseId = getIntent().getIntExtra("phase",-1);
			provinceList.setVisibility(View.GONE);
			cityList.setVisibility(View.VISIBLE);
			showDialg();
			numberAdapter= new MemberNumberAdapter(context, loadNumbers(phaseId));
			cityList.setAdapter(numberAdapter);
			cityList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Returns the label under "result", the city under "memberNumber" and
							// the id under "number", with result code 3.
							selectedNumber= numberAdapter.getItem(position);
							Intent intent = new Intent();
							intent.putExtra("result", selectedNumber.getLabel());
							intent.putExtra("memberNumber", selectedNumber.getCity());
							intent.putExtra("number", selectedNumber.getId());
							
							setResult(3, intent);
							finish();
						}
					});
		}

		// 按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_province_new);
		context = this;
		// Mode must be read before init, which branches on it.
		mode = getIntent().getIntExtra("result", -1);
		init();
	}

	/**
	 * Caches a phase row's views in its tag so recycled rows skip findViewById.
	 */
	public static class PhaseViewHolder {
		public TextView nameView;
		public ImageView arrowView;
	}
	
	public class PhaseAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<Phase> phases;
		public Context context;

		public PhaseAdapter(Context context, List<Phase> items) {
			this.context = context;
			this.phases = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Phase getItem(int position) {
			return phases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Tolerates the null list that loadPhases returns after a timeout, reporting 0 rows.
			return null != phases ? phases.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhaseViewHolder holder;
			Phase phase = getItem(position);
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.member_apply_phase_item,
						parent, false);
				holder = new PhaseViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				 holder.arrowView = (ImageView)
				 convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (PhaseViewHolder) convertView.getTag();
			}

			// The arrow is hidden on every row. A phase whose getPhase() is null leaves the name
			// view with whatever text it already had, from the layout or a recycled row.
			if (null != phases && null != phase) {
				holder.arrowView.setVisibility(View.GONE);
				if (null != phase.getPhase()) {
					holder.nameView.setText(phase.getName());
				}
			}
			return convertView;
		}
	}

	public void showDialg() {
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dismisses a showing dialog before super.onDestroy, so it does not outlive the activity's
		// window.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly start and stop calls are paired per activity so the SDK can track when this
		// screen is visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
}

/*
 * Lets the user pick a province or, given a province id, one of its cities, and returns the pick
 * to the calling screen as an activity result. The int extra "result" sets the mode: 4 lists
 * provinces in provinceList, 5 lists the cities of the "province" extra in cityList, and any other
 * value only wires the back button. Both modes call the same endpoint, with 0 for the province
 * list. The shared provinces field is the list the adapter shows: parseProvinces refills it in
 * place from the response, and notifyDataSetChanged redraws it. A progress dialog opened before
 * the fetch is closed by either request callback.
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

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Province;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑会员信息，省入口
 * */

public class MemberApplyProvinceActivity extends Activity {

	public ImageButton backButton;
	public ListView provinceList;
    public ListView cityList;
	public ProvinceAdapter adapter;
	public Context context;
	public int provinceId;
	public int mode;
	public TextView titleText;
	public Province selectedProvince;
	public Province selectedCity;
	/**
	 * Shared with the adapter by reference. parseProvinces clears and refills this same object
	 * instead of replacing it, so the adapter sees the new rows once notifyDataSetChanged runs.
	 */
	public List<Province> provinces = new ArrayList<Province>();
	public String tag = getClass().getSimpleName();
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_province_new);
		context = this;

		// Read as the mode, not as a result. The default -1 matches neither 4 nor 5, so no list is
		// loaded.
		mode = getIntent().getIntExtra("result", -1);
		initViews();
	}

	/**
	 * Adapts a list of Province to rows that show only the title, with the arrow image hidden.
	 */
	public class ProvinceAdapter extends BaseAdapter {
		public List<Province> provinces;
		public LayoutInflater inflater;
		public Context context;

		public ProvinceAdapter(Context context, List<Province> pros) {
			this.context = context;
			this.provinces = pros;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// A null list, which loadProvinces or loadCities return after a timeout, shows as an
			// empty list instead of throwing.
			if (provinces != null) {
				return provinces.size();
			} else {
				return 0;
			}
		}

		@Override
		public Province getItem(int position) {

			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Ids are just row positions. The click handlers read the item through getItem, not
			// through the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Province province = getItem(position);
			// Each row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.member_apply_phase_item, parent,
						false);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.arrowImage = (ImageView) convertView
						.findViewById(R.id.arrow);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if ((provinces != null) && (province != null)) {
				holder.arrowImage.setVisibility(View.GONE);
				if (province.getTitle() != null) {
					holder.nameText.setText(province.getTitle());

				}
			}
			return (convertView);
		}

	}

	public static class ViewHolder {
		public TextView nameText;
		public ImageView arrowImage;
	}

	/**
	 * Fetches region data: loadProvinces passes 0 and loadCities passes a province id. On a reply
	 * with code 0, the data array is parsed into provinces and the list is redrawn. Any other code
	 * shows the server's message in a centered toast. Network errors and parse failures are only
	 * printed, and both callbacks first close the progress dialog.
	 */
	public void fetchProvinceJson(Integer props) {
		
		
		String url = "https://api.service.example/apiv3/app/a2i/utils/province/" + props;
		url = UrlBuilder.appendAppParams(url);
		
		AuthRequest authRequest = new AuthRequest(getApplicationContext(),
				Request.Method.GET, url, "get_provincce",false) {

			@Override
			public void onError(VolleyError error) {
				// Checked for null because the dialog exists only after showDialg has run.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				

				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject object = new JSONObject(response);
					int code = object.getInt("code");
					if (code == 0) {
						JSONArray array = object.getJSONArray("data");
						parseProvinces(array);
						adapter.notifyDataSetChanged();
					} else {
						String msg = object.getString("message");
						ToastUtil
								.showCenterToast(MemberApplyProvinceActivity.this.getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 加载某个省下所有的城市
	 * */
	public List<Province> loadCities(int pro) {

		fetchProvinceJson(pro);
		// The flag is a global in AppConfig. It is cleared right after the toast so that a later
		// check does not report this same timeout again.
		if (AppConfig.netCallTimedOut) {

			Toast.makeText(getApplicationContext(), R.string.timeout_msg,
					Toast.LENGTH_SHORT).show();
			AppConfig.netCallTimedOut = false;
			return null;
		}
		// This is the shared field, holding whatever parseProvinces last stored. The fetched rows
		// are put into it in onSuccess, which also redraws the adapter.
		return provinces;
	}

	/**
	 * 加载所有省
	 * */
	public List<Province> loadProvinces() {

		fetchProvinceJson(0);
		if (AppConfig.netCallTimedOut) {
			Toast.makeText(getApplicationContext(), R.string.timeout_msg,
					Toast.LENGTH_SHORT).show();
			AppConfig.netCallTimedOut = false;
			return null;
		}

		return provinces;
	}

	public final void initViews() {

		backButton = (ImageButton) findViewById(R.id.back_btn);
		provinceList = (ListView) findViewById(R.id.province_spinner);
		cityList = (ListView) findViewById(R.id.city_spinner);
		titleText = (TextView) findViewById(R.id.txtCountResultTitle);

		// 修改省
		if (mode == 4) {
			// getExtras() is dereferenced directly. It cannot be null here, because reaching mode
			// 4 requires the "result" extra.
			titleText.setText(getIntent().getExtras().getString("title"));

			showDialg();
			adapter = new ProvinceAdapter(context, loadProvinces());// 读取省份数据赋予adapter
			provinceList.setAdapter(adapter);

			provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    selectedProvince = adapter.getItem(position);

                    Intent intent = new Intent();
                    intent.putExtra("result", selectedProvince.getTitle());
                    intent.putExtra("province", selectedProvince.getId());
                    // The result code repeats the mode, 4, so the caller can tell a province pick
                    // from a city pick (5). The title goes under "result" and the id under
                    // "province".
                    setResult(4, intent);
                    finish();

                }
            });
		}

		// 修改市
		if (mode == 5) {
			titleText.setText(getIntent().getExtras().getString("title"));
			// The default -1 is passed unchecked to loadCities and becomes part of the request
			// URL.
			provinceId = getIntent().getIntExtra("province", -1);

			// Mode 5 swaps the visible list: the province list is hidden, and the city list is
			// shown with a fresh adapter of the same class.
			provinceList.setVisibility(View.GONE);
	
			showDialg();

			adapter = new ProvinceAdapter(context, loadCities(provinceId));// 读取市份数据赋予adapter
			cityList.setVisibility(View.VISIBLE);
			cityList.setAdapter(adapter);

			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    selectedCity = adapter.getItem(position);

                    Intent intent = new Intent();
                    intent.putExtra("result", selectedCity.getTitle());
                    intent.putExtra("city", selectedCity.getId());
                    // Result code 5, with the city's title under "result" and its id under "city".
                    setResult(5, intent);
                    finish();

                }
            });
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 回退事件
				finish();
			}
		});
	}

	/**
	 * Replaces the contents of the shared list with one Province per JSON object, mapped by
	 * Jackson with unknown fields ignored. An entry equal to one already kept, by Province.equals,
	 * is dropped. If any element fails to parse, the loop stops there and the rows already added
	 * stay.
	 */
	public final void parseProvinces(JSONArray array) {
		provinces.clear();
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int length = array.length();
			for (int i = 0; i < length; i++) {

				JSONObject nodeProvince = array.getJSONObject(i);
				Province province = mapper.readValue(nodeProvince.toString(),
						Province.class);
				Log.i(tag, nodeProvince.toString());

				if (provinces.contains(province)) {
				} else {
					provinces.add(province);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reuses one dialog per activity, so repeated calls do not stack dialogs. It stays up until a
	 * request callback dismisses it.
	 */
	public void showDialg() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(MemberApplyProvinceActivity.this);
		}
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
	}

	@Override
	public void onStart() {
		
		super.onStart();
		// Countly session tracking starts here and is closed in onStop.
		Countly.sharedInstance().onStart(this);

	}

	@Override
	public void onStop() {

		super.onStop();

		Countly.sharedInstance().onStop();

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {

		super.onResume();
	}
}

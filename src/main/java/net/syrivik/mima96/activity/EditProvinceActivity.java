/*
 * Lets the user choose a province and then one of its cities from server lists shown in two
 * ListViews, and hands the choice back to the caller. getProfession(id) fetches the children of
 * id, with 0 meaning the top level, and passes the reply's data array to populateList.
 * populateList fills either provinces or cities depending on currentId, which is the shared state
 * that picks the level and lets stale replies be dropped. Tapping a province stores it and fetches
 * its cities. Tapping a city stores it and opens a confirm dialog that sets the result and
 * finishes. Back at city level reloads the provinces instead of leaving.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Province;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter4.ProvinceSpinnerAdapter;

public class EditProvinceActivity extends Activity {
	public String className = getClass().getSimpleName();
	public ProvinceSpinnerAdapter provinceAdapter;
	public ProvinceSpinnerAdapter cityAdapter;
	public ImageButton backButton;
	public ProgressDialog progressDialog;
	/**
	 * Parent id of the last request; 0 means the province level, any other value the city level of
	 * that province.
	 */
	public int currentId;
	public int provinceId;
	public String provinceName;
	public int cityId;
	public String cityName;
	public ListView provinceList;
	public ListView cityList;
	/**
	 * Taken from the "form" extra (default 0) and reused as the result code in setResult.
	 */
	public int resultCode;

	public List<Province> provinces = new ArrayList<Province>();
	public List<Province> cities = new ArrayList<Province>();
	public Context context;

	public void getProfession(final int id) {
		// Set before the request so a late reply can be recognised: tap province 5 and then go
		// back to 0, and the reply for 5 arrives while currentId is 0, so it is dropped.
		this.currentId = id;
		showDialg();
		String uri = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/utils/province/"+id);
		new AuthRequest(getApplicationContext(),Request.Method.GET, uri.toString(), "get_provincce", false) {
			@Override
			public void onError(VolleyError error) {
				// On failure the dialog is dismissed and a load_fail toast shown; both lists keep
				// their current contents.
				if (EditProvinceActivity.this.progressDialog != null && EditProvinceActivity.this.progressDialog.isShowing()) {
					EditProvinceActivity.this.progressDialog.dismiss();
				}
				error.printStackTrace();
				ToastUtil.showCenterToast(EditProvinceActivity.this.getApplicationContext(), getString(R.string.load_fail));
			}

			
			public void onSuccess(String body) {
				// Ignores replies for any id other than the one requested last.
				if (id != EditProvinceActivity.this.currentId) {
					return;
				}
				if (EditProvinceActivity.this.progressDialog != null && EditProvinceActivity.this.progressDialog.isShowing()) {
					EditProvinceActivity.this.progressDialog.dismiss();
				}
				JSONObject jBody= null;
				JSONArray jData =null;
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					jBody = new JSONObject(body);
					int code = jBody.getInt("code");
					
					// Only code 0 carries a data array. Other codes show the server message, and
					// any parse error is printed with no toast, leaving the lists as they were.
					if (code == 0) {
						jData = jBody.getJSONArray("data");
						EditProvinceActivity.this.populateList(jData);
					}else {
						ToastUtil.showCenterToast(EditProvinceActivity.this.getApplicationContext(),jBody.getString("message"));
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 忽略系统字体缩放
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();

		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null) {
				// Resets the scale on every call, for example 1.3 back to 1, and pushes the
				// changed configuration into the resources so text sizes ignore the user's system
				// setting.
				if (config.fontScale != 1) {// 非默认值
					config.fontScale = 1; // 设置默认
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}

	public void showCityConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.my_info_selecte_city));
		builder.setMessage(cityName);
		// The dialog can only be closed with one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				
				Intent intent = new Intent();
				// Both levels are returned; provinceName and provinceId were stored when the
				// province row was tapped.
				intent.putExtra("pName", provinceName);
				intent.putExtra("cName", cityName);
				intent.putExtra("pId", provinceId);
				intent.putExtra("cId", cityId);
				EditProvinceActivity.this.setResult(resultCode, intent);
				
				EditProvinceActivity.this.finish();
			}
		});
		// Cancel only closes the dialog, so the city list stays open for another pick.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		((TextView)findViewById(R.id.txtCountResultTitle)).setText("编辑城市");
		provinceList = (ListView) findViewById(R.id.province_spinner);
		cityList = (ListView) findViewById(R.id.city_spinner);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same logic as onBackPressed: leave at province level, otherwise return to
				// provinces by fetching id 0.
				if (EditProvinceActivity.this.currentId == 0) {
					EditProvinceActivity.this.finish();
				} else {
					EditProvinceActivity.this.provinceList.setVisibility(View.VISIBLE);
					EditProvinceActivity.this.cityList.setVisibility(View.GONE);
					EditProvinceActivity.this.getProfession(0);
				}

			}
		});

	}

	
	public void onBackPressed() {
		// super is not called, so at city level Back swaps the lists and reloads provinces instead
		// of finishing.
		if (EditProvinceActivity.this.currentId == 0) {
			EditProvinceActivity.this.finish();
		} else {
			EditProvinceActivity.this.provinceList.setVisibility(View.VISIBLE);
			EditProvinceActivity.this.cityList.setVisibility(View.GONE);
			EditProvinceActivity.this.getProfession(0);
		}
	}

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_province_new);
		context = EditProvinceActivity.this;
		resultCode = getIntent().getIntExtra("form", 0);
		initViews();
		// Starts at the top level; currentId becomes 0.
		getProfession(0);
		
	}
 
	public void onPause() {
	    super.onPause();
	}
	 
	public void onResume() {
	    super.onResume();
	    
	}
	  
	public void onStart() {
		 super.onStart();
		// Countly session tracking is paired with onStop.
		Countly.sharedInstance().onStart(this);
	}
	  
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public final void populateList(JSONArray array) {

		// Only the list for the current level is cleared; the other keeps its old entries.
		if (currentId == 0) {
			this.provinces.clear();
		} else {
			this.cities.clear();
		}
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			
			int count = array.length();
			 
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				 
				// Each element is turned back into a string and bound to Province, with unknown
				// fields ignored.
				Province province = mapper.readValue(jsonObject.toString(), Province.class);
				 
				if (currentId == 0) {
					// Entries equal to one already present, by Province.equals, are skipped.
					if (!this.provinces.contains(province)) {
						this.provinces.add(province);
					}
				} else {
					if (!this.cities.contains(province)) {
						this.cities.add(province);
					}
				}
			}
			

			if (currentId == 0) {
				  // A new adapter and listener are installed on each load.
				  provinceAdapter = new ProvinceSpinnerAdapter(context, provinces);
		
				 provinceList.setAdapter(provinceAdapter);

				 provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position indexes the provinces list directly, so the adapter must show
						// items in list order.
						Province province = (Province) EditProvinceActivity.this.provinces.get(position);
						EditProvinceActivity.this.provinceName = province.getTitle();
						EditProvinceActivity.this.provinceId = province.getId();
						EditProvinceActivity.this.getProfession(province.getId());
					}

				});
			} else {
				// Switches the screen to the city level.
				provinceList.setVisibility(View.GONE);
				 
				  cityAdapter = new ProvinceSpinnerAdapter(context, cities);
		
				  cityList.setAdapter(cityAdapter);
				  cityList.setVisibility(View.VISIBLE);
				  cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Province province = (Province) EditProvinceActivity.this.cities.get(position); 
						
						EditProvinceActivity.this.cityName = province.getTitle();
						EditProvinceActivity.this.cityId = province.getId();
						EditProvinceActivity.this.showCityConfirmDialog();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialg() {
		// One dialog is created and reused for every load.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setMessage("努力加载中...");
		this.progressDialog.show();
	}
}

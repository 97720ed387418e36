/*
 * Lets the user pick a home location in a bottom sheet and then posts it with saveCity. The
 * location is either a domestic province, city and district path loaded one level at a time, or an
 * entry from a server-supplied overseas list. Shared fields carry state between callbacks: level
 * and parentId decide which list the next reply fills, the name and id fields collect the domestic
 * path, pickMode records the chosen tab, and saving blocks duplicate submissions. After a
 * successful save the user moves to V10UserReportFormActivity and this screen closes.
 */
package net.syrivik.mima96.activity.uc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.selector.CityAdapter;
import app.ui.selector.UserCityAdapter;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.system.City;
import net.syrivik.mima96.domain.uc.UserCity;
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市地区选择
 * 
 * 业务逻辑：
 * 1. 国内省市区三级联动，或选择海外城市
 * 2. 调用saveCity接口保存用户城市信息
 */
public class V10UserCityActivity extends BaseActivity {
	public List<UserTagType> tagTypes = new ArrayList<>();
	public Context context;
	public ImageButton backBtn;
	public ProgressBar progressBar;
	public ProgressDialog progressDialog;
	public TextView addressTv, submitBtn, provinceTv, cityTv, districtTv, choiceTv;
	/**
	 * True from the start of saveCity until its reply or error arrives; while it is set, the
	 * submit button only shows a wait message.
	 */
	public boolean saving = false;
	/**
	 * These three lists back the province, city and district adapters. dispatchCityList refills
	 * them in place and skips entries already present according to City.equals.
	 */
	public List<City> cities = new ArrayList<>();
	public List<City> districts = new ArrayList<>();
	public List<City> provinces = new ArrayList<>();
	/**
	 * Backs overseaAdapter; it is cleared each time the overseas tab is tapped and then refilled
	 * by loadOverseaCities.
	 */
	public List<UserCity> overseaCities = new ArrayList<>();
	public RecyclerView provinceRecycler;
	public RecyclerView cityRecycler;
	public RecyclerView districtRecycler;
	public RecyclerView overseaRecycler;
	public View dialogView;
	public ObservableScrollView scrollView;
	public LinearLayout tfLayout;
	public LinearLayout qxLayout;
	public BottomSheetDialog bottomSheet;
	public View tfImg;
	public View qxImg;
	public TextView tfText;
	public TextView qxText;
	public LinearLayout guoneiLayout;
	public LinearLayout haiwaiLayout;
	/**
	 * Read by SubmitReportRequest through getYear, getMonth and getDay to choose the report screen
	 * and fill its extras.
	 */
	public Integer year, month, day;
	/**
	 * parentId is empty for the province request and holds the province or city code for deeper
	 * requests.
	 */
	public String parentId = null;
	/**
	 * Selects the endpoint in getProfession and the list the reply fills: 0 for provinces, 2 for
	 * cities and 3 for districts; these are the only values this class sets.
	 */
	public int level = 0;
	public String provinceId = null;
	public String provinceName = null;
	public String cityName = null;
	public String cityId = null;
	public String districtName = null;
	public String districtId = null;
	public String address;
	public UserCityAdapter overseaAdapter;
	/**
	 * 1 means a domestic three-level pick and 2 means an overseas city; saveCity builds its
	 * parameters according to this value.
	 */
	public int pickMode = 1;
	public UserCity selectedUserCity;
	public String overseaTitle;
	public CityAdapter provinceAdapter;
	public CityAdapter cityAdapter;
	public CityAdapter districtAdapter;

	/**
	 * These static accessors give SubmitReportRequest access to the fields it needs.
	 */
	public static void setSaving(V10UserCityActivity activity, boolean saving) {
		activity.saving = saving;
	}

	public static ProgressDialog getProgressDialog(V10UserCityActivity activity) {
		return activity.progressDialog;
	}

	public static Context getActivityContext(V10UserCityActivity activity) {
		return activity.context;
	}

	public static Integer getYear(V10UserCityActivity activity) {
		return activity.year;
	}

	public static Integer getMonth(V10UserCityActivity activity) {
		return activity.month;
	}

	public static Integer getDay(V10UserCityActivity activity) {
		return activity.day;
	}

	@Override
	public int setContentLayout() {
		return R.layout.v10_user_address;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before bindEvents, whose listeners, toasts and dialogs all use context.
		context = this;
		initData();
		// initView must run before bindEvents, because bindEvents attaches listeners to the views
		// looked up here.
		initView();
		bindEvents();
		initSystemBar();
	}

	private void initData() {
	}

	private void initView() {
		backBtn = findViewById(R.id.back_btn);
		scrollView = findViewById(R.id.scrollView);
		progressBar = findViewById(R.id.progressBar);
		submitBtn = findViewById(R.id.submit_btn);
		addressTv = findViewById(R.id.address_tv);
	}

	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addressTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier pick before the sheet opens, which always restarts at the
				// province level, so a half-finished walk cannot leave stale ids behind.
				provinceName = "";
				cityName = "";
				districtName = "";
				provinceId = "";
				cityId = "";
				districtId = "";
				dialogsAgreement();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address field means nothing has been picked yet.
				if ("".equals(addressTv.getText().toString().trim())) {
					Toast.makeText(context, "请填写地址", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Repeated taps during a pending save are refused here rather than sending a
					// second request.
					if (saving) {
						Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
						return;
					}
					address = addressTv.getText().toString().trim();
					saveCity();
				}
			}
		});
	}

	public void dialogsAgreement() {
		// Keeps one sheet at a time; tapping the address while the sheet is showing does nothing.
		if (bottomSheet != null && bottomSheet.isShowing()) {
			return;
		}
		bottomSheet = new BottomSheetDialog(context);
		dialogView = getLayoutInflater().inflate(R.layout.v10_user_city_dialog, null);

		bottomSheet.setContentView(dialogView);
		// The sheet cannot be cancelled by the user. It closes only on a district pick, an
		// overseas pick or a failed list load.
		bottomSheet.setCancelable(false);
		bottomSheet.setCanceledOnTouchOutside(false);
		level = 0;
		parentId = "";
		// Requests the province list; the reply reaches dispatchCityList, which finds the province
		// RecyclerView inside dialogView assigned above.
		getProfession(parentId);

		tfLayout = (LinearLayout) dialogView.findViewById(R.id.cp_tf_ll);
		qxLayout = (LinearLayout) dialogView.findViewById(R.id.cp_qx_ll);
		tfImg = (View) dialogView.findViewById(R.id.tf_img);
		qxImg = (View) dialogView.findViewById(R.id.qx_img);
		tfText = (TextView) dialogView.findViewById(R.id.tf_tv);
		qxText = (TextView) dialogView.findViewById(R.id.qx_tv);

		provinceTv = (TextView) dialogView.findViewById(R.id.province_tv);
		cityTv = (TextView) dialogView.findViewById(R.id.city_tv);
		districtTv = (TextView) dialogView.findViewById(R.id.district_tv);
		choiceTv = (TextView) dialogView.findViewById(R.id.choice_tv);

		overseaRecycler = dialogView.findViewById(R.id.haiwai_recycler_view);
		RecyclerView.LayoutManager typeLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		((LinearLayoutManager) (typeLayoutManager)).setOrientation(RecyclerView.VERTICAL);
		overseaRecycler.setLayoutManager(typeLayoutManager);
		overseaRecycler.setNestedScrollingEnabled(false);
		overseaAdapter = new UserCityAdapter(context, overseaCities);
		overseaRecycler.setAdapter(overseaAdapter);

		guoneiLayout = dialogView.findViewById(R.id.linearLayout_guonei);
		haiwaiLayout = dialogView.findViewById(R.id.linearLayout_haiwai);
		// Domestic tab: it only swaps visibility and sets pickMode, leaving the loaded lists as
		// they were.
		tfLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tfText.setTextColor(getResources().getColor(R.color.v9_default_color));
				qxText.setTextColor(getResources().getColor(R.color.v9_default_gray));
				tfImg.setVisibility(View.VISIBLE);
				qxImg.setVisibility(View.INVISIBLE);
				guoneiLayout.setVisibility(View.VISIBLE);
				haiwaiLayout.setVisibility(View.GONE);
				pickMode = 1;
				choiceTv.setText("请选择");
			}
		});
		// Overseas tab: each tap clears and reloads the list, so repeated taps do not pile up
		// entries.
		qxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tfText.setTextColor(getResources().getColor(R.color.v9_default_gray));
				qxText.setTextColor(getResources().getColor(R.color.v9_default_color));
				tfImg.setVisibility(View.INVISIBLE);
				qxImg.setVisibility(View.VISIBLE);
				overseaRecycler.setVisibility(View.VISIBLE);
				overseaCities.clear();
				loadOverseaCities();
				guoneiLayout.setVisibility(View.GONE);
				haiwaiLayout.setVisibility(View.VISIBLE);
				overseaAdapter.notifyDataSetChanged();
				pickMode = 2;
				choiceTv.setText("请选择");
			}
		});
		// Tapping the chosen province label returns to the province level, hides the deeper lists
		// and clears all three labels.
		provinceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				level = 0;
				parentId = "";
				provinceRecycler.setVisibility(View.VISIBLE);
				// cityRecycler and districtRecycler remain null until their level has been loaded
				// once.
				if (cityRecycler != null) {
					cityRecycler.setVisibility(View.GONE);
				}
				if (districtRecycler != null) {
					districtRecycler.setVisibility(View.GONE);
				}
				getProfession(parentId);
				provinceTv.setVisibility(View.GONE);
				provinceTv.setText("");
				cityTv.setVisibility(View.GONE);
				cityTv.setText("");
				districtTv.setVisibility(View.GONE);
				districtTv.setText("");
			}
		});
		// Tapping the chosen city label reloads the cities of the kept provinceId and clears the
		// city and district labels, keeping the province.
		cityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				level = 2;
				parentId = provinceId;
				if (districtRecycler != null) {
					districtRecycler.setVisibility(View.GONE);
				}
				getProfession(parentId);
				cityTv.setVisibility(View.GONE);
				cityTv.setText("");
				districtTv.setVisibility(View.GONE);
				districtTv.setText("");
			}
		});
		bottomSheet.show();
	}

	/**
	 * Turns one list reply into City objects with Jackson, shows them at the current level and
	 * sets the item click that loads the next level. For example, with level 0 it fills provinces;
	 * clicking item 3 stores that item's name and code, sets level to 2 and parentId to the code,
	 * and calls getProfession. That reply returns here to fill cities. A district click finally
	 * writes the three names into addressTv and closes the sheet.
	 */
	private void dispatchCityList(JSONArray dataArray) {
		// Only the province request has an empty parentId, so provinces survive city and district
		// loads while both deeper lists start over.
		if (parentId.equals("")) {
			provinces.clear();
		} else {
			cities.clear();
			districts.clear();
		}
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Unknown JSON fields are ignored rather than failing the whole list.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = dataArray.length();

			for (int i = 0; i < len; i++) {
				JSONObject obj = dataArray.getJSONObject(i);
				City city = mapper.readValue(obj.toString(), City.class);

				// Any level other than 0 or 2 goes into districts.
				if (level == 0) {
					if (!provinces.contains(city)) {
						provinces.add(city);
					}
				} else {
					if (level == 2) {
						if (!cities.contains(city)) {
							cities.add(city);
						}
					} else {
						if (!districts.contains(city)) {
							districts.add(city);
						}
					}
				}
			}

			if (level == 0) {
				Log.i("provinceList", String.valueOf(provinces.size()));
				// A new adapter and layout manager are made on every load; the click listener
				// reads the list as it stands at click time.
				provinceRecycler = (RecyclerView) dialogView.findViewById(R.id.province_recycler_view);
				RecyclerView.LayoutManager typeLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
				provinceRecycler.setLayoutManager(typeLayoutManager);
				provinceRecycler.setNestedScrollingEnabled(false);
				provinceAdapter = new CityAdapter(context, provinces);
				provinceRecycler.setAdapter(provinceAdapter);
				provinceAdapter.notifyDataSetChanged();
				provinceAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Log.i("productAdapter", String.valueOf(position));
						provinceName = provinces.get(position).getName();
						provinceId = provinces.get(position).getCode();
						provinceTv.setText(provinceName);
						provinceTv.setVisibility(View.VISIBLE);
						choiceTv.setText("请选择");
						choiceTv.setVisibility(View.VISIBLE);
						provinceRecycler.setVisibility(View.GONE);
						level = 2;
						parentId = provinceId;
						getProfession(parentId);
					}
				});
				
			} else if (level == 2) {
				Log.i("pageIndex", String.valueOf(level));
				cityRecycler = (RecyclerView) dialogView.findViewById(R.id.city_recycler_view);
				cityRecycler.setVisibility(View.VISIBLE);
				RecyclerView.LayoutManager typeLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
				cityRecycler.setLayoutManager(typeLayoutManager);
				cityRecycler.setNestedScrollingEnabled(false);
				cityAdapter = new CityAdapter(context, cities);
				cityRecycler.setAdapter(cityAdapter);
				cityAdapter.notifyDataSetChanged();
				cityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Log.i("productAdapter", String.valueOf(position));
						cityName = cities.get(position).getName();
						cityId = cities.get(position).getCode();
						Log.i("city", cityName);
						cityTv.setText(cityName);
						cityTv.setVisibility(View.VISIBLE);
						cityRecycler.setVisibility(View.GONE);
						level = 3;
						parentId = cityId;
						getProfession(parentId);						
					}
				});
			} else {
				districtRecycler = (RecyclerView) dialogView.findViewById(R.id.district_recycler_view);
				districtRecycler.setVisibility(View.VISIBLE);
				RecyclerView.LayoutManager typeLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
				districtRecycler.setLayoutManager(typeLayoutManager);
				districtRecycler.setNestedScrollingEnabled(false);
				districtAdapter = new CityAdapter(context, districts);
				districtRecycler.setAdapter(districtAdapter);
				districtAdapter.notifyDataSetChanged();
				districtAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Log.i("productAdapter", String.valueOf(position));
						districtName = districts.get(position).getName();
						Log.i("district", districtName);
						districtId = districts.get(position).getCode();
						pickMode = 1;
						districtTv.setText(districtName);
						districtTv.setVisibility(View.VISIBLE);
						// The names are joined with no separator; for example, province A, city B
						// and district C give "ABC".
						addressTv.setText(provinceName + cityName + districtName);
						bottomSheet.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取省市区列表
	 * 
	 * 接口: /app/utils/provincen/0, /app/utils/city/{id}, /app/utils/area/{id}
	 * 用途: 根据当前级别获取省、市或区列表
	 * 
	 * @param cat_id 父级ID，省列表时为空，市列表为省ID，区列表为市ID
	 */
	public void getProfession(String cat_id) {
		// Stored here as well as by the callers, so dispatchCityList can recognise a province
		// reply by its empty parentId.
		parentId = cat_id;
		Log.i("pageIndex", String.valueOf(level));
		showDialg();
		String url = "";
		if (level == 0) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/utils/provincen/0");
		} else if (level == 2) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/utils/city/" + cat_id);
		} else if (level == 3) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/utils/area/" + cat_id);
		}
		Log.i("url=", url);
		// The anonymous request is only constructed here; its callbacks below handle the outcome.
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "get_provincce", false) {

			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A failed list load closes the whole picker, and the user must tap the address
				// field again to restart.
				if (bottomSheet != null && bottomSheet.isShowing()) {
					bottomSheet.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					ObjectMapper mapper = new ObjectMapper();

					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A nonzero code shows the server message and leaves the current list
					// unchanged.
					if (code == 0) {
						JSONArray dataArray = jsonObject.getJSONArray("data");
						dispatchCityList(dataArray);
					}else{
						ToastUtil.showCenterToast(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 显示加载进度
	 */
	public void showDialg() {
		// One ProgressDialog is reused for list loads and for the save, and it always shows the
		// submitting text.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.input_submiting));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (null != res) {
			Configuration config = res.getConfiguration();
			// Forces a font scale of 1.0 on the shared Resources so text sizes ignore the system
			// font setting. updateConfiguration runs only when the scale differs.
			if (null != config && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;// 固定字体缩放为1.0，不随系统字号变化
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	@Override
	public void onDestroyActivity() {
	}

	/**
	 * Fetches the full member record for the current uid and stores the data.user string under
	 * LOCAL_USER_INFOS; failures are only printed.
	 */
	public void getServerUser() {
		String url = UrlBuilder.appendAppParams(
				"https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getJSONObject("data").getString("user");
					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	/**
	 * Serializes the member with Jackson and posts it as a JSON body. On code 0 it refreshes the
	 * stored user and moves to V10UserReportFormActivity. If serialization throws, object stays an
	 * empty JSONObject.
	 */
	public final void submitUserInfo(Member userObj) {
		StringWriter sw = new StringWriter();
		ObjectMapper objectMapper = new ObjectMapper();
		JSONObject object = new JSONObject();
		try {
			objectMapper.writeValue(sw, userObj);
			object = new JSONObject(sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/op/updateUserInfo");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								getServerUser();
								Intent intent = new Intent(context, V10UserReportFormActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (Exception error) {
							ToastUtil.showCenterToast(context,
									getString(R.string.mimaku_submit_failure));
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showCenterToast(context,
								getString(R.string.mimaku_submit_failure));
					}
				});
		// Added directly to the application's Volley queue instead of going through AuthRequest.
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * 保存城市信息
	 */
	public final void saveCity() {
		showDialg();
		// Set right after the dialog is shown and cleared again in both callbacks below.
		saving = true;
		String apiUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/city/saveCity");
		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
		// Domestic picks send grade 3, with the district as cityId and its city and province as
		// pid1 and pid2. String.valueOf turns a null id into the text "null".
		if (pickMode == 1) {
			params.put("grade", "3");
			params.put("cityId", String.valueOf(districtId));
			params.put("pid1", String.valueOf(cityId));
			params.put("pid2", String.valueOf(provinceId));
		} else {
			params.put("cityId", String.valueOf(selectedUserCity.getId()));
			params.put("grade", String.valueOf(selectedUserCity.getGrade()));
			params.put("pid1", String.valueOf(selectedUserCity.getPid1()));
			params.put("pid2", String.valueOf(selectedUserCity.getPid2()));
		}
		Log.i("url=", apiUrl);
		Log.i("params=", params.toString());
		new AuthRequest(context, Request.Method.POST, apiUrl, "saveCity", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				saving = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				saving = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					// On code 0 the user moves to the report form and this screen closes; any
					// other code shows the tag_create_fail message.
					if (new JSONObject(result).getInt("code") == 0) {
						Intent intent = new Intent(context, V10UserReportFormActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shows the progress dialog, then writes each picked name and id, plus the address, to the
	 * log.
	 */
	private void logAddress() {
		showDialg();
		Log.i("address.province", provinceName);
		Log.i("address.city", cityName);
		Log.i("address.district", districtName);
		Log.i("address.provinceId", String.valueOf(provinceId));
		Log.i("address.cityId", String.valueOf(cityId));
		Log.i("address.districtId", String.valueOf(districtId));
		Log.i("address.address", String.valueOf(address));
	}

	/**
	 * 加载海外城市列表
	 */
	public final void loadOverseaCities() {
		// Uses the inline progress bar rather than the dialog; every callback path below hides it
		// again.
		progressBar.setVisibility(View.VISIBLE);
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/city/overseaCities?userId=" + CrashApplication.getInstance().getUid());
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			@Override
			public void onSuccess(String result) {
				try {
					Log.i("TAG", "onMySuccess: " + result);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						ObjectMapper mapper = new ObjectMapper();

						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONArray arr = data.getJSONArray("cityList");
						for (int i = 0; i < arr.length(); i++) {
							UserCity city = mapper.readValue(arr.get(i).toString(), UserCity.class);
							// Entries equal to one already in the list, by UserCity.equals, are
							// skipped.
							if (!overseaCities.contains(city)) {
								overseaCities.add(city);
							}
						}
						overseaAdapter.notifyDataSetChanged();
						// The click listener is set again after each successful load.
						overseaAdapter.setOnItemClickListener(new UserCityAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								Log.i("productAdapter", String.valueOf(position));
								overseaTitle = overseaCities.get(position).getTitle();
								addressTv.setText(overseaTitle);
								// The displayed title comes from the clicked position, while the
								// UserCity that saveCity sends comes from the adapter's own
								// selection.
								selectedUserCity = overseaAdapter.getSelectedCity();
								bottomSheet.dismiss();
							}
						});
					
						progressBar.setVisibility(View.GONE);
					}else{
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					progressBar.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				progressBar.setVisibility(View.GONE);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen becoming visible to Countly; onStop reports it leaving view.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initSystemBar() {
		super.initSystemBar();
		Log.e("app", getClass().getSimpleName() + "------initSystemBar");
	}

}

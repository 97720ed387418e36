/*
 * Hosts a map screen that tracks the device location, searches points of interest near the located
 * city, and shows a panel of thirteen direction texts taken from a Fly object passed in the
 * launching intent. onCreate reads the intent, derives a zodiac index from the year, month and day
 * extras, binds views and handlers, then starts the map, the POI search client and the location
 * client. Location fixes fill city and coordinates, which searches and the recenter button depend
 * on. Search results fill a list, and picking a row drops a marker, zooms to it and refills the
 * direction panel. The MapView lifecycle is forwarded from the activity callbacks.
 */
package net.syrivik.mima96.activity.cp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import app.util.LunarDate;
import app.util.PinyinUtil;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Fly;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class V9FlyActivity extends Activity {
	private Context context;
	private ListView poiListView;
	private RelativeLayout poiDetailLayout;
	private List<PoiInfo> poiList;
	private boolean poiSelected = false;
	/**
	 * Boxed Double so that null means no accepted fix yet; flyLocationButton does nothing while
	 * either is null.
	 */
	private Double latitude;
	private Double longitude;
	private TextView poiNameView, poiAddressView;
	private String keyword = "";
	private ImageButton listToggleButton;
	private Button actionButton;
	private MapView mapView;
	private ProgressDialog searchProgressDialog = null;
	/**
	 * Reset to 0 before every search, so only the first result page is ever requested.
	 */
	private int searchPage = 0;
	private TextView statusTextView;
	private LinearLayout flyDialogLayout;
	/**
	 * Pixel size of the flybg drawable after loadScaledBitmap scales it to screen width;
	 * setDiagramView divides these by designWidth and designHeight to map design coordinates onto
	 * the scaled image.
	 */
	private int flyBgWidth, flyBgHeight;
	private Fly flyInfo;
	/**
	 * Mirrors whether poiListView is visible; every place that changes the list visibility also
	 * swaps the toggle icon (icon_button10 when shown, new_backbutton when hidden) and updates
	 * this flag.
	 */
	private boolean listShown = false;
	private boolean ready = false;
	private TextView nText,nw2Text,ne1Text,nw1Text,ne2Text,wText,eText,sw2Text,se1Text,sw1Text,se2Text,sText,xText;
	private AlertDialog dismissableDialog;
	private RelativeLayout contentLayout;
	private ProgressBar loadingBar;
	/**
	 * Index into shuxiangNames, or -1 when the derived pinyin is not one of the twelve names;
	 * passed to the detail screen as "position".
	 */
	private int shuxiangIndex;
	private String shuxiang;
	private TextView searchButtonView;
	private TextView aroundSearchButton;
	private TextView flyMapButton;
	private JSONObject json;
	private ImageView shuxiangButton;
	private ImageView backButton;
	private TextView flyLocationButton;
	private AutoCompleteTextView keywordInput;
	boolean locationPermissionGranted;
	private MapView mapViewBackup;
	private View view;
	private BaiduMap baiduMap;
	private int memberId;
	private boolean firstLocation = true;
	/**
	 * Filled in onCreate with twelve pinyin names; their insertion order defines shuxiangIndex.
	 */
	private List<String> shuxiangNames = new ArrayList<String>();
	private LocationClient locationClient = null;
	private PoiSearch poiSearch = null;
	/**
	 * True until the first accepted fix; that fix sets the location marker data and centers the
	 * camera at zoom 16, while later fixes only update city and coordinates.
	 */
	private boolean autoCenter = true;
	private int permissionRequestCode = 2;
	private int designWidth = 430; // 这里设置的是背影图设计宽度
	private int designHeight = 393; // 这里设置的是背影图设计高度
	/**
	 * Set from every accepted fix; startSearch refuses to search while it is still null.
	 */
	private String city;
	/*
	 * 信息框的显示状态：1 代表信息框已隐藏，2 代表信息框已显示
	 */
	private int dialogState = 1;
	TextWatcher keywordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (StringUtils.isBlank(s.toString().trim())) {

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private PoiResultAdapter poiAdapter;
	private OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult arg0) {
			Log.i("poi.detailResult", "onGetPoiDetailResult");
		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			dismissProgressDialog();
			Log.i("poi.onGetPoiResult", "onGetPoiResult");
			// When the list is null or empty, poiList, the adapter and the list visibility keep
			// whatever the previous search left.
			List<PoiInfo> items = result.getAllPoi();
			// poiList, the list view and the adapter are only updated when there are results.
			if (items != null && items.size() > 0) {
				poiList = items;
				for (PoiInfo poiInfo : result.getAllPoi()) {
					Log.i("poi.poiInfo",
							"name:" + poiInfo.getName() + " address:" + poiInfo.getAddress());
				}
				setPoiDetailVisibility(false);
				// Built from the same result as poiList, so a row position in PoiItemClickListener
				// indexes the same POI in poiList.
				poiAdapter = new PoiResultAdapter(context, result.getAllPoi());

				poiListView.setAdapter(poiAdapter);
				poiListView.setVisibility(View.VISIBLE);
				listToggleButton.setBackgroundResource(
						R.drawable.icon_button10);
				listShown = true;

				// Reattached on every non-empty result; each new listener replaces the previous
				// one.
				poiListView.setOnItemClickListener(new PoiItemClickListener());

			} else {
				Log.i("poi", "无数据");

			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {
			Log.i("poi.DetailResult", "onGetPoiDetailResult");
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
			Log.i("poi.IndoorResult", "onGetPoiIndoorResult");
		}
	};

	public class PoiItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			hideSoftKeyboard();
			poiListView.setVisibility(View.GONE);
			listShown = false;
			poiSelected = true;
			listToggleButton.setBackgroundResource(R.drawable.new_backbutton);
			// position comes from the adapter built on the latest result, which is also what
			// poiList holds.
			double getLat = poiList.get(position).getLocation().latitude;
			double getLng = poiList.get(position).getLocation().longitude;
			// Clearing first removes the marker of any earlier pick, so only the chosen POI is
			// marked.
			baiduMap.clear();
			LatLng loc = new LatLng(getLat, getLng);
			BitmapDescriptor searchMark = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
			MarkerOptions specificplan = new MarkerOptions().position(loc).icon(searchMark);
			baiduMap.addOverlay(specificplan);
			MapStatus.Builder builders = new MapStatus.Builder();
			builders.target(loc).zoom(16f);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
			// Replaces the listener installed in initMap; this one only logs and returns false
			// instead of reading the marker's "info" extra.
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker arg0) {
					Log.i("location.maker.click", "onMarkerClick");
					return false;
				}
			});
			// Refills the direction panel texts and sets dialogState to 2 without changing the
			// panel layout's visibility.
			dialog();

		}

	}

	private AlertDialog permissionDialog;

	private void showPermissionDialog() {

		if (permissionDialog != null) {

			permissionDialog = null;
			return;
		}

		// The positive button opens the system settings page for this package, where the user can
		// grant location access by hand.
		permissionDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getString(R.string.warm_prompt))
				.setMessage(getString(R.string.permission_location_tip))

				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				})

				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		dialog();

	}

	public class PoiResultAdapter extends BaseAdapter {
		private List<PoiInfo> poiItems;
		private Context context;

		public PoiResultAdapter(Context context, List<PoiInfo> poiItems) {
			this.poiItems = poiItems;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so the ListView renders empty instead of failing.
			if (poiItems == null) {
				return 0;
			}

			return poiItems.size();
		}

		@Override
		public Object getItem(int i) {
			if (poiItems == null) {
				return null;
			}
			return poiItems.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.intail_item, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.timetv);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			PoiInfo poi = poiItems.get(i);
			String content = poi.getName();
			// Address is appended only when not blank: name "A" with address "B" shows "A(B)",
			// with a blank address just "A".
			if (StringUtils.isNotBlank(poi.getAddress())) {
				content = poi.getName() + "(" + poi.getAddress() + ")";
			}

			holder.nameView.setText(content);

			return view;
		}

		public class ViewHolder {
			public TextView nameView;
		}
	}

	public class BaiduLocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("location.locType", String.valueOf(location.getLocType()));
			// Fixes of types 69, 70 and 71 are dropped before any field is touched, so city and
			// coordinates keep their previous values.
			if (location.getLocType() == 70 || location.getLocType() == 71 ||
			    location.getLocType() == 69) {
				return;
			}
			city = location.getCity();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			Log.i("location.city", String.valueOf(city));
			Log.i("location.getPoiRegion", location.getPoiRegion() == null ? "null"
					: String.valueOf(location.getPoiRegion().getName()));
			Log.i("location.getAddrStr", String.valueOf(location.getAddrStr()));
			Log.i("location.getLocType", String.valueOf(location.getLocType()));
			Log.i("location.mLatitude", String.valueOf(latitude));
			Log.i("location.mLongitude", String.valueOf(longitude));
			// onDestroy sets mapView to null, so a fix arriving after destruction stops here after
			// the fields are updated.
			if (mapView == null) {
				Log.e("location", "定位失败");
				return;
			}
			if (firstLocation) {
				firstLocation = false;
			}
			// When the panel is open, each fix rewrites its texts from flyInfo.
			if (flyDialogLayout.getVisibility() == View.VISIBLE) {
				dialog();
			}
			// Only the first accepted fix reaches this block, because autoCenter is cleared at its
			// end.
			if (autoCenter) {
				MyLocationData locationData = new MyLocationData.Builder().accuracy(location.getRadius())
						.direction(location.getDirection()).latitude(latitude).longitude(longitude).build();
				baiduMap.setMyLocationData(locationData);
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(new LatLng(latitude, longitude)).zoom(16.0f);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				autoCenter = false;
			}
		}
	}

	private void dismissProgressDialog() {
		// The same ProgressDialog instance is reused by showSearchProgress; this only hides it.
		if (searchProgressDialog != null) {
			searchProgressDialog.dismiss();
		}
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		shuxiangButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,V9FlyDetailActivity.class);
				intent.putExtra("position", shuxiangIndex);
				intent.putExtra("shuxiang", shuxiang);
				startActivity(intent);
			}
		});
		searchButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				searchButton();
			}
		});
		listToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
				// Toggles the result list and keeps listShown and the icon in step with its
				// visibility.
				if (listShown) {
					poiListView.setVisibility(View.GONE);
					listToggleButton.setBackgroundResource(R.drawable.new_backbutton);
					listShown = false;
				} else {
					listToggleButton.setBackgroundResource(R.drawable.icon_button10);
					poiListView.setVisibility(View.VISIBLE);
					listShown = true;
				}
			}
		});

		flyMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// dialogState 2 means the panel is shown; a click then hides it, otherwise it is
				// shown and refilled through dialog().
				if (dialogState == 2) {
					flyDialogLayout.setVisibility(View.GONE);
					dialogState = 1;
					return;
				}
				flyDialogLayout.setVisibility(View.VISIBLE);
				 dialog();
			}
		});
		flyLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Before the first accepted fix there is nothing to center on.
				if (latitude == null || longitude == null) {
					return;
				}
				LatLng loc = new LatLng(latitude, longitude);
				MapStatus.Builder builders = new MapStatus.Builder();
				builders.target(loc).zoom(16f);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
			}
		});

	}

	public void dialog() {
		// Set to 2 before filling, so the state reads as shown even when the panel falls into its
		// error display.
		dialogState = 2;
		try {
			// With a null flyInfo only the status text and progress bar change; contentLayout
			// keeps its current visibility.
			if (flyInfo!=null) {
				statusTextView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				nw2Text.setText(flyInfo.getNw2());
				nText.setText(flyInfo.getN());
				ne1Text.setText(flyInfo.getNe1
						());
				nw1Text.setText(flyInfo.getNw1());
				ne2Text.setText(flyInfo.getNe2());
				wText.setText(flyInfo.getW());
				eText.setText(flyInfo.getE());
				sw2Text.setText(flyInfo.getSw2());
				se1Text.setText(flyInfo.getSe1());
				sw1Text.setText(flyInfo.getSw1());
				se2Text.setText(flyInfo.getSe2());
				sText.setText(flyInfo.getS());
				xText.setText(flyInfo.getX());
			} else {
				statusTextView.setText("加载出错");
				loadingBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingBar.setVisibility(View.GONE);
			statusTextView.setText("加载出错");
		}
	}

	public void initView() {
		statusTextView = (TextView) this.findViewById(R.id.tv);
		loadingBar = (ProgressBar) this.findViewById(R.id.progressbar);
		contentLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout);
		nw2Text = (TextView) this.findViewById(R.id.nw2);
		nText = (TextView) this.findViewById(R.id.n);
		ne1Text = (TextView) this.findViewById(R.id.ne1);
		nw1Text = (TextView) this.findViewById(R.id.nw1);
		ne2Text = (TextView) this.findViewById(R.id.ne2);
		wText = (TextView) this.findViewById(R.id.w);
		eText = (TextView) this.findViewById(R.id.e);
		sw2Text = (TextView) this.findViewById(R.id.sw2);
		se1Text = (TextView) this.findViewById(R.id.se1);
		sw1Text = (TextView) this.findViewById(R.id.sw1);
		se2Text = (TextView) this.findViewById(R.id.se2);
		sText = (TextView) this.findViewById(R.id.s);
		xText = (TextView) this.findViewById(R.id.x);
		// Both values come from the width-scaled bitmap, so flyBgWidth equals the display width
		// and flyBgHeight keeps the image's aspect ratio.
		flyBgWidth = loadScaledBitmap(R.drawable.flybg).getWidth();
		flyBgHeight = loadScaledBitmap(R.drawable.flybg).getHeight();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v9_fly);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		shuxiangNames.add("shu");
		shuxiangNames.add("niu");
		shuxiangNames.add("hu");
		shuxiangNames.add("tu");
		shuxiangNames.add("long");
		shuxiangNames.add("she");
		shuxiangNames.add("ma");
		shuxiangNames.add("yang");
		shuxiangNames.add("hou");
		shuxiangNames.add("ji");
		shuxiangNames.add("gou");
		shuxiangNames.add("zhu");
		// The Fly payload arrives under the "json" extra and is read once; dialog() uses it for
		// every later refill.
		flyInfo = (Fly)getIntent().getSerializableExtra("json");
		Log.i("fly.ne1", flyInfo.getNe1());
		memberId = CrashApplication.getInstance().getMemberId();
		// Missing date extras default to 0.
		int syear = getIntent().getIntExtra("year",0);
		int smonth = getIntent().getIntExtra("month",0);
		int sday = getIntent().getIntExtra("day",0);
	 // The month extra is passed to LunarDate reduced by one; the formatted ZODIAC text is kept in
	 // shuxiang and sent to the detail screen.
	 String shuxiang_base=	new LunarDate(syear,smonth - 1,sday).format(LunarDate.ZODIAC);
		String shuxiAngPinyin = PinyinUtil.getFirst(PinyinUtil.toPinyinSet(shuxiang_base));
		// "yi" is rewritten to "she" so that it matches an entry of shuxiangNames.
		if("yi".equals(shuxiAngPinyin)) shuxiAngPinyin = "she";
		// indexOf returns -1 when the pinyin is not in the list.
		shuxiangIndex = shuxiangNames.indexOf(shuxiAngPinyin);
		shuxiang = shuxiang_base;
		Log.i("TAG=", ""+shuxiangIndex);
		Log.i("TAG", shuxiAngPinyin);
		System.out.println(shuxiang_base);
		System.out.println(shuxiAngPinyin);

		backButton = (ImageView) findViewById(R.id.back_btn);
		shuxiangButton = (ImageView) findViewById(R.id.my_shuxiang);
		aroundSearchButton = (TextView) findViewById(R.id.arround_search);
		searchButtonView = (TextView) findViewById(R.id.searchButton);
		keywordInput = (AutoCompleteTextView) this.findViewById(R.id.keyWord);
		keywordInput.addTextChangedListener(keywordWatcher);
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard action to the default handling; searching
				// only starts from searchButtonView.
				return false;
			}
		});
		poiListView = (ListView) findViewById(R.id.map_list);
		listToggleButton = (ImageButton) findViewById(R.id.list_btn);
		poiDetailLayout = (RelativeLayout) findViewById(R.id.poi_detail);
		poiNameView = (TextView) findViewById(R.id.poi_name);
		poiAddressView = (TextView) findViewById(R.id.poi_address);
		flyDialogLayout = (LinearLayout) findViewById(R.id.fly_dialog);
		// All views that handlers touch, including flyMapButton and flyLocationButton below, must
		// be found before bindEvents, or the listener setup would dereference null fields.
		initView();
		flyMapButton = (TextView) findViewById(R.id.fly_map);
		flyLocationButton = (TextView) findViewById(R.id.fly_location);
		bindEvents();
		// initMap runs before initLocation because the location listener uses baiduMap, and it
		// creates poiSearch, which startSearch needs.
		initMap();
		initLocation();
		int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
			// The explanatory dialog is shown right after the system request, not after its
			// answer; a denial shows it again from onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, permissionRequestCode);
			showPermissionDialog();
		} else {
			locationPermissionGranted = true;
		}



	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped first so no further fixes arrive while the map is torn
		// down.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// Nulling mapView is what the mapView check in onReceiveLocation relies on.
		mapView = null;
		poiSearch.destroy();

		if (dismissableDialog != null) {
			dismissableDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs the activity's onPause, onResume, onDestroy and onSaveInstanceState
		// forwarded to manage its rendering and state.
		mapView.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode){
			// An empty grantResults array is treated as a denial.
			if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				locationPermissionGranted = true;
			}else {
				showPermissionDialog();
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		refreshMap();
		// Each return to the screen hides the POI detail layout.
		setPoiDetailVisibility(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public void searchButton() {
		keyword = keywordInput.getText().toString().trim();
		// Input that is empty after trimming, such as "   ", clears the field and shows a toast
		// without searching.
		if ("".equals(keyword)) {
			keywordInput.setText("");
			ToastUtil.showCenterToast(context, "请输入搜索关键字");
		} else {
			startSearch();
		}
	}

	public void setDiagramView(View blinkView, int x, int y) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(x * flyBgWidth / designWidth, y * flyBgHeight / designHeight, 0, 0);
		blinkView.setLayoutParams(lp);
	}

	private void setPoiDetailVisibility(boolean visible) {
		if (visible) {
			poiDetailLayout.setVisibility(View.VISIBLE);
		} else {
			poiDetailLayout.setVisibility(View.GONE);
		}
	}

	public void startSearch() {
		// 尚未定位成功时没有城市
		if (city == null) {
			ToastUtil.showCenterToast(context, "尚未定位成功");
			return;
		}
		showSearchProgress();

		// The answer arrives asynchronously in poiSearchListener.onGetPoiResult, which also
		// dismisses the progress dialog.
		searchPage = 0;
		// cityLimit(false) is set on the city search, with the city from the last accepted fix.
		poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).cityLimit(false).pageNum(searchPage));
	}

	private void showSearchProgress() {
		// Created lazily once and reused; each call only updates the message with the current
		// keyword.
		if (searchProgressDialog == null) {
			searchProgressDialog = new ProgressDialog(this);
		}

		searchProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		searchProgressDialog.setIndeterminate(false);
		// Not cancelable, so it stays up until onGetPoiResult dismisses it.
		searchProgressDialog.setCancelable(false);
		searchProgressDialog.setMessage("正在搜索:\n" + keyword);
		searchProgressDialog.show();
	}

	private void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a focused view with a window token; without one the call is skipped.
		if (inputManager.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

	@SuppressWarnings("deprecation")
	public final Bitmap loadScaledBitmap(int id) {
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Display width in pixels from the deprecated Display API.
		int width = display.getWidth();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		float srcWidth = bmp.getWidth();
		float srcHeight = bmp.getHeight();
		// One factor for both axes keeps the aspect ratio: a 540 x 494 source on a 1080-pixel
		// display gets factor 2.0 and becomes 1080 x 988.
		float widthScale = width / srcWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(widthScale, widthScale);
		Bitmap targetBMP = Bitmap.createBitmap(bmp, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
		// The result is an immutable ARGB_4444 copy of the scaled bitmap.
		targetBMP = targetBMP.copy(Bitmap.Config.ARGB_4444, false);
		return targetBMP;
	}

	/**
	 * 定位初始化
	 */
	private void initLocation() {
		Log.i("baidumap", "initLocationOption");
		try {
			locationClient = new LocationClient(context);
			LocationClientOption option = new LocationClientOption();
			BaiduLocationListener baiduLocationListener = new BaiduLocationListener();
			locationClient.registerLocationListener(baiduLocationListener);
			// Coordinates are requested in BD09LL, the type the map overlays and camera use.
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType(CoordType.BD09LL.name());
			// Address data is requested so that location.getCity() can supply the city that
			// startSearch needs.
			option.setIsNeedAddress(true);
			option.setIsNeedLocationDescribe(true);
			option.setNeedDeviceDirect(false);
			option.setLocationNotify(true);
			option.setIgnoreKillProcess(true);
			option.setIsNeedLocationDescribe(true);
			option.setIsNeedLocationPoiList(true);
			option.SetIgnoreCacheException(false);
			option.setOpenGnss(true);
			option.setIsNeedAltitude(false);
			option.setOpenAutoNotifyMode();
			option.setOpenAutoNotifyMode(3000, 1, 1);
			locationClient.setLocOption(option);
			locationClient.start();
		} catch (Exception e) {
			Log.i("baidumap", "error"+e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 地图初始化
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.mapview);

		baiduMap = mapView.getMap();
		// Turns on the my-location layer that onReceiveLocation feeds through setMyLocationData.
		baiduMap.setMyLocationEnabled(true);
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Shows the marker's "info" extra as a toast and consumes the click; this holds
				// until a picked POI replaces the listener.
				Bundle extraInfo = marker.getExtraInfo();
				String info = (String) extraInfo.get("info");
				Log.i("initMap.info", info);
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		refreshMap();

		// One PoiSearch is kept for the activity's lifetime, routed to poiSearchListener and
		// destroyed in onDestroy.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

	}

	private void refreshMap() {
	}
}

/*
 * Shows a place on a Baidu map. onCreate reads the city and place extras, shows the place text and
 * starts a POI search in that city with the place as keyword. The search answers asynchronously
 * through poiSearchListener, which marks the first result's location and moves the camera there;
 * the detail and indoor callbacks do nothing. The MapView is driven by the activity's resume,
 * pause and destroy calls, and the search object is destroyed along with it.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import util.StatusBarHelper;

import net.syrivik.mima96.R;

/**
 * 活动地点地图: the course, company and evidence pages open it with the place's city and
 * address (extras city, place). The address is looked up in the city and marked on the map.
 */
public class ActivityDetailMapActivity extends Activity {

	public ImageButton backButton;
	public TextView placeText;
	public MapView mapView;
	public BaiduMap baiduMap;
	public PoiSearch poiSearch;
	public String city, place;

	public OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			List<PoiInfo> items = result.getAllPoi();
			// With no result list, an empty one, or a first match without coordinates, the map
			// keeps its default view and only a log line is written.
			if (items == null || items.isEmpty() || items.get(0).getLocation() == null) {
				Log.i("poi", "无数据");
				return;
			}
			// The first match is taken as the place.
			LatLng loc = items.get(0).getLocation();
			// Clearing first removes any marker from an earlier result, so only one marker is
			// shown.
			baiduMap.clear();
			BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
			baiduMap.addOverlay(new MarkerOptions().position(loc).icon(mark));
			MapStatus.Builder builder = new MapStatus.Builder();
			// The camera is animated to the place at zoom level 16 instead of jumping there.
			builder.target(loc).zoom(16f);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult result) {
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_map);
		StatusBarHelper.setStatusBar(this, true);

		// Either extra is null when the caller leaves it out, and it is passed to the search as it
		// is.
		city = getIntent().getStringExtra("city");
		place = getIntent().getStringExtra("place");

		backButton = (ImageButton) findViewById(R.id.back_btn);
		placeText = (TextView) findViewById(R.id.place_tv);
		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
		placeText.setText(place);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
		// Page 0 is the first page of matches, and only its first entry is ever used.
		poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(place).pageNum(0));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs the activity's lifecycle calls forwarded to it to pause and resume its
		// rendering.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		poiSearch.destroy();
		mapView.onDestroy();
	}
}

/*
 * Shows a grid of hot cities fetched from the server and the device's current city from the
 * location client, so the user can pick a city. onCreate binds the views and click handlers, fires
 * the city request, then starts location; both run asynchronously. The request callbacks switch
 * between the progress bar, the list and the reload text, and fill hotCities, which CityAdapter
 * reads directly. Tapping a city saves its name, id and API value in the "REGION" preferences,
 * returns the same three values as extras with result code 20, and finishes. The location listener
 * writes the detected city into the header text; the client stops in onPause and onDestroy and
 * restarts in onResume.
 */
package net.syrivik.mima96.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Province;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in public fields set up by initView and onCreate; each callback reads these
 * fields, so initView must run before any of them.
 */
public class HomeSelectCityActivity extends Activity {
    public ImageButton backButton;
    public DisplayImageOptions imageOptions;
    public TextView  cityTv;
    public LinearLayout currentCityLayout;
    public GridView gridView;
    public String cachedUrl;
    public CityAdapter cityAdapter;
    public LinearLayout listLayout;
    public ProgressBar progressBar;
    public TextView reloadingView;

    /**
     * Backing list for the grid; it is appended to on each successful load and never cleared, and
     * contains() (so Province's equals) decides what counts as a duplicate.
     */
    public List<Province> hotCities = new ArrayList<Province>();
    public List<String> cityNames = new ArrayList<String>();

    /**
     * Stays null if the constructor throws in initLocation; every lifecycle method checks for
     * null, so location just stays off in that case.
     */
    public LocationClient locationClient = null;
    /**
     * Assigned to this in onCreate before loadCities and initLocation, which both need a Context.
     */
    public Context appContext;
    public void initData(){

    }
    /**
     * Registers the listener and sets options before start(), so the first fix already uses high
     * accuracy with address and POI data. On a constructor failure it logs and returns, leaving
     * locationClient null.
     */
    public final void initLocation(){
        Log.i("baidumap", "initLocation");
        try {
            locationClient = new LocationClient(appContext);
        }catch(Exception e) {
            Log.i("baidumap", "error"+e.getMessage());
            e.printStackTrace();
            return;
        }
        LocationClientOption locationClientOption = new LocationClientOption();
        BaiduLocationListener myListener = new BaiduLocationListener();
        //注册监听函数
        locationClient.registerLocationListener(myListener);
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks for address data, which the listener reads through getCity and getAddrStr.
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(locationClientOption);
        locationClient.start();
    }
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back);
        cityTv = (TextView) findViewById(R.id.city_tv);
        currentCityLayout = (LinearLayout)findViewById(R.id.current_city);
        gridView = (GridView)findViewById(R.id.gridView);
        cityAdapter = new CityAdapter();
        gridView.setAdapter(cityAdapter);
        listLayout = (LinearLayout)findViewById(R.id.linearLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        reloadingView = (TextView)findViewById(R.id.reloading);
    }

    /**
     * Back finishes without calling setResult, so the caller gets the default canceled result
     * rather than code 20; the reload text simply repeats loadCities.
     */
    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reloadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 loadCities();
            }
        });
    }
    /**
     * Shows only the progress bar while the request runs. Each outcome ends by hiding it: success
     * shows the list, while a network error, a non-zero code or a parse exception shows the reload
     * text instead. A successful body looks like {"code":0,"data":{"hotList":[{...},{...}]}}.
     */
    public final void loadCities() {
        progressBar.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        reloadingView.setVisibility(View.GONE);
        String url = UrlBuilder.appendAppParams("http://192.168.2.21:8001/app/region/city");
        Log.i("url=", url);
        new AuthRequest(appContext, Request.Method.GET, url, "",
                false){
            @Override
            public void onError(VolleyError error) {
                reloadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject row = new JSONObject(response);
                    // Code 0 means success; any other code shows the server's "message" field as a
                    // toast next to the reload text.
                    int respCode = row.getInt("code");
                    if (respCode == 0) {
                        JSONObject data = row.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not make a
                        // city fail to parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray arr = data.getJSONArray("hotList");
                        for (int i = 0; i < arr.length(); i++) {
                            Province province = mapper.readValue(arr.get(i).toString(), Province.class);
                            // Because hotCities is never cleared, a retry after a partial load
                            // appends only cities not already present.
                            if (!hotCities.contains(province)) {
                                hotCities.add(province);
                            }
                        }
                        cityAdapter.notifyDataSetChanged();
                        initData();
                        listLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        reloadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        String message = row.getString("message");
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    reloadingView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Stored as the tag of each grid cell so a recycled cell reuses its TextView without another
     * findViewById.
     */
    public static class ViewHolder{
        public TextView titleView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_select_city);
        // Loading and failure both show the same placeholder drawable; images are cached in memory
        // and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        appContext = this;
        initView();
        bindEvents();
        loadCities();
        initLocation();
    }

    /**
     * Location updates run only while the screen is in front. They stop here and restart in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(locationClient!=null) {
            locationClient.stop();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(locationClient!=null) {
            locationClient.start();
        }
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
    public class BaiduLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //在此处理获取到的定位数据
            cityTv.setText(location.getCity());
            // String.valueOf turns a null field into "null", because Log rejects a null message.
            Log.i("location.city",String.valueOf(location.getCity()));
            Log.i("location.getPoiRegion",location.getPoiRegion() != null
                    ? String.valueOf(location.getPoiRegion().getName()) : "null");
            Log.i("location.getAddrStr",String.valueOf(location.getAddrStr()));
            // getLocType is the SDK's result code for the fix, logged to tell successful fixes
            // from failed ones.
            Log.i("location.errorCode", String.valueOf(location.getLocType()));
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationClient!=null) {
            locationClient.stop();
        }
    }
    /**
     * Positions map one to one onto hotCities, so the grid shows exactly that list in order.
     */
    public class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hotCities.size();
        }

        @Override
        public Object getItem(int position) {
            return hotCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null) {
                // Inflating with the parent but without attaching gives the cell the grid's layout
                // params; the GridView attaches it itself.
                convertView = getLayoutInflater().inflate(R.layout.home_select_city_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.titleView.setText(hotCities.get(position).getTitleSimp());
            // The listener is set again on every bind because a recycled cell would otherwise keep
            // a listener bound to its old position.
            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Province province = hotCities.get(position);
                    // commit() writes synchronously, so the choice is on disk before finish()
                    // runs.
                    SharedPreferences.Editor editor = getSharedPreferences("REGION",
                            MODE_PRIVATE).edit();
                    editor.putString("cityName", province.getTitleSimp());
                    editor.putInt("cityId", province.getId());
                    editor.putString("cityApi", province.getAreaApi());
                    editor.commit();
                    Intent intent = new Intent();
                    intent.putExtra("cityName",province.getTitleSimp());
                    intent.putExtra("cityId",province.getId());
                    intent.putExtra("cityApi",province.getAreaApi());
                    // Result code 20 with the same three extras as the stored preferences; the
                    // caller tells a city choice from a plain back press by this code.
                    setResult(20,intent);
                    finish();
                }
            });
            return convertView;
        }
    }
}

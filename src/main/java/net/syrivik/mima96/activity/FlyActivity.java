/*
 * Shows a screen that joins an information panel, filled from a Fly object passed in the launch
 * intent, with a map that tracks the device location and offers keyword place search. onCreate
 * reads the intent extras and works out the zodiac from the birth date through LunarDate and
 * PinyinUtil. It then finds the views, binds the click handlers, creates the map and the
 * place-search client, starts the location client and checks the location permission. Each
 * accepted location fix stores the city and coordinates that the search and the recentre button
 * need. Search results fill a list, and tapping an item drops a marker and refills the panel. The
 * fields panelState, listVisible and poiList carry the panel and list state across these handlers.
 */
package net.syrivik.mima96.activity;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Fly;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

/**
 * Lifecycle callbacks pass pause, resume, save and destroy on to mapView, and onStart and onStop
 * open and close an analytics session.
 */
public class FlyActivity extends Activity {

    public String pendingText;

    /**
     * Set to true when the fine-location permission is already held at start or is granted later;
     * nothing in this class sets it back to false.
     */
    public boolean locationPermissionGranted;
    /**
     * Position of the zodiac pinyin in zodiacNames, computed in onCreate; it is -1 when the pinyin
     * is not in the list, and it is passed unchanged to FlyDetailActivity as the "position" extra.
     */
    public int zodiacIndex;

    public TextWatcher keywordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String text = s.toString().trim();
            if (StringUtils.isBlank(text)) {
                return;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Pixel size of the diagram bitmap after loadScaledBitmap fits it to the screen width;
     * setDiagramView scales design coordinates against these values.
     */
    public int mapImageWidth;
    public int mapImageHeight;
    public String city;

    /**
     * A new adapter is built for every search that returns at least one place.
     */
    public PoiAdapter adapter;

    public TextView poiNameView;
    public TextView poiAddressView;

    public View rootView;
    public Context context;

    public Button actionButton;

    public int memberId;
    public ListView poiListView;
    public ImageButton listToggleButton;
    /**
     * Holds the latest non-empty search result; item clicks index into it by list position, so it
     * must stay in step with the adapter that the list view shows.
     */
    public List<PoiInfo> poiList;
    public TextView statusText;
    public RelativeLayout infoLayout;
    public boolean poiSelected = false;//选中
    /**
     * Created on first use by showSearchProgress and reused for every later search.
     */
    public ProgressDialog searchProgressDialog = null;

    /**
     * Mirrors whether poiListView is shown; the toggle button reads it to choose which way to
     * flip, and every place that changes the list's visibility also updates this flag and the
     * toggle icon.
     */
    public boolean listVisible = false;
    public RelativeLayout poiDetailLayout;
    public LinearLayout flyDialogLayout;
    public boolean isSearching = false;
    public boolean firstLocation = true;

    public JSONObject jsonData;

    public TextView xLabel;

    public TextView southwest2Label;
    public TextView southLabel;
    public TextView southeast2Label;
    public TextView southwest1Label;
    public TextView southeast1Label;
    public TextView westLabel;
    public TextView eastLabel;
    public TextView nw2Label;
    public TextView northeast2Label;
    public TextView northwest1Label;
    public TextView northeast1Label;
    public TextView northLabel;

    public Fly flyInfo;

    public String keyword = "";


    /**
     * Filled in onCreate with twelve pinyin names in a fixed order; indexOf on this list gives
     * zodiacIndex, so this order decides the position passed to the detail screen.
     */
    public List<String> zodiacNames = new ArrayList<String>();//十二生肖
    public String shuxiang;


    /**
     * Size of the coordinate space that diagram positions are given in; setDiagramView maps these
     * to mapImageWidth and mapImageHeight.
     */
    public int designWidth = 430;//宽
    public int designHeight = 393;//高

    public TextView aroundSearchButton;

    public ImageView shuxiangButton;

    // 百度地图MapView
    public MapView mapView;

    /**
     * True until the first accepted fix centres the map; after that, later fixes leave the camera
     * and the location layer data alone.
     */
    public boolean autoMoveToLocation = true;
    public MapView searchMapView;

    public BaiduMap baiduMap;

    public LocationClient locationClient = null;

    // POI检索
    public PoiSearch poiSearch = null;

    /**
     * Reset to 0 at the start of each new search.
     */
    public int pageIndex = 0;
    public TextView flyLocationButton;
    public TextView flyMapButton;

    public AlertDialog permissionDialog;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
     * request.
     */
    public int permissionRequestCode = 2;
    public TextView searchButtonView;//搜索框按钮
    public AutoCompleteTextView keywordInput;//搜索文本
    public ImageView backButton;

    /**
     * 1 after the map button has hidden the info panel, 2 once dialog() has filled it; the map
     * button reads it to choose between hiding and showing.
     */
    public int  panelState =1;

    public AlertDialog activeDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Explains why location is needed and offers to open this app's system settings page. If a
     * dialog reference is already held, the call only clears it and returns without showing
     * anything, so successive calls switch between showing a dialog and doing nothing. After
     * showing, it calls dialog(), which fills the info panel and sets panelState to 2.
     */
    public final void showPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog = null;
            return;
        }

        // 3: AlertDialog.THEME_HOLO_LIGHT
        this.permissionDialog = new AlertDialog.Builder(this.context, 3)
                .setTitle(this.getString(R.string.warm_prompt))
                .setMessage(this.getString(R.string.permission_location_tip))
                .setPositiveButton(this.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Opens the system app-details screen for this package, where the
                                // user can grant the permission by hand.
                                Intent intent = new Intent(
                                        "android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts(
                                        "package", FlyActivity.this
                                                .getPackageName(), null));
                                FlyActivity.this.startActivity(intent);
                            }
                        })
                .setNegativeButton(this.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();

        dialog();
    }

    /**
     * Receives the asynchronous results of searchInCity. Only onGetPoiResult acts on a result; the
     * detail and indoor callbacks just log.
     */
    public OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        public void onGetPoiResult(PoiResult poiResult) {

            // The progress dialog is dismissed first, so it closes whether or not the result holds
            // any places.
            dismissSearchDialog();
            Log.i("poi.onGetPoiResult", "onGetPoiResult");
            List<PoiInfo> list = poiResult.getAllPoi();
            // poiList, the list view and the adapter are only updated when there are results.
            if (list != null && list.size() > 0) {
                poiList = list;
                // 获取在当前城市搜索所得的poi信息
                for (PoiInfo poi : poiResult.getAllPoi()) {
                    Log.i("poi.poiInfo", "name:" + poi.getName() + " address:" + poi.getAddress());

                }

                // Hides the detail panel and swaps in a fresh adapter; the icon and listVisible
                // are set to the shown state, so the next toggle tap hides the list.
                setPoiDetailVisible(false);
                adapter = new PoiAdapter(context, poiResult.getAllPoi());
                poiListView.setAdapter(adapter);
                poiListView.setVisibility(View.VISIBLE);
                listVisible = true;
                listToggleButton.setBackgroundResource(R.drawable.icon_button10);
                // Item clicks look up poiList by position, and poiList was just set from this same
                // result.
                poiListView.setOnItemClickListener(new PoiItemClickListener());


            }else{
                Log.i("poi","无数据");
            }
        }

        public void onGetPoiDetailResult(PoiDetailResult detailResult) {
            Log.i("poi.DetailResult", "onGetPoiDetailResult");

        }

        public void onGetPoiDetailResult(PoiDetailSearchResult result) {
            Log.i("poi.detailResult", "onGetPoiDetailResult");

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {
            Log.i("poi.IndoorResult", "onGetPoiIndoorResult");
        }
    };

    /**
     * GONE rather than INVISIBLE, so the hidden detail panel takes up no layout space.
     */
    public final void setPoiDetailVisible(boolean visible) {
        if (visible) {
            poiDetailLayout.setVisibility(View.VISIBLE);
        } else {
            poiDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches every click handler; it must run after the views it uses have been found, because
     * each listener dereferences its view at once.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlyActivity.this.finish();
            }
        });
        shuxiangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the zodiac position and the zodiac text from the lunar date to the detail
                // screen.
                Intent intent = new Intent(context, FlyDetailActivity.class);
                intent.putExtra("position",zodiacIndex);
                intent.putExtra("shuxiang",shuxiang);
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
            public void onClick(View v) {
                hideSoftKeyboard();

                // listVisible decides the direction; the icon new_backbutton marks the hidden
                // state and icon_button10 the shown state, the same pairing that the search result
                // and item click handlers use.
                if (listVisible) {
                    poiListView.setVisibility(View.GONE);
                    listToggleButton.setBackgroundResource(R.drawable.new_backbutton);
                    listVisible=false;
                } else {
                    listToggleButton.setBackgroundResource(R.drawable.icon_button10);
                    poiListView.setVisibility(View.VISIBLE);
                    listVisible=true;
                }
            }
        });
        flyMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // panelState 2 means the panel was last filled, so this tap hides it. Otherwise
                // the panel is made visible and dialog() refills it and sets panelState back to 2.
                // Starting from 1, taps go show, hide, show.
                if(panelState == 2){
                    flyDialogLayout.setVisibility(View.GONE);
                    panelState = 1;
                }else{
                    flyDialogLayout.setVisibility(View.VISIBLE);
                    dialog();
                }
            }
        });

        flyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 尚未定位成功时没有坐标
                if (latitude == null || longitude == null) {
                    return;
                }
                // Zoom 16 is the same level used when a search result is selected and on the first
                // location fix.
                LatLng latLng = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(16f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
    }


    /**
     * Fills the twelve direction labels plus xLabel from flyInfo, and swaps the status text and
     * progress bar for the info layout. It does not change flyDialogLayout's visibility.
     * panelState is set to 2 before anything else, so it is 2 even when flyInfo is null or a
     * setter throws. Any exception ends in the same error text as a missing flyInfo.
     */
    public void dialog() {
        panelState = 2;
        try {
            if (flyInfo != null) {
                statusText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                nw2Label.setText(flyInfo.getNw2());
                northLabel.setText(flyInfo.getN());
                northeast1Label.setText(flyInfo.getNe1());
                northwest1Label.setText(flyInfo.getNw1());
                northeast2Label.setText(flyInfo.getNe2());
                westLabel.setText(flyInfo.getW());
                eastLabel.setText(flyInfo.getE());
                southwest2Label.setText(flyInfo.getSw2());
                southeast1Label.setText(flyInfo.getSe1());
                southwest1Label.setText(flyInfo.getSw1());
                southeast2Label.setText(flyInfo.getSe2());
                southLabel.setText(flyInfo.getS());
                xLabel.setText(flyInfo.getX());

            } else {
                statusText.setText("加载出错");
                loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingBar.setVisibility(View.GONE);
            statusText.setText("加载出错");
        }
    }

    /**
     * Finds the status, progress and direction views that dialog() writes to. It then loads the
     * background diagram scaled to the screen width, only to record its size in mapImageWidth and
     * mapImageHeight. It must run before setDiagramView is used.
     */
    public void initView() {
        statusText = (TextView) findViewById(R.id.tv);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayout);


        nw2Label = (TextView) findViewById(R.id.nw2);
        northLabel = (TextView) findViewById(R.id.n);
        northeast1Label = (TextView) findViewById(R.id.ne1);
        northwest1Label = (TextView) findViewById(R.id.nw1);
        northeast2Label = (TextView) findViewById(R.id.ne2);
        westLabel = (TextView) findViewById(R.id.w);
        eastLabel = (TextView) findViewById(R.id.e);
        southwest2Label = (TextView) findViewById(R.id.sw2);
        southeast1Label = (TextView) findViewById(R.id.se1);
        southwest1Label = (TextView) findViewById(R.id.sw1);
        southeast2Label = (TextView) findViewById(R.id.se2);
        southLabel = (TextView) findViewById(R.id.s);
        xLabel = (TextView) findViewById(R.id.x);


        Bitmap diagram = this.loadScaledBitmap(R.drawable.flybg);
        mapImageWidth = diagram.getWidth();
        mapImageHeight = diagram.getHeight();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fly);
        context = this;

        this.zodiacNames.add("shu");
        this.zodiacNames.add("niu");
        this.zodiacNames.add("hu");
        this.zodiacNames.add("tu");
        this.zodiacNames.add("long");
        this.zodiacNames.add("she");
        this.zodiacNames.add("ma");
        this.zodiacNames.add("yang");
        this.zodiacNames.add("hou");
        this.zodiacNames.add("ji");
        this.zodiacNames.add("gou");
        this.zodiacNames.add("zhu");


        Intent intent = getIntent();
        // The Fly object arrives as a serializable extra under "json"; it must be present, because
        // one of its getters is called on the next line.
        flyInfo = (Fly) intent.getSerializableExtra("json");
        Log.i("fly.ne1", flyInfo.getNe1());
        this.memberId = CrashApplication.getInstance().getMemberId();

        // 生辰设置
        int theYear = getIntent().getIntExtra("year", 0);
        // Birth year, month and day default to 0 when the extras are missing, and are passed to
        // LunarDate as they are.
        int theMonth = getIntent().getIntExtra("month", 0);
        int theDay = getIntent().getIntExtra("day", 0);

        LunarDate lunar = new LunarDate(theYear, theMonth, theDay);

        String shuxiang0 = lunar.format(LunarDate.ZODIAC);//属相
        // The zodiac text is turned into pinyin and the first reading is taken. "yi" is replaced
        // by "she" so that it matches an entry in zodiacNames, and any other reading not in the
        // list gives an index of -1.
        String shuxiang1 = PinyinUtil.getFirst(PinyinUtil.toPinyinSet(shuxiang0));//属相
        if (("yi").equals(shuxiang1)) {
            shuxiang1 = "she";
        }
        zodiacIndex =zodiacNames.indexOf(shuxiang1);

        shuxiang = shuxiang0;
        Log.i("TAG=",zodiacIndex +"");
        Log.i("TAG",shuxiang1);
        System.out.println(shuxiang0);
        System.out.println(shuxiang1);
        //..........................基本布局区域....................................
        backButton = (ImageView) this.findViewById(R.id.back_btn);
        shuxiangButton = (ImageView) this.findViewById(R.id.my_shuxiang);
        aroundSearchButton = (TextView) this.findViewById(R.id.arround_search);
        searchButtonView = (TextView) this.findViewById(R.id.searchButton);//搜索
        keywordInput = (AutoCompleteTextView) this.findViewById(R.id.keyWord);//文本


        keywordInput.addTextChangedListener(keywordWatcher);
        // Returning false leaves the keyboard action to the widget's default handling; a search
        // starts only from the search button.
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });


        poiListView = (ListView) this.findViewById(R.id.map_list);
        listToggleButton = (ImageButton) this.findViewById(R.id.list_btn);

        poiDetailLayout = (RelativeLayout) this.findViewById(R.id.poi_detail);
        poiNameView = (TextView) this.findViewById(R.id.poi_name);
        poiAddressView = (TextView) this.findViewById(R.id.poi_address);
        flyDialogLayout = (LinearLayout) this.findViewById(R.id.fly_dialog);

        // initView runs after the list, detail and panel views are found and before bindEvents,
        // which needs the views set by both.
        this.initView();


        //........................地图区域...........................
        flyMapButton = (TextView) this.findViewById(R.id.fly_map);
        flyLocationButton = (TextView) this.findViewById(R.id.fly_location);


        // bindEvents runs after the last two buttons are found. initMap creates baiduMap and
        // poiSearch before initLocation starts the fixes that use them.
        this.bindEvents();
        initMap();
        initLocation();

        //检测权限
        int checkLocationPermission =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Location updates are already started at this point; when the permission is missing, both
        // the system request and the explanation dialog are shown.
        if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this.permissionRequestCode);
            showPermissionDialog();
        } else {
            this.locationPermissionGranted = true;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放资源
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        poiSearch.destroy();
        AlertDialog dialog = this.activeDialog;

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        this.mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only the first result is checked because exactly one permission is requested with this
        // code. A denial, or an empty result array from a cancelled request, shows the explanation
        // dialog again.
        if (requestCode == this.permissionRequestCode) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.locationPermissionGranted = true;
            } else {
                this.showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
        refreshMap();
        // Hides the detail panel each time the screen comes back to the foreground.
        setPoiDetailVisible(false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Countly
        Countly.sharedInstance().onStart(this);


    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }

    /**
     * Reads the input and trims it into keyword, which showSearchProgress and searchPoi both use.
     * Input of only spaces counts as empty: the field is cleared and a toast asks for a keyword.
     */
    public void searchButton() {
        keyword = keywordInput.getText().toString().trim();
        if ("".equals(keyword)) {
            keywordInput.setText("");
            ToastUtil.showCenterToast(context, "请输入搜索关键字");
        } else {
            searchPoi();
        }
    }


    // 将图档中相对位置坐标转换成屏幕中的坐标
    public void setDiagramView(View view, int x, int y) {
        // Positions the view by its top and left margins inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Multiplying before dividing keeps the integer rounding to a single step. With
        // mapImageWidth 1080 and designWidth 430, x = 215 gives 215 * 1080 / 430 = 540. The y axis
        // works the same way against mapImageHeight and designHeight.
        int realX = x * mapImageWidth / designWidth;
        int realY = y * mapImageHeight / designHeight;

        layoutParams.setMargins(realX, realY, 0, 0);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Needs a city from an accepted location fix. It starts a new search from page 0 in that city,
     * and cityLimit(false) lets results come from outside it. The result arrives asynchronously in
     * poiSearchListener, which dismisses the progress dialog shown here.
     */
    public void searchPoi() {
        // 尚未定位成功时没有城市
        if (city == null) {
            ToastUtil.showCenterToast(context, "尚未定位成功");
            return;
        }
        showSearchProgress();

        pageIndex = 0;
        poiSearch.searchInCity((new PoiCitySearchOption())
                // 城市
                .city(city)
                // 搜索关键字
                .keyword(keyword)
                // 是否只在当前城市搜索
                .cityLimit(false)
                // 分页编号
                .pageNum(0));
    }


    // listview的监听
    public class PoiItemClickListener implements AdapterView.OnItemClickListener {


        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            hideSoftKeyboard();
            poiListView.setVisibility(View.GONE);
            listVisible = false;
            poiSelected =true;
            listToggleButton.setBackgroundResource(R.drawable.new_backbutton);
            //进行绘制
            final double mlatitude = poiList.get(position).getLocation().latitude;
            final double mlongtitude = poiList.get(position).getLocation().longitude;
            // Clearing first removes the previous marker and all other overlays, so only the
            // selected place is marked.
            baiduMap.clear();
            LatLng latLng = new LatLng(mlatitude, mlongtitude);
            BitmapDescriptor bdA = BitmapDescriptorFactory.
                    fromResource(R.mipmap.icon_gcoding);

            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(bdA);
            baiduMap.addOverlay(options);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(16f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Replaces the marker listener set in initMap, so after a selection, marker taps only
            // log.
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(final Marker marker) {
                    Log.i("location.maker.click","onMarkerClick");
                    return false;
                }
            });
            // dialog() refills the panel and sets panelState to 2 without making flyDialogLayout
            // visible, so the next map-button tap takes the hide branch.
            dialog();
        }
    }

    // PoiDetail列表专用
    public class PoiAdapter extends BaseAdapter {
        public Context context;

        public PoiAdapter(Context context, List<PoiInfo> data) {

            this.poiItems = data;
            this.context = context;
        }

        public class ViewHolder {
            public TextView nameText;

        }

        public List<PoiInfo> poiItems;

        /**
         * A null list counts as empty, so the list view shows no rows.
         */
        public int getCount() {
            if (poiItems == null) {
                return 0;
            } else {
                return poiItems.size();
            }
        }

        public Object getItem(int position) {
            if (poiItems == null) {
                return null;
            }
            return poiItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses convertView and its ViewHolder tag when one is supplied, so the layout is
         * inflated and findViewById runs only once for each new row view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(context,
                        R.layout.intail_item, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.timetv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PoiInfo item = poiItems.get(position);

            String name = item.getName();
            // The address is added in parentheses only when it is not blank. Name "A" with address
            // "B" shows as "A(B)", and with an empty or all-space address it shows as just "A".
            if (StringUtils.isNotBlank(item.getAddress())) {
                name = item.getName() + "(" + item.getAddress() + ")";
            }


            holder.nameText.setText(name);

            return convertView;
        }
    }

    /**
     * Hides the keyboard only when the input method is active and some view holds focus with a
     * window token; otherwise it does nothing.
     */
    public final void hideSoftKeyboard() {
        // 隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if (this.getCurrentFocus() != null
                    && this.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(this
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * 函数其实并不是加载原始大小的图片，而是缩放到跟当前手机的分辨率匹配时产生的图片。
     * 同时，图片在长宽比例没变的情况下，横向和纵向的缩放倍率也是相同的。这很重要，因为我们还需要得到图片对于原始图档的缩放倍率，用于图档坐标与屏幕坐标之间的映射。
     */
    public final Bitmap loadScaledBitmap(int resourceId) {
        // 取得屏幕宽度
        int width = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                resourceId);

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // Both axes use the width ratio, so the aspect ratio is kept. A 480 by 300 bitmap on a
        // 720-pixel-wide screen gets factor 1.5 and becomes 720 by 450.
        float scaleWidth = ((float) width) / bmpWidth;
        float scaleHeight = scaleWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix,
                true);
        // The scaled bitmap is copied into the ARGB_4444 format, which uses two bytes per pixel,
        // and the copy is immutable.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        return result;
    }


    /**
     * Found in initView and hidden by dialog() on both the success and the error paths.
     */
    public ProgressBar loadingBar;

    /**
     * 初始化定位相关代码
     */

    public final void initLocation() {
        Log.i("baidumap","initLocationOption");
        try {
            locationClient = new LocationClient(this.context);
        }catch (Exception e){
            Log.i("baidumap","error"+e.getMessage());
            e.printStackTrace();
        }

        LocationClientOption option = new LocationClientOption();
        MyLocationListener myLocationListener = new MyLocationListener();
        // 注册定位监听
        locationClient.registerLocationListener(myLocationListener);

        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式


        option.setCoorType(CoordType.BD09LL.name()); // 设置返回值的坐标类型。
        option.setIsNeedAddress(true); // 设置是否需要地址信息，默认为无地址
        option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果，可以在BDLocation.
        option.setNeedDeviceDirect(false); // 设置是否需要设备方向结果
        option.setLocationNotify(true); // 设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true); // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess
        option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果，可以在BDLocation.
        // getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true); // 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.SetIgnoreCacheException(false); // 设置是否收集CRASH信息，默认收集
        option.setOpenGnss(true);
        option.setIsNeedAltitude(false);

        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000,1, 1);// 位置变化监听

        locationClient.setLocOption(option);
        // start() comes last, after the listener is registered and the options are applied, so
        // fixes are produced with these settings.
        locationClient.start();
    }


    // 地图相关设置
    public final void initMap() {
        mapView = (MapView) findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                String info = (String) bundle.get("info");
                Log.i("initMap.info", info);
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();

                return true;
            }

        });
        refreshMap();
        // POI搜索
        poiSearch = PoiSearch.newInstance();
        // 为POI检索实例注册一个检索结果监听者
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }

    public final void refreshMap() {
    }


    /**
     * Boxed so they stay null until the first accepted fix; the location button checks for null
     * before using them.
     */
    public Double latitude;
    public Double longitude;


    /**
     * Receives fixes from locationClient. Fixes whose type is 69, 70 or 71 are ignored entirely.
     * Every other fix updates city, latitude and longitude, which searchPoi and the location
     * button read.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("location.locType", String.valueOf(location.getLocType()));
            if (location.getLocType() != 70 && location.getLocType() != 71 && location.getLocType() != 69) {

                city = location.getCity();

                latitude = location.getLatitude();

                longitude = location.getLongitude();

                Log.i("location.city", String.valueOf(location.getCity()));
                Log.i("location.getPoiRegion", location.getPoiRegion() == null ? "null"
                        : String.valueOf(location.getPoiRegion().getName()));
                Log.i("location.getAddrStr", String.valueOf(location.getAddrStr()));
                Log.i("location.getLocType", String.valueOf(location.getLocType()));
                Log.i("location.mLatitude", String.valueOf(latitude));
                Log.i("location.mLongitude", String.valueOf(longitude));
                // map view 销毁后不在处理新接收的位置
                if (mapView == null) {
                    Log.e("location","定位失败");

                    return;
                }
                if (firstLocation) {
                    firstLocation = false;

                }
                // An accepted fix refills the info panel only while it is shown, so panelState
                // stays 1 when the user had hidden it.
                if (flyDialogLayout.getVisibility() == View.VISIBLE) {
                    dialog();
                }

                // 设置定位数据
                if (autoMoveToLocation) {
                    MyLocationData locData = new MyLocationData.Builder()
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .accuracy(location.getRadius()).direction(location.getDirection()).latitude(latitude)
                            .longitude(longitude).build();

                    baiduMap.setMyLocationData(locData);

                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(new LatLng(latitude, longitude)).zoom(16f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    autoMoveToLocation = false;
                }
            }
        }

    }


    /**
     * Creates the progress dialog once and reuses it. The user cannot cancel it, so it stays up
     * until onGetPoiResult calls dismissSearchDialog. The message shows the current keyword on a
     * second line.
     */
    public final void showSearchProgress() {
        if (searchProgressDialog == null) {
            searchProgressDialog = new ProgressDialog(this);
        }
        searchProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchProgressDialog.setIndeterminate(false);
        searchProgressDialog.setCancelable(false);
        searchProgressDialog.setMessage("正在搜索:\n" + keyword);
        searchProgressDialog.show();
    }

    /**
     * Does nothing before the first search, because the dialog is only created by
     * showSearchProgress.
     */
    public final void dismissSearchDialog() {
        if (searchProgressDialog != null) {
            searchProgressDialog.dismiss();
        }
    }

}

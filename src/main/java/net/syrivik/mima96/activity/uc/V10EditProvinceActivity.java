/*
 * Lets the user pick a province and then one of its cities from server-loaded lists, and returns
 * the choice to the calling screen. The int field level drives the flow. At 0 it shows the
 * province list, loaded from the provincen endpoint with code "0". Any other value shows the city
 * list, loaded for the picked province's code. getProfession sends the request for the current
 * level, and bindAreaList fills that level's list and wires its click handler. The back button and
 * the hardware back key step from cities back to provinces, or finish at level 0. Confirming a
 * city ends the activity with the names and numeric codes as result extras.
 */
package net.syrivik.mima96.activity.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.selector.CityAdapter;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.system.City;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑城市
 */
public class V10EditProvinceActivity extends Activity {

    /**
     * Set but not read by the shown code; logging uses literal tags instead.
     */
    public String tag = getClass().getSimpleName();
    public ImageButton backButton;
    public RecyclerView provinceRecyclerView;
    public RecyclerView cityRecyclerView;
    /**
     * Holds the shown level's rows; bindAreaList clears and refills the matching list, and the
     * adapters are built over these same instances.
     */
    public List<City> provinces = new ArrayList<City>();
    public List<City> cities = new ArrayList<City>();

    public CityAdapter provinceAdapter;
    public CityAdapter cityAdapter;

    /**
     * 0 means the province list is showing. The province click sets 2, and every branch only tests
     * level == 0, so any nonzero value means cities.
     */
    public int level=0;

    /**
     * Holds the code last passed to getProfession: "0" for provinces, or a province code for its
     * cities.
     */
    public String parentCode;

    public String provinceName;
    public String cityName;
    public String provinceId;
    public String cityId;

    /**
     * Not a request code: whatever int the caller put under the "form" extra is passed back as the
     * result code in setResult.
     */
    public int resultCode;

    public ProgressDialog progressDialog;

    public Context context;

    @Override
    public Resources getResources() {
        // Resets fontScale to 1.0 on every lookup, so text sizes ignore the system font-size
        // setting.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_common_select_line);


        // 动态设置状态栏颜色
        StatusBarHelper.setStatusBar(this, true);

        context = this;

        Intent intent=getIntent();
        // Defaults to 0 if the caller sent no "form" extra.
        resultCode=intent.getIntExtra("form",0);

        this.initViews();

        // Starts at level 0, so "0" fetches the top-level province list.
        this.getProfession("0");
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        ((TextView)findViewById(R.id.txtAppTitle)).setText("编辑城市");
        provinceRecyclerView = (RecyclerView) findViewById(R.id.province_recycler_view);
        cityRecyclerView = (RecyclerView) findViewById(R.id.city_recycler_view);

        //返回按钮监听器
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stepping as onBackPressed: on the city list it shows provinces again and
                // reloads them from the server rather than reusing the old list.
                if(level==0){
                    V10EditProvinceActivity.this.finish();
                } else {
                    level=0;
                    provinceRecyclerView.setVisibility(View.VISIBLE);
                    cityRecyclerView.setVisibility(View.GONE);
                    getProfession("0");
                }


            }
        });
    }

    /**
     * Keeps one ProgressDialog per activity and reuses it, so repeated loads never stack dialogs.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        //设置 对话框 显示的内容
        progressDialog.setMessage("努力加载中...");
        //显示对话框
        progressDialog.show();
    }

    /**
     * Sets parentCode, shows the spinner, then builds the URL from level and code. For example,
     * code "0" at level 0 gives the provincen/0 URL, and code "11" at level 2 gives city/11, each
     * passed through UrlBuilder.appendAppParams. The callbacks close the spinner before doing
     * anything else.
     */
    public void getProfession(String code) {
        this.parentCode = code;
        this.showDialg();

        String url = "";
        if (level == 0) {
            url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/utils/provincen/" + code);
        } else {
            url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/utils/city/" + code);
        }

        Log.i("url=", url);

        // The request object is not stored; its onError and onSuccess overrides below are the only
        // path the response takes back into this activity.
        new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "get_provincce", false) {
            @Override
            public void onError(VolleyError e) {
                // On error the dialog is closed and a toast says the load failed. Level and lists
                // stay unchanged.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                e.printStackTrace();
                ToastUtil.showCenterToast(V10EditProvinceActivity.this.getApplicationContext(), getString(R.string.load_fail));

            }

            @Override
            public void onSuccess(String data) {
                // Expects JSON with an int "code". When it is 0, a "data" array goes to
                // bindAreaList. Otherwise the server's "message" is shown as a toast.
                Log.i("resul=", data);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        bindAreaList(jsonArray);

                    } else {
                        ToastUtil.showCenterToast(V10EditProvinceActivity.this.getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fills the list for the current level and rebuilds that RecyclerView's layout manager and
     * adapter on every call. Each array element is mapped to City with Jackson, which ignores
     * unknown fields. A City already in the list, judged by City.equals, is skipped, so an array
     * of 3 where the second repeats the first yields 2 rows. If parsing throws partway, the list
     * keeps the items added so far and the adapter is not replaced.
     */
    public final void bindAreaList(JSONArray jsonArray) {
        if (level == 0) {
            provinces.clear();
        } else {
            cities.clear();
        }
        ObjectMapper mapper;
        try {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                City product = mapper.readValue(jsonObj.toString(), City.class);
                if (level == 0) {
                    if (!provinces.contains(product)) {
                        provinces.add(product);
                    }
                } else {
                    if (!cities.contains(product)) {
                        cities.add(product);
                    }
                }
            }
            Log.i("page_index == 0", String.valueOf(level));
            Log.i("proset", String.valueOf(provinces.size()));
            if (level ==0) {
                Log.i("====", "-----");
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                provinceRecyclerView.setLayoutManager(linearLayoutManager);
                provinceRecyclerView.setNestedScrollingEnabled(false);
                provinceAdapter = new CityAdapter(context,provinces);
                provinceRecyclerView.setAdapter(provinceAdapter);
                provinceAdapter.notifyDataSetChanged();
                provinceAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.i("productAdapter",String.valueOf(position));
                        // Remembers the province for the result, switches level to the city list
                        // and loads cities using the province code as the path segment.
                        City product=provinces.get(position);
                        provinceName=product.getName();
                        provinceId=product.getCode();
                        level=2;
                        getProfession(provinceId);

                    }
                });

            } else {
                // Swaps visibility only on the city branch; returning to provinces is done by the
                // back handlers, not here.
                provinceRecyclerView.setVisibility(View.GONE);
                cityRecyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                cityRecyclerView.setLayoutManager(linearLayoutManager);
                cityRecyclerView.setNestedScrollingEnabled(false);
                cityAdapter = new CityAdapter(context,cities);
                cityRecyclerView.setAdapter(cityAdapter);
                cityAdapter.notifyDataSetChanged();
                cityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        City c=cities.get(position);
                        Log.i("cityName",c.getName());
                        cityName=c.getName();
                        cityId=c.getCode();
                        // Name and code are stored before the dialog opens, since the dialog's OK
                        // handler reads these fields.
                        showConfirmDialog();

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Cannot be dismissed by back or touch outside. Cancel closes only the dialog and leaves the
     * city list showing.
     */
    public void showConfirmDialog(){
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.my_info_selecte_city));
        builder.setMessage(cityName);
        builder.setCancelable(false);
        Log.i("cName",cityName);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent();
                intent.putExtra("pName",provinceName);
                intent.putExtra("cName",cityName);
                // Integer.valueOf throws NumberFormatException unless both codes are decimal
                // integer strings; the ids are sent as Integer extras while the names stay
                // strings.
                intent.putExtra("pId",Integer.valueOf(provinceId));
                intent.putExtra("cId",Integer.valueOf(cityId));
                setResult(resultCode, intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 重写后退按钮点击事件
     */
    @Override
    public void onBackPressed() {
        // Overrides the default finish so that back on the city list returns to provinces instead
        // of leaving the screen.
        if(level==0){
            V10EditProvinceActivity.this.finish();
        } else {
            level=0;
            provinceRecyclerView.setVisibility(View.VISIBLE);
            cityRecyclerView.setVisibility(View.GONE);
            getProfession("0");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop so Countly counts this activity's visible period in its session
        // tracking.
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
    public void onPause() {
        super.onPause();

    }
}

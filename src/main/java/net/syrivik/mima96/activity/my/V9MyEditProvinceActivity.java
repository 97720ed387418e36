/*
 * Lets the user pick a province, then a city, then a district from lists fetched from the server,
 * and returns the chosen names and ids. getProfession requests the children of a parent id and
 * stores that id in level, and populateLists turns the returned JSON into Province items for one
 * of three ListViews. Which list is filled depends on level (0 means provinces) and on pickStep,
 * which each item click sets to 2 or 3. The district click opens a confirmation, and OK returns
 * six extras and finishes. Back from any deeper list reloads the province list.
 */
package net.syrivik.mima96.activity.my;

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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.adapter4.ProvinceAdapter;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Province;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9MyEditProvinceActivity extends Activity {
    public ImageButton backButton;
    public ListView cityList;
    /**
     * The id, name and pickStep fields are set by the list click handlers and read when the result
     * intent is built.
     */
    public int cityId;
    public List<Province> cities = new ArrayList();
    public ProvinceAdapter cityAdapter;
    public Context context;
    public String districtName = "";
    public ListView districtList;
    public int districtId;
    public List<Province> districts = new ArrayList();
    public ProvinceAdapter districtAdapter;
    /**
     * Holds the parent id of the most recent request, so it is 0 exactly while the province list
     * is the level being loaded or shown.
     */
    public int level;
    public ProgressDialog progressDialog;
    public ListView provinceList;
    public int provinceId;
    public List<Province> provinces = new ArrayList();
    public ProvinceAdapter provinceAdapter;
    /**
     * 0 until a province is picked, 2 after a province click and 3 after a city click. It is only
     * read for nonzero levels, to tell city loads from district loads.
     */
    public int pickStep = 0;
    public String provinceName = "";
    public String cityName = "";
    /**
     * Taken from the "form" extra and used as the result code when the selection is returned.
     */
    public int requestCode;
    public String tag = getClass().getSimpleName();

    private int getLevel() {
        return this.level;
    }

    private int getCityId() {
        return this.cityId;
    }

    private String getCityName() {
        return this.cityName;
    }

    private ListView getCityList() {
        return this.cityList;
    }

    private int getDistrictId() {
        return this.districtId;
    }

    private String getDistrictName() {
        return this.districtName;
    }

    private int getProvinceId() {
        return this.provinceId;
    }

    private String getProvinceName() {
        return this.provinceName;
    }

    private ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    private ListView getProvinceList() {
        return this.provinceList;
    }

    private void setCityId(int id) {
        this.cityId = id;
    }

    private void setCityName(String name) {
        this.cityName = name;
    }

    private void setDistrictId(int id) {
        this.districtId = id;
    }

    private void setDistrictName(String name) {
        this.districtName = name;
    }

    private void setProvinceId(int id) {
        this.provinceId = id;
    }

    private void setProvinceName(String name) {
        this.provinceName = name;
    }

    private void setPickStep(int step) {
        this.pickStep = step;
    }

    /**
     * Starts a GET for the areas under parentId (0 for the top level) and shows the progress
     * dialog until either callback runs. level is updated before the request goes out, so
     * populateLists sees the parent this response belongs to.
     */
    public void getProfession(int parentId) {
        this.level = parentId;
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.backend.example/apiv3/app/a2i/utils/province/" + parentId);
        Log.i("url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "get_provincce", false) {
            @Override
            public void onError(VolleyError error) {
                // Both callbacks dismiss the progress dialog first, so it never stays up after a
                // response or error.
                if (V9MyEditProvinceActivity.this.getProgressDialog() != null && V9MyEditProvinceActivity.this.getProgressDialog().isShowing()) {
                    V9MyEditProvinceActivity.this.getProgressDialog().dismiss();
                }
                error.printStackTrace();
                ToastUtil.showCenterToast(V9MyEditProvinceActivity.this.getApplicationContext(), getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                if (V9MyEditProvinceActivity.this.getProgressDialog() != null && V9MyEditProvinceActivity.this.getProgressDialog().isShowing()) {
                    V9MyEditProvinceActivity.this.getProgressDialog().dismiss();
                }
                try {
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 means "data" holds the area list. Any other code shows the
                    // server's message and leaves the lists unchanged.
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        V9MyEditProvinceActivity.this.populateLists(jsonArray);
                        return;
                    }
                    ToastUtil.showCenterToast(V9MyEditProvinceActivity.this.getApplicationContext(), jsonObject.getString("message"));
                } catch (Exception e) {
                    // Parse failures are only logged; the progress dialog is already gone and the
                    // current list stays on screen.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Pins fontScale to 1.0 so the system font-size setting does not resize this screen's text.
     * The configuration is only rewritten when the scale differs from 1.0.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (!(resources == null || resources.getConfiguration() == null || resources.getConfiguration().fontScale == 1.0f)) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * At the province level back closes the screen. From the city or district list it shows the
     * province list again and refetches it. Stored names, ids and pickStep are not cleared; the
     * next province click sets pickStep back to 2.
     */
    @Override
    public void onBackPressed() {
        if (getLevel() == 0) {
            finish();
            return;
        }
        this.provinceList.setVisibility(View.VISIBLE);
        this.cityList.setVisibility(View.GONE);
        this.districtList.setVisibility(View.GONE);
        getProfession(0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v9_common_select_line);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        this.context = this;
        // Defaults to 0 when the intent has no "form" extra.
        this.requestCode = getIntent().getIntExtra("form", 0);
        initViews();
        // Loads the top-level list, so level starts at 0 and the province list is filled first.
        getProfession(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart((Activity) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * The message joins the three chosen names with spaces. The dialog cannot be dismissed by
     * tapping outside or pressing back, so only OK or Cancel close it. Cancel leaves the district
     * list showing for another pick.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.my_info_selecte_city));
        builder.setMessage(this.provinceName + " " + this.cityName + " " + this.districtName);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent();
                intent.putExtra("pName", V9MyEditProvinceActivity.this.getProvinceName());
                intent.putExtra("cName", V9MyEditProvinceActivity.this.getCityName());
                intent.putExtra("districtName", V9MyEditProvinceActivity.this.getDistrictName());
                intent.putExtra("pId", V9MyEditProvinceActivity.this.getProvinceId());
                intent.putExtra("cId", V9MyEditProvinceActivity.this.getCityId());
                intent.putExtra("districtId", V9MyEditProvinceActivity.this.getDistrictId());
                // Returns names under pName, cName and districtName and ids under pId, cId and
                // districtId, using requestCode as the result code.
                V9MyEditProvinceActivity.this.setResult(V9MyEditProvinceActivity.this.requestCode, intent);
                V9MyEditProvinceActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * One ProgressDialog is created lazily and reused by every request; it is reconfigured and
     * shown on each call.
     */
    public void showDialg() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getString(R.string.loading));
        this.progressDialog.show();
    }

    public final void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        ((TextView) findViewById(R.id.txtAppTitle)).setText(getString(R.string.address_choice_area));
        this.provinceList = (ListView) findViewById(R.id.province_spinner);
        this.cityList = (ListView) findViewById(R.id.city_spinner);
        this.districtList = (ListView) findViewById(R.id.district_spinner);
        // Same behaviour as onBackPressed: close at level 0, otherwise return to the province list
        // and reload it.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (V9MyEditProvinceActivity.this.getLevel() == 0) {
                    V9MyEditProvinceActivity.this.finish();
                    return;
                }
                V9MyEditProvinceActivity.this.getProvinceList().setVisibility(View.VISIBLE);
                V9MyEditProvinceActivity.this.getCityList().setVisibility(View.GONE);
                V9MyEditProvinceActivity.this.districtList.setVisibility(View.GONE);
                V9MyEditProvinceActivity.this.getProfession(0);
            }
        });
    }

    /**
     * Chooses the target list in the same order as the display step: level 0 fills provinces,
     * otherwise pickStep 3 fills districts and anything else fills cities. For example, after
     * clicking a province with id 11, level is 11 and pickStep is 2, so cities is cleared and
     * refilled. The list is cleared before parsing, so each response replaces the previous
     * contents.
     */
    public final void populateLists(JSONArray jsonArray) {
        if (this.level == 0) {
            this.provinces.clear();
        } else if (this.pickStep == 3) {
            this.districts.clear();
        } else {
            this.cities.clear();
        }
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Fields in the JSON that Province does not declare are skipped instead of failing the
            // parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                Province province = (Province) objectMapper.readValue(jsonArray.getJSONObject(i).toString(), Province.class);
                if (this.level == 0) {
                    // contains() relies on Province's equals, so items it treats as equal are
                    // added only once, keeping the first.
                    if (!this.provinces.contains(province)) {
                        this.provinces.add(province);
                    }
                } else if (this.pickStep == 3) {
                    if (!this.districts.contains(province)) {
                        this.districts.add(province);
                    }
                } else if (!this.cities.contains(province)) {
                    this.cities.add(province);
                }
            }
            if (this.level == 0) {
                // A new adapter and click listener are attached on every load, bound to the
                // freshly filled list.
                this.provinceAdapter = new ProvinceAdapter(this.context, this.provinces);
                this.provinceList.setAdapter(this.provinceAdapter);
                this.provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position indexes the provinces list, which the adapter was built from,
                        // so it matches the row tapped.
                        Province province = (Province) V9MyEditProvinceActivity.this.provinces.get(position);
                        V9MyEditProvinceActivity.this.setProvinceName(province.getTitle());
                        V9MyEditProvinceActivity.this.setProvinceId(province.getId());
                        V9MyEditProvinceActivity.this.getProfession(province.getId());
                        // The request is started before pickStep becomes 2. populateLists depends
                        // on pickStep already being 2 when this response is handled, so it fills
                        // and shows the city list.
                        V9MyEditProvinceActivity.this.setPickStep(2);
                    }
                });
            } else if (this.pickStep == 2) {
                this.provinceList.setVisibility(View.GONE);
                this.cityAdapter = new ProvinceAdapter(this.context, this.cities);
                this.cityList.setAdapter(this.cityAdapter);
                this.cityList.setVisibility(View.VISIBLE);
                this.cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Province province = (Province) V9MyEditProvinceActivity.this.cities.get(position);
                        V9MyEditProvinceActivity.this.setCityName(province.getTitle());
                        V9MyEditProvinceActivity.this.setCityId(province.getId());
                        // Here pickStep is set to 3 before the request, so the response for this
                        // city's id fills the district list.
                        V9MyEditProvinceActivity.this.setPickStep(3);
                        V9MyEditProvinceActivity.this.getProfession(province.getId());
                    }
                });
            } else {
                // Both upper lists are hidden so only the district list is visible at this step.
                this.provinceList.setVisibility(View.GONE);
                this.cityList.setVisibility(View.GONE);
                this.districtAdapter = new ProvinceAdapter(this.context, this.districts);
                this.districtList.setAdapter(this.districtAdapter);
                this.districtList.setVisibility(View.VISIBLE);
                this.districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Province province = (Province) V9MyEditProvinceActivity.this.districts.get(position);
                        V9MyEditProvinceActivity.this.setDistrictName(province.getTitle());
                        V9MyEditProvinceActivity.this.setDistrictId(province.getId());
                        // Picking a district ends the chain; nothing is fetched, and the confirm
                        // dialog shows the three stored names.
                        V9MyEditProvinceActivity.this.showConfirmDialog();
                    }
                });
            }
        } catch (Exception e) {
            // A failure while mapping an item stops the loop. Items already added stay in the
            // list, but no adapter is attached for this load.
            e.printStackTrace();
        }
    }
}

/*
 * Lets the user pick a city from a domestic list or an overseas grid and posts that choice to the
 * server. onCreate builds the views, wires the listeners and starts the domestic fetch, while the
 * overseas list is fetched on the first tap of its tab. Typed search text filters domesticCities
 * into filteredCities, which is the list the domestic adapter shows; overseas cities are shown
 * unfiltered. Submit takes the selected city from the adapter of the tab named by tabType, and the
 * saving flag stops a second save while one is pending; a successful save opens
 * V9RegisterSuccessActivity.
 */
package net.syrivik.mima96.activity.uc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.UserCityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.selector.CityIndexAdapter;
import app.ui.selector.OverseasCityAdapter;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9RegisterSuccessActivity;
import net.syrivik.mima96.domain.uc.UserCity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class V9UserCityActivity extends Activity {

    public ImageButton backButton;
    /**
     * Set to true when saveSelectedCity sends its POST and back to false in either callback; while
     * it is true, submit shows a wait toast instead of saving again.
     */
    public boolean saving;
    /**
     * Assigned to this in onCreate before initView runs, because the adapters, layout managers,
     * requests and toasts all read it.
     */
    public Context context;
    public EditText searchInput;
    public TextView submitButton;
    public ProgressBar progressBar;
    public View overseaIndicator;
    public View domesticIndicator;

    public TextView overseaTabText;
    public TextView domesticTabText;

    public LinearLayout overseaTab;
    public LinearLayout domesticTab;
    public LinearLayout overseaListLayout;
    public LinearLayout domesticListLayout;

    public UserCity selectedCity;
    /**
     * Starts empty, and String.contains("") is true, so every city passes the title filter until
     * the user types something.
     */
    public String searchText = "";
    /**
     * Holds the full domestic list, merged and sorted by loadDomesticCities; an empty list makes a
     * tap on the domestic tab fetch again.
     */
    public List<UserCity> domesticCities = new ArrayList<>();
    /**
     * This same list instance is handed to CityIndexAdapter in initView, so it is cleared and
     * refilled in place, never replaced; a new list would not reach the adapter.
     */
    public List<UserCity> filteredCities = new ArrayList<>();
    /**
     * Handed to OverseasCityAdapter in initView and mutated in place for the same reason; search
     * never filters it.
     */
    public List<UserCity> overseaCities = new ArrayList<>();
    /**
     * Created lazily by showDialg; the save callbacks dereference it, which works because
     * saveSelectedCity calls showDialg before sending.
     */
    public ProgressDialog loadingDialog;
    // 2:海外
    public int tabType = 1;
    /**
     * Each adapter keeps its own selection; submit asks only the adapter of the tab named by
     * tabType, where 1 is domestic and any other value is overseas.
     */
    public CityIndexAdapter domesticAdapter;
    public OverseasCityAdapter overseaAdapter;
    public RecyclerView domesticRecyclerView;
    public RecyclerView overseaRecyclerView;
    /**
     * Passed to every UserCityComparator built in loadDomesticCities; this class never assigns it
     * after initialization.
     */
    public boolean pinyinSort = false;


    /**
     * Only onTextChanged does work: on every edit it rebuilds filteredCities from domesticCities.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchText = "" + s;
            Log.i("list.name", String.valueOf(searchText));
            Log.i("list.size", String.valueOf(domesticCities.size()));

            // Blank text (empty or whitespace only) takes the else branch. Non-blank text keeps
            // each city whose title contains it as an exact substring, so typing "广" keeps every
            // title containing that character.
            if (StringUtils.isNotBlank(searchText)) {
                // The filter loop reads this copy instead of domesticCities itself.
                List<UserCity> cityList = new ArrayList<>();
                for (UserCity city : domesticCities) {
                    cityList.add(city);
                }
                // Cleared in place because the domestic adapter holds this exact list.
                filteredCities.clear();

                // Cities are visited in domesticCities order, which is already sorted, so
                // filteredCities comes out sorted without another sort.
                for (UserCity city : cityList) {
                    if (city.getTitle().contains(searchText)) {
                        filteredCities.add(city);
                    }
                }
                Log.i("cityList", String.valueOf(filteredCities.size()));
            } else {
                // With empty text every title contains "", so this refills filteredCities with all
                // domestic cities; whitespace-only text still filters by that whitespace.
                filteredCities.clear();
                for (UserCity city : domesticCities) {
                    if (city.getTitle().contains(searchText)) {
                        filteredCities.add(city);
                    }
                }
            }
            // The selection is reset because the old index referred to the previous filtered list
            // and could now point at a different city.
            domesticAdapter.setSelectedPosition(-1);
            domesticAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged.name", String.valueOf(""+s));
        }
    };

    /**
     * Must run after initView, since every listener here dereferences views and adapters that
     * initView assigns.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchInput.addTextChangedListener(searchWatcher);

        domesticTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                domesticTabText.setTextColor(getResources().getColor(R.color.v9_default_color));
                overseaTabText.setTextColor(getResources().getColor(R.color.v9_default_gray));

                domesticIndicator.setVisibility(View.VISIBLE);
                overseaIndicator.setVisibility(View.INVISIBLE);
                // Fetches only when nothing is loaded yet, for example after the first load
                // failed; otherwise the tap just switches which list is visible.
                if (domesticCities.size() == 0) {
                    loadDomesticCities();
                }
                domesticListLayout.setVisibility(View.VISIBLE);
                overseaListLayout.setVisibility(View.GONE);
                domesticAdapter.notifyDataSetChanged();
                // The fetch started above answers asynchronously, so tabType is already 1 by the
                // time its onSuccess checks it.
                tabType = 1;
            }
        });

        overseaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                domesticTabText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                overseaTabText.setTextColor(getResources().getColor(R.color.v9_default_color));

                domesticIndicator.setVisibility(View.INVISIBLE);
                overseaIndicator.setVisibility(View.VISIBLE);
                // Loads overseas cities on the first visit to this tab; later taps reuse the list.
                if (overseaCities.size() == 0) {
                    loadOverseaCities();
                }
                domesticListLayout.setVisibility(View.GONE);
                overseaListLayout.setVisibility(View.VISIBLE);
                overseaAdapter.notifyDataSetChanged();
                tabType = 2;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both positions are read only for the log lines below; the city itself comes from
                // getSelectedCity.
                int domesticPosition = domesticAdapter.getSelectedPosition();
                int overseaPosition = overseaAdapter.getSelectedPosition();

                // Only the visible tab counts, so a city left selected on the other tab is
                // ignored.
                if (tabType == 1) {
                    selectedCity = domesticAdapter.getSelectedCity();
                } else {
                    selectedCity = overseaAdapter.getSelectedCity();
                }
                // With no selection no request is made; the user only sees a prompt.
                if (selectedCity == null) {
                    Toast.makeText(context, "请选择城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i("submit.position", String.valueOf(domesticPosition));
                Log.i("submit.position2", String.valueOf(overseaPosition));
                Log.i("submit.userCity", String.valueOf(selectedCity.getTitle()));
                // Checked after the selection check, so with no city selected the prompt appears
                // even while a save is pending.
                if (saving) {
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    saveSelectedCity();
                }
            }
        });
    }

    /**
     * Called last in onCreate, after setContentView has attached the layout.
     */
    public void initSystemBar() {
        // 初始化顶部状态栏
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * The domestic list uses a vertical linear layout over filteredCities; the overseas list uses
     * a two-column grid over overseaCities.
     */
    public void initView() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.searchInput = (EditText) findViewById(R.id.search);
        this.submitButton = (TextView) findViewById(R.id.submit_btn);

        this.domesticTab = (LinearLayout) findViewById(R.id.cp_tf_ll);
        this.overseaTab = (LinearLayout) findViewById(R.id.cp_qx_ll);
        this.domesticIndicator = findViewById(R.id.tf_img);
        this.overseaIndicator = findViewById(R.id.qx_img);
        this.domesticTabText = (TextView) findViewById(R.id.tf_tv);
        this.overseaTabText = (TextView) findViewById(R.id.qx_tv);

        domesticRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        domesticRecyclerView.setLayoutManager(layoutManager);
        domesticRecyclerView.setNestedScrollingEnabled(false);
        domesticAdapter = new CityIndexAdapter(this.context, filteredCities, -1);
        domesticRecyclerView.setAdapter(domesticAdapter);

        overseaRecyclerView = findViewById(R.id.haiwai_recycler_view);
        // GridLayoutManager extends LinearLayoutManager, so it can be held in that type; 2 is the
        // column count.
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        overseaRecyclerView.setLayoutManager(gridLayoutManager);
        overseaRecyclerView.setNestedScrollingEnabled(false);
        overseaAdapter = new OverseasCityAdapter(this.context, overseaCities);
        overseaRecyclerView.setAdapter(overseaAdapter);

        domesticListLayout = (LinearLayout) findViewById(R.id.linearLayout);
        overseaListLayout = (LinearLayout) findViewById(R.id.linearLayout_haiwai);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * Shows the progress bar, then GETs domestic cities for the current uid with the app
     * parameters appended. Every path through both callbacks hides the progress bar again.
     */
    public final void loadDomesticCities() {
        progressBar.setVisibility(View.VISIBLE);
        String domesticCitiesUrl = "https://api.app.example/apiv3/app/uc/user/city/domesticCities?userId=" + CrashApplication.getInstance().getUid();
        domesticCitiesUrl = UrlBuilder.appendAppParams(domesticCitiesUrl);
        Log.i("url=", domesticCitiesUrl);
        new AuthRequest(this.context, Request.Method.GET, domesticCitiesUrl, "", false) {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    // 解析JSON对象
                    JSONObject object = new JSONObject(result);
                    // 获取state的取值
                    int state = object.getInt("code");
                    // The response is an object with a numeric code; 0 means data.cityList holds
                    // the cities, and any other code shows the server's message field.
                    if (state == 0) {
                        JSONObject json = object.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not make
                        // readValue throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray jsonArray = json.getJSONArray("cityList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a JSON string and mapped onto
                            // UserCity by Jackson.
                            UserCity city = objectMapper.readValue(jsonArray.get(i).toString(), UserCity.class);
                            // Cities already present, as judged by UserCity.equals, are skipped,
                            // so a repeated load appends only new entries.
                            if (!domesticCities.contains(city)) {
                                domesticCities.add(city);
                                // filteredCities gets each new city that matches the current
                                // search, so with no search applied the list shows all cities.
                                if (city.getTitle().contains(searchText)) {
                                    filteredCities.add(city);
                                }
                            }
                        }
                        // Both lists are sorted with the same comparator setting, so
                        // filteredCities keeps the same relative order as domesticCities.
                        UserCityComparator domesticComparator = new UserCityComparator(pinyinSort);
                        Collections.sort(domesticCities, domesticComparator);
                        UserCityComparator filteredComparator = new UserCityComparator(pinyinSort);
                        Collections.sort(filteredCities, filteredComparator);
                        domesticAdapter.notifyDataSetChanged();

                        initData();

                        // The list is only made visible if the user is still on the domestic tab
                        // when the response arrives.
                        if (tabType == 1) {
                            domesticListLayout.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Any parse or mapping failure ends up here; cities added before the failure
                    // stay in the lists, but they are not sorted and the adapter is not notified.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches overseas cities for the current uid, merges them into overseaCities, then shows the
     * overseas list if that tab is still selected.
     */
    public final void loadOverseaCities() {
        progressBar.setVisibility(View.VISIBLE);
        String overseaCitiesUrl = "https://api.app.example/apiv3/app/uc/user/city/overseaCities?userId=" + CrashApplication.getInstance().getUid();
        overseaCitiesUrl = UrlBuilder.appendAppParams(overseaCitiesUrl);
        Log.i("url=", overseaCitiesUrl);
        new AuthRequest(this.context, Request.Method.GET, overseaCitiesUrl, "", false) {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    // 解析JSON对象
                    JSONObject object = new JSONObject(result);
                    // 获取state的取值
                    int state = object.getInt("code");
                    if (state == 0) {
                        JSONObject json = object.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray jsonArray = json.getJSONArray("cityList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserCity city = objectMapper.readValue(jsonArray.get(i).toString(), UserCity.class);
                            // Duplicates are skipped the same way as for domestic cities; overseas
                            // cities are neither filtered nor sorted, so they keep server order.
                            if (!overseaCities.contains(city)) {
                                overseaCities.add(city);
                            }
                        }
                        overseaAdapter.notifyDataSetChanged();

                        initData();

                        // Both layouts are set explicitly because the domestic success path may
                        // have shown the domestic list meanwhile.
                        if (tabType == 2) {
                            domesticListLayout.setVisibility(View.GONE);
                            overseaListLayout.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // As in the domestic load, cities parsed before a failure remain in
                    // overseaCities.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Needs a non-null selectedCity, which the submit listener checks first. It shows the dialog,
     * sets saving and POSTs the city as form fields.
     */
    public final void saveSelectedCity() {
        // 加载提交
        showDialg();
        saving = true;
        String saveCityUrl = "https://api.app.example/apiv3/app/uc/user/city/saveCity";
        saveCityUrl = UrlBuilder.appendAppParams(saveCityUrl);

        // Every value is converted with String.valueOf, so the server receives the city id, grade
        // and both pid values as text.
        Map<String, String> addCollect = new HashMap<String, String>();
        addCollect.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        addCollect.put("cityId", String.valueOf(selectedCity.getId()));
        addCollect.put("grade", String.valueOf(selectedCity.getGrade()));
        addCollect.put("pid1", String.valueOf(selectedCity.getPid1()));
        addCollect.put("pid2", String.valueOf(selectedCity.getPid2()));

        Log.i("url=", saveCityUrl);
        Log.i("params=", addCollect.toString());
        new AuthRequest(this.context, Request.Method.POST, saveCityUrl, "saveCity", addCollect, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Clearing saving and dismissing the dialog lets the user submit again after a
                // network error.
                saving = false;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                // Cleared before parsing, so a malformed response still leaves the button usable.
                saving = false;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // 解析JSON对象
                    JSONObject object = new JSONObject(result);
                    // 获取state的取值
                    int state = object.getInt("code");
                    // On code 0 the success screen is started, but this activity is not finished,
                    // so Back returns to it.
                    if (state == 0) {
                        Intent intent = new Intent(context, V9RegisterSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        // Any non-zero code shows a centered failure toast and keeps the current
                        // selection.
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs in this order: layout, context, views, listeners, domestic fetch, status bar; the
     * default tabType of 1 matches the domestic list being fetched first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_user_city);
        this.context = this;

        initView();
        bindEvents();
        loadDomesticCities();
        initSystemBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call below so the Countly analytics session follows this
        // activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 显示提交进度对话框
     */
    public void showDialg() {
        // One dialog is created and reused for every save; its message is set again on each call,
        // and show is skipped when it is already up, so repeated calls never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(getString(R.string.input_submiting));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}

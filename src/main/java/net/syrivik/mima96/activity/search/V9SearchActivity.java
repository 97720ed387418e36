/*
 * Drives a search start screen. It shows the saved search history, a recommended course list and a
 * knowledge list fetched from the server, and a menu of shortcut entries. onCreate fits the header
 * to the status bar, looks up views and adapters, wires listeners and requests the
 * recommendations, and onResume reloads history each time the screen returns to the front. History
 * lives in one private SharedPreferences string of space-separated keywords, newest first. That
 * string is written when a search is submitted and parsed back into the list the history adapter
 * renders. Shortcut taps go through onClick, which checks guest status, paid membership and
 * network state before opening a feature, or shows a purchase dialog instead.
 */
package net.syrivik.mima96.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import adapter.HotCourseAdapter2;
import adapter.HotKnowledgeAdapter;
import adapter.SearchHistoryAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaoBanActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cm.V9FamousPersonListActivity;
import net.syrivik.mima96.activity.cp.V9CodeIntroActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9CpMimaUnionActivity;
import net.syrivik.mima96.activity.cp.V9NineYearActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.report.V9CountReportRelationListActivity;
import net.syrivik.mima96.activity.xx.V9XxMmjxListActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.xx.CntKnowledge;

import app.common.AppConfig;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class V9SearchActivity extends Activity implements View.OnClickListener {
    /**
     * Name of the private SharedPreferences file holding search history; the delete button clears
     * this whole file, not just the one key.
     */
    public static final String HISTORY_PREFS = "SEARCH_HISTORY";
    /**
     * The single key inside that file; its value is keywords joined by spaces, e.g. "dog cat "
     * after searching cat and then dog.
     */
    public static final String HISTORY_KEY = "seach_history_key";
    /**
     * Set to this activity in onCreate before initViews, because the adapters and the history
     * loader read it; it is null until then.
     */
    public Context context;
    public EditText searchEditText;
    public Button commitButton;
    public Button cancelButton;
    /**
     * Reassigned on every dialogBuy call, so these always refer to the most recently built
     * purchase dialog.
     */
    public View dialogView;
    public TextView tenNumberText;
    public TextView countText;
    public TextView relationText;
    public TextView mmjxText;
    public TextView jnlnText;
    public TextView atzsText;
    public TextView zjjxText;
    public TextView mrkText;
    public TextView qybbText;
    public TextView hfkcText;
    public ImageView deleteButton;

    //发现
    public ImageView discoveryOpenButton;
    public ImageView discoveryCloseButton;
    public LinearLayout menuLayout;
    //历史记录
    public List<String> historyList = new ArrayList<>();
    public RecyclerView historyRecyclerView;
    public SearchHistoryAdapter2 historyAdapter;
    //热门课程
    public List<Course> courseList = new ArrayList<>();
    public RecyclerView courseRecyclerView;
    public HotCourseAdapter2 courseAdapter;
    //热门知识
    public List<CntKnowledge> knowledgeList = new ArrayList<>();
    public RecyclerView knowledgeRecyclerView;
    public HotKnowledgeAdapter knowledgeAdapter;
    /**
     * Holds the last dialog built by dialogBuy; its button listeners dismiss through this field,
     * so they act on whichever dialog was created last.
     */
    public AlertDialog buyDialog;
    /**
     * Submits a search; besides reacting to edits, it is called directly by the keyboard's search
     * action set up in bindEvents.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("TextWater before",String.valueOf(s));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("TextWater after",String.valueOf(s));
            // All spaces are stripped, e.g. " a b " becomes "ab", so a stored keyword never
            // contains the separator that initHistoryData splits on.
            String keyword = String.valueOf(s).replace(" ", "");;
            // Blank input is neither recorded nor searched.
            if(StringUtils.isBlank(keyword)){
                return;
            }
            SharedPreferences sp = getContext(V9SearchActivity.this).getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor history = sp.edit();
                String searchHistory = sp.getString(HISTORY_KEY, null);
                Log.i("SearchActivity_keyword",String.valueOf(searchHistory));
                if (searchHistory != null && searchHistory.length() > 0) {
                    // The test is a substring match over the whole stored string, so "ab" counts
                    // as present when "abc " is stored and is not added again; a matched keyword
                    // also keeps its old position.
                    if (searchHistory.contains(keyword)) {
                        Log.i("SearchActivity","111");
                        //命中，不可重复
                    } else {
                        Log.i("SearchActivity","222");
                        // New keywords are prepended, so the stored list reads newest first;
                        // commit writes synchronously before the results screen starts.
                        history.putString(HISTORY_KEY, keyword + " " + searchHistory);
                        history.commit();
                    }
                }else {
                    Log.i("SearchActivity","333");
                    // First entry; the trailing space keeps the same keyword-plus-space format
                    // that later prepends produce.
                    history.putString(HISTORY_KEY, keyword + " ");
                    history.commit();
                }
            }
            // The results screen opens whether or not the keyword was newly recorded.
            Intent intent = new Intent(getContext(V9SearchActivity.this), V9SearchResultActivity.class);
            intent.putExtra("keyword", String.valueOf(keyword));
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_search_index);
        StatusBarHelper.setStatusBar(this, true);
        // search_index_search_header
        View searchHeader = findViewById(R.id.search_top_rl);
        if (searchHeader != null) {
            // The declared header height is captured once, so every inset dispatch adds to the
            // original height rather than to an already enlarged one.
            int initPaddingTop = searchHeader.getLayoutParams().height;
            ViewCompat.setOnApplyWindowInsetsListener(searchHeader, (v, insets) -> {
                // 获取系统窗口插入值
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;

                // 设置（状态栏高度）
                v.setPadding(0, statusBarHeight, 0, 0);
                // Example: with a declared 48 px height and a 24 px status bar, the header becomes
                // 72 px with 24 px top padding, leaving 48 px for its content.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = initPaddingTop + statusBarHeight;
                v.setLayoutParams(layoutParams);
                return insets;
            });
        }

        // Order matters here: the adapters built in initViews need context, and bindEvents and
        // getData use the views that initViews looks up.
        this.context = this;
        initViews();
        bindEvents();
        getData();
    }

    //绑定事件
    public void bindEvents() {
        //添加监听
        tenNumberText.setOnClickListener(this);
        // These shortcut texts, like the one above, all share onClick, which picks the action from
        // the view id.
        countText.setOnClickListener(this);
        relationText.setOnClickListener(this);
        mmjxText.setOnClickListener(this);
        jnlnText.setOnClickListener(this);
        atzsText.setOnClickListener(this);
        zjjxText.setOnClickListener(this);
        mrkText.setOnClickListener(this);
        qybbText.setOnClickListener(this);
        hfkcText.setOnClickListener(this);

        // The back arrow only finishes this screen, while the hardware back key in onKeyDown also
        // removes it from ActivityStack.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("search_delete","search_delete_btn");
                SharedPreferences sp = getContext(V9SearchActivity.this).getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
                // clear() empties every key in the history file, and commit saves synchronously so
                // the reload just below reads an empty value.
                sp.edit().clear().commit();
                Log.i("search_delete.sp",String.valueOf(sp.getString(HISTORY_KEY, null)));
                // The shown list is rebuilt from storage rather than emptied directly, keeping
                // list and storage in step.
                initHistoryData();
            }
        });

        discoveryOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("search_discovery","search_discovery_open_btn");
                // The open button hides itself and the menu and reveals the close button; the
                // close button below reverses all three, so each tap swaps which button of the
                // pair is visible.
                getDiscoveryOpenButton(V9SearchActivity.this).setVisibility(View.GONE);
                getDiscoveryCloseButton(V9SearchActivity.this).setVisibility(View.VISIBLE);
                getMenuLayout(V9SearchActivity.this).setVisibility(View.GONE);
            }
        });

        discoveryCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("search_discovery","search_discovery_close_btn");
                getDiscoveryOpenButton(V9SearchActivity.this).setVisibility(View.VISIBLE);
                getDiscoveryCloseButton(V9SearchActivity.this).setVisibility(View.GONE);
                getMenuLayout(V9SearchActivity.this).setVisibility(View.VISIBLE);
            }
        });

        // The keyboard's search key searches the keyword typed so far.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other IME actions return false so the editor's default handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Reuses the watcher's submit logic on the current text, so the search key records
                // history and opens results exactly as an edit would.
                textWatcher.afterTextChanged(searchEditText.getText());
                return true;
            }
        });

    }

    //弹出框
    public void dialogBuy() {
        //加载对话框
        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh view is inflated on each call, and the commit and cancel button fields are
        // rebound to it.
        dialogView = inflater.inflate(R.layout.buy_dialog, null);

        //绑定控件
        commitButton = dialogView.findViewById(R.id.btn_commit);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);

        //创建AlertDialog对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //立即购买，跳转至购买页面
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查网络是否连接
                boolean isNetwork = NetworkUtils.isNetworkAvailable(getApplicationContext());
                // Without network the dialog stays open and only a toast appears, so the user can
                // retry or cancel.
                if (isNetwork) {
                    startVipPage(V9SearchActivity.this);
                    // The purchase page is started first and then the dialog closes, both in the
                    // same click.
                    getBuyDialog(V9SearchActivity.this).dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //取消，关闭对话框
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBuyDialog(V9SearchActivity.this).dismiss();
            }
        });

        builder.setView(dialogView);
        buyDialog = builder.create();
        //不能点击屏幕以外的部分关闭对话框
        buyDialog.setCancelable(false);
        buyDialog.show();
    }

    /**
     * Builds the recommendation request for the current user id, with the app-wide parameters
     * appended by UrlBuilder before the request object is created.
     */
    public void getData() {
        String url = "https://api.service.example/apiv3/app/a2i/search/v8/recommend/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The request has an empty body; its callbacks report failure as a toast and fill the two
        // lists on success.
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Any request failure shows a fixed retry toast, and the lists keep their current
                // contents.
                Toast.makeText(V9SearchActivity.getContext(V9SearchActivity.this), "加载出错请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject responseJO = new JSONObject(response);
                    Log.i("response=", responseJO.toString());
                    // A code of 0 means success; any other code shows the server's message and
                    // leaves the lists untouched.
                    if (0 == responseJO.getInt("code")) {
                        JSONObject responseData = responseJO.getJSONObject("data");
                        // getJSONArray throws if actList is missing, which also skips the
                        // knowledge update; the exception lands in the catch below and is only
                        // printed.
                        JSONArray actListArray = responseData.getJSONArray("actList");
                        // Goes through the static accessor so the anonymous request class reaches
                        // the activity's parse method.
                        V9SearchActivity.updateCourseList(V9SearchActivity.this, actListArray);
                        JSONArray knowledgeListArray = responseData.getJSONArray("knowledgeList");
                        V9SearchActivity.updateKnowledgeList(V9SearchActivity.this, knowledgeListArray);
                    } else {
                        String message = responseJO.getString("message");
                        Toast.makeText(V9SearchActivity.getContext(V9SearchActivity.this), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Removes the first occurrence of subString, e.g. ("cat dog ", "dog ") gives "cat "; if
     * subString is absent, indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getSubString(String originalString, String subString) {
        int nIndex = originalString.indexOf(subString);
        int sLen = subString.length();
        int oLen = originalString.length();

        originalString = originalString.substring(0, nIndex)
                + originalString.substring(nIndex + sLen, oLen);

        return originalString;
    }

    /**
     * 搜索历史
     */
    public void initHistoryData() {
        // Reads through the context field, so this must not run before onCreate sets it; onResume
        // and the delete button call it.
        SharedPreferences sp = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
        String searchHistory = sp.getString(HISTORY_KEY, "");
        Log.i("initHistory",String.valueOf(searchHistory));
        // The list is cleared and refilled in place because the history adapter was built around
        // this same list object; assigning a new list would leave the adapter showing the old one.
        historyList.clear();
        if (!"".equalsIgnoreCase(searchHistory)) {
            Log.i("initHistory","load.historyList");
            Log.i("initHistory.hashCode_1",String.valueOf(historyList.hashCode()));
            Log.i("initHistory.hashCode_2",String.valueOf(historyList.hashCode()));
            Log.i("initHistory.hashCode_3",String.valueOf(historyList.hashCode()));
            // Example: "dog  cat " splits into ["dog", "", "cat"]; the empty piece from the double
            // space is skipped below, and split itself drops trailing empty strings.
            String[] temps = searchHistory.split(" ");
            if (temps.length > 0) {
                for (int i = 0; i < temps.length; i++) {
                    String temp = temps[i].trim();
                    if (temp.length() > 0) {
                        historyList.add(temp);
                    }
                    Log.i("initHistory", temp);
                }
            }
        }
        // The adapter is null only before initViews runs; notifying refreshes the grid after both
        // a reload and a clear.
        if (historyAdapter != null) {
            Log.i("initHistory", "historyAdapter.notifyDataSetChanged()");
            Log.i("initHistory.size",String.valueOf(historyList.size()));
            Log.i("initHistory.hashCode_9",String.valueOf(historyList.hashCode()));
            Log.i("initHistory.adapter",String.valueOf(historyAdapter.hashCode()));
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up every view and attaches the three recycler views to adapters that wrap this
     * activity's own lists, so changing those lists in place and calling notify is enough to
     * redraw them.
     */
    public final void initViews() {
        searchEditText = findViewById(R.id.search);
        tenNumberText = findViewById(R.id.search_ten_number);
        countText = findViewById(R.id.search_count);
        relationText = findViewById(R.id.search_relation);
        mmjxText = findViewById(R.id.search_mmjx);
        jnlnText = findViewById(R.id.search_jnln);
        atzsText = findViewById(R.id.search_atzs);
        zjjxText = findViewById(R.id.search_zjjx);
        mrkText = findViewById(R.id.search_mrk);
        qybbText = findViewById(R.id.search_qybb);
        hfkcText = findViewById(R.id.search_hfkc);
        deleteButton = findViewById(R.id.search_delete_btn);
        discoveryOpenButton = findViewById(R.id.search_discovery_open_btn);
        discoveryCloseButton = findViewById(R.id.search_discovery_close_btn);
        menuLayout = findViewById(R.id.search_menu_ll);
        historyRecyclerView = findViewById(R.id.history_recycler_view);
        // History is laid out as a vertical grid of four keywords per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(gridLayoutManager);
        historyAdapter = new SearchHistoryAdapter2(context, historyList);
        historyRecyclerView.setAdapter(historyAdapter);
        // Fixed size is declared only for the history grid; the course list sets false and the
        // knowledge list keeps the default.
        historyRecyclerView.setHasFixedSize(true);

        //热门课程
        courseRecyclerView = findViewById(R.id.course_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseRecyclerView.setLayoutManager(linearLayoutManager);
        courseAdapter = new HotCourseAdapter2(context, courseList);
        courseRecyclerView.setAdapter(courseAdapter);
        courseRecyclerView.setHasFixedSize(false);
        //热门知识
        knowledgeRecyclerView = findViewById(R.id.knowledge_recycler_view);
        LinearLayoutManager linearKnowledgeLayoutManager = new LinearLayoutManager(this);
        linearKnowledgeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        knowledgeRecyclerView.setLayoutManager(linearKnowledgeLayoutManager);
        knowledgeAdapter = new HotKnowledgeAdapter(context, knowledgeList);
        knowledgeRecyclerView.setAdapter(knowledgeAdapter);
    }

    /**
     * Replaces the course list with the items in jsonArray, turning each element's JSON text into
     * a Course with Jackson.
     */
    public final void parseCourseList(JSONArray jsonArray) {
        try {
            courseList.clear();
            ObjectMapper mapper = new ObjectMapper();
            // Ignoring unknown properties lets the server send fields that Course does not declare
            // without failing the whole parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = jsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    Course course = mapper.readValue(jsonArray.getJSONObject(i).toString(), Course.class);
                    // Duplicates are dropped using Course's equals, so an item repeated in the
                    // array is shown once, at its first position.
                    if (!courseList.contains(course)) {
                        courseList.add(course);
                    }
                }
                // The adapter is notified only when the array had at least one element.
                courseAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as parseCourseList, applied to CntKnowledge items and the knowledge adapter.
     */
    public final void parseKnowledgeList(JSONArray jsonArray) {
        try {
            knowledgeList.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = jsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    CntKnowledge knowledge = mapper.readValue(jsonArray.getJSONObject(i).toString(), CntKnowledge.class);
                    if (!knowledgeList.contains(knowledge)) {
                        knowledgeList.add(knowledge);
                    }
                }
                knowledgeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //跳转至购买页面，并记录统计事件
    public final void openVipPage() {
        // Records a TO_APP_RECHARGE analytics event with count 1, tagged with app version,
        // platform and source "home", and then opens the purchase page with productType "home".
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Routes shortcut taps by view id. The first five entries share one gate: guests get a login
     * warning and the login page, paid members get the feature if the network is up, and anyone
     * else sees the purchase dialog. Later entries use lighter checks, noted at each case.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.search_ten_number://十数圆缺
                // Guest status is checked first, so a guest never reaches the membership or
                // network checks.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                } else if (CrashApplication.isPaidMember()) {//付费会员
                    //检查网络是否连接
                    boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
                    if (isNetwork) {
                        intent = new Intent(getApplicationContext(), V9CpMimaUnionActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Logged-in users without paid membership get the purchase dialog instead of
                    // the feature.
                    dialogBuy();
                }
                break;
            case R.id.search_count://心理计数
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                } else if (CrashApplication.isPaidMember()) {//付费会员
                    //检查网络是否连接
                    boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
                    if (isNetwork) {
                        intent = new Intent(this, V9CountActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialogBuy();
                }
                break;
            case R.id.search_relation://关系报告
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                } else if (CrashApplication.isPaidMember()) {//付费会员
                    //检查网络是否连接
                    boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
                    if (isNetwork) {
                        intent = new Intent(this, V9CountReportRelationListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialogBuy();
                }
                break;
            case R.id.search_mmjx://密码解析
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                } else if (CrashApplication.isPaidMember()) {//付费会员
                    //检查网络是否连接
                    boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
                    if (isNetwork) {
                        intent = new Intent(this, V9XxMmjxListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialogBuy();
                }
                break;
            case R.id.search_jnln://九年联盟
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                } else if (CrashApplication.isPaidMember()) {//付费会员
                    //检查网络是否连接
                    boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
                    if (isNetwork) {
                        intent = new Intent(this, V9NineYearActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialogBuy();
                }
                break;
            // isNetwork is declared inside this case, but its scope is the whole switch block, so
            // later cases assign it without redeclaring it and must assign before reading.
            case R.id.search_atzs://爱探针事
                //检查网络是否连接
                boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
                if (isNetwork) {
                    // Here the network is checked before login, and there is no membership check,
                    // so any logged-in user with network can open the page.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                    } else {
                        intent = new Intent(this, V9FMHomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.search_zjjx://周计解析
                //检查网络是否连接
                isNetwork = NetworkUtils.isNetworkAvailable(this);
                // Reuses the isNetwork variable declared in the case above; this entry has no
                // login or membership check.
                if (isNetwork) {
                    // Sets the shared counterK value to 2 before the guide list opens, alongside
                    // the "two" type extra.
                    AppConfig.counterK = 2;
                    intent = new Intent(this, V9ZxGuideListActivity.class);
                    intent.putExtra("type", "two");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.search_mrk://名人库
                // Only membership is checked here; no separate guest test comes before it.
                if (CrashApplication.isPaidMember()) {//付费会员
                    //检查网络是否连接
                    isNetwork = NetworkUtils.isNetworkAvailable(this);
                    if (isNetwork) {
                        intent = new Intent(this, V9FamousPersonListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialogBuy();
                }
                break;
            case R.id.search_qybb://亲研报告
                // Opens with no login, membership or network check, marking the source as "mima".
                intent = new Intent(this, BaoBanActivity.class);
                intent.putExtra("from", "mima");
                startActivity(intent);
                break;

            case R.id.search_hfkc://回放课程
                // Bypasses the search box and history, opening results directly with a fixed
                // keyword.
                intent = new Intent(context, V9SearchResultActivity.class);
                intent.putExtra("keyword", "回放");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The single & evaluates both sides; only the first back press, not auto-repeats, removes
        // the activity from ActivityStack, and super still handles the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK & event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes history after returning from the results screen, where the
        // keyword just submitted has been saved.
        initHistoryData();
    }

    /**
     * Opens the code intro page with title, url and num when the network is up. The first Intent
     * only carries the extras, and putExtras copies them into the intent that targets the page.
     */
    public void showHtml(String url, String title, int num) {
        //检查网络是否连接
        boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
        if (isNetwork) {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("num", num);
            Intent it = new Intent(this, V9CodeIntroActivity.class);
            it.putExtras(intent);
            startActivity(it);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's start and stop calls are paired with this activity's visibility.
        Countly.sharedInstance().onStart(this);//统计
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();//统计
    }

    // region accessors
    public static void updateCourseList(V9SearchActivity activity, JSONArray jsonArray) {
        activity.parseCourseList(jsonArray);
    }

    public static void updateKnowledgeList(V9SearchActivity activity, JSONArray jsonArray) {
        activity.parseKnowledgeList(jsonArray);
    }

    public static AlertDialog getBuyDialog(V9SearchActivity activity) {
        // Null until dialogBuy has run at least once.
        return activity.buyDialog;
    }

    public static void startVipPage(V9SearchActivity activity) {
        activity.openVipPage();
    }

    public static LinearLayout getMenuLayout(V9SearchActivity activity) {
        return activity.menuLayout;
    }

    public static ImageView getDiscoveryOpenButton(V9SearchActivity activity) {
        return activity.discoveryOpenButton;
    }

    public static ImageView getDiscoveryCloseButton(V9SearchActivity activity) {
        return activity.discoveryCloseButton;
    }

    public static Context getContext(V9SearchActivity activity) {
        // Returns the field set in onCreate, so it is null if called earlier.
        return activity.context;
    }
    // endregion

}

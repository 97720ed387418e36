/*
 * Shows a paged, searchable list of famous persons fetched from a remote API, narrowed by category
 * and number values taken from the launching intent. onCreate reads those extras, builds the
 * views, binds listeners, sends the first request and attaches a scroll listener. Search edits,
 * pull-to-refresh and scrolling to the bottom each reset or advance the shared page, loading and
 * noMoreData fields before calling ajaxLoadList. Each successful response is parsed into the
 * persons list that the adapter renders, with page 1 replacing earlier entries and later pages
 * appended.
 */
package net.syrivik.mima96.activity.cm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ActivityStack;
import util.StatusBarHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyActivity;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter3.FamousPersonAdapter;

public class V9FamousPersonListActivity extends MyActivity {

    /**
     * category and number become path segments of the list URL; onCreate falls back to "0" when
     * the intent lacks either extra.
     */
    public String category = "0";
    public String number = "0";
    public String sortType = "0";
    /**
     * Null, empty and blank keywords all mean no name filter, because ajaxLoadList checks it with
     * StringUtils.isNotBlank.
     */
    public String keyword = null;
    public ImageButton backButton;
    public ImageView filterButton;

    public ProgressBar progressBar;
    public ProgressBar resultLoadingBar;
    public ProgressBar listProgressBar;
    /**
     * The activity itself, used as the context for the inflater, layout manager, adapter and
     * AuthRequest.
     */
    public Context context = this;

    public static V9FamousPersonListActivity instance;

    public EditText searchInput;
    public RelativeLayout rootLayout;

    /**
     * One-based page number sent in the URL: the scroll listener raises it, search and refresh
     * reset it to 1, and parsePersons lowers it by one when parsing fails.
     */
    public int page = 1;
    public int totalCount;
    /**
     * footer
     */
    public LinearLayout footerView;


    public LayoutInflater layoutInflater;

    public String encodedKeyword;
    public String requestUrl;

    public List<FamousPerson> persons = new ArrayList<>();


    public FamousPersonAdapter personAdapter;


    public RecyclerView recyclerView;
    // 刷新的布局
    public SwipeRefreshLayout refreshLayout;
    /**
     * loading stays true while a request is pending so the scroll listener cannot ask for another
     * page; noMoreData is set once a page returns fewer than 10 entries.
     */
    public boolean loading = false;
    public boolean noMoreData = false;

    public Member member;

    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit, including each keystroke, starts a fresh page-1 request; an emptied box
            // gives "", which ajaxLoadList sends without a name parameter.
            keyword = s + "";
            // The old results are cleared at once, so none of them stay on screen while the new
            // request is pending.
            persons.clear();
            personAdapter.notifyDataSetChanged();
            page = 1;
            noMoreData = false;
            loading = true;
            ajaxLoadList();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        searchInput.addTextChangedListener(searchWatcher);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter screen without finishing this one here.
                Intent intent = new Intent(getApplicationContext(), V9FamousPersonFilterActivity.class);
                startActivity(intent);
            }
        });


    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        filterButton = (ImageView) findViewById(R.id.filter_btn);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        searchInput = (EditText) findViewById(R.id.search);
        progressBar = (ProgressBar) findViewById(R.id.famoysPersonList_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root and attachToRoot false, so the footer is not placed in any
        // parent by this call.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);

        /**..................................... 下拉刷新..............................................................*/
        // recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.famous_person_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Stops the recycler view from dispatching nested scroll events to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is given the same persons list, so changing that list and then calling
        // notifyDataSetChanged is how the rows update.
        personAdapter = new FamousPersonAdapter(context, persons);
        recyclerView.setAdapter(personAdapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh also drops the keyword, so the reloaded list is unfiltered; the text in
                // the search box is left as it is.
                keyword = "";
                persons.clear();
                personAdapter.notifyDataSetChanged();
                page = 1;
                noMoreData = false;
                loading = true;
                ajaxLoadList();

            }
        });
    }

    /**
     * Builds the URL from the member id, page, category and number, appending an encoded name
     * parameter only for a non-blank keyword. Example: page 2, category "0", number "0" and
     * keyword "a b" give a path ending "/2/0/0?name=a+b", which then goes through
     * UrlBuilder.appendAppParams.
     */
    public void ajaxLoadList() {
        if (StringUtils.isNotBlank(keyword)) {
            try {
                // UTF-8 is a charset every Java runtime must support, so this catch only satisfies
                // the checked exception.
                encodedKeyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cm/famousPerson/list/" + CrashApplication.getInstance().getMemberId() + "/" + page + "/" + category + "/" + number + "?name=" + encodedKeyword);
        } else {
            requestUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cm/famousPerson/list/" + CrashApplication.getInstance().getMemberId() + "/" + page + "/" + category + "/" + number);
        }

        Log.i("tag", requestUrl);
        // The outcome arrives only through the onError and onSuccess overrides of this anonymous
        // AuthRequest.
        new AuthRequest(context, Request.Method.GET,
                requestUrl, "famousPerson_list",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                // Clearing loading lets a later scroll to the bottom request a page again.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                // loading is cleared before parsing, so a new request can start even when the body
                // turns out to be invalid.
                refreshLayout.setRefreshing(false);
                loading = false;
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    // Any non-zero code leaves the list as it was and hides the progress bar.
                    if (code == 0) {
                        // Expects the shape {code, data: {list: [...]}}; a missing key throws a
                        // JSONException, which the catch below handles by hiding the progress bar.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        parsePersons(jsonArray);
                        progressBar.setVisibility(View.GONE);
                        personAdapter.notifyDataSetChanged();

                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }


            }
        };
    }

    /**
     * Clears the list for page 1, then reads each array element with Jackson into a FamousPerson,
     * ignoring unknown properties. An element is added only when persons.contains, which uses
     * FamousPerson.equals, finds no match.
     */
    private void parsePersons(JSONArray jsonArray) {
        JSONObject jsonObject = null;
        try {
            if (page == 1) {
                persons.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                FamousPerson person = mapper.readValue(jsonObject.toString(), FamousPerson.class);
                if (!persons.contains(person)) {
                    persons.add(person);
                }
            }

            // Assumes pages of 10: a page of 7 sets noMoreData, while a full page of 10 allows
            // another request, which may come back empty and set it then.
            if (count < 10) {
                noMoreData = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed parse the page is lowered, so the next bottom scroll asks for the
            // same page again. Example: a failure on page 3 sets page to 2, and the next scroll
            // raises it back to 3. Entries added before the failure stay in the list.
            loading = false;
            page -= 1;
        }
        progressBar.setVisibility(View.GONE);
    }


    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Without a network the whole check is skipped, so page is not advanced.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Log.i("recyleView", "网络不好");
                    return;
                }
                // 滑到底部时加载下一页
                if (!loading && !noMoreData && !V9FamousPersonListActivity.this.recyclerView.canScrollVertically(1)) {
                    Log.i("recyleView", "滑到底部");
                    page++;
                    loading = true;
                    ajaxLoadList();
                }
                // Reaching the top is only logged.
                if (!V9FamousPersonListActivity.this.recyclerView.canScrollVertically(-1)) {
                    Log.i("recyleView", "滑到顶部");
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before bindListeners and
        // ajaxLoadList, because they use the views and adapter it creates.
        setContentView(R.layout.v9_famous_person);
        // The filter finishes this screen through instance before it opens the filtered list.
        instance = this;


        if (getIntent() != null) {
            category = getIntent().getStringExtra("category");
            number = getIntent().getStringExtra("number");
            if (category == null) {
                category = "0";
            }
            if (number == null) {
                number = "0";
            }
        }
        /**
         * 1、初始化控件
         */
        initViews();
        bindListeners();
        ajaxLoadList();
        /**
         * 3、设置上拉加载监听
         */
        setupScrollListener();

        /**
         * 4、状态栏沉浸
         */
        initSystemBar();
    }

    /**
     * 沉浸状态栏
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Removes this activity from ActivityStack on the first back press; super.onKeyDown still
        // runs, so the default back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK & event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the static reference while it still points to this activity, so a reference
        // set by a newer instance is kept.
        if (instance == this) {
            instance = null;
        }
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
        /**
         * 埋点信息
         */
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        /**
         * 埋点信息
         */
        Countly.sharedInstance().onStop();
    }

    /**
     * Returns the entries whose name contains name as a case-sensitive substring, in their
     * original order. Example: "Li" matches "Li Bai" but not "li". An empty name matches every
     * entry, and a null name or null entity name throws NullPointerException from indexOf.
     */
    public List<FamousPerson> queryKey(String name, List<FamousPerson> originWorks) {
        List<FamousPerson> result = new ArrayList<>();
        for (FamousPerson entity : originWorks) {
            if (entity.getName().indexOf(name) != -1) {
                result.add(entity);
            }
        }
        return result;
    }


    @Override
    public Resources getResources() {
        // Forces a font scale of 1.0, so the system font-size setting does not enlarge this
        // screen's text. Example: a system scale of 1.3 is reset to 1.0 on the first call; later
        // calls see 1.0 and skip the update.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }
}

/*
 * Shows a searchable, paged list of famous persons loaded from a server and lets the user open a
 * chooser screen. onCreate reads the category and number extras, findViews binds the list and an
 * adapter over the shared persons list, then ajaxLoadList builds a request URL from the member id,
 * pageIndex, category, number and an optional name. On success, parsePersons fills persons and the
 * footer is updated. The search watcher, pull-to-refresh and scroll-to-end handlers each set
 * pageIndex (reset to 1 or increment) before calling ajaxLoadList; page 1 replaces the list and
 * later pages append to it. findViews must run before the first load and the listeners, since they
 * use adapter, listView and loadingBar.
 */
package net.syrivik.mima96.activity;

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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.PullToRefreshListView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import app.adapter4.FamousPersonAdapter;

public class FamousPersonActivity extends MyActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this activity, so
     * destroying an older screen does not clear a newer one's reference.
     */
    public static FamousPersonActivity instance;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged; it is cleared on each search edit and on every page-1 parse.
     */
    public List<FamousPerson> persons = new ArrayList<>();

    public FamousPersonAdapter adapter;
    public ListView listView;
    public LinearLayout footerView;
    public ProgressBar loadingBar, secondaryProgress, tertiaryProgress;
    /**
     * Written by onScroll and compared with adapter.getCount() to detect that the user has reached
     * the end of the list.
     */
    public int lastVisibleItem;

    public EditText searchEdit;
    /**
     * Sent as URL path segments; onCreate replaces them with intent extras and falls back to "0"
     * when an extra is absent.
     */
    public String category = "0";
    public String number = "0";
    public String reserved = "0";

    public RelativeLayout searchContainer;

    public Context context = this;
    public LayoutInflater inflater;
    public TextView infoButton;

    public Member member;
    /**
     * One-based page sent in the URL; 1 means the result replaces the list, higher values append
     * to it.
     */
    public int pageIndex = 1;
    /**
     * Null or blank means no name filter, and the name query parameter is then left off.
     */
    public String searchKeyword = null;


    public String requestUrl;
    public String encodedName;
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Every edit, including deleting back to an empty field, restarts from page 1 with an
            // empty list before reloading.
            searchKeyword = sequence + "";
            persons.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 1;
            ajaxLoadList();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    };

    private void bindSearchListeners() {
        searchEdit.addTextChangedListener(searchWatcher);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchPersonIntent = new Intent(getApplicationContext(), ChooseFamousPersonActivity.class);

                startActivity(searchPersonIntent);
            }
        });
    }

    public void ajaxLoadList() {

        if (StringUtils.isNotBlank(searchKeyword)) {
            try {
                // Encoded as UTF-8 so spaces and non-ASCII characters survive in the query string;
                // for example a space becomes a plus sign.
                encodedName = URLEncoder.encode(searchKeyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The path carries member id, page, category and number in that order, e.g.
            // .../list/42/1/0/0?name=... for the first page of an unfiltered category.
            requestUrl = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/cm/" +
                    "famousPerson/list/" + CrashApplication.getInstance().getMemberId() + "/" + pageIndex + "/" + category + "/" + number + "?name=" + encodedName);
        } else {
            requestUrl = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/cm/" +
                    "famousPerson/list/" + CrashApplication.getInstance().getMemberId() + "/" + pageIndex + "/" + category + "/" + number);
        }
        Log.i("tag", requestUrl);
        AuthRequest stringRequest = new AuthRequest(context, Request.Method.GET, requestUrl, "famousPerson_list", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                loadingBar.setVisibility(View.GONE);
                // Any failed request, including a later page load, closes this screen.
                finish();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: " + s);
                try {
                    JSONObject result = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Expects a body shaped like {"code":0,"data":{"list":[...]}}; any other code
                    // is treated as a failure that only stops the spinners.
                    if (result.getInt("code") == 0) {
                        JSONArray data = result.getJSONObject("data").getJSONArray("list");
                        parsePersons(data);

                        loadingBar.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();

                        // Only the first page ends the pull-to-refresh animation and resets the
                        // list's item count and page size.
                        if (pageIndex == 1) {
                            ((PullToRefreshListView) listView).onRefreshComplete();

                            ((PullToRefreshListView) listView).setItemCount(persons.size());
                            ((PullToRefreshListView) listView).setPageSize(AppConfig.RETRY_COUNT);
                        }
                        // Compares the length of the raw response text, not the number of parsed
                        // items, with AppConfig.RETRY_COUNT; the footer-count check keeps the
                        // footer from being added twice.
                        if (s != null && s.length() >= AppConfig.RETRY_COUNT && listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        } else {
                            // 设置底部提示信息
                            TextView tvFooterMore = (TextView) footerView.findViewById(R.id.tvFooterMore);
                            // A footer count of zero means the footer is not attached yet. It is
                            // attached here, so the calls below show in the list.
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            }
                            // An empty list after parsing shows the no-data message in the footer
                            // instead of a blank screen.
                            if (persons.size() == 0) {
                                tvFooterMore.setText(getString(R.string.mimaku_no_data));
                                tvFooterMore.setVisibility(View.VISIBLE);
                            } else {
                                tvFooterMore.setVisibility(View.INVISIBLE);
                            }
                            // 设置隐藏进度框
                            final ProgressBar footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
                            // The footer spinner was shown by the scroll handler while a page
                            // loaded, so it is hidden once the page arrives.
                            footerProgress.setVisibility(View.INVISIBLE);

                        }
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        ((PullToRefreshListView) listView).onRefreshComplete();
                    }

                } catch (Exception e) {
                    // A parse or layout error stops both spinners so the screen does not stay in a
                    // loading state.
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                    ((PullToRefreshListView) listView).onRefreshComplete();
                }
            }
        };
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // Forcing fontScale to 1.0 makes text sizes ignore the system font size setting,
                // so layouts keep their designed dimensions.
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    public final void findViews() {
        searchContainer = (RelativeLayout) findViewById(R.id.rl);
        searchEdit = (EditText) findViewById(R.id.search);

        listView = (ListView) findViewById(R.id.famous_person_list_view);
        // The adapter is given the persons list itself, which is why later code mutates that list
        // rather than replacing it.
        adapter = new FamousPersonAdapter(context, persons, listView);
        listView.setAdapter(adapter);
        infoButton = (TextView) findViewById(R.id.info_btn);
        loadingBar = (ProgressBar) findViewById(R.id.famoysPersonList_progressBar);
        // Stays visible until the first response is handled or fails.
        loadingBar.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated but not attached; onSuccess adds it to the list the first time a page succeeds.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
    }

    /**
     * 解析名人列表
     *
     * @param data 名人数据
     */
    public final void parsePersons(JSONArray data) {
        try {
            // Page 1 comes from a new search or a refresh, so earlier results are dropped before
            // the new ones are added.
            if (pageIndex == 1) {
                persons.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so extra server fields do not make an item fail to
            // parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0; i < data.length(); i++) {
                FamousPerson person = mapper.readValue(data.getJSONObject(i).toString(), FamousPerson.class);
                // Skips items equal to one already listed, e.g. when consecutive pages overlap;
                // equality is whatever FamousPerson.equals defines.
                if (!persons.contains(person)) {
                    persons.add(person);
                }
            }
            loadingBar.setVisibility(View.GONE);
        } catch (Exception e) {
            // A bad item stops the loop, keeping the items parsed before it.
            loadingBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    public final void bindListViewListeners() {
        ((PullToRefreshListView) listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 显示下拉刷新提示
                if (((PullToRefreshListView) listView).findViewById(R.id.pull_to_refresh_text) != null) {
                    ((PullToRefreshListView) listView).findViewById(R.id.pull_to_refresh_text).setVisibility(View.VISIBLE);
                }
                // A pull always reloads from the first page with the current keyword, category and
                // number.
                pageIndex = 1;
                ajaxLoadList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops with lastVisibleItem equal to the
                // adapter count; e.g. 16 items with first 10 and 8 visible gives 10 + 8 - 2 = 16,
                // which triggers a load.
                if (lastVisibleItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    TextView tvFooterText = (TextView) findViewById(R.id.tvFooterMore);
                    ProgressBar footerProgress = (ProgressBar) findViewById(R.id.list_footer_progress);
                    // Without a network the page number is left unchanged and a failure message is
                    // shown, so a later scroll retries the same page.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                        tvFooterText.setText(R.string.pull_to_refresh_refreshing_label);
                        tvFooterText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);


                        // The page number is advanced before the request, so the URL asks for the
                        // next page.
                        pageIndex++;
                        ajaxLoadList();

                    } else {
                        tvFooterText.setText(getString(R.string.load_failed_toast));
                        tvFooterText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Subtracting 2 offsets the visible count by two extra rows; e.g. first 0 and 12
                // visible gives 10.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 2;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.famous_person);

        instance = this;

        if (getIntent() != null) {
            // A missing extra comes back null and is reset to "0" below, so the URL never holds
            // the text null.
            category = getIntent().getStringExtra("category");
            number = getIntent().getStringExtra("number");
            if (category == null) {
                category = "0";
            }
            if (number == null) {
                number = "0";
            }
        }

        // Must come before the first load and the listeners, which all use the views and adapter
        // created here.
        findViews();

        // persons is still empty at this point, so the pull hint is hidden before the first load.
        if (persons.size() <= 6) {
            listView.findViewById(R.id.pull_to_refresh_text).setVisibility(View.GONE);
        }

        bindSearchListeners();

        ajaxLoadList();

        bindListViewListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Another instance may already have replaced the static reference, and that one must not
        // be cleared.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event removes this activity from the app's stack; super still
        // handles the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);
        }

        return super.onKeyDown(keyCode, event);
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
        // Countly session tracking is started and stopped together with the activity's visible
        // lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 筛选名称中包含关键字的名人
     *
     * @return 匹配的名人列表
     */
    public List<FamousPerson> queryKey(String key, List<FamousPerson> persons) {
        List<FamousPerson> dstPersons = new ArrayList<>();
        for (FamousPerson person : persons) {
            // Case-sensitive substring match; an empty key matches every person, because indexOf
            // of an empty string returns 0.
            if (person.getName().indexOf(key) != -1) {
                dstPersons.add(person);
            }
        }
        return dstPersons;
    }
}

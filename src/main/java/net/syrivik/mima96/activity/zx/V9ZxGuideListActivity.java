/*
 * Shows a paged, searchable list of guides fetched from a remote API in a RecyclerView. onCreate
 * binds the views, and then ajaxLoadList builds a URL from the uid, categoryId, pageIndex and an
 * optional keyword. The callback hands the response's list to parseGuides, which fills the shared
 * guides list that backs the adapter. Scrolling to the bottom advances pageIndex, while typing in
 * the search field or pulling to refresh starts again from page 1 through reloadFromFirstPage. The
 * pageIndex, isLoading and isLastPage fields are shared by the scroll listener and the request
 * callbacks, and they gate further page requests.
 */
package net.syrivik.mima96.activity.zx;

import android.app.Activity;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ChooseFamousPersonActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.Member;

import adapter3.GuideListAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class V9ZxGuideListActivity extends Activity {
    public String groupId = "0";
    public String typeId = "0";
    public String levelId = "0";
    public String keyword = null;
    public Context context = this;
    /**
     * Pages are numbered from 1, and the current value is put into the request URL.
     */
    public int pageIndex = 1;
    public List<Guide> guides = new ArrayList<Guide>();
    /**
     * isLoading stops the scroll listener from asking for another page while one is in flight, and
     * isLastPage stops it once a short page has arrived.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    public GuideListAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout footerView;
    public ProgressBar progressBar;
    public Member member;
    public int categoryId;
    public EditText searchEdit;
    public ImageView filterButton;
    public ImageButton backButton;
    public String encodedName;
    public String requestUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because that method looks up every view with
        // findViewById.
        setContentView(R.layout.v9_zx_guide_list);

        LocaleUtils.applySavedLanguage(this);

        categoryId = 0;

        // The order matters: listeners attach to views that initViews created, and ajaxLoadList
        // uses the adapter, progress bar and refresh layout that initViews set up.
        initViews();
        initListeners();
        ajaxLoadList();
        initScrollListener();
        initSystemBar();
    }

    public void ajaxLoadList() {

        // A non-blank keyword is URL-encoded and added as a name query parameter. For example,
        // "tea house" is sent as name=tea+house, because URLEncoder turns spaces into plus signs.
        if (StringUtils.isNotBlank(keyword)) {
            try {
                encodedName = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            requestUrl = UrlBuilder.appendAppParams("https://api.guides.example/apiv3/app/guide/v11/list/" + CrashApplication.getInstance().getUid() + "/" + categoryId + "/" + pageIndex + "?name=" + encodedName);
        } else {

            requestUrl = UrlBuilder.appendAppParams("https://api.guides.example/apiv3/app/guide/v11/list/" + CrashApplication.getInstance().getUid() + "/" + categoryId + "/" + pageIndex);
        }

        Log.i("tag", requestUrl);

        // The keyword is captured at the moment the request is built, so the callback can tell
        // whether the user has typed something else since.
        final String query = keyword;
        new AuthRequest(context, Request.Method.GET, requestUrl, "famousPerson_list", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // Stop the refresh spinner and clear the loading flag so the screen does not stay
                // busy after a failure, and step back a page so the failed page is asked again.
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                if (pageIndex > 1) {
                    pageIndex--;
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                // If the keyword changed while this request was in flight, the reply belongs to an
                // older search and is dropped. Typing "ab" sends one request for "a" and one for
                // "ab", and only the reply for "ab" is applied.
                if (!StringUtils.equals(query, keyword)) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;

                Log.i("TAG", "onMySuccess: " + response);

                JSONObject json;
                try {
                    json = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    int code = json.getInt("code");

                    // Only code 0 updates the list. Any other code leaves the items as they were,
                    // apart from the loading flags cleared above.
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        parseGuides(jsonArray);
                        progressBar.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        filterButton = (ImageView) findViewById(R.id.filter_btn);
        searchEdit = (EditText) findViewById(R.id.search);
        progressBar = (ProgressBar) findViewById(R.id.famoysPersonList_progressBar);

        // The progress bar stays visible until the first reply is parsed or a request fails.
        progressBar.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);

        recyclerView = (RecyclerView) findViewById(R.id.famous_person_recycler_view);
        // 创建并设置LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new GuideListAdapter(this.context, guides);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh clears the keyword, so the refreshed list is unfiltered. The
                // text in the search field is left as it is.
                keyword = "";
                reloadFromFirstPage();
            }
        });
    }

    /**
     * Empties the list and asks for page 1 again with the current keyword, clearing the last-page
     * mark so scrolling can load further pages.
     */
    private void reloadFromFirstPage() {
        // The adapter is notified right after the clear, so the RecyclerView does not keep showing
        // items that are no longer in the list. isLoading is set before the request so a scroll
        // event cannot add a second request for page 2 meanwhile.
        guides.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        isLastPage = false;
        isLoading = true;
        ajaxLoadList();
    }

    @Override
    public Resources getResources() {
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

    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The watcher runs on every character change, so each keystroke clears the list and
        // requests page 1 again.
        searchEdit.addTextChangedListener(searchWatcher);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChooseFamousPersonActivity.class);
                startActivity(intent);
            }
        });
    }

    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Appending an empty string turns the CharSequence into a String. An empty field gives
            // "", which counts as blank, so the unfiltered URL is used.
            keyword = s + "";
            reloadFromFirstPage();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    public final void parseGuides(JSONArray jsonArray) {
        try {
            // Page 1 replaces the list, and later pages are added after the existing items.
            if (pageIndex == 1)
                guides.clear();

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int dataSize = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.getJSONObject(i).toString();
                Guide guide = mapper.readValue(str, Guide.class);

                // Duplicates are skipped using Guide's equals, so an item that appears on two
                // pages is shown once.
                if (!guides.contains(guide))
                    guides.add(guide);
            }

            // A page with fewer than 10 items is taken as the last one. If page 3 returns 7 items,
            // isLastPage becomes true and scrolling requests no page 4, until a reload clears the
            // flag.
            if (dataSize < 10) {
                isLastPage = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails, the page number is stepped back so that the next scroll to the
            // bottom asks for the same page again.
            isLoading = false;
            pageIndex--;
        }

        progressBar.setVisibility(View.GONE);
    }

    public final void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // No page is requested while there is no network, so pageIndex does not advance
                // for requests that could not be sent.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Log.i("recyleView", "网络不好");
                    return;
                }

                // canScrollVertically(1) returning false means the list is at its bottom, so the
                // next page is requested, unless a page is loading or the last page has come.
                if (!V9ZxGuideListActivity.this.recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                    Log.i("recyleView", "滑到底部");

                    // The page number is advanced before the request, because ajaxLoadList reads
                    // it into the URL. If the list is on page 2 at the bottom, the request is for
                    // page 3, and onError steps back to 2 if it fails.
                    pageIndex++;
                    isLoading = true;
                    ajaxLoadList();
                }


                // Reaching the top is only logged; it does not start a refresh.
                if (!V9ZxGuideListActivity.this.recyclerView.canScrollVertically(-1)) {
                    Log.i("recyleView", "滑到顶部");
                }
            }

        });
    }

    /**
     * Returns the guides whose name contains the keyword, as a case-sensitive substring match that
     * keeps their order. An empty keyword matches every guide, since indexOf("") returns 0.
     */
    public List<Guide> queryKey(String keyword, List<Guide> glist) {
        List<Guide> query1 = new ArrayList<Guide>();

        for (Guide g : glist) {
            if (g.getName().indexOf(keyword) != -1) {
                query1.add(g);
            }
        }
        return query1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press (repeat count 0) removes this activity from ActivityStack. The
        // default handling that follows still runs for every press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's own start and stop, so the
        // analytics session follows the screen's visibility.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

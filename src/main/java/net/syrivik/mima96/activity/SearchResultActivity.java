/*
 * Loads a keyword-filtered, paged list of courses from a remote endpoint into a ListView. It
 * starts again from page 1 whenever the search text changes. onCreate reads the keyword from the
 * launching intent, builds the views, binds the listeners and then fetches the first page.
 * Scrolling to the bottom increments page and fetches again. The scroll listener, the text watcher
 * and the response callbacks share page, loading, noMoreData, courses and requestSeq. Each request
 * captures a sequence number, so only the newest one may change the list or the footer. The
 * adapter wraps the same courses list, so edits show up after notifyDataSetChanged.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import adapter.CourseListAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {
    public Context context = this;
    public EditText searchInput;
    public ImageButton backButton;
    public ListView listView;
    public ProgressBar progressBar;
    public TextView warningText;
    public LayoutInflater inflater;
    public LinearLayout footerView;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    public Member currentMember;
    /**
     * Shared with the adapter created in initViews: it is cleared and appended in place and never
     * reassigned, so the adapter keeps seeing the current data.
     */
    public List<Course> courses = new ArrayList<>();
    /**
     * One-based page to request next; it is rolled back by one when a later page fails, so the
     * next scroll retries that page.
     */
    public int page = 1;
    public boolean loading;//是否加载中，加载中则为true
    public boolean noMoreData;//是否全部加载完数据，已经是最后一页则为true
    public CourseListAdapter adapter;
    public int userId;
    public String keyword;
    /**
     * Incremented once per request; a callback whose captured value no longer matches belongs to
     * an older request and is ignored.
     */
    private int requestSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentMember = CrashApplication.getInstance().getCurrentUser();
        userId = CrashApplication.getInstance().getUid();
        keyword = getIntent().getStringExtra("keyword");
        initViews();//加载views
        // Listeners are bound after initViews, so setting the initial keyword into searchInput
        // does not fire the text watcher and start a second request.
        bindListeners();//绑定事件
        ajaxLoadList();//ajax加载数据
    }
    public void ajaxLoadList() {
        // page is 1-based. userId and page are path segments, and keyword goes into the query
        // string encoded, with a missing keyword sent as empty.
        final int seq = ++requestSeq;
        String url = "https://api.service.example/apiv3/app/a2i/activity/all/list/" + userId + "/" + page + "?keyword=" + Uri.encode(keyword == null ? "" : keyword);
        url = UrlBuilder.appendAppParams(url);
        Log.i("url===", url);
        new AuthRequest(context, Request.Method.GET, url, "search_course_list", false) {
            @Override
            public void onError(VolleyError error) {
                // Stale errors are dropped so they cannot roll back a page that a newer search has
                // already reset.
                if (seq != requestSeq) return;
                error.printStackTrace();
                getProgressBar().setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                hideFooter();
                loading = false;
                // Undoes the increment from the scroll listener; page 1 is never decremented, so
                // it stays at least 1.
                if (page > 1) page--;
            }

            @Override
            public void onSuccess(String response) {
                if (seq != requestSeq) return;
                Log.i("response=", response);
                getProgressBar().setVisibility(View.GONE);
                // Clearing only on page 1 makes a new search replace the list, while later pages
                // append to it.
                if (page == 1) getCourses().clear();
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);//过滤json中的多的关键字
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray array = jsonObject.getJSONArray("list");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is re-serialized to text and mapped by Jackson into a
                            // Course, with unknown fields skipped by the configuration above.
                            Course a = objectMapper.readValue(array.getJSONObject(i).toString(), Course.class);
                            getCourses().add(a);
                        }
                        getWarningText().setVisibility(View.GONE);
                        getFooterMoreText().setVisibility(View.GONE);
                        getFooterProgress().setVisibility(View.GONE);
                    } else if (page == 1 && array.length() == 0) {
                        hideFooter();
                        getWarningText().setText(getString(R.string.no_data));
                        getWarningText().setVisibility(View.VISIBLE);
                    } else {
                        getWarningText().setVisibility(View.GONE);
                        setNoMoreData(true);
                        getFooterMoreText().setVisibility(View.VISIBLE);
                        getFooterProgress().setVisibility(View.GONE);
                        getFooterMoreText().setText(getString(R.string.message_board_no_more_data));
                    }
                    loading = false;
                    getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideFooter();
                    loading = false;
                    if (page > 1) page--;
                }
            }
        };

    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /**判断列表滚到底部*/
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Skips the request while one is in flight or after an empty page has marked
                    // the end.
                    if (!isLoading() && !isNoMoreData()) {
                        page++;//加载下一页
                        setLoading(true);
                        getFooterMoreText().setText(getString(R.string.jmui_loading));
                        getFooterProgress().setVisibility(View.VISIBLE);//显示加载中的进度条
                        ajaxLoadList();//加载下一页ListView
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchInput.addTextChangedListener(textWatcher);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("TextWater before", String.valueOf(s));
            //输入文本之前的状态
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("TextWater onTextChanged", String.valueOf(s));
            // Every keystroke restarts from page 1 and issues a request; requestSeq ensures that
            // only the response to the latest text is applied.
            keyword = s + "";
            courses.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            // Clears the end-of-data mark so that results for the new keyword can be paged again.
            noMoreData = false;
            ajaxLoadList();
            //输入文本中的状态
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("TextWater after", String.valueOf(s));
            //输入文本之后的状态
        }
    };


    public final void hideFooterViews() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    public final void initViews() {
        searchInput = findViewById(R.id.search);
        backButton = findViewById(R.id.back_btn);
        listView = findViewById(R.id.listView);
        adapter = new CourseListAdapter(context, courses);
        listView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressBar);
        warningText = findViewById(R.id.warning);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = footerView.findViewById(R.id.tvFooterMore);
        footerProgress = footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
        if (StringUtils.isNotBlank(keyword)) searchInput.setText(keyword);
        hideFooterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().
                onStart(this);
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at a density
     * of 2.05 gives 20.5 + 0.5 = 21.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        return loading;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private boolean isNoMoreData() {
        return noMoreData;
    }

    private void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private TextView getWarningText() {
        return warningText;
    }

    private List<Course> getCourses() {
        return courses;
    }

    private CourseListAdapter getAdapter() {
        return adapter;
    }

    private TextView getFooterMoreText() {
        return footerMoreText;
    }

    private ProgressBar getFooterProgress() {
        return footerProgress;
    }
}

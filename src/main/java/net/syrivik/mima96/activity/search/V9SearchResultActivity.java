/*
 * Shows a paged list of courses matching a search keyword taken from the launching intent, with a
 * search box that restarts the search on every edit. Each load builds a URL from the user id, the
 * current page and the keyword, and the reply handlers parse the data.list array into the courses
 * list that backs the adapter. Typing resets paging to page 1, and scrolling to the end of the
 * list requests the next page. The watcher, the scroll listener and the reply handlers coordinate
 * through the shared fields pageNumber, loading, noMoreData and requestSeq. initViews must run
 * before bindListeners and the first load, since both use the views it finds.
 */
package net.syrivik.mima96.activity.search;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import util.StatusBarHelper;
import app.util.UrlBuilder;

import adapter.CourseListAdapter2;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class V9SearchResultActivity extends Activity {
    private Context context = this;
    private ListView listView;
    private String keyword;
    private List<Course> courses = new ArrayList<>();
    private CourseListAdapter2 adapter;
    private int pageNumber = 1;
    private LayoutInflater inflater;
    private TextView warningText;
    private Member currentUser;
    private EditText searchEdit;
    private ImageButton backButton;

    private LinearLayout footerView;
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    private ProgressBar searchProgress;

    private int userId;
    /**
     * Each load increments this counter, and a reply whose captured value no longer matches it
     * belongs to a superseded request and is dropped.
     */
    private int requestSeq;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("TextWater before", String.valueOf(s));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("TextWater onTextChanged", String.valueOf(s));
            // Every edit, including deleting down to empty, restarts the search from page 1 with
            // the new text. The list is cleared at once so old results are not shown while the new
            // reply is pending.
            keyword = "" + s;
            courses.clear();
            adapter.notifyDataSetChanged();
            pageNumber = 1;
            noMoreData = false;
            // loading is reset so the scroll listener is not blocked by a page request that this
            // new search has made stale.
            loading = false;
            ajaxLoadList();
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("TextWater after", String.valueOf(s));
        }
    };
    /**
     * loading is true while a scroll-triggered page is in flight. noMoreData is set once a later
     * page comes back empty, and it blocks further scroll loads until the next edit.
     */
    private boolean loading;
    private boolean noMoreData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_search_result);
        StatusBarHelper.setStatusBar(this,true);
        
        View topBgView = findViewById(R.id.vip_level_top_bg_ll); 
        if(topBgView!=null){
            View contentView1 = findViewById(R.id.result_content_ll); 
            // The layout's own top margin is read once here, so each inset callback sets it to the
            // original value plus the status bar height instead of adding again on every pass.
            int contentView1topMargin = contentView1 != null
                    ? ((ViewGroup.MarginLayoutParams)contentView1.getLayoutParams()).topMargin : 0;
            // Pad the top background below the status bar and push the content down by the same amount
            ViewCompat.setOnApplyWindowInsetsListener(topBgView,(WoView, insets)->
                {
                    int statusTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    WoView.setPadding(0, statusTop, 0, 0);
                    
                    if(contentView1!=null){
                        ViewGroup.MarginLayoutParams topMarginLayoutParams =(ViewGroup.MarginLayoutParams) contentView1.getLayoutParams();
                        topMarginLayoutParams.topMargin=contentView1topMargin+statusTop;
                        contentView1.setLayoutParams(topMarginLayoutParams);
                    }
                    return insets;
                }
            );
        }
                
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUser = CrashApplication.getInstance().getCurrentUser();
        userId = CrashApplication.getInstance().getUid();
        keyword = getIntent().getStringExtra("keyword");
        // initViews puts the intent keyword into the box before bindListeners attaches the
        // watcher, so that text does not trigger a load. The explicit ajaxLoadList call makes the
        // first request instead.
        initViews();
        bindListeners();
        ajaxLoadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Countly session tracking is paired with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    public void ajaxLoadList() {
        // The 1-based page number and the user id are part of the path. Only the latest request's
        // reply is used.
        final int seq = ++requestSeq;
        // A null keyword is sent as empty, and Uri.encode escapes spaces and reserved characters
        // in the query value.
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/activity/all/v11/list/" + userId + "/" + pageNumber + "?keyword=" + Uri.encode(keyword == null ? "" : keyword));
        Log.i("url===", url);
        new AuthRequest(context, Request.Method.GET, url, "search_course_list", false) {

            @Override
            public void onError(VolleyError error) {
                // For example, typing "ab" quickly sends seq 1 and then seq 2, so the reply for
                // seq 1 returns here without touching the list.
                if (seq != requestSeq) return;
                error.printStackTrace();
                searchProgress.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                hideProgressViews();
                loading = false;
                // The scroll listener already advanced the page number, so it is stepped back
                // here. A failed page 3 returns to 2, and the next scroll asks for 3 again. Page 1
                // is never lowered.
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }

            @Override
            public void onSuccess(String response) {
                if (seq != requestSeq) return;
                Log.i("response=", response);
                searchProgress.setVisibility(View.GONE);
                // A first page replaces whatever is shown, and later pages append to it.
                if (pageNumber == 1) {
                    courses.clear();
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Fields in a list item that Course does not declare are ignored rather than
                    // failing the whole page.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    // The code expects a body shaped {"data":{"list":[...]}}. A missing key or
                    // malformed JSON throws into the catch below, which rolls back the page number
                    // like onError but shows no toast.
                    JSONArray list = object.getJSONObject("data").getJSONArray("list");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            Course course = mapper.readValue(list.getJSONObject(i).toString(), Course.class);
                            courses.add(course);
                        }
                        warningText.setVisibility(View.GONE);
                        footerMoreText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    } else if (pageNumber == 1 && list.length() == 0) {
                        hideProgressViews();
                        warningText.setText(getString(R.string.no_data));
                        warningText.setVisibility(View.VISIBLE);
                    } else {
                        warningText.setVisibility(View.GONE);
                        noMoreData = true;
                        footerMoreText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(getString(R.string.message_board_no_more_data));
                    }
                    loading = false;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressViews();
                    loading = false;
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                }
            }
        };
    }

    /***********************************************************************************************
     *  initializations
     **********************************************************************************************/

    private void initViews() {
        searchEdit = findViewById(R.id.search);
        backButton = findViewById(R.id.back_btn);
        listView = findViewById(R.id.listView);
        adapter = new CourseListAdapter2(context, courses);
        listView.setAdapter(adapter);
        searchProgress = findViewById(R.id.progressBar);
        warningText = findViewById(R.id.warning);
        // The footer is inflated with no parent, and addFooterView then makes it the last list
        // row, so getCount includes it.
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
        if (StringUtils.isNotBlank(keyword)) {
            searchEdit.setText(keyword);
        }
        hideProgressViews();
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
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Paging is considered only once position 10 or later is visible, so a first page
                // of ten courses or fewer never triggers it.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() >= 10) { //判断滚动到底部
                    // The footer is the last row, so the end of the list is reached when it is
                    // visible. With 20 courses the count is 21, and the last visible position must
                    // be 20. The page number advances before the request, and the reply handlers
                    // step it back on failure.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && !loading && !noMoreData) {
                        pageNumber++;
                        loading = true;
                        footerMoreText.setText(getString(R.string.jmui_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        ajaxLoadList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
    }

    /**
     * Hides both footer indicators only. Callers handle the warning text and the top progress bar
     * separately.
     */
    private void hideProgressViews() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }



}

/*
 * Shows a paged list of the member's groups and loads the next page when the user scrolls to the
 * bottom. fetchGroups requests page currentPage, and parseGroups appends the results to groups:
 * page 1 builds the adapter, later pages only notify it. The loading and noMoreData flags keep
 * requests from overlapping and stop paging once a later page comes back empty. onError undoes the
 * page increment so the next scroll asks for the same page again. The first page reports progress
 * through the full-screen panel, and later pages use a footer view added to the list.
 */
package net.syrivik.mima96.activity.course;

import app.course.adapter.GroupAdapter;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.course.CourseGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupListActivity extends Activity {
    public LayoutInflater layoutInflater;
    public View footerView;
    public TextView footerMoreText;
    public ProgressBar footerProgressBar;
    public ListView listView;
    public ImageButton backButton;
    public GroupAdapter adapter;
    public DisplayImageOptions options;
    public Context context;
    public Member member;
    public ProgressBar progressBar;
    public TextView noDataView;
    public LinearLayout progressLayout;

    /**
     * True while a next-page request is pending; cleared by onError or when a non-empty later page
     * is parsed.
     */
    public boolean loading;
    /**
     * Set once a page after the first comes back empty; after that, scrolling never fetches again.
     */
    public boolean noMoreData;
    /**
     * 1-based page number sent to the server; it is raised before each next-page request and
     * lowered again if that request fails.
     */
    public int currentPage = 1;

    /**
     * Accumulates every page; the adapter holds this list, so notifyDataSetChanged shows newly
     * appended pages.
     */
    public List<CourseGroup> groups = new ArrayList<>();

    public final void initListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires only when scrolling stops (state 0) on the last row, and getCount includes
                // the footer. For example, 10 groups plus the footer gives a count of 11, and last
                // position 10 is greater than 7, so paging starts. With 5 groups the last position
                // is 5, so it never pages.
                if (scrollState == 0 && view.getLastVisiblePosition() > 7 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!loading && !noMoreData) {
                        loading = true;
                        // The page is raised before the call, so fetchGroups sends the new number;
                        // onError lowers it again on failure.
                        currentPage = currentPage + 1;

                        footerMoreText.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.VISIBLE);

                        fetchGroups();

                        footerMoreText.setText(getString(R.string.address_book_loading));
                    }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides both footer parts without removing the footer from the list.
     */
    public final void hideFooter() {
        footerProgressBar.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    public final void initData() {
        // The footer starts hidden because the first page uses the full-screen panel instead.
        hideFooter();

        fetchGroups();
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.pb_mzy_list);
        noDataView = (TextView) findViewById(R.id.tv_nodate);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progb);

        // The footer is inflated and added once, here, before parseGroups sets any adapter.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, true);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);

        listView.addFooterView(footerView);
    }

    public final void fetchGroups() {
        // Only the first page shows the full-screen panel; later pages rely on the footer the
        // scroll listener made visible.
        if (currentPage == 1) {
            progressLayout.setVisibility(View.VISIBLE);

            noDataView.setText(getString(R.string.address_book_loading));
        }
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec2/act_group/groupList?userId="
                + CrashApplication.getInstance().getMemberId()
                +"&currentPage="+currentPage);
        Log.i("url===", url);

        new AuthRequest(getApplicationContext(),
                Request.Method.GET, url, "",false) {

            // Resets the loading flag and rolls back the page. For example, a failed page 3 sets
            // currentPage back to 2, so the next scroll asks for page 3 again; page 1 is never
            // lowered to 0.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressLayout.setVisibility(View.GONE);

                loading = false;
                if (currentPage > 1) {
                    currentPage = currentPage - 1;
                }
            }

            @Override
            public void onSuccess(String answer) {
                String result = answer;
                Log.i("result", result);

                // A reply without data.list, or one that is not JSON, ends the request as onError
                // does.
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray groupsArray = dataObject.getJSONArray("list");

                    parseGroups(groupsArray);

                }catch (Exception e){
                    e.printStackTrace();
                    onError(new VolleyError(e));
                }
            }
        };
    }

    /**
     * 解析小组列表
     *
     * @param groupsArray 小组数据
     */
    public final void parseGroups(JSONArray groupsArray) {
        // Unknown JSON properties are ignored, and each element is re-read as a CourseGroup and
        // appended to groups.
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int length = groupsArray.length();

            if (length != 0) {
                for(int i=0; i<length; i++){
                    JSONObject object = groupsArray.getJSONObject(i);

                    CourseGroup group = mapper.readValue(object.toString(), CourseGroup.class);
                    groups.add(group);
                }

                // Page 1 creates the adapter over groups; later pages reuse it, because the list
                // it holds has already grown.
                if (currentPage == 1) {
                    //点击刷新时
                    adapter = new GroupAdapter(context, groups);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    // Only later pages clear loading here, since the first load never sets it.
                    loading = false;
                    adapter.notifyDataSetChanged();
                }

                progressLayout.setVisibility(View.GONE);
            } else {
                // In this branch length is already 0, so the page number decides between an empty
                // first page and the end of the data.
                if (length == 0 && currentPage == 1) {
                    //点击刷新时
                    progressLayout.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.GONE);
                    noDataView.setText(getString(R.string.course_group_nodata));
                } else {
                    // An empty later page marks the end: further paging stops and the footer shows
                    // the no-more-data text.
                    noMoreData = true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                }
            }
        } catch (Exception e) {
            // On a parse failure the footer is hidden and the exception is logged; the groups
            // parsed before the failure stay in the list.
            hideFooter();

            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        layoutInflater = LayoutInflater.from(this);
        // Image options that show the same placeholder while loading and on failure, with memory
        // and disk caching on.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
        context = this;
        member = CrashApplication.getInstance().getCurrentUser();
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        listView = null;
        progressBar = null;
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStop so Countly tracks when this screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}

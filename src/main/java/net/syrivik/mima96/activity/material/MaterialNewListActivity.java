/*
 * Shows a paged list of news items loaded from a server, filtered by two dropdowns (category and
 * type) whose options come from two data-dictionary requests. onCreate binds the layout and then
 * calls initViews, initListeners, the first page request and both option requests, in that order.
 * The listeners and ajaxLoadList share currentPage, loading, noMoreData, categoryId and typeId.
 * Scrolling to the bottom advances the page, and picking a new dropdown entry resets to page 1.
 * requestSerial lets only the newest list request change the screen. initViews must run before
 * initListeners, because every listener dereferences the view fields it fills.
 */
package net.syrivik.mima96.activity.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import ly.count.android.sdk.Countly;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import app.material.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialNewListActivity extends Activity {
    public ImageButton backButton;
    public RelativeLayout searchLayout;
    public ListView newsListView;
    public Context context = this;
    public List<News> newsList = new ArrayList<>();
    public NewsListAdapter newsAdapter;
    public LinearLayout footerView;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    public ProgressBar progressBar;
    public TextView warningText;
    /**
     * True while a list request is outstanding; the scroll listener checks it so it never starts a
     * second page request on top of one in flight.
     */
    public boolean loading;
    /**
     * Set once a page after the first comes back empty; it stops further paging until a dropdown
     * change clears it again.
     */
    public boolean noMoreData;
    /**
     * One-based page number sent with each list request. It is raised before a next-page request
     * and lowered again if that request fails.
     */
    public int currentPage = 1;
    /**
     * Raised by every ajaxLoadList call; each callback compares it with its own captured copy. For
     * example, if page 2 is still in flight when the user picks a category, the page-2 response
     * arrives with serial 1 against a current value of 2 and is ignored.
     */
    private int requestSerial = 0;
    public Member currentUser;
    public TextView categorySelector;
    public TextView typeSelector;
    public LinearLayout categoryContainer;
    public LinearLayout typeContainer;
    public ListView categoryListView;
    public ListView typeListView;
    public LayoutInflater inflater;
    public CategoryAdapter categoryAdapter;
    public TypeAdapter typeAdapter;
    public ImageView categoryArrow;
    public ImageView typeArrow;
    /**
     * These two flags mirror whether the type and category containers are shown; every handler
     * that hides or shows a container also flips the matching flag.
     */
    public boolean typeOpen = false;
    public boolean categoryOpen;
    /**
     * Starts equal to the id that init gives the leading "all" entry, so picking that entry first
     * triggers no reload. An empty id is sent as an empty query value.
     */
    public String categoryId = "";
    public String typeId = "";
    public List<MaterialPhotoCategory> categoryList = new ArrayList<>();
    public List<MaterialPhotoCategory> typeList = new ArrayList<>();
    public LayoutInflater listInflater;

    /**
     * Builds the GET URL from the user id, currentPage, categoryId and typeId, appends the common
     * app parameters, and handles the reply in the two callbacks below. Callers set currentPage
     * and loading before calling.
     */
    public void ajaxLoadList() {
        String url = "https://api.app.example/apiv3/app/a2i/material/index/v8/newsList?userId="+CrashApplication.getInstance().getUid()+"&currentPage=" + currentPage + "&cateId="+categoryId+"&typeId="+typeId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url===",url);
        // Captured by both callbacks so they can tell whether a newer request has replaced this
        // one.
        final int serial = ++requestSerial;
        new AuthRequest(context, Request.Method.GET, url, "news_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A stale failure must not hide the footer or roll back a page number that belongs
                // to the newer request.
                if (serial != requestSerial) {
                    return;
                }
                hideFooter();
                loading = false;
                // Undoing the increment made by the scroll listener means the next scroll asks for
                // the same page again; page 1 is never lowered below 1.
                if(currentPage>1) {
                    currentPage--;
                }
            }
            @Override
            public void onSuccess(String response) {
                Log.i("response=",response);
                if (serial != requestSerial) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // The old rows are replaced only when a page-1 answer actually arrives, so after a
                // filter change the previous results stay visible until then.
                if (currentPage == 1) {
                    newsList.clear();
                }
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Expects {"data":{"list":[...]}}. A missing key or non-JSON body throws into
                    // the catch below, which does the same cleanup and page rollback as onError;
                    // no item of that page reaches newsList.
                    String newsString = new JSONObject(response).getJSONObject("data").getJSONArray("list").toString();
                    JSONArray listArray = new JSONArray(newsString);
                    // Three outcomes: a non-empty page is appended; an empty first page shows the
                    // no-data warning; an empty later page sets noMoreData and shows the
                    // end-of-list footer text. For example, if page 3 returns [], no further
                    // scroll will request page 4.
                    if (listArray.length() > 0) {
                        List<News> pageNews = new ArrayList<>();
                        for (int i = 0; i < listArray.length(); i++) {
                            News news = objectMapper.readValue(listArray.getJSONObject(i).toString(), News.class);
                            pageNews.add(news);
                        }
                        newsList.addAll(pageNews);
                        warningText.setVisibility(View.GONE);
                        footerMoreText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);

                    } else if (currentPage == 1 && listArray.length() == 0) {
                        hideFooter();
                        warningText.setText(getString(R.string.no_data));
                        warningText.setVisibility(View.VISIBLE);
                    } else {
                        warningText.setVisibility(View.GONE);
                        noMoreData = true;
                        footerMoreText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(getString(R.string.message_board_no_more_data));
                    }

                    // Cleared on every parsed outcome so the scroll listener can trigger again.
                    loading = false;
                    newsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideFooter();
                    newsAdapter.notifyDataSetChanged();
                    loading = false;
                    if(currentPage>1) {
                        currentPage--;
                    }
                }
            }
        };



    }
    /**
     * Wires the back and search buttons, bottom-of-list paging, the two dropdown toggles and their
     * item selection.
     */
    public final void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // State 0 is the idle scroll state, so paging is checked only once scrolling
                // stops. The count includes the footer, so the last visible position must be the
                // footer itself. With 10 news rows, the count is 11 and the footer sits at
                // position 10, which passes both tests. A first page of 5 rows gives positions up
                // to 5, below 10, so no second page is ever requested.
                if (state == 0 && absListView.getLastVisiblePosition() >= 10) {
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        if (!loading && !noMoreData) {
                            // ajaxLoadList reads currentPage when it builds the URL, so the
                            // increment must come before the call.
                            currentPage++;
                            loading = true;
                            footerMoreText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            ajaxLoadList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Closing the category list also closes the type list if it is open. Opening it leaves the
        // type list as it is.
        categorySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categoryOpen)  {
                    categoryContainer.setVisibility(View.GONE);
                    categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    if (typeContainer.getVisibility()==View.VISIBLE){
                        typeContainer.setVisibility(View.GONE);
                        // Flipped together with hiding the container so typeOpen keeps matching
                        // what is on screen.
                        typeOpen = !typeOpen;
                        typeArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                }
                else {
                    categoryContainer.setVisibility(View.VISIBLE);
                    categoryArrow.setBackgroundResource(R.drawable.arrow);
                }
                categoryOpen = !categoryOpen;
            }
        });

        // Mirror of the category toggle. Closing the type list also closes an open category list,
        // and the flag is flipped in both branches before the view changes.
        typeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeOpen) {
                    typeOpen = !typeOpen;
                    typeContainer.setVisibility(View.GONE);
                    typeArrow.setBackgroundResource(R.drawable.intail_down);
                    if (categoryContainer.getVisibility()==View.VISIBLE){
                        categoryContainer.setVisibility(View.GONE);
                        categoryOpen = !categoryOpen;
                        categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                }else {
                    typeOpen = !typeOpen;
                    typeContainer.setVisibility(View.VISIBLE);
                    typeArrow.setBackgroundResource(R.drawable.arrow);
                }
            }
        });

        // Any pick closes the list and shows the chosen title. A reload happens only when the id
        // differs from the current one; it restarts at page 1 and clears noMoreData. loading is
        // set so a scroll cannot request a next page of the old filter meanwhile.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                categoryOpen = !categoryOpen;
                categoryArrow.setBackgroundResource(R.drawable.intail_down);
                categoryContainer.setVisibility(View.GONE);
                categorySelector.setText(categoryList.get(position).getTitle());
                if (!categoryId.equals(categoryList.get(position).getId())){
                    categoryId = categoryList.get(position).getId();
                    currentPage = 1;
                    noMoreData = false;
                    loading = true;
                    ajaxLoadList();
                }
            }
        });
        // Same flow as the category pick, applied to typeId and the type list.
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                typeOpen = !typeOpen;
                typeArrow.setBackgroundResource(R.drawable.intail_down);
                typeContainer.setVisibility(View.GONE);
                typeSelector.setText(typeList.get(position).getTitle());
                if (!typeId.equals(typeList.get(position).getId())){
                    typeId = typeList.get(position).getId();
                    currentPage = 1;
                    noMoreData = false;
                    loading = true;
                    ajaxLoadList();
                }
            }
        });
    }
    // Measures the rows of the given list and applies the total height to the news list.
    public final void setListViewHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int width = getResources().getDisplayMetrics().widthPixels;
        // The row width is capped at the screen width minus 40dp. A height spec of 0 is
        // UNSPECIFIED, so each row reports its natural height.
        int measureWidth = View.MeasureSpec.makeMeasureSpec(width - dip2px(this, 40f), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for every item
            // on each call.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(measureWidth, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = newsListView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * listAdapter.getCount()-1);
        newsListView.setLayoutParams(params);
    }
    /**
     * Converts dp to pixels, using the display density and adding 0.5 before truncation to round
     * to the nearest pixel for positive values. For example, 15dp at density 1.5 gives 22.5 + 0.5
     * = 23px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * setContentView must run before initViews looks up views. inflater must be set before
     * initViews inflates the footer. The three requests are started together and their replies can
     * arrive in any order, since each fills its own list.
     */
    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        listInflater = LayoutInflater.from(this);
        setContentView(R.layout.material_news_index);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUser = CrashApplication.getInstance().getCurrentUser();

        initViews();
        initListeners();
        ajaxLoadList();
        getDataCategory();
        getDataCategory2();
    }
    /**
     * Hides both parts of the list footer, the loading spinner and the "more" text.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }
    /**
     * The adapters are bound to the activity's own list objects. Later loads change those lists in
     * place and call notifyDataSetChanged rather than replacing them.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);
        newsListView = (ListView) findViewById(R.id.listView);

        newsAdapter = new NewsListAdapter(context, newsList);
        newsListView.setAdapter(newsAdapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warningText = (TextView) findViewById(R.id.warning);
        // Inflated without a parent; it only gets one when it is added as the list footer.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        newsListView.addFooterView(footerView);



        categoryListView = (ListView) findViewById(R.id.category_listview);
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);

        typeListView = (ListView) findViewById(R.id.type_listview);
        typeAdapter = new TypeAdapter();
        typeListView.setAdapter(typeAdapter);

        typeContainer = (LinearLayout) findViewById(R.id.ll_type_lv);
        categoryContainer = (LinearLayout) findViewById(R.id.ll_category_lv);
        categorySelector = (TextView) findViewById(R.id.select_category);
        typeSelector = (TextView) findViewById(R.id.select_type);
        categoryArrow = (ImageView)findViewById(R.id.image0);
        typeArrow = (ImageView)findViewById(R.id.image1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The reply must be a top-level JSON array. Any other body throws into the catch, which leaves
     * categoryList as it was, and a network error is only logged.
     */
    public void getDataCategory() {
        String Url = "https://api.app.example/apiv3/app/a2i/common/dd/2016";
        Url = UrlBuilder.appendAppParams(Url);
        Log.i("getDataCategory","url: "+Url);
        new AuthRequest(context, Request.Method.GET, Url, "category_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    init(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds categoryList with the "all categories" entry first, followed by one entry per
     * dictionary item, mapping name to title. Unknown JSON fields are ignored. If parsing fails
     * partway, the entries added so far remain.
     */
    public final void init(JSONArray jsonArray) {
        try {
            categoryList.clear();
            MaterialPhotoCategory unlimited = new MaterialPhotoCategory();
            unlimited.setId("");
            unlimited.setTitle(getString(R.string.xx_all_category));
            categoryList.add(unlimited);
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int listLength = jsonArray.length();

            if (listLength != 0) {
                for (int i = 0; i < listLength; i++) {
                    Datadictionary item = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), Datadictionary.class);
                    MaterialPhotoCategory category = new MaterialPhotoCategory();
                    category.setTitle(item.getName());
                    category.setId(item.getId());
                    // List.contains relies on MaterialPhotoCategory.equals to decide whether an
                    // entry is already present.
                    if (!categoryList.contains(category))  categoryList.add(category);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Notified for an empty array or a failed parse too, since the list was rebuilt.
            categoryAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Same flow as getDataCategory, but for a different dictionary whose entries fill typeList
     * through init2.
     */
    public void getDataCategory2() {
        String Url = "https://api.app.example/apiv3/app/a2i/common/dd/2018";
        Url = UrlBuilder.appendAppParams(Url);
        Log.i("getDataCategory2","url: "+Url);
        new AuthRequest(context, Request.Method.GET, Url, "category_list2", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    init2(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds typeList with the "all types" entry first, followed by one entry per dictionary
     * item. A parse failure keeps the entries added before it.
     */
    public final void init2(JSONArray jsonArray) {
        try {
            typeList.clear();
            MaterialPhotoCategory unlimited = new MaterialPhotoCategory();
            unlimited.setId("");
            unlimited.setTitle(getString(R.string.xx_all_type));
            typeList.add(unlimited);
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int listLength = jsonArray.length();
            if (listLength != 0) {
                for (int i = 0; i < listLength; i++) {
                    Datadictionary item = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), Datadictionary.class);
                    MaterialPhotoCategory type = new MaterialPhotoCategory();
                    type.setTitle(item.getName());
                    type.setId(item.getId());
                    if (!typeList.contains(type))  typeList.add(type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Notified for an empty array or a failed parse too, since the list was rebuilt.
            typeAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Reads categoryList live on every call, so changes show once notifyDataSetChanged is called.
     * The item id is the row position.
     */
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. A recycled row reuses
            // the holder stored in its tag, so only the title text is reset.
            if (convertView == null) {
                convertView = listInflater.inflate(R.layout.month, null);

                viewHolder = new CategoryViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }
            viewHolder.titleText.setText(categoryList.get(position).getTitle());
            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row, so later binds avoid repeated
         * findViewById lookups.
         */
        public class CategoryViewHolder {
            public LinearLayout itemLayout;
            public TextView titleText;

            public CategoryViewHolder(View view) {
                titleText = (TextView) view.findViewById(R.id.month_tv);
                itemLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }
    /**
     * Same row layout and recycling scheme as CategoryAdapter, backed by typeList.
     */
    public class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder viewHolder;
            if (convertView == null) {
                convertView = listInflater.inflate(R.layout.month, null);

                viewHolder = new TypeViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TypeViewHolder) convertView.getTag();
            }
            viewHolder.titleText.setText(typeList.get(position).getTitle());
            return convertView;
        }

        public class TypeViewHolder {
            public LinearLayout itemLayout;
            public TextView titleText;

            public TypeViewHolder(View view) {
                titleText = (TextView) view.findViewById(R.id.month_tv);
                itemLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /**
     * Reports the activity start to the Countly analytics SDK after the framework's own onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

}

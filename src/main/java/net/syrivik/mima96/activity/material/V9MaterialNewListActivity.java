/*
 * Shows a paged news list that can be narrowed by two server-supplied filters, a category and a
 * type, each picked from a drop-down ListView. onCreate finds the views, wires the listeners, then
 * asks for page 1 of the news and for both filter lists; the filter responses fill categories and
 * types, each headed by an "all" entry whose id is empty. Picking a different filter entry or
 * pulling to refresh clears newsList, resets pageIndex to 1 and reloads, while reaching the bottom
 * of the RecyclerView asks for the next page. The news URL carries pageIndex, categoryId and
 * typeId, and requestSerial lets only the latest news request change the list, the indicators,
 * loading and pageIndex.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.material.adapter.NewsListAdapter2;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9MaterialNewListActivity extends Activity {
    public RelativeLayout searchLayout;//搜索布局
    public ImageButton backButton;//返回按钮
    public LayoutInflater systemInflater;
    /**
     * Set when the activity object is built, before onCreate, and used as the Context for intents,
     * requests and the news adapter.
     */
    public Context context = this;
    /**
     * One-based number of the last news page asked for; it goes up on a bottom scroll, back to 1
     * on refresh or filter change, and down by one when a page beyond the first fails.
     */
    public int pageIndex = 1;
    public Member member;
    public TextView selectCategoryText;//选择分类
    public TextView selectTypeText;//选择类型
    public  LinearLayout typeLayout;
    public LinearLayout categoryLayout;

    public ListView typeListView;
    public TypeAdapter typeAdapter;
    public ListView categoryListView;
    public CategoryAdapter categoryAdapter;
    /**
     * These two flags track whether each drop-down list is open; categoryShown starts false as a
     * field default, and every open or close path flips the matching flag.
     */
    public boolean typeShown = false;
    public boolean categoryShown;
    /**
     * An empty id stands for no filter and matches the "all" entries that parseCategories and
     * parseTypes put first.
     */
    public String categoryId = "";
    public String typeId = "";
    public ImageView categoryArrow;
    public ImageView typeArrow;
    public SwipeRefreshLayout swipeRefreshLayout;
    public NewsListAdapter2 newsAdapter;
    public RecyclerView newsRecyclerView;
    public List<News> newsList = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * Blocks a second bottom-scroll load while one is running; only the latest request's callbacks
     * clear it.
     */
    public boolean loading = false;
    public boolean pendingRefresh = false;
    /**
     * Increased once per news request; callbacks compare their captured copy with it to drop
     * responses from older requests.
     */
    private int requestSerial = 0;

    /**
     * Backing lists for the two filter adapters, refilled by parseCategories and parseTypes; index
     * 0 is the "all" entry once a response has been parsed.
     */
    public List<MaterialPhotoCategory> categories = new ArrayList<>();
    public List<MaterialPhotoCategory> types = new ArrayList<>();
    /**
     * Used by both filter adapters to inflate their rows; onCreate sets it before initViews
     * creates those adapters.
     */
    public LayoutInflater layoutInflater;
    /**
     * Needs initViews to have run first, since every listener here is attached to a view that
     * initViews looks up.
     */
    public final void initListeners(){
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);
            }
        });

        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 状态改变
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // 滑动中
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no network the bottom check is skipped, so pageIndex and loading stay
                // unchanged and a later scroll can try again.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Log.i("recyleView", "网络不好");
                    return;
                }

                // canScrollVertically(1) is false once the last row is fully shown; onScrolled
                // fires on every scroll step, so the loading flag is what keeps repeated calls at
                // the bottom from asking for several pages.
                if (!newsRecyclerView.canScrollVertically(1)) {// 无法再向下滑动，即已经到了底部
                    Log.i("recyleView", "滑到底部");
                    //newsList是否大于十个
                    if (newsList.size() >= 10 && !loading){
                        //是请求下个分页
                        pageIndex++;
                        loading = true;
                        ajaxLoadList();
                    }
                }

                if (!newsRecyclerView.canScrollVertically(-1)) {
                    // 无法再向上滑动，即已经到了顶部
                    Log.i("recyleView", "滑到顶部");
                }
            }
        });

        selectCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the category list also closes an open type list and flips typeShown to
                // match; opening it leaves the type list as it is, so both can be open at once.
                if(categoryShown){
                    categoryLayout.setVisibility(View.GONE);
                    categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    if(typeLayout.getVisibility() == View.VISIBLE){
                        typeLayout.setVisibility(View.GONE);
                        typeShown = !typeShown;
                        typeArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                } else{
                    categoryLayout.setVisibility(View.VISIBLE);
                    categoryArrow.setImageResource(R.mipmap.icon_arrow_right);
                }
                categoryShown = !categoryShown;
            }
        });
        selectTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the type list, except typeShown is flipped inside each branch
                // instead of after them.
                if(typeShown){
                    typeShown = !typeShown;
                    typeLayout.setVisibility(View.GONE);
                    typeArrow.setBackgroundResource(R.drawable.intail_down);
                    if(categoryLayout.getVisibility() == View.VISIBLE){
                        categoryLayout.setVisibility(View.GONE);
                        categoryShown = !categoryShown;
                        categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                } else{
                    typeShown = !typeShown;
                    typeLayout.setVisibility(View.VISIBLE);
                    typeArrow.setImageResource(R.mipmap.icon_arrow_right);
                }

            }
        });
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the list was open when clicked, so flipping the flag records it as
                // closed alongside the GONE below.
                categoryShown = !categoryShown;
                categoryArrow.setImageResource(R.mipmap.icon_arrow_right);
                categoryLayout.setVisibility(View.GONE);
                selectCategoryText.setText(categories.get(position).getTitle());
                // Reselecting the current entry only closes the list; for example, picking "all"
                // while categoryId is still "" starts no request.
                if (categoryId.equals(categories.get(position).getId())) {
                    return;
                }

                //记录选中的分类
                categoryId = categories.get(position).getId();
                // 筛选条件变化后从第一页重新加载
                newsList.clear();
                pageIndex = 1;
                newsAdapter.notifyDataSetChanged();
                // Runs with the category just stored and whatever typeId is in force, so the two
                // filters combine.
                ajaxLoadList();
            }
        });
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeShown = !typeShown;
                typeArrow.setImageResource(R.mipmap.icon_arrow_right);
                typeLayout.setVisibility(View.GONE);
                selectTypeText.setText(types.get(position).getTitle());
                // Same early return as for categories: the same type id starts no reload.
                if (typeId.equals(types.get(position).getId())) {
                    return;
                }
                typeId = types.get(position).getId();
                // 筛选条件变化后从第一页重新加载
                newsList.clear();
                pageIndex = 1;
                newsAdapter.notifyDataSetChanged();
                ajaxLoadList();
            }
        });

    }

    /**
     * Reads the categories field directly, so it shows whatever parseCategories last stored once
     * notifyDataSetChanged is called; item ids are just row positions.
     */
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int order) {
            return categories.get(order);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryViewHolder categoryViewHolder;

            // Rows are recycled: a new row is inflated only when no old view is passed in, and its
            // holder is kept in the view's tag so later calls skip the lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v9_filter_item, null);
                categoryViewHolder = new CategoryViewHolder(convertView);
                convertView.setTag(categoryViewHolder);
            } else {
                categoryViewHolder = (CategoryViewHolder) convertView.getTag();
            }
            categoryViewHolder.nameText.setText(categories.get(position).getTitle());
            return convertView;
        }

        /**
         * Caches the row's child views, looked up once per inflated row.
         */
        public class CategoryViewHolder {
            public TextView nameText;
            public LinearLayout albumLayout;

            public CategoryViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                albumLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /**
     * Same row-recycling adapter as CategoryAdapter, but over the types list.
     */
    public class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int order) {
            return types.get(order);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypeViewHolder typeViewHolder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v9_filter_item, null);
                typeViewHolder = new TypeViewHolder(convertView);
                convertView.setTag(typeViewHolder);
            } else {
                typeViewHolder = (TypeViewHolder) convertView.getTag();
            }
            typeViewHolder.nameText.setText(types.get(position).getTitle());
            return convertView;
        }

        public class TypeViewHolder {
            public TextView nameText;
            public LinearLayout albumLayout;

            public TypeViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                albumLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /**
     * Order matters here: views must exist before listeners are attached, and the three requests
     * come after both, since their callbacks touch the progress bar, the refresh layout and the
     * adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取
        layoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.v9_material_news_index);

        systemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        member = CrashApplication.getInstance().getCurrentUser();
        initViews();
        initListeners();
        // The first news page is asked for with empty filters, since categoryId and typeId start
        // as "".
        ajaxLoadList();
        getDataCategory();
        getDataCategory2();

        initSystemBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands the start of this activity to the Countly analytics SDK.
        Countly.sharedInstance().onStart(this);
    }

    public final void initViews() {
        //返回按钮
        backButton = (ImageButton)findViewById(R.id.back_btn);

        //搜索布局
        searchLayout = (RelativeLayout)findViewById(R.id.home_search_rl);

        //进度条
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //分类列表
        categoryListView = (ListView)findViewById(R.id.category_listview);
        categoryAdapter = new CategoryAdapter();
        // Both adapters are attached while their lists are still empty; the filter responses fill
        // them later.
        categoryListView.setAdapter(categoryAdapter);

        //类型列表
        typeListView = (ListView)findViewById(R.id.type_listview);
        typeAdapter = new TypeAdapter();
        typeListView.setAdapter(typeAdapter);

        //类型布局- 分类布局
        typeLayout = (LinearLayout)findViewById(R.id.ll_type_lv);
        categoryLayout = (LinearLayout)findViewById(R.id.ll_category_lv);
        //布局
        selectCategoryText = (TextView)findViewById(R.id.select_category);
        selectTypeText = (TextView)findViewById(R.id.select_type);
        categoryArrow = (ImageView)findViewById(R.id.image0);
        typeArrow = (ImageView)findViewById(R.id.image1);

        newsRecyclerView = (RecyclerView)findViewById(R.id.news_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL,  false);
        // 布局管理器绑定,true:反转   false :正常
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setNestedScrollingEnabled(false);

        //加载 news_adapter
        newsAdapter = new NewsListAdapter2(context, newsList);
        // The adapter is built over newsList itself; the code later changes newsList in place and
        // calls notifyDataSetChanged.
        newsRecyclerView.setAdapter(newsAdapter);

        //swiper
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts from page 1. The adapter is told of the cleared list at
                // once.
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
                pageIndex = 1;
                // Setting loading here keeps a bottom scroll during the refresh from asking for
                // page 2 before page 1 arrives.
                loading = true;
                ajaxLoadList();
            }
        });
    }
    public void ajaxLoadList() {
        // Filter ids are appended as they are, so the "all" entries give empty parameters.
        // Example: page 2 with no filters ends in "&currentPage=2&cateId=&typeId=".
        String listUrl = "https://api.app-backend.example/apiv3/app/a2i/material/index/v8/newsList?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + pageIndex
                + "&cateId=" + categoryId + "&typeId=" + typeId;
        listUrl = UrlBuilder.appendAppParams(listUrl);
        Log.i("url===", listUrl);
        // Each call takes a new serial; if a refresh or filter change starts another request, the
        // earlier one's callbacks see a different requestSerial and return at once.
        final int serial = ++requestSerial;
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, listUrl, "news_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A stale error returns before touching any state, so loading and pageIndex are
                // left to the newer request.
                if (serial != requestSerial) {
                    return;
                }
                // Both callbacks stop the refresh spinner and hide the progress bar, so neither
                // indicator stays visible after the latest request ends.
                swipeRefreshLayout.setRefreshing(false);
                loading=false;
                progressBar.setVisibility(View.GONE);
                // Rolls back the page that failed: if page 3 fails, pageIndex returns to 2 and the
                // next bottom scroll asks for page 3 again.
                if(pageIndex>1){
                    pageIndex--;
                }
            }
            @Override
            public void onSuccess(String response) {
                // A stale response is dropped whole, so results from an old filter or page never
                // reach newsList.
                if (serial != requestSerial) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                loading=false;
                Log.i("TAG", "onMySuccess: " + response);
                progressBar.setVisibility(View.GONE);

                try {
                    // Unknown properties are ignored, so extra fields the server adds to an item
                    // do not make the whole page fail.
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Expects an object shaped {"data":{"list":[...]}}. A missing key or a bad
                    // item throws into the catch below, and no item of that page reaches
                    // newsList.
                    JSONArray newsJArray = new JSONObject(response).getJSONObject("data").getJSONArray("list");

                    if (newsJArray.length() > 0) {
                        // Items are gathered in a separate list and added in one step, which is
                        // what keeps a page that fails halfway from adding any items.
                        List<News> pageNews = new ArrayList<>();
                        for (int index = 0; index < newsJArray.length(); index++) {
                            News news = objectMapper.readValue(newsJArray.getJSONObject(index).toString(), News.class);
                            pageNews.add(news);
                        }
                        newsList.addAll(pageNews);
                    } else {//不新增数据
                        // An empty page adds nothing and leaves pageIndex as it is, so after an
                        // empty page 3 the next bottom scroll asks for page 4.
                        if(pageIndex==1){
                            if(0==newsJArray.length()){

                            }
                        }
                    }
                    // Runs for both full and empty pages, so the list redraws after every accepted
                    // response.
                    newsAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A parse failure, like a request error, rolls the page back, so the next bottom scroll asks for
                    // the same page again; page 1 is never decremented, so the index stays at 1 or
                    // above.
                    if(pageIndex>1){
                        pageIndex--;
                    }
                }
            }
        };
    }
    /**
     * Turns a JSON array of dictionary entries into categories: the list is cleared, an "all"
     * entry with id "" goes first, and each entry's name and id become a title and id.
     */
    public final void parseCategories(JSONArray data) {
        try {
            categories.clear();
            MaterialPhotoCategory materialPhotoCategory = new MaterialPhotoCategory();
            materialPhotoCategory.setId("");
            materialPhotoCategory.setTitle(getString(R.string.xx_all_category));
            categories.add(materialPhotoCategory);
            ObjectMapper jsonMapper = new ObjectMapper();
            jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = data.length();
            // An empty array leaves only the "all" entry; the finally block still refreshes the
            // adapter.
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject jsonCategory = data.getJSONObject(i);
                Datadictionary category = jsonMapper.readValue(jsonCategory.toString(), Datadictionary.class);
                MaterialPhotoCategory categoryItem = new MaterialPhotoCategory();
                categoryItem.setTitle(category.getName());
                categoryItem.setId(category.getId());
                // Whether an entry counts as a duplicate depends on MaterialPhotoCategory's
                // equals; a skipped entry never shows up in the list.
                if (!categories.contains(categoryItem))
                    categories.add(categoryItem);
            }
        } catch (Exception e) {
            // If an entry fails to parse, the entries added before it stay in the list, together
            // with "all".
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return and a parse failure, so the list
            // always shows the current contents of categories.
            categoryAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Fetches the category dictionary; the response must be a bare JSON array, and an error only
     * logs, leaving categories as it was.
     */
    public void getDataCategory() {

        String url = "https://api.app-backend.example/apiv3/app/a2i/common/dd/2016";
        url = UrlBuilder.appendAppParams(url);
        Log.i("getDataCategory", "url: "+ url);
        AuthRequest db = new AuthRequest(context, Request.Method.GET, url, "category_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray data = new JSONArray(response);
                    parseCategories(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Same conversion as parseCategories, but into types, with a type "all" entry first and
     * typeAdapter refreshed in finally.
     */
    public final void parseTypes(JSONArray data) {
        try {
            types.clear();
            MaterialPhotoCategory materialPhotoCategory = new MaterialPhotoCategory();
            materialPhotoCategory.setId("");
            materialPhotoCategory.setTitle(getString(R.string.xx_all_type));
            types.add(materialPhotoCategory);

            ObjectMapper jsonMapper = new ObjectMapper();
            jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = data.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject jsonCategory = data.getJSONObject(i);
                Datadictionary category = jsonMapper.readValue(jsonCategory.toString(), Datadictionary.class);
                MaterialPhotoCategory categoryItem = new MaterialPhotoCategory();
                categoryItem.setTitle(category.getName());
                categoryItem.setId(category.getId());
                if (!types.contains(categoryItem))
                    types.add(categoryItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typeAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Fetches the type dictionary the same way getDataCategory fetches categories, and hands a
     * JSON array body to parseTypes.
     */
    public void getDataCategory2() {

        String url = "https://api.app-backend.example/apiv3/app/a2i/common/dd/2018";
        url = UrlBuilder.appendAppParams(url);
        Log.i("getDataCategory2", "url: "+ url);
        AuthRequest db = new AuthRequest(context, Request.Method.GET, url, "category_list2", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray data = new JSONArray(response);
                    parseTypes(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //状态栏风格与背景效果
    public void initSystemBar() {
        // Called last in onCreate, after setContentView has set the window's content.
        StatusBarHelper.setStatusBar(this, true);
    }
}

/*
 * Shows a paged grid of videos that can be filtered by a category and a type picked from two
 * drop-down lists. onCreate finds the views, wires the listeners, then starts three requests: the
 * first video page, the category list and the type list. Each filter choice and each idle scroll
 * to the grid's end calls ajaxLoadList, which builds its query from the shared fields currentPage,
 * categoryId and typeId. The loading and noMoreData flags stop overlapping or useless page
 * requests, and a selection that changes a filter resets paging to the first page.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.material.adapter.VideoListAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9MaterialVideoListActivity extends Activity {

    /**
     * Alias for the activity, used as the Context for inflation, intents, the video adapter and
     * the requests built in this class.
     */
    public Context context = this;
    public GridView gridView;
    public ImageView categoryArrow;
    public ImageView categoryListOpenFlag;
    public ProgressBar progressBar;
    public ProgressBar footerProgress;
    public TextView selectCategoryText;
    public TextView selectTypeText;
    public ImageButton backButton;
    public LinearLayout typeListLayout;
    public LinearLayout categoryListLayout;
    public RelativeLayout searchLayout;
    public ListView categoryListView;
    public ListView typeListView;
    public TextView footerMoreText;
    public CategoryAdapter categoryAdapter;
    public TypeAdapter typeAdapter;
    /**
     * Inflater for the list footer, obtained as a system service in onCreate; layoutInflater below
     * is a second inflater, used by the two filter adapters.
     */
    public LayoutInflater inflater;
    public TextView warningText;

    /**
     * Tracks whether the category drop-down is shown; starts false and is flipped by the category
     * text click, the category item click and the type text click.
     */
    public boolean categoryListOpen;
    public boolean typeListOpen = false;
    public Member currentMember;
    public LayoutInflater layoutInflater;
    //视频分类 加上 视频类型
    public String categoryId = "";
    public String typeId = "";
    public List<MaterialPhotoCategory> categories = new ArrayList<>();
    public List<MaterialPhotoCategory> types = new ArrayList<>();
    /**
     * True while a scroll-triggered page request is in flight, so that further idle scrolls at the
     * end of the grid start no second request.
     */
    public boolean loading;
    /**
     * Set once a later page comes back empty; further scroll loads stop until a new filter
     * selection sets it back to false.
     */
    public boolean noMoreData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.v9_material_video_index);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentMember = CrashApplication.getInstance().getCurrentUser();
        initViews();
        bindListeners();
        // The three requests are independent, and each one updates its own list and adapter when
        // its response arrives.
        ajaxLoadList();
        getDataCategory();//获取分类
        getDataCategory2();//获取类型

        initSystemBar();
    }

    public final void onEmptyState() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);
            }
        });

        // Infinite scrolling: the next page is requested only when scrolling stops with the last
        // item visible.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 20 items and last visible position 19, page 2 is requested;
                    // with 8 items the last position is 7, below 10, so no request is made.
                    if (view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!loading && !noMoreData) {
                            // The page is advanced before the request; onError and the
                            // parse-failure path step it back so that the next scroll retries the
                            // same page.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // nothing to do
            }
        });

        //选择分类
        selectCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing the category list; when closing while the type list is
                // visible, both lists are hidden and typeListOpen is flipped to match.
                if (categoryListOpen) {
                    categoryListLayout.setVisibility(View.GONE);
                    categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    //如果类型列表可见，要关闭；
                    if (typeListLayout.getVisibility() == View.VISIBLE) {
                        typeListLayout.setVisibility(View.GONE);
                        typeListOpen = !typeListOpen;
                        categoryListOpenFlag.setBackgroundResource(R.drawable.intail_down);
                    }
                } else {
                    categoryListLayout.setVisibility(View.VISIBLE);
                    categoryArrow.setImageResource(R.mipmap.icon_arrow_right);
                }
                // The flip runs on both branches, so the flag follows the visibility just set
                // above.
                categoryListOpen = !categoryListOpen;
            }
        });

        //选择类型
        selectTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the category toggle, but the flag is flipped inside each branch
                // instead of after them.
                if (typeListOpen) {
                    typeListOpen = !typeListOpen;
                    typeListLayout.setVisibility(View.GONE);
                    categoryListOpenFlag.setBackgroundResource(R.drawable.intail_down);

                    //如果分类列表可见，要关闭；
                    if (categoryListLayout.getVisibility() == View.VISIBLE) {
                        categoryListLayout.setVisibility(View.GONE);
                        categoryListOpen = !categoryListOpen;
                        categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                } else {
                    typeListOpen = !typeListOpen;
                    typeListLayout.setVisibility(View.VISIBLE);
                    categoryListOpenFlag.setImageResource(R.mipmap.icon_arrow_right);
                }
            }
        });

        //选择分类ListView，点击某一项
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryListOpen = !categoryListOpen;
                categoryArrow.setImageResource(R.mipmap.icon_arrow_right);
                //关闭分类列表
                categoryListLayout.setVisibility(View.GONE);
                //给选择分类文字替换成选择的分类名称
                selectCategoryText.setText(categories.get(position).getTitle());
                // Picking the item that is already selected only closes the list; a different id
                // restarts paging at page 1 with the new filter.
                if (!categoryId.equals(categories.get(position).getId())) {
                    categoryId = categories.get(position).getId();
                    //新的筛选条件从第一页重新加载
                    currentPage = 1;
                    noMoreData = false;
                    ajaxLoadList();//根据分类Id加载视频列表
                }
            }
        });

        //选择类型ListView，点击某一项
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeListOpen = !typeListOpen;
                categoryListOpenFlag.setImageResource(R.mipmap.icon_arrow_right);
                //关闭类型列表
                typeListLayout.setVisibility(View.GONE);
                //给选择类型文字替换成选择的类型名称
                selectTypeText.setText(types.get(position).getTitle());
                if (!typeId.equals(types.get(position).getId())) {
                    typeId = types.get(position).getId();
                    //新的筛选条件从第一页重新加载
                    currentPage = 1;
                    noMoreData = false;
                    ajaxLoadList();//根据类型Id加载视频列表
                }
            }
        });
    }

    /**
     * Looks up every view and attaches adapters; the video adapter is handed the videos list
     * itself, so later changes to videos are shown through notifyDataSetChanged.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);
        gridView = (GridView) findViewById(R.id.listView);
        gridAdapter = new VideoListAdapter(context, videos);
        gridView.setAdapter(gridAdapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warningText = (TextView) findViewById(R.id.warning);
        // The footer is inflated without a parent; its text and progress bar show the loading and
        // no-more-data states.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);
        typeListView = (ListView) findViewById(R.id.type_listview);
        typeAdapter = new TypeAdapter();
        typeListView.setAdapter(typeAdapter);
        typeListLayout = (LinearLayout) findViewById(R.id.ll_type_lv);
        categoryListLayout = (LinearLayout) findViewById(R.id.ll_category_lv);
        selectCategoryText = (TextView) findViewById(R.id.select_category);
        selectTypeText = (TextView) findViewById(R.id.select_type);
        //箭头
        categoryArrow = (ImageView) findViewById(R.id.image0);
        //类型箭头
        categoryListOpenFlag = (ImageView) findViewById(R.id.image1);
    }

    /**
     * 解析数据
     *
     * @param jsonArray
     */
    public final void parseCategories(JSONArray jsonArray) {
        try {
            //清空数据
            categories.clear();
            // The first entry gets the same id value that categoryId starts with, so choosing it
            // before any other pick starts no reload, and choosing it later puts the filter back
            // to that value.
            MaterialPhotoCategory allCategory = new MaterialPhotoCategory();
            allCategory.setId("");
            allCategory.setTitle(getString(R.string.xx_all_category));
            categories.add(allCategory);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JSONObject jsonObject;
            int size = jsonArray.length();
            // An empty array returns early, but the finally block still refreshes the adapter, so
            // the list then holds only the leading entry.
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Datadictionary dd = mapper.readValue(jsonObject.toString(), Datadictionary.class);
                MaterialPhotoCategory category = new MaterialPhotoCategory();
                category.setTitle(dd.getName());
                category.setId(dd.getId());
                // Entries already present, as judged by MaterialPhotoCategory.equals, are skipped,
                // so a repeated item in the response appears once.
                if (!categories.contains(category)) {
                    this.categories.add(category);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 解析数据
     *
     * @param jsonArray
     */
    public final void parseTypes(JSONArray jsonArray) {
        try {
            //清空数据
            types.clear();
            MaterialPhotoCategory allType = new MaterialPhotoCategory();
            allType.setId("");
            allType.setTitle(getString(R.string.xx_all_type));
            types.add(allType);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JSONObject jsonObject;
            int size = jsonArray.length();
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Datadictionary dd = mapper.readValue(jsonObject.toString(), Datadictionary.class);
                MaterialPhotoCategory category = new MaterialPhotoCategory();
                category.setTitle(dd.getName());
                category.setId(dd.getId());
                if (!types.contains(category)) {
                    this.types.add(category);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page index sent to the server; it starts at 1 and is reset to 1 by each filter change.
     */
    public int currentPage = 1;
    public List<Video> videos = new ArrayList<>();
    public VideoListAdapter gridAdapter;
    public LinearLayout footerView;

    /**
     * Requests one page of videos for the current user, page and both filters, and merges the
     * result into videos.
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/material/index/v8/videoList?userId=" + CrashApplication.getInstance().getUid()
                + "&currentPage=" + currentPage
                + "&cateId=" + categoryId
                + "&typeId=" + typeId
        );
        Log.i("url===", url);
        // The request is built with GET, the url and a tag; results arrive through the onError and
        // onSuccess overrides.
        new AuthRequest(context, Request.Method.GET, url, "video_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                onEmptyState();
                loading = false;
                // Rolling back only above page 1 means a failed page 2 returns currentPage to 1,
                // and the next scroll asks for page 2 again; page 1 never drops to 0.
                if (currentPage > 1) {
                    currentPage--;
                }
            }

            @Override
            public void onSuccess(String responseJson) {
                Log.i("response=", responseJson);
                progressBar.setVisibility(View.GONE);
                // A first-page response replaces the grid contents; later pages append. The clear
                // happens before parsing, so a first page that fails to parse leaves the grid
                // empty.
                if (currentPage == 1) {
                    videos.clear();
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(responseJson);
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray.length() > 0) {
                        Video video;
                        // Items are gathered into a separate list and added only after every item
                        // has been read, so a bad item in the middle adds nothing from that page.
                        List<Video> pageVideos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            video = mapper.readValue(jsonArray.getJSONObject(i).toString(), Video.class);
                            pageVideos.add(video);
                        }
                        videos.addAll(pageVideos);
                        warningText.setVisibility(View.GONE);
                        footerMoreText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    } else {
                        // An empty first page shows the no-data warning; an empty later page marks
                        // the end of the data and shows the no-more-data footer text.
                        if (currentPage == 1 && jsonArray.length() == 0) {
                            onEmptyState();
                            warningText.setText(getString(R.string.no_data));
                            warningText.setVisibility(View.VISIBLE);
                        } else {
                            warningText.setVisibility(View.GONE);
                            noMoreData = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    // loading is cleared on every path, including failures, so scrolling can start
                    // a new request afterwards.
                    loading = false;
                    gridAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    gridAdapter.notifyDataSetChanged();
                    onEmptyState();
                    loading = false;
                    if (currentPage > 1) {
                        currentPage--;
                    }
                }
            }
        };
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
     * which rounds positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 获取 分类列表数据
     */
    public void getDataCategory() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/common/dd/2016");
        Log.i("getDataCategory", "url: " + url);
        new AuthRequest(context, Request.Method.GET, url, "category_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String responseJson) {
                try {
                    JSONArray jsonArray = new JSONArray(responseJson);
                    parseCategories(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取 类型列表数据
     */
    public void getDataCategory2() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/common/dd/2018");
        Log.i("getDataCategory2", "url: " + url);
        new AuthRequest(context, Request.Method.GET, url, "category_list2", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String responseJson) {
                try {
                    JSONArray jsonArray = new JSONArray(responseJson);
                    parseTypes(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //选择分类
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, which is how the item click handler indexes
            // categories.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so a row layout is
            // inflated and looked up only when no recycled view is given.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v9_filter_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(categories.get(position).getTitle());
            return convertView;
        }

        /**
         * Caches a row's views; albumLayout is looked up, but only nameText is set in getView.
         */
        public class ViewHolder {
            public TextView nameText;
            public LinearLayout albumLayout;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                albumLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);

            }
        }
    }


    //选择类型
    public class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v9_filter_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(types.get(position).getTitle());
            return convertView;
        }

        public class ViewHolder {
            public TextView nameText;
            public LinearLayout albumLayout;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                albumLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);

            }
        }
    }

    /**
     * Applies the shared status bar styling to this activity; it is called last in onCreate.
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }
}

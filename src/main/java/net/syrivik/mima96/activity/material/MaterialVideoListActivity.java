/*
 * Shows a paged grid of videos that can be filtered by two pick-lists, a category list and a type
 * list. onCreate finds the views, attaches the listeners and then sends three GET requests: the
 * first page of videos, the category options and the type options. The listeners and the response
 * callbacks share the fields page, loading, noMoreData, cateId and typeId. Scrolling to the end of
 * the grid moves to the next page and appends it. Picking a different category or type sets page
 * back to 1, and the next successful response then replaces the grid contents instead of adding to
 * them.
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
import app.util.UrlBuilder;

import app.material.adapter.MaterialVideoAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialVideoListActivity extends Activity {
    public Context context = this;
    public Member currentUser;
    public ImageView categoryArrow, typeArrow;
    public ImageButton backButton;
    public RelativeLayout searchLayout;
    public MaterialVideoAdapter videoAdapter;
    public ProgressBar footerProgress, progressBar;
    public TextView footerText, warningText, selectCategoryText, selectTypeText;
    public ListView categoryListView, typeListView;
    public GridView videoGrid;
    /**
     * The same list object is passed to the video adapter in findViews; every load changes this
     * list in place and then calls notifyDataSetChanged on that adapter.
     */
    public List<Video> videos = new ArrayList<>();
    /**
     * Set to true only when a page after the first comes back empty; a new category or type clears
     * it so paging can start again.
     */
    public boolean noMoreData;
    /**
     * Stops the scroll listener from asking for another page while one is still in flight; each
     * callback path of ajaxLoadList resets it to false.
     */
    public boolean loading;
    /**
     * The page number sent as currentPage, starting at 1; it is raised before a request and
     * lowered again if that request fails.
     */
    public int page = 1;
    public LinearLayout footerLayout, typeLayout, categoryLayout;
    /**
     * Record whether each drop-down panel is open; the click handlers flip them together with the
     * panel visibility so the arrow icon and the panel stay in step.
     */
    public boolean typeShown = false, categoryShown;
    public LayoutInflater inflater, systemInflater;
    /**
     * These start equal to the id of the synthetic first entry that parseCategories and parseTypes
     * insert, so choosing that entry before any other selection does not start a reload.
     */
    public String cateId = "", typeId = "";
    public List<MaterialPhotoCategory> categories = new ArrayList<>(), types = new ArrayList<>();

    /**
     * Needs findViews to have run first, because every listener is attached to a view field that
     * findViews assigns.
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // A next page is requested only when scrolling stops, at least 11 items are
                // loaded, and the last item is in view. For example, with 20 videos and last
                // visible position 19 == 20 - 1, page goes from 1 to 2.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !noMoreData) {
                        page += 1;
                        loading = true;
                        footerText.setText(getString(R.string.jmui_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        ajaxLoadList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Opening the category panel leaves the type panel as it is, while closing the category
        // panel also closes the type panel if it is showing.
        selectCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryShown) {
                    categoryLayout.setVisibility(View.GONE);
                    categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    if (typeLayout.getVisibility() == View.VISIBLE) {
                        typeLayout.setVisibility(View.GONE);
                        typeShown = !typeShown;
                        typeArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                } else {
                    categoryLayout.setVisibility(View.VISIBLE);
                    categoryArrow.setBackgroundResource(R.drawable.arrow);
                }
                // The flag is flipped after either branch, so it always matches the visibility
                // that was just set above.
                categoryShown = !categoryShown;
            }
        });
        // Mirrors the category handler, except that the flag is flipped inside each branch rather
        // than after them.
        selectTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeShown) {
                    typeShown = !typeShown;
                    typeLayout.setVisibility(View.GONE);
                    typeArrow.setBackgroundResource(R.drawable.intail_down);
                    if (categoryLayout.getVisibility() == View.VISIBLE) {
                        categoryLayout.setVisibility(View.GONE);
                        categoryShown = !categoryShown;
                        categoryArrow.setBackgroundResource(R.drawable.intail_down);
                    }
                } else {
                    typeShown = !typeShown;
                    typeLayout.setVisibility(View.VISIBLE);
                    typeArrow.setBackgroundResource(R.drawable.arrow);
                }
            }
        });
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag can be flipped without a check because an item can only be tapped while
                // the panel is open.
                categoryShown = !categoryShown;
                categoryArrow.setBackgroundResource(R.drawable.intail_down);
                categoryLayout.setVisibility(View.GONE);

                selectCategoryText.setText(categories.get(position).getTitle());
                // Only a real change of id reloads. Setting page back to 1 makes onSuccess clear
                // the old videos before adding the new ones, and clearing noMoreData lets paging
                // start again under the new filter.
                if (!cateId.equals(categories.get(position).getId())) {
                    cateId = categories.get(position).getId();
                    page = 1;
                    noMoreData = false;
                    ajaxLoadList();
                }
            }
        });
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeShown = !typeShown;
                typeArrow.setBackgroundResource(R.drawable.intail_down);
                typeLayout.setVisibility(View.GONE);

                selectTypeText.setText(types.get(position).getTitle());
                // Same reset rule as the category selection: page returns to 1 and noMoreData is
                // cleared before the new type is loaded.
                if (!typeId.equals(types.get(position).getId())) {
                    typeId = types.get(position).getId();
                    page = 1;
                    noMoreData = false;
                    ajaxLoadList();
                }
            }
        });
    }

    /**
     * An empty hook. It is called after a failed request, after an empty first page, and after a
     * response that cannot be parsed.
     */
    public final void onLoadDone() {
    }

    /**
     * Must run after setContentView and after systemInflater is set, because the footer is
     * inflated with systemInflater. The category and type adapters read the outer lists by
     * position, so they show whatever those lists hold at each refresh.
     */
    public final void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);
        videoGrid = (GridView) findViewById(R.id.listView);
        videoAdapter = new MaterialVideoAdapter(context, videos);
        videoGrid.setAdapter(videoAdapter);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warningText = (TextView) findViewById(R.id.warning);

        // The footer is inflated from its own layout with no parent; its text and progress views
        // are then changed by the load callbacks.
        footerLayout = (LinearLayout) systemInflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);


        categoryListView = (ListView) findViewById(R.id.category_listview);
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);

        typeListView = (ListView) findViewById(R.id.type_listview);
        typeAdapter = new TypeAdapter();
        typeListView.setAdapter(typeAdapter);

        typeLayout = (LinearLayout) findViewById(R.id.ll_type_lv);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category_lv);

        selectCategoryText = (TextView) findViewById(R.id.select_category);
        selectTypeText = (TextView) findViewById(R.id.select_type);
        categoryArrow = ((ImageView) findViewById(R.id.image0));
        typeArrow = ((ImageView) findViewById(R.id.image1));
    }


    /**
     * Rebuilds categories from scratch. A synthetic "all" entry with an empty id always comes
     * first, then each element of the array is read into a Datadictionary through Jackson, with
     * unknown fields ignored. An entry is skipped when the list already contains an equal one. If
     * an element fails to parse, the entries added before it stay, and the adapter is still
     * notified. An empty array leaves only the "all" entry.
     */
    public final void parseCategories(JSONArray data) {
        try {
            categories.clear();
            MaterialPhotoCategory cate = new MaterialPhotoCategory();
            cate.setId("");
            cate.setTitle(getString(R.string.xx_all_category));
            categories.add(cate);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int listSize = data.length();
            if (listSize != 0) {
                for (int i = 0; i < listSize; i++) {
                    Datadictionary dd = mapper.readValue(data.getJSONObject(i).toString(), Datadictionary.class);
                    MaterialPhotoCategory category = new MaterialPhotoCategory();
                    category.setTitle(dd.getName());
                    category.setId(dd.getId());
                    if (!categories.contains(category)) {
                        categories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Works the same way as parseCategories but fills types and refreshes the type adapter. The
     * synthetic first entry gets the "all types" title.
     */
    public final void parseTypes(JSONArray data) {
        try {
            types.clear();
            MaterialPhotoCategory cate = new MaterialPhotoCategory();
            cate.setId("");
            cate.setTitle(getString(R.string.xx_all_type));
            types.add(cate);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int listSize = data.length();
            if (listSize != 0) {
                for (int i = 0; i < listSize; i++) {
                    Datadictionary dd = mapper.readValue(data.getJSONObject(i).toString(), Datadictionary.class);
                    MaterialPhotoCategory category = new MaterialPhotoCategory();
                    category.setTitle(dd.getName());
                    category.setId(dd.getId());
                    if (!types.contains(category)) {
                        types.add(category);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the query from the user id, page, cateId and typeId, and creates an AuthRequest
     * tagged "video_list". Its two callbacks below update the grid, the footer and the paging
     * fields.
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/material/index/v8/videoList?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page + "&cateId=" + cateId + "&typeId=" + typeId);
        Log.i("url===", url);
        new AuthRequest(context, Request.Method.GET, url, "video_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On failure, page is lowered so that the next scroll to the end asks for the same
                // page again; page 1 is never lowered below 1.
                progressBar.setVisibility(View.GONE);
                onLoadDone();
                loading = false;
                if (page > 1) {
                    page -= 1;
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.i("response=", s);
                progressBar.setVisibility(View.GONE);
                // Clearing happens before parsing, so a first page that fails to parse leaves the
                // grid empty instead of showing videos from an earlier filter.
                if (page == 1) {
                    videos.clear();
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("list");

                    // There are three outcomes: a non-empty page is appended; an empty first page
                    // shows the no-data warning; an empty later page sets noMoreData. For example,
                    // if page 3 returns [], the footer shows the no-more-data message and the
                    // scroll listener stops requesting pages.
                    if (array.length() > 0) {
                        List<Video> pageVideos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Video video = mapper.readValue(array.getJSONObject(i).toString(), Video.class);
                            pageVideos.add(video);
                        }
                        // The new page goes into videos only after all of its elements have been
                        // read, so an element that fails to parse discards the whole page and not
                        // just part of it.
                        videos.addAll(pageVideos);
                        warningText.setVisibility(View.GONE);
                        footerText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    } else if (page == 1 && array.length() == 0) {
                        onLoadDone();
                        warningText.setText(getString(R.string.no_data));
                        warningText.setVisibility(View.VISIBLE);
                    } else {
                        warningText.setVisibility(View.GONE);
                        noMoreData = true;
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(getString(R.string.message_board_no_more_data));
                    }
                    loading = false;

                    videoAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    videoAdapter.notifyDataSetChanged();
                    onLoadDone();
                    loading = false;
                    if (page > 1) {
                        page -= 1;
                    }
                }
            }
        };
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before the int
     * cast truncates, which rounds to the nearest pixel. For example, 7 dp at density 1.5 gives
     * 10.5 + 0.5 = 11 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Expects the whole response body to be a JSON array. If the request fails or the body does
     * not parse, the error is only printed, and categories stays as it was, with no "all" entry
     * added.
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
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    parseCategories(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Same as getDataCategory, but with its own tag and a different dictionary path; the result
     * fills types through parseTypes.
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
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    parseTypes(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.material_video_index);
        // This is set before findViews, which inflates the list footer with it.
        systemInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        currentUser = CrashApplication.getInstance().getCurrentUser();

        // The order matters: views first, then listeners on those views, then the three requests
        // whose callbacks write to those views.
        findViews();
        setListeners();
        ajaxLoadList();
        getDataCategory();
        getDataCategory2();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports the start of this activity to the Countly analytics session.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    /******************
     * 分类列表 start *
     ******************/
    public CategoryAdapter categoryAdapter;

    /**
     * Shows one row per entry in categories and uses the position as the item id. The row layout
     * is shared with TypeAdapter.
     */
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryHolder holder = null;

            // Standard view-holder reuse: a new row is inflated and tagged with its holder only
            // when no recycled view is given; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.month, null);
                holder = new CategoryHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            holder.titleText.setText(categories.get(position).getTitle());

            return convertView;
        }

        /**
         * Caches the row's view lookups. getView only sets titleText; detailLayout is looked up
         * but left unchanged.
         */
        public class CategoryHolder {
            public TextView titleText;
            public LinearLayout detailLayout;

            public CategoryHolder(View view) {
                titleText = (TextView) view.findViewById(R.id.month_tv);
                detailLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /******************
     * 类型列表 start *
     ******************/
    public TypeAdapter typeAdapter;

    /**
     * Same pattern as CategoryAdapter, but reads from types and uses the same row layout.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypeHolder holder = null;

            // Same reuse rule as in CategoryAdapter: a row is inflated only when convertView is
            // null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.month, null);
                holder = new TypeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TypeHolder) convertView.getTag();
            }
            holder.titleText.setText(types.get(position).getTitle());

            return convertView;
        }

        public class TypeHolder {
            public TextView titleText;
            public LinearLayout detailLayout;

            public TypeHolder(View view) {
                titleText = (TextView) view.findViewById(R.id.month_tv);
                detailLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }
}

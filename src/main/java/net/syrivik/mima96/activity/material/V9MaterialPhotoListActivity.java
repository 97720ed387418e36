/*
 * Shows a paged list of image materials from the server, filtered by a bar of category tags.
 * onCreate binds the views, takes an initial category id from the "xyLabel" extra, then requests
 * page one of the list and the category dictionary at the same time. The list callback fills the
 * shared photos list that the inner adapter draws, while the category callback builds the tag bar;
 * a tap on a tag resets paging and reloads. Scrolling to the footer while at rest moves to the
 * next page, and loadingMore and noMoreData stop repeat requests. Each row can copy its text, open
 * a poster screen or save its images; saving asks for storage write permission on API 32 and
 * lower, then fetches each image with Volley and writes it as a PNG into the external images
 * folder.
 */
package net.syrivik.mima96.activity.material;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.common.DateUtils;

import adapter.PhotoItemAdapter;

import enums.AgreementType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.DialogActivity;
import net.syrivik.mima96.activity.MsgInfoPhotoActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.material.MaterialPhoto;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;
import net.syrivik.mima96.domain.material.MaterialPhotoItem;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.Response;

public class V9MaterialPhotoListActivity extends Activity {

    /**
     * The activity itself, used as the context for requests, dialogs, toasts and the adapter.
     */
    public Context context = this;

    /**
     * The same list instance is handed to the adapter in bindViews; ajaxLoadList changes it in
     * place and then calls notifyDataSetChanged, so assigning a new list here would leave the
     * adapter showing the old one.
     */
    public List<MaterialPhoto> photos = new ArrayList<MaterialPhoto>();
    public MaterialPhotoAdapter adapter;
    /**
     * One-based page sent as currentPage. The scroll listener raises it before a load-more
     * request, and both failure paths lower it again.
     */
    public int page = 1;

    public Member currentUser;
    public ListView listView;
    public LayoutInflater inflater;
    public ImageButton backButton;
    public TextView warningText;
    public ProgressBar progressBar;
    public LinearLayout categoryLayout;
    public RelativeLayout searchLayout;


    public TextView footerText;
    /**
     * Set when a later page comes back empty, which stops scroll loading. It is cleared again only
     * when a category tag is tapped.
     */
    public boolean noMoreData;
    /**
     * True while a scroll-triggered request is in flight. It is cleared in the success and error
     * callbacks, so a second scroll stop cannot fire a duplicate request.
     */
    public boolean loadingMore;
    public LinearLayout footerLayout;
    public ProgressBar footerProgress;

    //信件类型
    public String CSLabel;
    public List<MaterialPhotoCategory> photoCategoryList = new ArrayList<MaterialPhotoCategory>();
    /**
     * Index into photoCategoryList of the highlighted tag. -1 means no tag is highlighted yet;
     * onCreate sets 0 when no label was passed, so the leading all-categories entry lights up.
     */
    public int photoCategorySet = -1;


    //分组ID
    public String cateogryId = "";
    public Animation animation;


    /**
     * Items of the row whose save button asked for permission; onRequestPermissionsResult
     * downloads them once the permission is granted.
     */
    public List<MaterialPhotoItem> downloadergroupPhotoItems = new ArrayList<MaterialPhotoItem>();
    /**
     * Request code 1, matched in onRequestPermissionsResult; the adapter's own requestCode field
     * holds the same value.
     */
    public int requestCode = 1;
    public boolean doinginit = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly session for this activity.
        Countly.sharedInstance().onStart(this);
    }



    /**
     * 从网络加载图片素材列表
     */
    public void ajaxLoadList() {
        // 构建请求
        String url = "https://api.photoapp.example/apiv3/app/a2i/material/index/v8/photoList?";
        // Builds the query from the user id, the page and the category. For example, page 2 in
        // category 201602 gives "currentPage=2&cateId=201602"; an empty cateogryId sends "cateId="
        // with no value, which is what the all-categories tag uses.
        url = url + "userId=" + CrashApplication.getInstance().getUid()
                + "&currentPage=" + page + "&cateId=" + cateogryId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url===", url);
        // The anonymous subclass supplies the callbacks and the instance is not stored;
        // "photo_list" and false are passed through to AuthRequest as they are.
        new AuthRequest(context, Request.Method.GET, url, "photo_list", false) {
            @Override
            public void onError(VolleyError error) {
                // 处理错误
                error.printStackTrace();
                // On a network error the spinners and footer are hidden, loadingMore is released
                // and a failure toast is shown.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.mimaku_load_fail), Toast.LENGTH_SHORT).show();
                hideFooter();
                loadingMore = false;
                // Undoes the increment made by the scroll listener so the next scroll stop asks
                // for the same page again; page 1 is never lowered to 0.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String json) {
                Log.i("response=", json);
                progressBar.setVisibility(View.GONE);
                // The first page replaces the list instead of adding to it. Because it is cleared
                // only when the response arrives, the old rows stay visible during a category
                // switch.
                if (page == 1) {
                    photos.clear();
                }
                //处理返回数据
                try {
                    // A new mapper is built for each response, and unknown fields are ignored so
                    // that extra server fields do not fail parsing.
                    ObjectMapper mapper = new ObjectMapper();
                    // 忽略json字符串中不识别的属性
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(json);
                    // Expects a response shaped like {"data":{"list":[...]}}; if a key is missing,
                    // a JSONException is thrown and handled by the catch below.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    // Three outcomes: rows were returned; the first page is empty (show "no
                    // data"); or a later page is empty (end of the list).
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MaterialPhoto photo = mapper.readValue(
                                    jsonArray.getJSONObject(i).toString(), MaterialPhoto.class);
                            photos.add(photo);
                        }
                        // Rows arrived, so the empty-state warning and the whole footer are hidden
                        // until the next load-more shows them again.
                        warningText.setVisibility(View.GONE);
                        footerText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    } else if (page == 1 && jsonArray.length() == 0) {
                        // Nothing at all in this category: the footer is hidden and the warning
                        // text is shown in place of the list.
                        hideFooter();
                        warningText.setText(getString(R.string.no_data));
                        warningText.setVisibility(View.VISIBLE);
                    } else {
                        warningText.setVisibility(View.GONE);
                        // A later page came back empty. page stays at that empty page number, and
                        // noMoreData blocks any further scroll requests.
                        noMoreData = true;
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(getString(R.string.message_board_no_more_data));
                    }
                    // Reached after any of the three branches, so loadingMore is always released
                    // and the adapter redraws once per successful parse.
                    loadingMore = false;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // If parsing fails partway, rows parsed before the failure stay in photos and
                    // show at the next adapter refresh, and a later page number is rolled back as
                    // in onError.
                    e.printStackTrace();
                    hideFooter();
                    loadingMore = false;
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
    }


    /**
     * dip转像素
     */
    public int dip2px(Context context, float dipValue) {
        // Converts with rounding to the nearest pixel; for example, 10 dip at density 2.75 gives
        // 27.5 + 0.5 = 28.0, which becomes 28 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 从网络加载图片分类
     */
    public void getDataCategory() {
        // 构建请求
        String url = "https://api.photoapp.example/apiv3/app/a2i/common/dd/" + "2016";
        // The category dictionary is fetched from a fixed dictionary path, with the usual app
        // parameters added.
        url = UrlBuilder.appendAppParams(url);
        Log.i("getDataCategory", "url: " + url);
        new AuthRequest(context, Request.Method.GET, url, "category_list", false) {
            @Override
            public void onError(VolleyError error) {
                // 处理错误
                error.printStackTrace();
                // On failure the tag bar is left as it is; an animation is cancelled and cleared
                // only if one is set.
                if (animation != null) {
                    animation.cancel();
                    animation = null;
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    // Unlike the list endpoint, this response is expected to be a bare JSON array;
                    // a parse error only prints a stack trace, so the bar stays empty.
                    JSONArray jsonArray = new JSONArray(json);
                    applyCategories(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    //为信件类型分类加数据
    public void initCourseCategoryData() {
        // Rebuilds the whole tag bar from photoCategoryList each time, so it can be called again
        // after every selection change.
        if (photoCategoryList.size() > 0) {
            categoryLayout.removeAllViews();
            // One params object with weight 1 is shared by every tag, so the tags split the bar's
            // width evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            Log.i("photoCategoryList", String.valueOf(photoCategoryList.size()));
            Log.i("cateogryId", String.valueOf(cateogryId));

            for (int i = 0; i < photoCategoryList.size(); i++) {

                //判断选中哪个分类
                if (photoCategoryList.get(i).getId().equals(cateogryId)) {
                    photoCategorySet = i;
                }
                Log.i("cateogryId_index", photoCategoryList.get(i).getId());
                Log.i("cateogryId_index_i", String.valueOf(i));
                Log.i("cateogryId_indexset", String.valueOf(photoCategorySet));
                View itemView = LayoutInflater.from(this.context)
                        .inflate(R.layout.v9_xx_offline_course_category_item, categoryLayout, false);
                // Uses the view holder class of V9MaterialIndexActivity; only its titleView is
                // filled here.
                V9MaterialIndexActivity.CategoryViewHolder holder = new V9MaterialIndexActivity.CategoryViewHolder();
                holder.titleView = (TextView) itemView.findViewById(R.id.title_tv);
                itemView.setTag(holder);
                holder.titleView.setText(photoCategoryList.get(i).getTitle());
                // The selected tag gets the gold text and gold outline, and every other tag gets
                // gray text on the default shape.
                if (photoCategorySet == i) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.v9_default_gold));
                    holder.titleView.setBackground(getResources().getDrawable(R.drawable.v9_tag_line_gold_shape));
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    holder.titleView.setBackground(getResources().getDrawable(R.drawable.common_detail_shape));

                }
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The category is found again from the tag's title text, not from its
                        // position. The first entry with an equal title wins, so duplicate titles
                        // always select the earlier one. cateogryId is blanked first, so a title
                        // with no match loads the unfiltered list.
                        String titleName = holder.titleView.getText().toString().trim();
                        cateogryId = "";
                        for (int j = 0; j < photoCategoryList.size(); j++) {
                            if (photoCategoryList.get(j).getTitle().equals(titleName)) {
                                photoCategorySet = j;
                                cateogryId = photoCategoryList.get(photoCategorySet).getId();
                                break;
                            }
                        }
                        // Redraw the bar with the new highlight, then restart from page 1; the
                        // list is replaced when that page arrives.
                        initCourseCategoryData();
                        page = 1;
                        // Clearing noMoreData lets scroll paging work again in the newly chosen
                        // category.
                        noMoreData = false;
                        ajaxLoadList();
                    }
                });
                // The tags are added in list order, so the all-categories entry from
                // applyCategories is always at the start.
                categoryLayout.addView(itemView, params);

            }
        }
    }

    public void initSystemBar() {
        //使状态栏文字或图标变色
        StatusBarHelper.setStatusBar(this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.v9_material_photo_index);
            // The inflater must be set before bindViews, which uses it to inflate the list footer.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Read before bindViews because the adapter is built there and is passed the current
            // user.
            currentUser = CrashApplication.getInstance().getCurrentUser();
            bindViews();
            bindListeners();

            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_pl2");


            Intent intent = getIntent();
            // The label picks which category the screen opens in.
            CSLabel = intent.getStringExtra("xyLabel");
            // With no label the first tag, all categories, is highlighted and cateogryId stays
            // empty.
            if (StringUtils.isBlank(CSLabel)) {
                photoCategorySet = 0;
            }
            // Maps each known agreement label to a fixed category id. A label that matches none
            // leaves cateogryId empty, and the bar later highlights the all-categories tag because
            // its id is also empty.
            if (AgreementType.SSED.getValue().equals(CSLabel)) {
                cateogryId = "201602";
            } else if (AgreementType.SSJD.getValue().equals(CSLabel)) {
                cateogryId = "201612";
            } else if (AgreementType.SSSD.getValue().equals(CSLabel)) {
                cateogryId = "201613";
            } else if (AgreementType.QXSZ.getValue().equals(CSLabel)) {
                cateogryId = "201603";
            } else if (AgreementType.QXXX.getValue().equals(CSLabel)) {
                cateogryId = "201610";
            } else if (AgreementType.QXQS.getValue().equals(CSLabel)) {
                cateogryId = "201611";
            } else if (AgreementType.OHCARD.getValue().equals(CSLabel)) {
                cateogryId = "201605";
            } else if (AgreementType.NLSP.getValue().equals(CSLabel)) {
                cateogryId = "201606";
            } else if (AgreementType.XDLSP.getValue().equals(CSLabel)) {
                cateogryId = "201609";
            }
            Log.i("xyLabel ", String.valueOf(CSLabel));
            Log.i("photoCateogryId ", String.valueOf(cateogryId));
            // The list and the category requests run side by side; their callbacks touch different
            // views, so they can finish in either order.
            ajaxLoadList();
            getDataCategory();
            initSystemBar();
    }


    /**
     * 绑定控件
     */
    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);
        categoryLayout = (LinearLayout) findViewById(R.id.category_ll);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter gets the activity's photos list itself, so ajaxLoadList only has to mutate
        // it and notify.
        adapter = new MaterialPhotoAdapter(context, photos, currentUser);
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warningText = (TextView) findViewById(R.id.warning);
        // The footer is inflated with no parent and added as a list footer, which adds one to the
        // ListView's count; the scroll check depends on that.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerLayout);
    }



    public final void bindListeners() {
        // Back closes this screen, and the search bar opens the search screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                V9MaterialPhotoListActivity.this.finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last position showing, and that
                // last position is the footer. With 20 rows the count is 21, so position 20 must
                // be visible; at least 10 rows are needed before position 10 or higher can exist,
                // so short lists never page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() >= 10 &&
                        view.getLastVisiblePosition() == (view.getCount() - 1)) {

                    // Skips the request while one is already running or after the end of the list
                    // was reached.
                    if (!loadingMore && !noMoreData) {
                        // The page goes up before the request is sent; the failure paths in
                        // ajaxLoadList bring it back down.
                        page = page + 1;
                        loadingMore = true;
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
    }

    /**
     * Hides the footer's contents only; the footer view stays attached to the list.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Draws one row per MaterialPhoto from the shared photos list and wires that row's buttons to
     * the photo it shows.
     */
    public class MaterialPhotoAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;
        public List<MaterialPhoto> photos;
        /**
         * Shows a stub while loading, an icon for an empty URI and an error image on failure;
         * images are cached in memory and on disk.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
        public ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * FadeInDisplayListener is passed as the loading listener to every displayImage call.
         */
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        /**
         * Set by createDownloadListener and read by downloadSelected.
         */
        public MaterialPhoto selectedPhoto;

        public ViewFlipper viewFlipper = null;

        public int requestCode = 1;
        public ArrayList<String> imagePaths = null;
        public List<MaterialPhotoItem> photoItems = new ArrayList<MaterialPhotoItem>();

        /**
         * When context is null nothing is assigned, so photos and inflater stay null; getCount
         * then reports 0 rows.
         */
        public MaterialPhotoAdapter(Context context, List<MaterialPhoto> photos, Member currentUser) {
            if (context != null) {
                this.context = context;
                this.photos = photos;
                try {
                    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } catch (NullPointerException e) {
                    Log.e("System.out", "捕获到异常");
                }
            }
        }

        @Override
        public MaterialPhoto getItem(int position) {
            // Position must be below getCount(), since the list is indexed directly.
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public int getCount() {
            if (photos != null) {
                return photos.size();
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MaterialPhoto photo = getItem(position);
            PhotoViewHolder holder = null;
            // A new row is inflated once and its holder is kept as the view's tag. Recycled rows
            // reuse that holder, so every listener below is set again on each call to bind the row
            // to its current photo.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_material_photo_list_item, parent, false);
                holder = new PhotoViewHolder();
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);

                holder.photoImage = (ImageView) convertView.findViewById(R.id.msg_photo);
                holder.nameText = (TextView) convertView.findViewById(R.id.msg_name);
                holder.dateText = (TextView) convertView.findViewById(R.id.msg_date);
                holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                holder.contentPhotoLayout = (LinearLayout) convertView.findViewById(R.id.content_photo_layout);
                holder.contentPhoto = (ImageView) convertView.findViewById(R.id.content_photo);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);

                holder.photoGrid = (MyGridView) convertView.findViewById(R.id.noScrollgridview);
                holder.copyButton = (Button) convertView.findViewById(R.id.msg_copy_btn);
                holder.haibaoButton = (Button) convertView.findViewById(R.id.save_haibao_btn);
                holder.downloadButton = (Button) convertView.findViewById(R.id.download_photo_btn);

                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            if (photo != null) {
                holder.contentText.setText(photo.getTitle());
                holder.timeText.setText(photo.getCreatedAt());
                // Shows either the single image or the grid, depending on how many items the photo
                // has.
                bindImages(holder, photo);
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new guarded listener is made on each tap, so the network and guest
                        // checks run at tap time.
                        createGuardedDetailListener(photo).onClick(v);
                    }
                });
                holder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the photo's title on the clipboard as plain text.
                        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(photo.getTitle());
                        Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                });
                holder.haibaoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<MaterialPhotoItem> imgDatEndSubList = new ArrayList<MaterialPhotoItem>();
                        imgDatEndSubList = photo.getItems();

                        ArrayList<String> imgDatListEndSub = new ArrayList<String>();
                        // The path list is filled only when there is more than one item, skipping
                        // null paths. For example, three items with one null path give two
                        // entries, while a single-image photo sends an empty imageList with its
                        // path in share_img.
                        if (imgDatEndSubList != null && imgDatEndSubList.size() > 1) {
                            for (MaterialPhotoItem photoitem : imgDatEndSubList) {
                                if (photoitem.getPath() != null) {
                                    imgDatListEndSub.add(photoitem.getPath());
                                }

                            }
                        }
                        // Opens the poster screen with empty share fields, record ids of -1 and
                        // the type "sign".
                        Intent intent = new Intent(V9MaterialPhotoListActivity.this.getApplicationContext(), MaterialHaibaoActivity.class);
                        intent.putExtra("share_url", "");
                        intent.putExtra("share_title", "");
                        intent.putExtra("share_body", "");
                        intent.putExtra("share_img", (imgDatEndSubList != null && !imgDatEndSubList.isEmpty())
                                ? imgDatEndSubList.get(0).getPath() : "");
                        intent.putStringArrayListExtra("imageList", imgDatListEndSub);
                        intent.putExtra("record_id", "-1");
                        intent.putExtra("record_id2", -1);
                        intent.putExtra("type", "sign");
                        startActivity(intent);
                    }
                });
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Above API 32 no runtime write permission is needed; otherwise the
                        // permission must already be granted before the confirmation dialog
                        // appears.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            V9MaterialPhotoListActivity.this.showSaveDialog(photo.getItems());
                        } else {
                            // Clears and then fills the activity's pending list, so after the
                            // permission prompt only the most recently tapped photo's items are
                            // saved, with no confirmation dialog.
                            downloadergroupPhotoItems.clear();
                            if (photo.getItems() != null) {
                                downloadergroupPhotoItems.addAll(photo.getItems());
                            }
                            // Uses the adapter's requestCode, 1, which matches the code that
                            // onRequestPermissionsResult checks for.
                            androidx.core.app.ActivityCompat.requestPermissions(V9MaterialPhotoListActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);


                        }
                    }
                });

            }
            return convertView;
        }

        /**
         * Hides both image areas first because recycled rows may still show a previous photo's
         * layout. Null or zero items show neither; one item shows the single image, and tapping it
         * opens DialogActivity; more than one shows the grid.
         */
        public final void bindImages(PhotoViewHolder holder, MaterialPhoto photo) {
            holder.photoGrid.setVisibility(View.GONE);
            holder.contentPhotoLayout.setVisibility(View.GONE);
            imagePaths = new ArrayList<String>();
            if (photo.getItems() != null && photo.getItems().size() == 1) {
                holder.contentPhotoLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(photo.getItems().get(0).getPath()
                        , holder.contentPhoto, displayOptions, imageCache);
                holder.contentPhoto.setOnClickListener(
                        createOpenUrlListener(photo.getItems().get(0).getPath()));
            } else if (photo.getItems() != null && photo.getItems().size() > 1) {
                // Non-null paths are collected for the viewer, and the tapped grid position is
                // passed to it as "ID".
                final ArrayList<String> imgDatEndSub = new ArrayList<String>();
                for (MaterialPhotoItem photoitem : photo.getItems()) {
                    if (photoitem.getPath() != null) {
                        imgDatEndSub.add(photoitem.getPath());
                    }
                }
                holder.photoGrid.setVisibility(View.VISIBLE);
                // 透明的条目选择背景
                holder.photoGrid.setSelector(new ColorDrawable(0));
                // The grid's adapter gets the full item list, including any items that have null
                // paths.
                PhotoItemAdapter pluginAdapter = new PhotoItemAdapter(context, photo.getItems());
                holder.photoGrid.setAdapter(pluginAdapter);
                holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The viewer opens only when the network is up; otherwise a load-failure
                        // toast is shown.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context,
                                    MsgInfoPhotoActivity.class);
                            intent.putStringArrayListExtra("imageList", imgDatEndSub);
                            intent.putExtra("ID", position);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context,
                                    context.getString(R.string.mimaku_load_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        public void downloadSelected() {

            // Guests are sent to the login screen; other users go on to download the photo in
            // selectedPhoto.
            if (CrashApplication.isGuester()) {
                Toast.makeText(context, V9MaterialPhotoListActivity.this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                context.startActivity(intent);
            } else {
                download(selectedPhoto);
            }

        }

        public void download(final MaterialPhoto item) {
        }

        public View.OnClickListener createDownloadListener(final MaterialPhoto photo) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo is recorded before any check, so it is kept even when this tap
                    // ends with a permission request or a login redirect.
                    selectedPhoto = photo;
                    // The same API and permission rule as the row's save button; the request
                    // returns early and leaves the rest to onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The cast holds because the adapter is built with this activity as its
                        // context.
                        androidx.core.app.ActivityCompat.requestPermissions((V9MaterialPhotoListActivity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        return;
                    }
                    // Guests are sent to login instead of downloading.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, V9MaterialPhotoListActivity.this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                        context.startActivity(intent);
                        return;
                    }
                    download(photo);
                }
            };
        }

        public final View.OnClickListener createDetailListener(final MaterialPhoto photo) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the photo id and makes no network or login
                    // checks.
                    Intent intent = new Intent(
                            V9MaterialPhotoListActivity.this.getApplicationContext(),
                            MaterialPhotoDetailActivity.class);
                    intent.putExtra("id", photo.getId());
                    startActivity(intent);
                }
            };
            return l;
        }


        public final View.OnClickListener createGuardedDetailListener(final MaterialPhoto photo) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network is checked first, then guest status; only a logged-in user with a
                    // connection reaches the detail screen.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getString(
                                R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, V9LoginByWxActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(
                                context,
                                MaterialPhotoDetailActivity.class);
                        intent.putExtra("id", photo.getId());
                        context.startActivity(intent);
                    }
                }
            };
            return l;
        }

        public final View.OnClickListener createOpenUrlListener(final String url) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context,
                                DialogActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is added so the start also works when the context
                        // is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }

    }

    /**
     * Caches each row's views so recycled rows skip the findViewById lookups.
     */
    public class PhotoViewHolder {

        public LinearLayout detailLayout;

        public ImageView photoImage;
        public TextView nameText;
        public TextView dateText;
        public TextView contentText;
        public MyGridView photoGrid;
        public LinearLayout contentPhotoLayout;
        public ImageView contentPhoto;

        public Button copyButton;
        public Button haibaoButton;
        public Button downloadButton;

        public TextView timeText;
    }


    /**
     * 图片存储
     */
    public final void saveBitmap(Bitmap bitmap) {
        // Each save writes to a newly named file from createImageFile.
        File f = createImageFile(0);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            // The media-scan broadcast makes the new file show up in gallery apps.
            getApplication().sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(f)));

            Toast.makeText(getApplicationContext(), "保存图片成功", Toast.LENGTH_SHORT)
                    .show();

        } catch (Exception e1) {
            Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT)
                    .show();
            e1.printStackTrace();
        } finally {
            try {
                // Flush, close and recycle share one try block, so an exception in any of them
                // skips the steps after it and is only printed.
                fOut.flush();
                fOut.close();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 构建图片文件
     */
    public final File createImageFile(int num) {
        // Images go under mima96/images on external storage (under the shared Pictures folder from
        // API 33); the folder is created on first use.
        File file = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : Environment.getExternalStorageDirectory(),
                "/mima96/images");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is DateUtils.uniqueId(4) with ".png" added; if a file with that name already
        // exists it is reused, and FileOutputStream later overwrites it.
        String filename = DateUtils.uniqueId(4) + ".png";
        File[] array = file.listFiles();
        // num only decides whether the folder listing is logged; 0 turns the logging on.
        if (num == 0 && array != null) {
            Log.i("TAG", "getFile: " + array + "length" + array.length);
        }

        File fileImage = new File(file, filename);

        // Creates the empty file ahead of time; a failure here is only printed, and the stream
        // opened in saveBitmap then fails in its turn.
        if (!fileImage.exists()) {
            try {
                fileImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileImage;

    }


    public final void loadImage(String path) {
        Log.i("loadingImage",String.valueOf(path));
        String imagePath = path;
        // Relative paths get the fixed image host put in front; paths that start with "http",
        // including https ones, and null or blank paths are used as they are.
        if (StringUtils.isNotBlank(path) && !path.startsWith("http")) {
            imagePath = "https://oss.photoapp.example" + path;
        }
            // Max width and height of 0 decode the image at full size, and RGB_565 keeps no alpha
            // channel, so the saved PNG is opaque.
            ImageRequest imageRequest = new ImageRequest(imagePath,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // Volley delivers the decoded bitmap on the main thread, where
                            // saveBitmap writes it and shows a toast.
                            saveBitmap(response);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            );
            // Each path becomes its own request on the shared queue, so a photo with several
            // images is saved as several separate files, each with its own toast.
            CrashApplication.getHttpQueue().add(imageRequest);
    }

    //保存图片
    public final void showSaveDialog(final List<MaterialPhotoItem> items) {
        // Asks for confirmation, then starts one download per item; cancelling saves nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage("保存图片");

        builder.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for (MaterialPhotoItem item : items) {
                    loadImage(item.getPath());
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }


    //初始化数据
    public final void applyCategories(JSONArray jsonArray) {
        try {

            // Rebuilds the list from scratch, so each new response replaces the earlier categories
            // instead of adding to them.
            photoCategoryList.clear();

            // A synthetic all-categories entry with an empty id always comes first; an empty
            // cateogryId in ajaxLoadList matches it.
            MaterialPhotoCategory allCategory = new MaterialPhotoCategory();
            allCategory.setId("");
            allCategory.setTitle("全部");
            photoCategoryList.add(allCategory);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            if (jsonArray.length() != 0) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    // Each dictionary entry's name and id become the tag's title and id.
                    Datadictionary category = mapper.readValue(
                            jsonArray.getJSONObject(i).toString(), Datadictionary.class);
                    MaterialPhotoCategory photoCategory = new MaterialPhotoCategory();
                    photoCategory.setTitle(category.getName());
                    photoCategory.setId(category.getId());
                    // Entries equal by MaterialPhotoCategory.equals to one already present are
                    // skipped.
                    if (!photoCategoryList.contains(photoCategory)) {
                        photoCategoryList.add(photoCategory);
                    }

                }
                // The bar is redrawn only when the response had entries and every one parsed. An
                // empty array leaves the list holding only the all-categories entry and does not
                // redraw the bar.
                initCourseCategoryData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPermissionDialog(int type){

        // A dialog that cannot be dismissed by back or outside taps; OK opens this app's system
        // settings page so the permission can be turned on by hand.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 用户点击了确定按钮 打开权限设置页面给用户手动打开权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 1, from either save path, is handled here.
        if (requestCode == this.requestCode) {
            // An empty result array, as when the prompt is interrupted, counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //用户同意使用write
                for (MaterialPhotoItem item : downloadergroupPhotoItems) {
                    // Downloads the items saved by the row's save button, skipping the
                    // confirmation dialog used when the permission was already granted.
                    loadImage(item.getPath());
                }
            }else{
                //用户不同意，向用户展示该权限作用
                Toast.makeText(context, "权限被禁止", Toast.LENGTH_SHORT).show();
                // On denial a toast is shown, then the settings dialog.
                showPermissionDialog(1);
            }
        }
    }
}

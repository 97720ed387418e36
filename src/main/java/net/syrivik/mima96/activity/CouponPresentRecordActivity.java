/*
 * Shows a paged list of the current user's coupon transfer records, fetched with authenticated GET
 * requests, and lets the user cancel a pending transfer. getRegisterList loads page pageNo into
 * the shared data list, which CouponPresentAdapter reads by reference and renders row by row.
 * Pull-to-refresh resets pageNo to 1. Scrolling to the end while idle loads the next page.
 * isLoading and noMoreData guard against overlapping or useless requests. A successful cancel sets
 * resultChanged and reloads from page one, and leaving through the back key or menu button then
 * returns result code 1.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponPresentRecordActivity extends Activity {
    public DisplayImageOptions imageOptions;
    public Context context;
    public ImageButton mListViewRighttBtn;
    public ListView mListView;
    public LinearLayout footerView;
    public ProgressBar footerProgressBar;
    public TextView footerMoreText;
    public LayoutInflater mInflater;
    public SwipeRefreshLayout swipeRefreshLayout;

    public TextView warning;
    public ImageView emptyImage;

    public ProgressBar loadingBar;
    public int startPage = 1;

    public String pageQuery = "";
    public int totalCount = 0;
    /**
     * One-based page to request next; page 1 makes the success callback replace the list, and
     * every failure path steps it back by one (never below 1) so the same page is retried.
     */
    public int pageNo = 1;
    /**
     * Set true only by the scroll listener just before a next-page request, and cleared again in
     * onSuccess and onError.
     */
    public boolean isLoading;// 列表数据是否在加载中
    public boolean noMoreData;// 没有更多数据
    public LinearLayout mListViewHeader;
    public LinearLayout loadingLayout;

    /**
     * Becomes true only after a cancel request succeeds; the back key and the menu button check it
     * to decide whether to call setResult(1).
     */
    public boolean resultChanged;

    public RelativeLayout mRootLayout;

    public RelativeLayout emptyLayout;
    public CouponPresentAdapter adapter;

    public String statusText = "";
    public String nameText =  "";
    public String codeText =  "";
    public String expireTimeText = "";
    public String remarkText = "";
    public String moneyText=  "";
    public String typeText=   "";


    /**
     * Id of the row whose present button was tapped; the adapter's click listener sets it right
     * before calling dialog(), and the confirm handler reads it to build the cancel request.
     */
    public int transferId;

    /**
     * Read from the application object in onCreate; both the list and the cancel requests put it
     * in their paths.
     */
    public int userId;
    public View dialog_view;
    public AlertDialog dialog1;
    /**
     * Builds and shows the cancel confirmation dialog. The view with id delete is relabelled and
     * only dismisses; the view with id cancel confirms and sends the cancel request for
     * transferId, so transferId must be set before this is called.
     */
    public void dialog() {
        dialog_view = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delet = (TextView) dialog_view.findViewById(R.id.delete);
        TextView cancel = (TextView) dialog_view.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialog_view.findViewById(R.id.title1);
        TextView title2 = (TextView) dialog_view.findViewById(R.id.title2);
        TextView title3 = (TextView) dialog_view.findViewById(R.id.title3);
        delet.setText("再想想");
        cancel.setText(getString(R.string.coupon_move_cancel));
        title1.setText(getString(R.string.coupon_warning));
        title1.setGravity(Gravity.CENTER);
            // Only the first title line is used, so the other two are hidden.
            title2.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismissed before the request is created, so the dialog never waits on the
                // network.
                dialog1.dismiss();
                String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/transfer/cancel/"+userId+"/"+transferId);
                Log.i("url=",url);
                // The request object is created and not kept; its two callbacks below are the only
                // way its outcome reaches the screen.
                new AuthRequest(context, Method.GET, url, "", false){

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showCenterToast(context,getString(R.string.load_fail));
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);

                            // Shows the server's "message" field; if it is missing, getString
                            // throws and the catch shows the load-fail toast, so no reload
                            // happens.
                            ToastUtil.showCenterToast(context,jo.getString("message"));
                            // Paging is reset so the reload replaces the whole list from page one
                            // and shows the cancelled row's new state.
                            pageNo = 1;
                            noMoreData=false;
                            resultChanged  = true;
                            loadingBar.setVisibility(View.GONE);
                            getRegisterList();
                        } catch (Exception e) {
                            ToastUtil.showCenterToast(context,getString(R.string.load_fail));
                        }

                    }
                };



            }});
        delet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog1.dismiss();
            }
        });
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        dialog1 = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog1.show();
        dialog1.setContentView(dialog_view);
    }




    /**
     * Shared by reference with the adapter; it is only changed in getRegisterList's success
     * callback, and adapter.notifyDataSetChanged() follows each change.
     */
    public List<JSONObject> data=new ArrayList<JSONObject>();


    /**
     * Requests page pageNo for userId and merges the "data.list" array of the response into data.
     * It relies on the caller having set pageNo, isLoading and noMoreData first.
     */
    public void getRegisterList(){

        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/transfer/list/"+userId+"?pageNo="+pageNo);
        Log.i("url=",url);
        new AuthRequest(context, Method.GET, url, "", false){

            @Override
            public void onError(VolleyError error) {
                // Rolls paging back, for example a failed page 3 leaves pageNo at 2, so the next
                // scroll to the end asks for page 3 again. noMoreData is cleared so that retry is
                // allowed.
                isLoading = false;
                noMoreData = false;
                if (pageNo > 1) {
                    pageNo--;
                }
                swipeRefreshLayout.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                footerProgressBar.setVisibility(View.GONE);
                ToastUtil.showCenterToast(context,getString(R.string.load_fail));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: "+response);
                // The list is cleared only when the response arrives, so old rows stay visible
                // during a refresh and stay unchanged if the request fails.
                if (pageNo == 1) {
                    // 如果是第一页的话就清空数据
                    data.clear();
                }
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                mListView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                try {
                    JSONObject jo = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // A response without data.list throws here and falls into the catch, which
                    // keeps the rows already shown.
                    JSONArray map=jo.getJSONObject("data").getJSONArray("list");

                    int map_count=map.length();

                    // A non-empty page is appended after existing rows, so pages must arrive in
                    // order, which the isLoading guard ensures.
                    if(map.length()>0){
                        for(int i=0;i<map.length();i++){
                            JSONObject member=map.getJSONObject(i);
                            data.add(member);
                        }

                        footerMoreText.setVisibility(View.GONE);
                        footerProgressBar.setVisibility(View.GONE);
                    }else {
                        // An empty first page only sets the footer text and does not set
                        // noMoreData; the scroll rule's position check keeps such a short list
                        // from paging anyway.
                        if (pageNo == 1 && map_count == 0) {
                           footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            footerProgressBar.setVisibility(View.GONE);
                        } else {
                            // An empty later page stops scroll paging until a refresh or a
                            // successful cancel clears noMoreData.
                            noMoreData=true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A parse failure undoes the pageNo increment just as onError does.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }

            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_history_activity);

        // The adapter builds its own displayOptions, so these options do not affect list rows.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Must be set before getRegisterList and dialog(), which both pass context to requests and
        // toasts.
        context = this;
        userId = CrashApplication.getInstance().getUid();
        mInflater = getLayoutInflater();
        WindowManager wm1 = CouponPresentRecordActivity.this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm1.getDefaultDisplay().getMetrics(metrics);

        // Order matters: initViews creates the views and the adapter that bindListeners and the
        // request callbacks use.
        initViews();
        bindListeners();
        getRegisterList();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, and the result is set before finish() so the
        // caller receives it. Returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            Intent intent = new Intent();
            if (resultChanged) {
                this.setResult(1, intent);
            }

            finish();


        }
        return false;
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

    public final void bindListeners() {

        // The menu button behaves like the back key: it reports result code 1 if a cancel
        // succeeded, then closes.
        mListViewRighttBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (resultChanged) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                }
                finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; noMoreData is cleared so paging works
                // again after the reload.
                pageNo = 1;
                noMoreData=false;
                getRegisterList();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                Log.i("listView", "onScrollStateChanged");
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 空闲状态
                    Log.i("listView_position", String.valueOf(view.getLastVisiblePosition()));
                    Log.i("listView_isLoad2",String.valueOf(isLoading));
                    Log.i("listView_isNoMore2",String.valueOf(noMoreData));
                    // Loads more only when scrolling stops and the last visible position is both
                    // at least 10 and the last item, footer included. With 10 rows plus the
                    // footer, getCount() is 11 and the last position is 10, so page 2 loads; with
                    // 5 rows the last position is 5 and nothing loads.
                    if (view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && !noMoreData) {
                        // pageNo is incremented before the request, and the failure paths
                        // decrement it again.
                        pageNo++;
                        isLoading = true;
                        footerMoreText.setText(getString(R.string.jmui_loading));
                        footerProgressBar.setVisibility(View.VISIBLE);
                        footerMoreText.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        getRegisterList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Sets the list height to the sum of measured row heights plus the dividers between them. For
     * example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    public final void setListViewHeightBasedOnChildren(ListView listView){
        CouponPresentAdapter adapter =(CouponPresentAdapter)listView.getAdapter();
        if(adapter ==null){
            return;
        }
        int totalHeight=0;
        for(int i =0;i < adapter.getCount();i++){
            View listItem = adapter.getView(i,null, listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height= totalHeight+(listView.getDividerHeight()*(adapter.getCount()-1));
        listView.setLayoutParams(params);
    }


    public final void initViews() {

        mListViewRighttBtn = (ImageButton) findViewById(R.id.menu_btn);

        mListView = (ListView) findViewById(R.id.listView);


        warning = (TextView) findViewById(R.id.warning);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.VISIBLE);

        mListViewHeader = (LinearLayout) mInflater.inflate(R.layout.invite_list_header, null, false);
        // The adapter keeps the same list object as data, so later changes to data show up after
        // notifyDataSetChanged.
        adapter = new CouponPresentAdapter(data);
        mListView.setAdapter(adapter);

        footerView = (LinearLayout) mInflater.inflate(R.layout.listview_footer, null, false);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setText("");
        // The footer counts in getCount(), which is why the scroll rule compares against
        // getCount() - 1.
        mListView.addFooterView(footerView);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }


    /**
     * Renders each transfer JSON object into a recycled row, using ViewHolder to avoid repeated
     * view lookups.
     */
    public class CouponPresentAdapter extends BaseAdapter {
        public List<JSONObject> items;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        public CouponPresentAdapter(List<JSONObject> items) {
            this.items = items;
        }


        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the view's tag when Android passes a recycled convertView.
         * Every visibility and text is therefore set again on each call so a row never shows the
         * previous record's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final CouponPresentAdapter.ViewHolder holder;
            if (convertView==null){
                holder=new CouponPresentAdapter.ViewHolder();
                convertView=mInflater.inflate(R.layout.coupon_present_item,null);
                holder.titleText = (TextView) convertView.findViewById(R.id.coupon_titile);
                holder.timeText = (TextView) convertView.findViewById(R.id.coupon_time);
                holder.receiveStatusText = (TextView) convertView.findViewById(R.id.get_no);
                holder.receiverText = (TextView) convertView.findViewById(R.id.people);
                holder.presentText = (TextView) convertView.findViewById(R.id.present_tv);
                holder.snText = (TextView) convertView.findViewById(R.id.sn);
                holder.transferSourceText = (TextView) convertView.findViewById(R.id.transferSource);
                holder.couponImage = (ImageView) convertView.findViewById(R.id.imageView);
                holder.stateImage = (ImageView) convertView.findViewById(R.id.coupon_state_img);
                holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_relativelayout);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            }else{
                holder=(CouponPresentAdapter.ViewHolder) convertView.getTag();
            }
            Log.i("TAG", ""+System.currentTimeMillis());
            final JSONObject item = items.get(position);
            // Reset first because only status 1 shows the stamp image.
            holder.stateImage.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            try {
                if (item.has("transferSourceName"))
                    holder.transferSourceText.setText(item.getString("transferSourceName"));
                else
                    holder.transferSourceText.setText("");
                // transferStatus arrives as a string and is parsed. 0 shows "not received" with
                // the present button, which is the only way to reach the cancel dialog. 1 shows
                // the receiver's name and a stamp chosen by couponStatusName. Any other value
                // shows the cancelled label. A non-numeric value throws and skips the remaining
                // text fields.
                if (Integer.valueOf(item.getString("transferStatus")) == 0) {
                    holder.receiveStatusText.setText("未"+getString(R.string.coupon_get_zh));
                    holder.receiverText.setVisibility(View.GONE);
                    holder.receiveStatusText.setVisibility(View.VISIBLE);
                    holder.presentText.setVisibility(View.VISIBLE);
                } else if (Integer.valueOf(item.getString("transferStatus")) == 1) {
                    holder.receiverText.setText(getString(R.string.coupon_get_zh)+"人: "+item.getString("targetUserName"));
                    holder.receiveStatusText.setVisibility(View.GONE);
                    holder.receiverText.setVisibility(View.VISIBLE);
                    holder.presentText.setVisibility(View.GONE);
                    holder.stateImage.setVisibility(View.VISIBLE);
                    if("已使用".equals(item.getString("couponStatusName")))
                        holder.stateImage.setBackgroundResource(R.drawable.yishiyong);
                    else
                        holder.stateImage.setBackgroundResource(R.drawable.yilingqu);
                } else {
                    holder.receiveStatusText.setText("已取消");
                    holder.receiverText.setVisibility(View.GONE);
                    holder.receiveStatusText.setVisibility(View.VISIBLE);
                    holder.presentText.setVisibility(View.GONE);
                }
                // isNull is true both for a missing key and for a JSON null, so either case clears
                // the text.
                if(!item.isNull("expiredAt"))
                    holder.timeText.setText(getString(R.string.coupon_use_time)+item.getString("expiredAt")+"前");
                else
                    holder.timeText.setText("");
                holder.titleText.setText(item.getString("title"));
                if(!item.isNull("sn"))
                    holder.snText.setText(getString(R.string.quanhao) +item.getString("sn"));
                else
                    holder.snText.setText("");
            } catch (Exception e) {
                // Any missing field aborts the rest of this block, so later text fields for this
                // row can keep values from a recycled view.
                e.printStackTrace();
            }
            // Cancels an image load still pending for this recycled ImageView and clears its
            // drawable, so an image from an earlier record cannot appear in this row.
            imageLoader.cancelDisplayTask(holder.couponImage);
            holder.couponImage.setImageDrawable(null);
            try {
                if (!item.isNull("photo")) {

                    if (StringUtils.isNotBlank(item.getString("photo"))) {
                        // Absolute URLs are loaded as given; a relative path such as "/a.png" is
                        // prefixed with the storage host.
                        if (item.getString("photo").startsWith("http")) {
                            imageLoader.displayImage(item.getString("photo"), holder.couponImage, displayOptions, imageCache);
                        } else {
                            imageLoader.displayImage("https://oss.coupon-app.example" + item.getString("photo"), holder.couponImage, displayOptions, imageCache);
                        }
                    } else {
                        // The fallback is set as the background, while loaded photos are set as
                        // the image drawable.
                        holder.couponImage.setBackgroundResource(R.drawable.coupon_new);
                    }
                } else {
                    holder.couponImage.setBackgroundResource(R.drawable.coupon_new);
                }
            } catch (Exception e) {
                holder.couponImage.setBackgroundResource(R.drawable.coupon_new);
            }
            // The listener is attached again on every bind so it captures this row's item and not
            // a recycled one.
            holder.presentText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // If the row has no integer id, getInt throws and the dialog is not
                        // opened.
                        transferId = item.getInt("id");
                        dialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }
        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        public class ViewHolder{
            public TextView timeText, receiveStatusText, receiverText, titleText, snText, transferSourceText;
            public TextView presentText;
            public ImageView stateImage, couponImage;
            public RelativeLayout couponLayout;
            public LinearLayout contentLayout;
        }

    }
}

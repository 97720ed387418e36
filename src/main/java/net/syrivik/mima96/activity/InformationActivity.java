/*
 * Shows a paged list of news items loaded from a remote endpoint, with one image row per item and
 * a footer that reports loading or the end of the list. onCreate reads the screen metrics,
 * registers a receiver for the "refresh_information" broadcast, builds the views, wires the
 * listeners and asks for page 1. getList sends a GET for the current page, and its callbacks turn
 * the JSON "data.list" array into News objects with Jackson. Those objects are appended, without
 * duplicates, to newsList, which NewsAdapter reads to draw the rows. Scrolling to the footer while
 * idle bumps page and calls getList again, and the loading and noMoreData flags guard that path. A
 * response whose page no longer matches page is dropped. NewsListAdapter is a second adapter that
 * picks a one- or two-image row for each item.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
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

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InformationActivity extends Activity{

    private ListView listView;
    private ProgressBar progressBar;
    private TextView txtCountResultTitle;
    private ImageButton back_btn;

    /**
     * One-based page number sent as currentPage. Scrolling raises it, a failed request lowers it
     * again, and a refresh sets it back to 1.
     */
    private int page=1;
    /**
     * True from a scroll-triggered load until its response or error arrives. It stops a second
     * scroll load from starting in the meantime.
     */
    private boolean loading;
    /**
     * Set once a later page comes back empty. From then on scrolling stops asking for more until
     * the refresh receiver clears it.
     */
    private boolean noMoreData;

    private TextView warning;
    private NewsAdapter adapter;
    /**
     * The one list that NewsAdapter draws from. getList's callbacks clear it or append to it, and
     * then call notifyDataSetChanged.
     */
    private List<News> newsList=new ArrayList<>();
    String photoUrlPreFix="";

    private Context context;
    private int screenWidth;
    private LinearLayout footerView;
    private ProgressBar footer_progress;
    private DisplayImageOptions displayOptions;
    private TextView footer_text;
    private float density;
    private LayoutInflater inflater;

    //Reloads the first page when a refresh is broadcast
    private BroadcastReceiver refreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Resets all paging state before reloading. Otherwise a refresh after the end was
            // reached, or while a load was pending, would keep noMoreData or loading set. A
            // callback still pending for an older page is then ignored, because its captured page
            // no longer equals page.
            if(action.equals("refresh_information")){
                Log.e("TAG","BroadcastReceiver");
                page=1;
                loading=false;
                noMoreData=false;
                getList();

            }
        }
    };



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.infomation_activity);
        // The inflater must be set before initView, which uses it to inflate the footer.
        inflater=getLayoutInflater();
        // Fills screenWidth and density, which NewsAdapter.getView uses to size each row image.
        getAndroiodScreenProperty();
        context=this;
        IntentFilter filter=new IntentFilter();
        filter.addAction("refresh_information");
        // This registration pairs with unregisterReceiver in onDestroy.
        registerReceiver(refreshReceiver,filter, Context.RECEIVER_EXPORTED);

        initView();

        bindEvents();

        getList();
    }

    public void bindEvents() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // With no header views, the footer sits at position newsList.size(), so taps on
                // the footer row are ignored rather than reading past the end of the list.
                if(position==newsList.size()){
                    return;
                }
                    Intent intent=new Intent(context, InformationDetail2Activity.class);
                    intent.putExtra("id",newsList.get(position).getId().intValue());
                    startActivity(intent);

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // getCount here includes the footer, so the last position equals getCount() - 1
                // only when the footer is visible. The ">= 10" check means a list too short to
                // scroll that far never pages. For example, with 10 items plus the footer, the
                // footer's position is 10, so reaching it triggers a load.
                if (scrollState == SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() >= 10 &&
                        //滚动到最后一项时自动加载下一页
                        absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    // The loading flag stops a second scroll from starting a request while one is
                    // in flight. noMoreData stops paging once an empty page has come back, until
                    // a refresh. The page number is bumped before the request so getList asks for the
                    // next page.
                    if(!loading&&!noMoreData){
                        page++;
                        loading=true;
                        footer_text.setText(getString(R.string.jmui_loading));
                        footer_progress.setVisibility(View.VISIBLE);
                        getList();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    public void getAndroiodScreenProperty()
    {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
         // Both values are in pixels. density is the dp-to-pixel scale that getView uses to turn
         // 45dp into pixels.
         screenWidth =dm.widthPixels;
        density=dm.density;

    }
    public void getList() {
        // The page is sent as the currentPage query parameter, and the URL passes through
        // UrlBuilder.appendAppParams before the request is made.
        String url= UrlBuilder.appendAppParams("https://api.newsapp.example/apiv3/app/a2i/cm/news/list?currentPage="+page);

        Log.i("url=",url);
        // Records which page this request is for. Each callback compares it with page to tell
        // whether a refresh reset page since the request was sent.
        final int requestPage=page;
       new AuthRequest(context, Request.Method.GET, url,"guide_more_list",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A stale error is ignored so it cannot undo state set by a newer request.
                if (requestPage != page) {
                    return;
                }
                // Undoes the page++ from the scroll listener so the same page is asked for again.
                // For example, if page 3 fails, page goes back to 2, and the next scroll to the
                // footer requests 3 again. Page 1 is never taken below 1.
                if (page > 1) {
                    page--;
                }
                // Clearing loading lets a later scroll retry. The warning text asks the user to
                // refresh.
                loading=false;
                progressBar.setVisibility(View.GONE);
                footer_progress.setVisibility(View.GONE);
                footer_text.setVisibility(View.GONE);
                warning.setVisibility(View.VISIBLE);
                warning.setText("获取数据失败，请刷新重试");
            }

            @Override
            public void onSuccess(String s) {
                // A stale response is dropped before it touches the list. Without this, a late
                // reply for page 3 could be appended after a refresh had reloaded page 1.
                if (requestPage != page) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                    Log.i("TAG", "onMySuccess: "+s);
                    // Page 1 replaces the whole list, as on first load or refresh, while later
                    // pages append to it.
                    if (page == 1) {
                        newsList.clear();
                    }
                    loading = false;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        ObjectMapper objectMapper = new ObjectMapper();
                        // JSON fields that News lacks are skipped instead of making readValue
                        // throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        int responseSize = list.length();
                        if (list.length()> 0) {
                            for (int i = 0; i < list.length(); i++) {
                                // Each array element is turned back into a JSON string so Jackson
                                // can map it onto News.
                                News news = objectMapper.readValue(list.getJSONObject(i).toString(), News.class);
                                // contains compares with News.equals, so an item that equals one
                                // already held is not added a second time.
                                if (!newsList.contains(news)) {
                                    {
                                        newsList.add(news);
                                    }
                                }
                            }
                            Log.i("size=", "" + newsList.size());
                            warning.setVisibility(View.GONE);
                            footer_text.setVisibility(View.GONE);
                            footer_progress.setVisibility(View.GONE);

                        } else {
                            // An empty response on page 1 shows the "no news" warning. An empty
                            // later page instead marks the end of the list and shows the
                            // no-more-data footer.
                            if (page == 1 && responseSize == 0) {
                                footer_text.setVisibility(View.GONE);
                                warning.setVisibility(View.VISIBLE);
                                warning.setText("暂无资讯");
                                footer_progress.setVisibility(View.GONE);
                            } else {
                                warning.setVisibility(View.GONE);
                                noMoreData = true;
                                footer_text.setVisibility(View.VISIBLE);
                                footer_progress.setVisibility(View.GONE);
                                footer_text.setText(getString(R.string.message_board_no_more_data));
                            }

                        }
                        // Tells the ListView to redraw from newsList after it was cleared or
                        // appended to.
                        adapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure rolls page back the same way as onError. loading was
                        // already cleared before parsing, so a later scroll can retry.
                        if (page > 1) {
                            page--;
                        }
                        adapter.notifyDataSetChanged();
                        footer_progress.setVisibility(View.GONE);
                        footer_text.setVisibility(View.GONE);
                        warning.setVisibility(View.VISIBLE);
                        warning.setText("获取数据失败，请刷新重试");
                    }

            }
        };

    }


    public void initView() {
        back_btn=findViewById(R.id.back_btn);

        txtCountResultTitle=findViewById(R.id.txtCountResultTitle);
        listView=findViewById(R.id.listView);
        adapter=new NewsAdapter();

        listView.setAdapter(adapter);

        progressBar=findViewById(R.id.progressBar);
        warning=findViewById(R.id.warning);

        // The footer is inflated here with no parent and then added to the list. Its progress bar
        // and text are reused for every load.
        footerView=(LinearLayout) inflater.inflate(R.layout.listview_footer,null,false);
        footer_progress =footerView.findViewById(R.id.list_footer_progress);
        footer_text=footerView.findViewById(R.id.tvFooterMore);

        // The footer takes the position after the last item, which the click and scroll listeners
        // both rely on.
        listView.addFooterView(footerView);

    }

    private class NewsAdapter extends BaseAdapter{

        public NewsAdapter() {
            // Sets the activity's displayOptions field, which getView passes to the image loader.
            // One drawable covers loading, failure and an empty URI, and images are cached in
            // memory and on disk.
            displayOptions=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.mzy_list_load)
                    .showImageOnFail(R.drawable.mzy_list_load)
                    .showImageForEmptyUri(R.drawable.mzy_list_load)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int i) {
            return newsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is just the row position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            NewsViewHolder viewHolder=null;
            // Views are looked up and sized only when a row is first inflated. Recycled rows keep
            // their holder in the tag and their layout params.
            if(view==null){
                view=inflater.inflate(R.layout.topic_item,viewGroup,false);
                viewHolder=new NewsViewHolder();
                viewHolder.timeView=view.findViewById(R.id.time);
                viewHolder.imageView=view.findViewById(R.id.iv_image);
                viewHolder.countView=view.findViewById(R.id.number);

                LinearLayout.LayoutParams layoutParams=  (LinearLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
                // The image is the screen width less 45dp, and its height is 0.37 of that. For
                // example, at 1080px wide and density 3, 45dp is 135px, so the image is 945px wide
                // and (int)(0.37 * 945) = 349px high.
                layoutParams.width=screenWidth-(int)(density*45f);
                layoutParams.height=(int)(0.37*(screenWidth-(int)(density*45f)));

                viewHolder.imageView.setLayoutParams(layoutParams);
                view.setTag(viewHolder);
            }else{
                viewHolder=(NewsViewHolder) view.getTag();
            }
            News news=newsList.get(position);
            viewHolder.timeView.setText(news.getCreatetime());
            // Set on every bind because a recycled row may carry any earlier state.
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText("阅读: "+news.getHits());

            // The image loader takes the item's photo URL with the shared options. A blank URL
            // shows the empty-URI drawable.
            ImageLoader.getInstance().displayImage(news.getPhoto(),viewHolder.imageView,displayOptions);

            return view;
        }

    }


    /**
     * Holds a row's looked-up views in its tag so a recycled row skips findViewById.
     */
    static class NewsViewHolder{
        TextView timeView;
        TextView countView;
        RoundHomeImgView imageView;
    }

    /**
     * Holds its own list reference and image options, and passes a FadeInDisplayListener for each
     * image. Each row's container opens InformationDetailActivity with the item's id.
     */
    private class NewsListAdapter extends BaseAdapter{
        private final int TYPE_SINGLE_IMAGE=0;
        private final int TYPE_DOUBLE_IMAGE=1;
        private List<News> newsList;
        private Context context;
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;
        private ImageLoader imageLoader=ImageLoader.getInstance();
        private ImageLoadingListener loadListener=new FadeInDisplayListener();

        public NewsListAdapter(Context context,List<News> list) {
            this.newsList=list;
            this.context=context;
            this.displayOptions=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, and getItem returns null.
            if(newsList==null){
                return 0;
            }

            return newsList.size();
        }

        @Override
        public Object getItem(int i) {
            if(newsList==null){return null;}
            return newsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {

            // Items with a non-blank second photo get the two-image layout. The inflate choice and
            // the tag cast below both depend on this value.
            if(newsList!=null&&StringUtils.isNotBlank(newsList.get(position).getPhoto2())){
                return TYPE_DOUBLE_IMAGE;
            }else{
                return TYPE_SINGLE_IMAGE;
            }

        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of row types. Since types 0 and 1 are below it, the ListView
            // only hands back a recycled view of the same type, which keeps the tag casts valid.
            return 2;
        }

        @Override
        public View getView(int position, View viewOrigin, ViewGroup viewGroup) {
            SingleImageHolder singleImageHolder=null;
            // For a two-image row, this holder is filled when the view is inflated or replaced by
            // the one in a recycled view's tag.
            DoubleImageHolder doubleImageHolder=new DoubleImageHolder();
            View view=viewOrigin;
            final News news=newsList.get(position);
            int type=getItemViewType(position);
            if(view==null){
                // The inflater is taken from the adapter's own context the first time a row is
                // created.
                inflater=LayoutInflater.from(context);

                switch (type){
                    case TYPE_SINGLE_IMAGE:
                        view=inflater.inflate(R.layout.infomation_item1,viewGroup,false);
                        singleImageHolder=new SingleImageHolder();
                        singleImageHolder.categoryView=view.findViewById(R.id.category);
                        singleImageHolder.titleView=view.findViewById(R.id.title);
                        singleImageHolder.countView=view.findViewById(R.id.number);
                        singleImageHolder.imageView=view.findViewById(R.id.image1);
                        singleImageHolder.container=view.findViewById(R.id.relativeLayout);
                        view.setTag(singleImageHolder);
                        break;

                    case TYPE_DOUBLE_IMAGE:
                        view=inflater.inflate(R.layout.infomation_item2,viewGroup,false);

                        doubleImageHolder.categoryView=view.findViewById(R.id.category);
                        doubleImageHolder.titleView=view.findViewById(R.id.title);
                        doubleImageHolder.countView=view.findViewById(R.id.number);
                        doubleImageHolder.imageView1=view.findViewById(R.id.image1);
                        doubleImageHolder.imageView2=view.findViewById(R.id.image2);
                        doubleImageHolder.container=view.findViewById(R.id.relativeLayout);
                        view.setTag(doubleImageHolder);
                        break;
                }

            }else{
                switch (type){
                    case TYPE_SINGLE_IMAGE:
                        singleImageHolder=(SingleImageHolder) view.getTag();
                        break;
                    case TYPE_DOUBLE_IMAGE:
                        doubleImageHolder=(DoubleImageHolder)view.getTag();
                        break;
                }
            }
            if(newsList!=null){

                switch (type){
                    case TYPE_SINGLE_IMAGE:

                        singleImageHolder.titleView.setText(news.getTitle());
                        singleImageHolder.categoryView.setText(news.getCategoryName());
                        singleImageHolder.countView.setText("阅读: "+news.getHits());

                        imageLoader.displayImage(news.getPhoto(),singleImageHolder.imageView,displayOptions,loadListener);
                        // The listener is set again on every bind, so a recycled row opens its
                        // current item, which the final news variable captures.
                        singleImageHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Uses the activity's context field, not the adapter's field of
                                // the same name.
                                Intent intent=new Intent(InformationActivity.this.context,InformationDetailActivity.class);
                                intent.putExtra("id",news.getId().intValue());
                                startActivity(intent);
                            }
                        });

                        break;

                    case TYPE_DOUBLE_IMAGE:
                        doubleImageHolder.titleView.setText(news.getTitle());
                        doubleImageHolder.categoryView.setText(news.getCategoryName());
                        doubleImageHolder.countView.setText("阅读: "+news.getHits());
                        imageLoader.displayImage(news.getPhoto(),doubleImageHolder.imageView1,displayOptions,loadListener);
                        imageLoader.displayImage(news.getPhoto2(),doubleImageHolder.imageView2,displayOptions,loadListener);

                        doubleImageHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent=new Intent(InformationActivity.this.context,InformationDetailActivity.class);
                                intent.putExtra("id",news.getId().intValue());
                                startActivity(intent);

                            }
                        });

                        break;
                }

            }
            return view;
        }

        private class SingleImageHolder {
            TextView titleView;
            TextView categoryView;
            TextView countView;
            ImageView imageView;
            RelativeLayout container;
        }
        private class DoubleImageHolder{
            TextView titleView;
            TextView categoryView;
            TextView countView;
            ImageView imageView1;
            ImageView imageView2;
            RelativeLayout container;
        }

    }


    @Override
    public void onDestroy() {
        // Stops the refresh broadcast from calling getList after the activity is destroyed.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();

    }

    @Override
    public void onStart() {
        // Countly is started here and stopped in onStop, so it follows the time this screen is
        // visible.
        super.onStart();
        /**  监听activity中界面  **/

        Countly.sharedInstance().onStart( this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}

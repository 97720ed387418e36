/*
 * Shows the signed-in member's clock-in activities as one list and keeps it current. onCreate
 * registers a receiver for the "refresh_clock" broadcast, sets up the views and back button, then
 * calls getProductList; the receiver later sets pageIndex back to 1 and calls it again.
 * getProductList fetches three JSON arrays, merges them into the shared clocks list in the order
 * list1, list0, list2 while skipping duplicates, and notifies ClockMyAdapter. The adapter draws
 * each Clock from clocks, showing a status label only where an item's status differs from the one
 * before it, and opens ClockActivity with the item's id on tap.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.DateUtils;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.Clock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的打卡
 */
public class ClockMyActivity extends Activity{
    /**
     * Page number of the list; onSuccess empties clocks before adding only while it is 1, and the
     * refresh receiver sets it back to 1.
     */
    public int pageIndex = 1; //分页
    public boolean hasMore = false;
    public ImageButton backButton;
    public TextView resultText; //结果文本
    public ListView listView;
    public ProgressBar progressBar; //进度条
    public ProgressBar footerProgress; //底部进度条
    public TextView footerMore; //底部更多文本
    public ClockMyAdapter adapter;
    public LayoutInflater inflater;
    public boolean loading;
    public LinearLayout footerLayout;
    /**
     * Backing data for ClockMyAdapter, filled by getProductList's onSuccess; its order matters,
     * since the adapter compares each item's status with the previous item's.
     */
    public List<Clock> clocks = new ArrayList<>();
    public Context context;
    /**
     * Reacts only to the "refresh_clock" action; it is registered in onCreate and removed in
     * onDestroy.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("refresh_clock")) {
                //重新加载
                ClockMyActivity.setPageIndex(ClockMyActivity.this, 1);
                getProductList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_my_activity);
        inflater = getLayoutInflater();
        context = this;

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_clock");
        // RECEIVER_EXPORTED lets the broadcast arrive from outside this app as well; this
        // registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(refreshReceiver,filter, Context.RECEIVER_EXPORTED);
        //初始化
        initViews();
        // Runs after initViews, which assigns backButton; getProductList's callbacks likewise need
        // progressBar, resultText, listView and adapter already set.
        bindBackButton();
        //加载数据
        getProductList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so the system no longer delivers broadcasts to a
        // receiver whose activity is gone.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 获取打卡列表
     */
    public void getProductList(){
        // The member id from CrashApplication ends the path, and the whole URL is passed through
        // UrlBuilder.appendAppParams.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/goal/my/product/list/"+CrashApplication.getInstance().getMemberId());
        Log.i("url=",url);
        // Results arrive in the onError and onSuccess callbacks below, which reach the activity's
        // fields through the static accessors.
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "my_product",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On a request error the spinner is hidden and the retry message shown; clocks and
                // the list keep what they held before.
                ClockMyActivity.getProgressBar(ClockMyActivity.this).setVisibility(View.GONE);
                ClockMyActivity.getResultText(ClockMyActivity.this).setVisibility(View.VISIBLE);
                ClockMyActivity.getResultText(ClockMyActivity.this).setText("加载出错，请刷新重试");
            }

            @Override
            public void onSuccess(String responseString) {
                Log.i("TAG", "onMySuccess: "+responseString);
                // Only the first page starts from an empty list; any other page index appends to
                // what is already held.
                if(getPageIndex(ClockMyActivity.this)==1){
                    clocks.clear();
                }
                ClockMyActivity.getProgressBar(ClockMyActivity.this).setVisibility(View.GONE);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    ObjectMapper mapper = new ObjectMapper();
                    // Fields in each item that Clock does not declare are ignored instead of
                    // making readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject data = jsonObject.getJSONObject("data");
                    // A missing "data" object or "totalCount" throws and goes to the catch block.
                    int totalCount = data.getInt("totalCount");
                    //处理全部打卡
                   if(totalCount==0){
                       //数据为空
                       ClockMyActivity.getResultText(ClockMyActivity.this).setVisibility(View.VISIBLE);
                       // With totalCount 0 the list is hidden and the empty message shown, but the
                       // three arrays are still read and merged below.
                       ClockMyActivity.getListView(ClockMyActivity.this).setVisibility(View.GONE);
                       ClockMyActivity.getResultText(ClockMyActivity.this).setText("您还没有报名活动");
                   }else{
                       ClockMyActivity.getResultText(ClockMyActivity.this).setVisibility(View.GONE);
                       ClockMyActivity.getListView(ClockMyActivity.this).setVisibility(View.VISIBLE);
                   }
                    JSONArray list0 = data.getJSONArray("list0");
                    JSONArray list1 = data.getJSONArray("list1");
                    JSONArray list2 = data.getJSONArray("list2");

                    // Items are merged list1 first, then list0, then list2; this order decides
                    // where the adapter's status labels fall.
                    if(list1.length()>0) {
                        for (int i = 0; i < list1.length(); i++) {
                            JSONObject object = list1.getJSONObject(i);
                            Clock clock = mapper.readValue(object.toString(), Clock.class);
                            // contains uses Clock.equals, so an item equal to one already held,
                            // from this response or an earlier page, is dropped.
                            if(!clocks.contains(clock))
                                clocks.add(clock);
                        }
                    }

                    if(list0.length()>0) {
                        for (int i = 0; i < list0.length(); i++) {
                            JSONObject object = list0.getJSONObject(i);
                            Clock clock = mapper.readValue(object.toString(), Clock.class);
                            if(!clocks.contains(clock))
                                clocks.add(clock);
                        }
                    }
                    if(list2.length()>0) {
                        for (int i = 0; i < list2.length(); i++) {
                            JSONObject object = list2.getJSONObject(i);
                            Clock clock = mapper.readValue(object.toString(), Clock.class);
                            if(!clocks.contains(clock))
                                clocks.add(clock);
                        }
                    }
                    // Redraws the list once, after all three arrays are merged.
                    ClockMyActivity.getAdapter(ClockMyActivity.this).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch also redraws, because clocks may already have been cleared or
                    // partly filled before the exception.
                    ClockMyActivity.getAdapter(ClockMyActivity.this).notifyDataSetChanged();
                    ClockMyActivity.getResultText(ClockMyActivity.this).setVisibility(View.VISIBLE);
                    ClockMyActivity.getResultText(ClockMyActivity.this).setText("加载出错，请刷新重试");
                }
            }
        };
    }

    /**
     * 绑定返回按钮
     */
    public final void bindBackButton(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClockMyActivity.this.finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    public final void initViews(){
        backButton = findViewById(R.id.back_btn); //返回按钮
        resultText = findViewById(R.id.result); //结果文本
        listView = findViewById(R.id.listView); //结果列表
        // The adapter reads clocks directly, so it can be attached before any data arrives and
        // shows an empty list until notifyDataSetChanged.
        adapter = new ClockMyAdapter();
        listView.setAdapter(adapter);


        progressBar = findViewById(R.id.progressBar);
        footerLayout= (LinearLayout) inflater.inflate(R.layout.listview_footer, null,false);
        footerProgress=footerLayout.findViewById(R.id.list_footer_progress);
        footerMore = footerLayout.findViewById(R.id.tvFooterMore);
    }

    /**
     * Static accessors through which the anonymous callbacks and the adapter reach the activity's
     * fields.
     */
    public static int getPageIndex(ClockMyActivity activity) {
        return activity.pageIndex;
    }

    public static void setPageIndex(ClockMyActivity activity, int pageIndex) {
        activity.pageIndex = pageIndex;
    }

    public static ClockMyAdapter getAdapter(ClockMyActivity activity) {
        return activity.adapter;
    }
    public static TextView getResultText(ClockMyActivity activity) {
        return activity.resultText;
    }
    public static ProgressBar getProgressBar(ClockMyActivity activity) {
        return activity.progressBar;
    }
    public static ListView getListView(ClockMyActivity activity) {
        return activity.listView;
    }
    public static Context getContext(ClockMyActivity activity) {
        return activity.context;
    }
    public static LayoutInflater getInflater(ClockMyActivity activity) {
        return activity.inflater;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity start to Countly; onStop makes the matching onStop call.
        Countly.sharedInstance().onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    /**
     * Caches a row's child views, stored with setTag, so a recycled row needs no further
     * findViewById calls.
     */
    public static class ClockMyViewHolder{
        public TextView titleView;
        public RelativeLayout itemLayout;
        public TextView contentView;
        public TextView introView;
        public TextView moneyView;
        public TextView timeView;
        public TextView statusView;
        public ImageView imageView;
    }

    public class ClockMyAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener displayListener = new FadeInDisplayListener();
        /**
         * Shows R.drawable.icon while an image loads and when it fails, and caches each image in
         * memory and on disk.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return clocks.size();
        }

        @Override
        public Object getItem(int position) {
            return clocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever clocks is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClockMyViewHolder holder;
            // A new row is inflated only when there is none to recycle; otherwise the holder saved
            // in its tag is reused.
            if (convertView == null) {
                convertView = getInflater(ClockMyActivity.this).inflate(R.layout.clock_home_item1, parent, false);
                holder = new ClockMyViewHolder();
                holder.titleView = convertView.findViewById(R.id.title);
                holder.contentView = convertView.findViewById(R.id.content);
                holder.introView = convertView.findViewById(R.id.intro);
                holder.moneyView = convertView.findViewById(R.id.money);
                holder.timeView = convertView.findViewById(R.id.time);
                holder.statusView = convertView.findViewById(R.id.status);
                holder.imageView = convertView.findViewById(R.id.image);
                holder.itemLayout = convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ClockMyViewHolder) convertView.getTag();
            }
            if(clocks.size()>0){
                Clock c = clocks.get(position);
                holder.titleView.setText(c.getTitle());
                holder.introView.setText(c.getDescription());
                // "day" counts in days and "week" in weeks; for example days 21 and joinNum 35
                // give "21天·<freqName>·35人". Any other freq leaves contentView untouched, so a
                // recycled row keeps the previous item's text.
                if ("day".equals(c.getFreq())) {
                    holder.contentView.setText(c.getDays() + "天·" + c.getFreqName() + "·" + c.getJoinNum() + "人");
                } else if ("week".equals(c.getFreq())) {
                    holder.contentView.setText(c.getDays() + "周·" + c.getFreqName() + "·" + c.getJoinNum() + "人");
                }
                // The first row always shows its status; "0", "1" and "2" map to 未开始, 正在进行 and
                // 已结束, and anything else to 未知.
                if(position == 0){
                    holder.statusView.setVisibility(View.VISIBLE);
                    if("0".equals(c.getStatus())){
                        holder.statusView.setText("未开始");
                    }else if("1".equals(c.getStatus())){
                        holder.statusView.setText("正在进行");
                    }else if("2".equals(c.getStatus())){
                        holder.statusView.setText("已结束");
                    }else{
                        holder.statusView.setText("未知");
                    }
                }else{
                    //前一个记录的状态
                    String temp = clocks.get(position-1).getStatus();
                    // A later row shows its status only where it differs from the row above, so
                    // statuses 1, 1, 0 put labels on rows 0 and 2 only. This relies on clocks
                    // keeping equal statuses next to each other.
                    if(temp.equals(c.getStatus())){
                        holder.statusView.setVisibility(View.GONE);
                    }else{
                        holder.statusView.setVisibility(View.VISIBLE);
                        if("0".equals(c.getStatus())){
                            holder.statusView.setText("未开始");
                        }else if("1".equals(c.getStatus())){
                            holder.statusView.setText("正在进行");
                        }else if("2".equals(c.getStatus())){
                            holder.statusView.setText("已结束");
                        }else{
                            holder.statusView.setText("未知");
                        }
                    }
                }
                // The money and time views depend on status; for a status other than "0", "1" or
                // "2" their visibility and text stay as the recycled row left them.
                if("0".equals(c.getStatus())){
                    holder.moneyView.setVisibility(View.VISIBLE);
                    holder.timeView.setVisibility(View.VISIBLE);
                    //显示是否免费
                    if(c.getIsFree()){
                        holder.moneyView.setText("免费");
                        holder.moneyView.setTextColor(Color.parseColor("#1BDB5C"));
                        holder.moneyView.setBackgroundResource(R.drawable.clock_hollow_green_shape);
                    }else{
                        // A non-free amount is shown per day; an amount that is null or whose
                        // intValue is 0, for example 0.5, falls back to "¥0/天".
                        if(c.getAmount()!=null && c.getAmount().intValue()!=0){
                            holder.moneyView.setText("¥"+c.getAmount()+"/天");
                        }else{
                            holder.moneyView.setText("¥0/天");
                        }
                        holder.moneyView.setTextColor(Color.parseColor("#9a9a9a"));
                        holder.moneyView.setBackgroundResource(R.drawable.clock_hollow_gray_shape);
                    }
                    //未开始 显示开始时间
                    holder.timeView.setText(DateUtils.dayLabel(app.common.DateUtils.parseDateOnly(c.getStartdate())));
                }else if("1".equals(c.getStatus())){
                    //进行中
                    holder.moneyView.setVisibility(View.VISIBLE);
                    holder.timeView.setVisibility(View.GONE);
                    // For an ongoing item the check-in state is shown: recordStatus "0" gives 未打卡
                    // in red, any other value 已打卡 in gray.
                    if("0".equals(c.getRecordStatus())){
                        holder.moneyView.setText("未打卡");
                        holder.moneyView.setTextColor(Color.parseColor("#C5726D"));
                        holder.moneyView.setBackgroundResource(R.drawable.clock_hollow_red_shape);
                    }else{
                        holder.moneyView.setText("已打卡");
                        holder.moneyView.setTextColor(Color.parseColor("#9a9a9a"));
                        holder.moneyView.setBackgroundResource(R.drawable.clock_hollow_gray_shape);
                    }
                }else if("2".equals(c.getStatus())){
                    //已结束
                    holder.moneyView.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.GONE);
                }

                //图片
                imageLoader.displayImage(c.getCoverpath(),holder.imageView,displayOptions,displayListener);

                // The listener is set on every bind, so a recycled row opens the item it now
                // shows, passing that item's id to ClockActivity.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到打卡
                        Intent intent = new Intent(getContext(ClockMyActivity.this), ClockActivity.class);
                        intent.putExtra("id",c.getId());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }
}

/*
 * Shows a task center with two lists, new-user tasks and daily tasks, that are loaded from the
 * server and drawn by one shared adapter class. onCreate builds the views and binds each adapter
 * to its own list, fetches the member's phone, certification and WeChat flags, and registers a
 * refresh receiver; onResume reloads the tasks. Tapping an unfinished row's arrow sends the user
 * to another screen chosen by task type. For info and binding tasks that the member flags show as
 * already done, it posts a finish report instead, which reloads the lists. The int clickLock lets
 * only one tap through at a time, and both lists are sized to their full content height.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.json.JSONArray;
import org.json.JSONObject;
import net.syrivik.mima96.activity.cp.V9CountActivity;

public class TaskCenterActivity extends Activity {
    /**
     * Set to this in onCreate before initViews, because the adapters and dialogs built there keep
     * a reference to it.
     */
    public Context context;
    /**
     * These exact list objects are handed to the adapters in initViews, and loadTaskAccount clears
     * and refills them in place. Assigning new lists here would cut the adapters off from the
     * loaded data.
     */
    public List<PointsType> newTasks = new ArrayList();
    public List<PointsType> dailyTasks = new ArrayList();
    public ListView taskListView, dailyListView;
    public ImageButton menuBack;

    /**
     * Two instances of the same adapter class; they differ only in the list they wrap.
     */
    public TaskAdapter newTaskAdapter, dailyTaskAdapter;
    /*
     * 购买弹窗
     */

    public AlertDialog buyDialog;
    /**
     * These views are inflated again on every dialogBuy call, so they always refer to the most
     * recent dialog.
     */
    public View buySubView;
    public Button commit;
    public Button cancel;
    /**
     * Filled from the member info response. They stay false until the first response arrives, so a
     * tap before then opens the edit or binding screen instead of reporting the task finished.
     */
    public boolean mobileBound, certified, wxBound;

    /**
     * Commit opens the purchase screen with productType "home", but only when a network is
     * available; otherwise it shows a toast and leaves the dialog open. Commit does not reset
     * clickLock, because onResume does that when the user comes back from the purchase screen.
     */
    public void dialogBuy() {
        // 获取布局
        buySubView = LayoutInflater.from(context).inflate(
                R.layout.buy_dialog, null);
        commit = (Button) buySubView.findViewById(R.id.btn_commit);
        cancel = (Button) buySubView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context,
                            BuyOrSubscriptionActivity.class);
                    intent.putExtra("productType", "home");
                    startActivity(intent);
                    buyDialog.dismiss();
                }else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT ).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLock = 0;
                buyDialog.dismiss();
            }
        });
        builder.setView(buySubView);
        buyDialog = builder.create();
        // The dialog cannot be cancelled, so only its two buttons close it. That makes the cancel
        // button the only way out of the dialog that resets clickLock.
        buyDialog.setCancelable(false);
        buyDialog.show();
    }
    /**
     * Fetches the current uid's member record and keeps three booleans from it. The response is
     * read as data.user and mapped onto Member, and the results are used later when info and
     * binding tasks are tapped.
     */
    public void getServerUser(){
        String tempUrl = "https://api.service.example/apiv3/app/a2i/uc/member/info/get/"
                + CrashApplication.getInstance().getUid();
        String serverUrl = UrlBuilder.appendAppParams(tempUrl);
        new AuthRequest(context, Request.Method.GET, serverUrl, "",false) {

            @Override
            public void onError(VolleyError error) {
                // On a network error the three flags keep whatever values they held before.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    JSONObject user = data.getJSONObject("user"); 
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Turned off so that fields the server adds but Member lacks do not make
                    // readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member member = objectMapper.readValue(user.toString(), Member.class);
                    
                    // Boolean.TRUE.equals treats a null field as false. For example, a response
                    // with no mobile validation value gives mobileBound = false instead of
                    // throwing while unboxing.
                    if(Boolean.TRUE.equals(member.getIsMobileValidation())){
                        mobileBound = true;
                    }else{
                        mobileBound = false;
                    }
                    
                    if(Boolean.TRUE.equals(member.getIsCertification())){
                        certified = true;
                    }else{
                        certified = false;
                    }
                    
                    if(Boolean.TRUE.equals(member.getIsWxBind())){
                        wxBound = true;
                    }else{
                        wxBound = false;
                    }
                    
                }catch (Exception e){
                    ToastUtil.showBottomToast(TaskCenterActivity.this.context, getString(R.string.connect_failed_toast));
                }

            }
        };
    }
    /**
     * When the "refresh_task" broadcast arrives, it fetches the member flags and the task lists
     * again, so the screen stays current while other screens are on top.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_task")){
                getServerUser();
                loadTaskAccount();
            }
        }
    };
    /**
     * Order matters here. setContentView must come first so findViewById works, and context must
     * be set before initViews because the adapters capture it. initViews must run before
     * initListeners, which uses menuBack. The task lists are not loaded here because onResume,
     * which follows, loads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.task_center_activity);
        context = this;
        initViews();
        initListeners();
        getServerUser();
        IntentFilter refershFilter = new IntentFilter();
        refershFilter.addAction("refresh_task");
        // Registered for the whole life of the activity, even while it is stopped, and removed in
        // onDestroy.
        registerReceiver(refreshReceiver, refershFilter, Context.RECEIVER_EXPORTED);
    }
    
    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    /**
     * Click gate shared by every row of both lists: 0 allows one click, which sets it to 1. It
     * returns to 0 in onResume, when the buy dialog is cancelled, when a finish report
     * completes, or when the tapped task's type opens nothing.
     */
    public int clickLock = 0;
    @Override
    public void onResume() {
        super.onResume();
        // Unlocks taps when the user returns from any screen a tap opened, then reloads so the
        // finished state of each task is current.
        clickLock =0;
        loadTaskAccount();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started here and stopped in onStop.
        ly.count.android.sdk.Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ly.count.android.sdk.Countly.sharedInstance().onStop();
    }
    public final void initListeners() {
        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the task account for the current uid and rebuilds both lists from the data.task_new
     * and data.task_daily arrays. Entries of type "evaluate" are skipped, and entries that
     * contains() already finds in the list (through PointsType equality) are skipped too.
     */
    public final void loadTaskAccount() {
        String tempUrl = "https://api.service.example/apiv3/app/a2i/task/account/" +  CrashApplication.getInstance().getUid();
        String serverUrl = UrlBuilder.appendAppParams(tempUrl);
        // Unlike the other requests, this one is built with the application context.
        new AuthRequest(getApplicationContext(), Request.Method.GET, serverUrl, "task_account", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // The lists are cleared first so that a reload replaces them rather than
                    // appending. If parsing fails partway, the lists keep the entries added before
                    // the failure. The catch block then notifies the adapters so the rows match
                    // that content, but it does not refit the heights.
                    newTasks.clear();
                    dailyTasks.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray temp = data.getJSONArray("task_new");
                    JSONArray daily = data.getJSONArray("task_daily");
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    for (int i = 0; i < temp.length(); i++) {
                        PointsType news = objectMapper.readValue(temp.getJSONObject(i).toString(), PointsType.class);
                        // For example, if task_new holds three entries where the second equals the
                        // first and the third is an "evaluate" task, newTasks ends up with only
                        // the first entry.
                        if (!newTasks.contains(news))
                            if(!"evaluate".equals(news.getType()))
                                newTasks.add(news);
                    }
                    for (int i = 0; i < daily.length(); i++) {
                        PointsType tips = objectMapper.readValue(daily.getJSONObject(i).toString(), PointsType.class);
                        if (!dailyTasks.contains(tips))
                            if(!"evaluate".equals(tips.getType()))
                                dailyTasks.add(tips);
                    }
                    // Each list is notified and then resized. fitListViewHeight builds rows
                    // straight from the adapter, so it measures the refreshed contents.
                    newTaskAdapter.notifyDataSetChanged();
                    fitListViewHeight(taskListView);
                    dailyTaskAdapter.notifyDataSetChanged();
                    fitListViewHeight(dailyListView);
                } catch (Exception e) {
                    newTaskAdapter.notifyDataSetChanged();
                    dailyTaskAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 任务列表适配器
     */
    public class TaskAdapter extends BaseAdapter {
        public Context context;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageListener = new FadeInDisplayListener();
        /**
         * Shows the loading drawable while an image loads and the placeholder when the URI is
         * empty or loading fails. Images are cached in memory and on disk.
         */
        public DisplayImageOptions options;
        public List<PointsType> tasks;

        public TaskAdapter(Context context, List<PointsType> tasks) {
            this.context = context;
            this.tasks = tasks;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();
        }

        @Override
        public PointsType getItem(int i) {
            return tasks.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        /**
         * Reuses convertView when it exists and reads its ViewHolder from the tag; otherwise it
         * inflates a row, looks up its subviews once and stores the holder as the tag.
         */
        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            ViewHolder holder;
            View vi = convertView;
            if (convertView == null) {
                vi = LayoutInflater.from(context).inflate(R.layout.task_center_item, null);

                holder = new ViewHolder();
                holder.rowLayout = (RelativeLayout) vi.findViewById(R.id.relativeLayout);
                holder.title = (TextView) vi.findViewById(R.id.title);
                holder.goArrow = (ImageView) vi.findViewById(R.id.go);
                holder.doneIcon = (ImageView) vi.findViewById(R.id.go2);
                holder.contentText = (TextView) vi.findViewById(R.id.content);
                holder.scoreText = (TextView) vi.findViewById(R.id.score);
                holder.thumbImage = (ImageView) vi.findViewById(R.id.image);
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();
            // The item is read before the size check, so an out-of-range position throws here.
            final PointsType task = tasks.get(position);
            if (tasks.size() > 0) {
                holder.title.setText(task.getTitle());
                holder.contentText.setText(task.getDescription());
                // A score of 10 is shown as "+10".
                holder.scoreText.setText("+" + task.getScore().toString());
                // A finished row shows the done icon and hides the arrow, so only unfinished rows
                // offer a visible arrow to tap.
                if (task.getIsFinish()) {
                    holder.doneIcon.setVisibility(View.VISIBLE);
                    holder.goArrow.setVisibility(View.GONE);
                } else {
                    holder.goArrow.setVisibility(View.VISIBLE);
                    holder.doneIcon.setVisibility(View.GONE);
                }
                imageLoader.displayImage(task.getThumb(), holder.thumbImage, options, imageListener);
                // The listener goes on the arrow only, not on the whole row. It is set again on
                // every bind so that a recycled row captures its current task.
                holder.goArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap while the lock is 1 is ignored until one of the reset
                        // points sets it back to 0.
                        if(clickLock!=0) return;
                        clickLock = 1;
                        if (task.getType().equals("url")) {
                            Intent intent = new Intent(context,
                                    WebViewCommonActivity.class);
                            intent.putExtra("url", task.getUrl());
                            intent.putExtra("flag", "task");
                            intent.putExtra("title", task.getTitle());
                            startActivity(intent);
                        } else if (task.getType().equals("hxbd_list")) {
                            Intent intent = new Intent(context, ActivityListActivity.class);
                            intent.putExtra("series", "series=-1&phase=1303");
                            intent.putExtra("title", "探索天赋优势");
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        } else if (task.getType().equals("course_calendar")) {
                            Intent intent = new Intent(context, CalendarCouseActivity.class);
                            startActivity(intent);
                        } else if (task.getType().equals("video")) {
                            // A video task whose task number is 0 plays only for paid members and
                            // otherwise opens the buy dialog. Any other task number plays the
                            // video directly.
                            if (task.getTastNumber() == 0) {
                                if(CrashApplication.isPaidMember()){
                                    Intent intent = new Intent(context, VideoViewActivity.class);
                                    intent.putExtra("url", task.getUrl());
                                    intent.putExtra("activity", "Line");
                                    startActivity(intent);
                                }else{
                                    dialogBuy();
                                }
                            } else {
                                Intent intent = new Intent(context, VideoViewActivity.class);
                                intent.putExtra("url", task.getUrl());
                                intent.putExtra("activity", "Line");
                                startActivity(intent);
                            }
                        } else if (task.getType().equals("report")) {
                            Intent intent = new Intent(context, V9CountActivity.class);
                            intent.putExtra("flag", 3);
                            startActivity(intent);
                        } else if (task.getType().equals("share_report")) {
                            Intent intent = new Intent(context, V9CountActivity.class);
                            intent.putExtra("flag", 3);
                            startActivity(intent);
                        } else if (task.getType().equals("sign")) {
                            Intent intent = new Intent(context, QianDaoNewActivity.class);
                            startActivity(intent);
                        } else if (task.getType().equals("mzy")) {
                            Intent intent = new Intent(context, MZYShakeNewActivity.class);
                            intent.putExtra("from", "taskCenter");
                            startActivity(intent);
                        } else if (task.getType().equals("share_mzy")) {
                            Intent intent = new Intent(context, MZYShakeNewActivity.class);
                            intent.putExtra("from", "taskCenter");
                            startActivity(intent);
                        } else if (task.getType().equals("fm")) {
                            Intent intent = new Intent(context, FMHomeNewActivity.class);
                            startActivity(intent);
                        }
                        else if("info".equals(task.getType())){
                            if(certified){
                                reportTaskFinish("info");
                            }else{
                                Intent intent = new Intent(context, MyInfoEditNewActivity.class);
                                startActivity(intent);
                            }
                        } else if("bind_weixin".equals(task.getType())){
                            if(wxBound){ //已绑定
                                reportTaskFinish("bind_weixin");
                            }else{
                                Intent intent = new Intent(context, BindingActivity.class);
                                startActivity(intent);
                            }
                        } else if("bind_phone".equals(task.getType())){
                            if(mobileBound){
                              reportTaskFinish("bind_phone");
                            }else {
                                Intent intent = new Intent(context, BindingActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            clickLock = 0;
                        }
                    }
                });
            }
            return vi;
        }

        /**
         * Holds the subviews of one inflated row so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public RelativeLayout rowLayout;
            public TextView title, contentText, scoreText;
            public ImageView goArrow, thumbImage, extraImage, doneIcon;
        }
    }

    /**
     * 按各子项高度之和设置列表高度
     */
    public final void fitListViewHeight(ListView mListView2) {
        // Adds up each row's measured height plus a divider between each pair of rows. For
        // example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. An empty adapter
        // gives 0 + divider × max(0, -1) = 0.
        Adapter mAdapterI3 = mListView2.getAdapter();
        if (mAdapterI3 == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapterI3.getCount(); i++) {
            // Passing null builds a fresh row for each item. measure(0, 0) is an unspecified size
            // spec, so each row reports its natural height.
            View mView = mAdapterI3.getView(i, null, mListView2);
            mView.measure(0, 0);
            totalHeight = totalHeight + mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView2.getLayoutParams();
        params.height = totalHeight + (mListView2.getDividerHeight() * Math.max(0, mAdapterI3.getCount() - 1));
        mListView2.setLayoutParams(params);
    }


    /**
     * Binds each adapter to the shared list it will display. Both lists stay empty until
     * loadTaskAccount fills them.
     */
    public final void initViews() {
        menuBack = (ImageButton) findViewById(R.id.menu_back);

        newTaskAdapter = new TaskAdapter(context, newTasks);
        dailyTaskAdapter = new TaskAdapter(context, dailyTasks);
        taskListView = (ListView) findViewById(R.id.listview);
        dailyListView = (ListView) findViewById(R.id.listview2);
        taskListView.setAdapter(newTaskAdapter);
        dailyListView.setAdapter(dailyTaskAdapter);
    }
   
    /**
     * Posts user_id, type and source "android" to the finish endpoint. Both callbacks reset
     * clickLock. When success is true, it reloads the tasks and, if data.score is not zero, shows
     * a toast such as "+5" followed by the score suffix string.
     */
    public final void reportTaskFinish(String type){
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("type", type);
        params.put("source", "android");
        String serverUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/task/finish");
        new AuthRequest(context, Request.Method.POST, serverUrl, "task_finish", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                clickLock = 0;
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                clickLock = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        loadTaskAccount();
                        JSONObject data = json.getJSONObject("data");
                        // The reload has already been requested by this point, so a missing data
                        // or score key only skips the toast.
                        if (data.getInt("score") != 0) {
                            ToastUtil.showCenterToast(
                                    TaskCenterActivity.this.context,
                                    "+" + data.getInt("score") + getString(R.string.qiandao_score));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Shows a reminder with confirm and cancel buttons, both of which only dismiss the dialog.
     */
    public final void showMemberRequiredDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage("本视频需会员权限观看,是否前往充值");
        builder.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}

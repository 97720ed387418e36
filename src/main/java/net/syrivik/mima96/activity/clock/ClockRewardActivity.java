/*
 * Lists the reward payments recorded for one goal, whose id comes from the launching Intent's "id"
 * extra. onCreate sets up the views and listeners and calls loadRewards; pulling the
 * SwipeRefreshLayout calls it again through reloadRewards. Each successful response replaces the
 * shared consumes list, switches between the list and an empty or error message, and notifies
 * ClockRewardAdapter, which draws the cost, remark and return date of each GoalConsume.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.GoalConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打卡奖金记录
 */
public class ClockRewardActivity extends Activity{
    public ImageButton backButton;
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public ProgressBar progressBar; //进度条
    public ProgressBar footerProgress; //底部进度条
    public TextView footerMore; //底部更多文本
    public TextView resultText; //结果文本
    public LinearLayout footerLayout;
    public ClockRewardAdapter adapter;
    public LayoutInflater inflater;
    /**
     * Backing data for ClockRewardAdapter; onSuccess clears it on every response, so each load
     * replaces the whole list.
     */
    public List<GoalConsume> consumes = new ArrayList<>();
    public Context context;
    /**
     * Read from the "id" extra in onCreate, 0 when the extra is absent, and placed in the request
     * path as is.
     */
    public int goalId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_reward_activity);
        inflater = getLayoutInflater();
        goalId = getIntent().getIntExtra("id",0);
        context = this;
        //初始化
        initViews();

        // Must follow initViews, because it uses backButton and swipeRefresh.
        bindListeners();

        loadRewards();
    }

    public final void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClockRewardActivity.this.finish();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-fetches the whole list; the pull spinner is stopped by setRefreshing(false)
                // in either callback.
                ClockRewardActivity.reloadRewards(ClockRewardActivity.this);
                ClockRewardActivity.getFooterMore(ClockRewardActivity.this).setText(ClockRewardActivity.this.getString(R.string.jmui_loading));
                ClockRewardActivity.getFooterProgress(ClockRewardActivity.this).setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * 获取奖金列表
     */
    public final void loadRewards(){
        // The path ends with the user id from CrashApplication and goalId, for example
        // .../consume/list/<uid>/0 when no id extra was given.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/goal/consume/list/"+CrashApplication.getInstance().getUid()+"/"+goalId);
        Log.i("url=",url);
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "reward",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On a request error the progress bar and refresh spinner stop, while consumes and
                // the views keep their previous state.
                ClockRewardActivity.getProgressBar(ClockRewardActivity.this).setVisibility(View.GONE);
                ClockRewardActivity.getSwipeRefresh(ClockRewardActivity.this).setRefreshing(false);
            }

            @Override
            public void onSuccess(String responseString) {
                Log.i("TAG", "onMySuccess: "+responseString);
                ClockRewardActivity.getSwipeRefresh(ClockRewardActivity.this).setRefreshing(false);
                ClockRewardActivity.getProgressBar(ClockRewardActivity.this).setVisibility(View.GONE);
                JSONObject jsonObject;
                try {
                    // Clearing before parsing means a malformed response or a non-zero code leaves
                    // an empty list.
                    consumes.clear();
                    jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    // Only code 0 carries data. Any other code toasts the server's "message" and
                    // shows the list, now empty.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Fields in each item that GoalConsume does not declare are ignored
                        // instead of failing readValue.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray consumeList = data.getJSONArray("list");
                        for (int i = 0; i < consumeList.length(); i++) {
                            JSONObject object = consumeList.getJSONObject(i);
                            GoalConsume consume = mapper.readValue(object.toString(), GoalConsume.class);
                            // contains uses GoalConsume.equals, so an item equal to one earlier in
                            // the same response is dropped.
                            if(!consumes.contains(consume))
                                consumes.add(consume);
                        }
                        // Emptiness is judged after the loop; with no items the list is hidden and
                        // the no-reward message shown.
                        if(consumes.size() == 0){
                            ClockRewardActivity.getListView(ClockRewardActivity.this).setVisibility(View.GONE);
                            ClockRewardActivity.getResultText(ClockRewardActivity.this).setVisibility(View.VISIBLE);
                            ClockRewardActivity.getResultText(ClockRewardActivity.this).setText("您还没有获得奖金");
                        }else{
                            ClockRewardActivity.getListView(ClockRewardActivity.this).setVisibility(View.VISIBLE);
                            ClockRewardActivity.getResultText(ClockRewardActivity.this).setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(ClockRewardActivity.getContext(ClockRewardActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including a missing "code", "data", "list" or "message", land
                    // here; the list's visibility is left unchanged while the error text appears.
                    ClockRewardActivity.getResultText(ClockRewardActivity.this).setVisibility(View.VISIBLE);
                    ClockRewardActivity.getResultText(ClockRewardActivity.this).setText("加载出错，请刷新重试");
                }
                // Placed outside the try so the adapter redraws after every response, including
                // the cleared list left by a failed parse or a non-zero code.
                ClockRewardActivity.getAdapter(ClockRewardActivity.this).notifyDataSetChanged();
            }
        };
    }

    /**初始化控件
     */
    public final void initViews(){
        backButton = findViewById(R.id.back_btn); //返回按钮
        progressBar = findViewById(R.id.progressBar);
        resultText = findViewById(R.id.result);
        swipeRefresh= findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        listView = findViewById(R.id.listView);
        adapter = new ClockRewardAdapter();
        listView.setAdapter(adapter);
        footerLayout= (LinearLayout) inflater.inflate(R.layout.listview_footer, null,false);
        footerProgress=footerLayout.findViewById(R.id.list_footer_progress);
        footerMore = footerLayout.findViewById(R.id.tvFooterMore);
    }

    /**
     * Static entry points through which the anonymous listeners and callbacks reach the activity's
     * method and fields.
     */
    public static void reloadRewards(ClockRewardActivity activity) {
        activity.loadRewards();
    }
    public static TextView getFooterMore(ClockRewardActivity activity) {
        return activity.footerMore;
    }
    public static ClockRewardAdapter getAdapter(ClockRewardActivity activity) {
        return activity.adapter;
    }
    public static SwipeRefreshLayout getSwipeRefresh(ClockRewardActivity activity) {
        return activity.swipeRefresh;
    }
    public static LayoutInflater getInflater(ClockRewardActivity activity) {
        return activity.inflater;
    }
    public static ProgressBar getProgressBar(ClockRewardActivity activity) {
        return activity.progressBar;
    }
    public static TextView getResultText(ClockRewardActivity activity) {
        return activity.resultText;
    }
    public static Context getContext(ClockRewardActivity activity) {
        return activity.context;
    }
    public static ListView getListView(ClockRewardActivity activity) {
        return activity.listView;
    }
    public static ProgressBar getFooterProgress(ClockRewardActivity activity) {
        return activity.footerProgress;
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Holds a row's three text views, stored in the row's tag so recycled rows skip findViewById.
     */
    public static class ClockRewardViewHolder{
        public TextView moneyView;
        public TextView contentView;
        public TextView timeView;
    }

    public class ClockRewardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return consumes.size();
        }

        @Override
        public Object getItem(int position) {
            return consumes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever consumes is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClockRewardViewHolder holder;
            if (convertView == null) {
                convertView = getInflater(ClockRewardActivity.this).inflate(R.layout.clock_reward_item, parent, false);
                holder = new ClockRewardViewHolder();
                holder.moneyView = convertView.findViewById(R.id.money);
                holder.contentView = convertView.findViewById(R.id.content);
                holder.timeView = convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ClockRewardViewHolder) convertView.getTag();
            }
            if(consumes.size()>0){
                GoalConsume r = consumes.get(position);
                // The cost follows a yuan sign, so a cost of 5 shows "¥5".
                holder.moneyView.setText("¥"+r.getCost());
                holder.contentView.setText(r.getRemark());
                // isNotBlank is false for null, empty or whitespace-only text; that case clears
                // the time so a recycled row does not keep another item's date.
                if(StringUtils.isNotBlank(r.getReturnAt())){
                    // Spaces become slashes and only the first slash-separated piece is kept, so
                    // "A B" yields "A" and "x/y z" yields "x"; that piece goes to
                    // formatVersionDate with the argument 3.
                    String tmp = r.getReturnAt().replace(" ","/");
                    String[] tmps = tmp.split("/");
                    holder.timeView.setText(DateUtils.formatVersionDate(tmps[0],3));
                } else {
                    holder.timeView.setText("");
                }
            }
            return convertView;
        }
    }
}

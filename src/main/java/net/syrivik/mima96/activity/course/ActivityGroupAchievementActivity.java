/*
 * Shows a course group's total achievement and total award, followed by a per-member achievement
 * list. onCreate reads groupNo from the intent and finds the views, then requestAchievements sends
 * a GET with the current member id and groupNo. The success callback writes the two totals into
 * text views and passes the achievement array to loadAchievements, which fills the achievements
 * list and sets up the adapter. loadingLayout and emptyTextView serve as both the loading message
 * and the empty-state message.
 */
package net.syrivik.mima96.activity.course;

import app.common.AppConfig;
import app.course.adapter.AchievementAdapter;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.course.CourseGroupAchievement;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupAchievementActivity extends Activity {
    public Context context;
    public ImageButton backButton;
    public ImageView headerImage;
    public TextView achievementTextView;
    public TextView rewardTextView;
    public LinearLayout listLayout;
    public ListView listView;
    public ProgressBar progressBar;
    public LinearLayout loadingLayout;
    public TextView emptyTextView;
    public ProgressDialog progressDialog;
    public int activityId;
    public String groupNo;
    /**
     * Rows are only ever appended, so each call to loadAchievements adds its rows after any
     * earlier ones.
     */
    public List<CourseGroupAchievement> achievements = new ArrayList<>();
    public AchievementAdapter adapter;
    public BigDecimal totalAchievement = BigDecimal.ZERO;
    public BigDecimal totalAward = BigDecimal.ZERO;
    public Member member;

    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only delegates to requestAchievements.
     */
    public final void loadData() {
        requestAchievements();
    }

    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        achievementTextView = findViewById(R.id.achievement_tv);
        rewardTextView = findViewById(R.id.reward_tv);
        listView = findViewById(R.id.listView);
        listLayout = findViewById(R.id.list_ll);
        progressBar = findViewById(R.id.pb_mzy_list);
        emptyTextView = findViewById(R.id.tv_nodate);
        loadingLayout = findViewById(R.id.ll_progb);
    }

    /**
     * Shows the loading area with loading text before sending. The callbacks later hide it or
     * replace its text with the empty message.
     */
    public final void requestAchievements() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyTextView.setText(getString(R.string.address_book_loading));
        String url = "https://api.service.example/apiv3/app/a2i/ec2/act_group/groupAchievement";
        url += "?userId=" + CrashApplication.getInstance().getMemberId() + "&groupNo=" + groupNo;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url===", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "groupUserList", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject total = data.getJSONObject("total");
                        // String.valueOf on a double always prints a decimal part. For example, a
                        // total of 12 shows as ¥12.0 and 3.5 shows as ¥3.5.
                        achievementTextView.setText("¥" + String.valueOf(total.getDouble("totalAchievement")));
                        rewardTextView.setText("¥" + String.valueOf(total.getDouble("totalAward")));
                        JSONArray list = data.getJSONArray("achievement");
                        loadAchievements(list);
                    } else {
                        ToastUtil.showCenterToast(context, result.getString("message"));
                        loadingLayout.setVisibility(View.GONE);
                    }
                    // Reached after both code branches. If an exception is thrown, only the
                    // loading layout is hidden and the bar stays as it was.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Each element is turned back into a string and mapped by Jackson, ignoring unknown fields. A
     * non-empty array gets a new adapter over the whole list and reveals the list. An empty array
     * keeps the loading area visible but swaps the spinner for the no-data text.
     */
    public final void loadAchievements(JSONArray achievements) {
        try {
            // 字符串转对象
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int pageSize = achievements.length();
            if (pageSize != 0) {
                for (int i = 0; i < pageSize; i++) {
                    JSONObject obj = achievements.getJSONObject(i);
                    CourseGroupAchievement info = objectMapper.readValue(obj.toString(),
                            CourseGroupAchievement.class);
                    this.achievements.add(info);
                }
                adapter = new AchievementAdapter(context, this.achievements);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyTextView.setText(getString(R.string.course_group_achievement_nodata));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is set before any callback uses it. activityId defaults to 0 and groupNo to null
     * when the intent lacks them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_achievement);
        this.context = this;
        AppConfig.currentActivity = this;
        member = CrashApplication.getInstance().getCurrentUser();
        Intent intent = getIntent();
        activityId = intent.getIntExtra("activityId", 0);
        groupNo = intent.getStringExtra("groupNo");
        initViews();
        bindClickListeners();
        loadData();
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
     * Reuses a single dialog across calls and shows nothing once the activity is finishing.
     */
    public void showDialg() {
        if (!isFinishing()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    /**
     * These static accessors expose fields to code that only holds the activity instance.
     */
    public static Context getContext(ActivityGroupAchievementActivity app) {
        return app.context;
    }

    public static TextView getRewardTextView(ActivityGroupAchievementActivity app) {
        return app.rewardTextView;
    }

    public static TextView getAchievementTextView(ActivityGroupAchievementActivity app) {
        return app.achievementTextView;
    }

    public static LinearLayout getLoadingLayout(ActivityGroupAchievementActivity app) {
        return app.loadingLayout;
    }

    public static ProgressBar getProgressBar(ActivityGroupAchievementActivity app) {
        return app.progressBar;
    }

    public static void loadAchievementsFrom(ActivityGroupAchievementActivity app, JSONArray arr) {
        app.loadAchievements(arr);
    }
}

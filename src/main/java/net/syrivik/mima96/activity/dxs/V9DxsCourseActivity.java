/*
 * Shows the user's course list and learning score, and guides first-time visitors. onCreate finds
 * the views, wires the click handlers and then requests the activity list; the views must exist
 * before either of the last two steps. The reply puts the score in scoreView and hands the course
 * array to parseCourses, which refills the list that CourseAdapter draws. A guide dialog opens on
 * entry until its close icon stores an "isView" flag in the "dxs_course" preferences, and the
 * title and start views reopen it at any time. Tapping the score opens the score history, and
 * Countly sessions follow onStart and onStop.
 */
package net.syrivik.mima96.activity.dxs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter2.CourseAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.domain.dxs.DxsCourse;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9DxsCourseActivity extends Activity {
    private Context context;
    private RecyclerView recyclerView;
    private TextView scoreView, startView, titleView;
    private Button commitButton, cancelButton;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View dialogView;
    /**
     * Shared by dialogBuy and dialogGuide, and each call replaces it. Their click handlers read
     * this field at click time, so they dismiss whichever dialog was created last.
     */
    private AlertDialog dialog;
    private ImageView deleteView;
    /**
     * The same list instance is handed to CourseAdapter in initView, so it must be changed in
     * place, not reassigned, for the adapter to see new courses.
     */
    private List<DxsCourse> courses = new ArrayList<>();
    private CourseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_dxs_course);
        StatusBarHelper.setStatusBar(this, true);
        // context has to be set before initView, which passes it to the layout manager and the
        // adapter. initView has to run before bindEvents and ajaxLoadList, which use the views it
        // finds.
        context = this;
        initView();
        bindEvents();
        ajaxLoadList();

        // The guide opens on every visit until its close icon has stored true under "isView".
        SharedPreferences preferences = getSharedPreferences("dxs_course", MODE_PRIVATE);
        boolean isView = false;
        if (preferences != null) {
            isView = preferences.getBoolean("isView", false);
        }
        if (!isView) dialogGuide();
    }

    /**
     * Builds the list URL from the current uid with the app parameters appended, and handles the
     * reply in the anonymous AuthRequest's onSuccess and onError.
     */
    public void ajaxLoadList() {
        String uid = String.valueOf(CrashApplication.getInstance().getUid());
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/dxs/userCenter/activityList/" + uid);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String temp) {
                Log.i("TAG", "onMySuccess: " + temp);
                try {
                    JSONObject jsonObject = new JSONObject(temp);
                    int code = jsonObject.getInt("code");
                    // The progress bar is hidden when the code is 0 or the reply fails to parse.
                    // On any other code the server message is toasted and the bar stays visible,
                    // as it also does on a network error.
                    if (code == 0) {
                        progressBar.setVisibility(View.GONE);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A missing "learningScore" or "list" key throws into the catch below,
                        // which hides the bar and shows the load-failure toast; if only "list" is
                        // missing, the score view already shows the new value.
                        scoreView.setText(String.valueOf(data.getInt("learningScore")));
                        JSONArray list = data.getJSONArray("list");
                        Log.i("List", list.toString());
                        // parseCourses replaces the current courses rather than adding to them.
                        parseCourses(list);
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Shows a purchase prompt that back or an outside tap can't dismiss; only its two buttons
     * close it.
     */
    public void dialogBuy() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the dialog stays open and only a toast appears, so the user
                // can try again or cancel.
                boolean ok = NetworkUtils.isNetworkAvailable(context);
                if (ok) {
                    openVipPage();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds the guide dialog. It is not cancelable, so only the close icon dismisses it, and that
     * icon is the only place the "isView" flag is written.
     */
    public void dialogGuide() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_dxs_course_dialog, null);
        deleteView = (ImageView) dialogView.findViewById(R.id.delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = context.getSharedPreferences("dxs_course", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isView", true);
                // commit writes synchronously, so the flag is stored before the dialog closes.
                editor.commit();
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        // Sets the view again with zero spacing on all four sides, so no extra inset surrounds the
        // inflated layout.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCancelable(false);

        // Skipped while the activity is finishing, since a dialog needs a live activity window;
        // the isShowing check keeps this dialog object from being shown twice.
        if (!this.isFinishing() && !dialog.isShowing()) {
            dialog.show();
            // Window attributes are changed after show so they apply to the window the dialog has
            // just created. The 50 px padding on each side of a full-width window leaves the
            // content 100 px narrower than its parent.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        scoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9DxsScoreListActivity.class);
                startActivity(intent);
            }
        });

        // The title and start views both reopen the guide, whatever the stored flag says.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogGuide();
            }
        });

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogGuide();
            }
        });
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.home_progressBar);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        scoreView = (TextView) findViewById(R.id.score_tv);
        startView = (TextView) findViewById(R.id.start_btn);
        recyclerView = (RecyclerView) findViewById(R.id.course_recycler_view);
        // A vertical, non-reversed list. Nested scrolling is turned off, so the list does not pass
        // its scrolls on to a scrolling parent.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter holds the courses field itself, so parseCourses only needs
        // notifyDataSetChanged to refresh the list.
        adapter = new CourseAdapter(context, courses);
        recyclerView.setAdapter(adapter);
    }

    private void parseCourses(JSONArray array) {
        // The shared list is cleared in place, so a reload replaces the courses instead of
        // appending. An empty array returns here, before adapter.notifyDataSetChanged() runs.
        courses.clear();
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            if (length == 0) return;
            int tmp = 0;
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Each element is turned back into text and mapped by Jackson, ignoring unknown
                // keys. One bad element throws into the catch and discards the whole list.
                DxsCourse course = mapper.readValue(jsonObject.toString(), DxsCourse.class);
                // The first course never counts as finished
                if (i == 0) course.setIsFinish(false);
                // An item equal by DxsCourse.equals to one already added is skipped and not
                // counted, so tmp is the number of finished courses among those kept.
                if (!courses.contains(course)) {
                    if (course.getIsFinish()) tmp++;
                    courses.add(course);
                }
            }
            // Enable the course that follows the finished ones
            int index = 0;
            for (DxsCourse course : courses) {
                // setEnableView(true) is called on exactly one course. The first course is forced
                // unfinished and always kept, so tmp is at most size minus one. With finish flags
                // false, false, true, tmp is 1 and the second course is enabled. With false, true,
                // true, tmp is 2 and the third course, a finished one, is enabled.
                if (index == tmp) {
                    course.setEnableView(true);
                }
                Log.i("DxsCourse", course.getTitle());
                index++;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            courses.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(context, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records a TO_APP_RECHARGE Countly event with count 1, segmented by app version, platform and
     * a "home" source. It then opens the VIP purchase page with productType "home".
     */
    private void openVipPage() {
        Map<String, Object> ccMap = new HashMap<String, Object>();
        ccMap.put("appVersion", "Android" + CrashApplication.version);
        ccMap.put("appPlat", "Android");
        ccMap.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", ccMap, 1);
        Bundle mBundle = new Bundle();
        Intent catIntent = new Intent(context, V9BuyVipActivity.class);
        mBundle.putString("productType", "home");
        catIntent.putExtras(mBundle);
        startActivity(catIntent);
    }

    @Override
    protected void onStart() {
        // Countly's onStart and onStop are paired with the activity's own, so its session tracking
        // follows when this screen is visible.
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}

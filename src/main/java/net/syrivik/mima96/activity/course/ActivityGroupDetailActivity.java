/*
 * Shows one group's name, leader, a QR code and its member list, and links on to that group's
 * achievement screen. onCreate reads activityId and groupNo from the launching Intent, binds the
 * views, wires the listeners, then calls fetchGroupDetail. Its success callback fills the header,
 * renders the reply's barcode string as a QR bitmap, and hands userList to loadUsers, which maps
 * each entry to CourseGroupUser for a GroupUserAdapter. progressLayout serves both as the loading
 * panel and as the empty-state panel, through progressBar and noDataView.
 */
package net.syrivik.mima96.activity.course;

import app.course.adapter.GroupUserAdapter;
import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import qrcode.QrCodeUtil;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.course.CourseGroupUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupDetailActivity extends Activity {
    public LinearLayout listLayout;
    public LinearLayout progressLayout;
    public ListView listView;
    public GroupUserAdapter adapter;
    /**
     * Read from the "activityId" extra, defaulting to 0 when absent; here it is only forwarded to
     * the achievement screen.
     */
    public int activityId;
    /**
     * Null when the "groupNo" extra is missing; it goes into the request query and is forwarded on
     * submit.
     */
    public String groupNo;
    public ImageButton backButton;
    public TextView groupNameView;
    public TextView leaderNameView;
    public TextView submitText;
    public ImageView qrCodeView;
    public Context context;
    public Member member;
    public ProgressDialog progressDialog;
    public ProgressBar progressBar;
    public TextView noDataView;

    /**
     * loadUsers only appends to this list, and the adapter is built over this same instance.
     */
    public List<CourseGroupUser> users = new ArrayList<>();

    /**
     * Must run after initViews, because it dereferences backButton and submitText, which stay null
     * until findViewById assigns them.
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands the next screen the same two values this screen received from its own
                // Intent.
                Intent i = new Intent(context, ActivityGroupAchievementActivity.class);

                i.putExtra("groupNo", groupNo);
                i.putExtra("activityId", activityId);

                context.startActivity(i);
            }
        });
    }

    public final void initData() {
        fetchGroupDetail();
    }

    /**
     * Each lookup searches the layout set in onCreate, so setContentView has to come first or
     * every field here is null.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        groupNameView = (TextView) findViewById(R.id.group_name);
        leaderNameView = (TextView) findViewById(R.id.leader_name);
        qrCodeView = (ImageView) findViewById(R.id.qrcode);
        submitText = (TextView)  findViewById(R.id.submit);

        listView = (ListView) findViewById(R.id.listView);
        listLayout = (LinearLayout) findViewById(R.id.list_ll);
        progressBar = (ProgressBar) findViewById(R.id.pb_mzy_list);
        noDataView = (TextView) findViewById(R.id.tv_nodate);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progb);
    }

    public final void fetchGroupDetail() {
        // Shows the shared panel with loading text; the callbacks later either hide it or turn it
        // into the empty-state message.
        progressLayout.setVisibility(View.VISIBLE);

        noDataView.setText(getString(R.string.address_book_loading));

        //先取每个班级用户
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec2/act_group/groupUserList?userId="+CrashApplication.getInstance().getMemberId()
                +"&groupNo="+groupNo);
        Log.i("url===", url);

        // The request object is not kept; its two callbacks drive every later change to the
        // screen.
        new AuthRequest(getApplicationContext(),
                Request.Method.GET, url, "groupUserList",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // On a network error only the panel is hidden, so the list layout keeps whatever
                // visibility the layout file gives it.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String answer) {
                String result = answer;
                Log.i("result", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A code of 0 means success; any other code shows the server's "message" in a
                    // centred toast.
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject groupObject = dataObject.getJSONObject("group");
                        groupNameView.setText(groupObject.getString("groupName"));
                        leaderNameView.setText(groupObject.getString("createdName"));

                        String qrUri = dataObject.getString("barcode");
                        Log.i("barcode",qrUri);

                        // Draws a 350 by 350 QR image from the barcode text, passing null as the
                        // last argument.
                        Bitmap bitmap = QrCodeUtil.createQrCode(context,qrUri,350,350,null);
                        qrCodeView.setImageBitmap(bitmap);

                        JSONArray usersArray = dataObject.getJSONArray("userList");

                        loadUsers(usersArray);
                    }else{
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        progressLayout.setVisibility(View.GONE);
                    }
                    // Reached on both the success and the non-zero code paths; an exception skips
                    // it and hides the whole panel instead.
                    progressBar.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                    progressLayout.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 解析小组成员列表
     *
     * @param usersArray 成员数据
     */
    public final void loadUsers(JSONArray usersArray) {
        // Ignoring unknown properties lets the server add fields to each user without making
        // readValue throw.
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int length = usersArray.length();

            if (length != 0) {
                for(int i=0; i<length; i++){
                    JSONObject object = usersArray.getJSONObject(i);

                    // Each element is re-serialised with toString and read back through Jackson
                    // into a CourseGroupUser.
                    CourseGroupUser groupUser = mapper.readValue(object.toString(), CourseGroupUser.class);
                    users.add(groupUser);
                }

                adapter = new GroupUserAdapter(context, users);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // The list only becomes visible once at least one user has been parsed.
                listLayout.setVisibility(View.VISIBLE);

                progressLayout.setVisibility(View.GONE);
            } else {
                //没有数据
                progressLayout.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
                noDataView.setText(getString(R.string.course_group_user_nodata));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Callbacks and listeners use context for toasts, intents and the adapter;
        // AppConfig.currentActivity is a static pointer to this screen.
        context = this;
        AppConfig.currentActivity = this;
        member = CrashApplication.getInstance().getCurrentUser();

        Intent intent = getIntent();
        activityId = intent.getIntExtra("activityId",0);
        groupNo = intent.getStringExtra("groupNo");

        // Order matters: views first, then listeners that use them, then the request whose
        // callbacks write into them.
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStop so Countly counts this screen as visible only between start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Reuses one ProgressDialog across calls and does nothing while the activity is finishing;
     * touches outside the dialog do not dismiss it.
     */
    public void showDialg() {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }
}

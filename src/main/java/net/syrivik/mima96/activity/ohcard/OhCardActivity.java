/*
 * Drives a guided card-drawing session: on creation it fetches the card deck, the host's rule
 * script and today's state from the server, then either replays a session already finished today
 * or walks the user through shuffle, pick and three written answers. Progress lives in the shared
 * fields step, choices, currentCard and currentRecord, while ruleSteps supplies the guide text,
 * feedback text and audio for each step by index. Chat bubbles are appended through delayed
 * Handler posts in sendMsg and sendFinishMsg, so the order the user sees comes mostly from the
 * delay values rather than from call order. Once the answers are posted, the returned record
 * enables sharing and daily check-in, and both audio players are released when the activity
 * finishes.
 */
package net.syrivik.mima96.activity.ohcard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ActivityStack;
import app.enums.ModuleType;
import app.adapter4.OhCardAdapter;
import app.common.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import geometry.OnSelectionListener;
import geometry.OnShuffleListener;
import ly.count.android.sdk.Countly;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareCommonActivity;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.teacher.TeacherListActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.ohcard.OhCard;
import net.syrivik.mima96.domain.ohcard.OhCardMsg;
import net.syrivik.mima96.domain.ohcard.OhCardRecord;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class OhCardActivity extends BaseActivity {
    private String logTag = getClass().getSimpleName();
    private Context context;
    private Member member;
    private String teacherAvatar;
    private String userAvatar;
    /**
     * Rule object from the index response; it stays null until that response succeeds, and
     * startBtn only becomes visible after it is set, so the handlers that read it can rely on it.
     */
    private JSONObject rule;
    /**
     * Per-step script read by index: entry 0 holds the feedback shown after a card is picked,
     * entries 1 to 3 hold the guide and feedback around each of the three answers, so at least
     * four entries are needed.
     */
    private JSONArray ruleSteps;
    /**
     * Deck loaded from the index response with duplicates skipped; one random entry becomes the
     * drawn card.
     */
    private List<OhCard> cardList = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    private RelativeLayout step3Layout;
    private RelativeLayout step4Layout;
    private RelativeLayout goalLayout;
    private ImageButton backBtn;
    private TextView startBtn;
    private TextView startBtn2;
    private TextView startBtn3;
    private CircleImageView teacherAvatarView;
    private TextView teacherNameView;
    private TextView teacherIntroView;
    private TextView descriptionView;
    private ImageView cardCoverView;
    private ImageView cardFrontView;
    private ImageView cardEmptyView;
    private EditText inputText;
    private Button sendBtn;
    private TarotShuffleView shuffleView;
    private TarotSelectionView selectionView;
    private DisplayImageOptions imageOptions;
    /**
     * Drawn card, set either by the random pick or rebuilt from today's record; the preview, share
     * and welfare handlers read it.
     */
    private OhCard currentCard;
    /**
     * Server record of today's draw, taken from the index response when isTake is true or from the
     * take response; share and check-in do nothing until it is set.
     */
    private OhCardRecord currentRecord;
    private ImageView shareBtn;
    private ToggleButton privacySwitch;
    private ImageView goalBtn;
    private ImageView consultBtn;
    private ImageView welfareBtn;
    private Button cancelBtn;
    private Button gotoBtn;
    /**
     * True unless the privacy toggle is checked; sent as the text "true" or "false" with the
     * check-in request.
     */
    private Boolean isPrivacy = true;
    private RecyclerView msgRecyclerView;
    /**
     * Backing list for msgAdapter; it is appended only inside the runnables posted by sendMsg and
     * sendFinishMsg.
     */
    private List<OhCardMsg> msgList = new ArrayList();
    private OhCardAdapter msgAdapter;
    /**
     * Index into ruleSteps for the current question: 0 after the pick, raised to 1 by startBtn3
     * and by one per sent answer, reaching 4 after the third answer, which triggers submission.
     */
    private int step = 0;
    /**
     * Answers in the order they were sent; ajaxTakeOhCard reads positions 0, 1 and 2 as step1,
     * step2 and step3.
     */
    private ArrayList choices = new ArrayList();
    /**
     * Filled from isNewOHUser in the index response; decides between the welfare handler and the
     * already-claimed toast.
     */
    private Boolean isNewUser = false;
    private int permissionRequestCode = 1;
    /**
     * Looping background track started from experience_music; released in onPause only when the
     * activity is finishing.
     */
    private MediaPlayer ambientPlayer;
    /**
     * Current guide or feedback clip; each prepareGuideMusic call stops and releases it before
     * creating a new one.
     */
    private MediaPlayer musicPlayer;
    /**
     * Most recent dialog built by showPhotoDialog; its dismiss listeners act through this field.
     */
    private AlertDialog photoDialog;
    private View photoDialogView;

    @Override
    public int setContentLayout() {
        return R.layout.ohcard_index;
    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onPause() {
        // Players are released only when the activity is finishing; a pause caused by another
        // screen coming on top leaves both playing. Nulling each field makes the null checks skip
        // it on any later pass.
        super.onPause();
        if (isFinishing()) {
            if (ambientPlayer != null) {
                ambientPlayer.stop();
                ambientPlayer.release();
                ambientPlayer = null;
            }
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the Countly onStart call below so the analytics session follows this
        // activity's visible lifetime.
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared by every displayImage call in this class: a loading image while fetching, a
        // placeholder for empty or failed URIs, and caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        context = this;
        // Pan mode moves the window so the focused answer field stays above the keyboard instead
        // of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //获取当前登录用户
        member = CrashApplication.getInstance().getCurrentUser();
        // Captured once; every bubble posted with poster 1 uses this avatar.
        userAvatar = member.getCoverPath();
        //初始化UI
        initView();
        // initView has to run first because every listener here is attached to a field it fills;
        // ajaxGetJson then loads the content.
        bindEvents();
        ajaxGetJson();

        // Every sendMsg runnable is posted with a delay to the main looper, so it runs after
        // onCreate returns and finds msgAdapter already set here.
        msgRecyclerView = (RecyclerView) findViewById(R.id.msg_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgAdapter = new OhCardAdapter(msgList);
        msgRecyclerView.setAdapter(msgAdapter);

        // Registers this activity on the app-wide ActivityStack.
        ActivityStack.getInstance().push(this);
    }

    private void bindEvents() {
        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shown only after a successful index response with isTake false, so rule is set; posts
        // the host's opening guide after 300 ms with its audio and swaps the intro layout for the
        // card area.
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "开始抽卡");
                try {
                    sendMsg(0, rule.getString("guide"), 300);
                    prepareGuideMusic(rule.getString("guide_music"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                step1Layout.setVisibility(View.GONE);
                startBtn.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                startBtn2.setVisibility(View.VISIBLE);
            }
        });
        // Starts the fan animation and hides the cover and front images so only the shuffle view
        // is visible; the flow continues in the OnShuffleListener below.
        startBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "准备好了");
                shuffleView.setVisibility(View.VISIBLE);
                shuffleView.fanCards();
                startBtn2.setVisibility(View.GONE);
                cardCoverView.setVisibility(View.GONE);
                cardFrontView.setVisibility(View.GONE);
            }
        });
        startBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "下一步");
                // Moves step from 0 to 1 so the first question uses ruleSteps entry 1; entry 0 was
                // already used for the feedback after the pick.
                step = step + 1;
                Log.i(logTag, "step:" + String.valueOf(step));
                try {
                    JSONObject currentRuleStep = ruleSteps.getJSONObject(step);
                    Log.i(logTag, "guide:" + currentRuleStep.getString("guide"));
                    sendMsg(0, currentRuleStep.getString("guide"), 100);
                    prepareGuideMusic(currentRuleStep.getString("guide_music"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Swaps the next button for step3Layout, which holds the answer field.
                startBtn3.setVisibility(View.GONE);
                step3Layout.setVisibility(View.VISIBLE);
            }
        });
        // Enlarges the card only once one has been drawn or restored.
        cardFrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击卡片查看大图
                if (currentCard != null) {
                    showPhotoDialog(currentCard.getPath());
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputText.getText().toString();
                Log.i(logTag, "content:" + content);
                // StringUtils.isBlank treats null, empty and whitespace-only text as blank; a
                // blank answer only shows the tip and changes no state.
                if (StringUtils.isBlank(content)) {
                    Toast.makeText(context, getString(R.string.ohcard_send_tip), Toast.LENGTH_SHORT).show();
                }
                if (!StringUtils.isBlank(content)) {
                    // The user's bubble uses the default 500 ms delay so it appears before the
                    // host feedback posted at 1000 ms.
                    sendMsg(1, content);
                    inputText.setText("");
                    try {
                        // step has not been raised yet, so this feedback belongs to the question
                        // just answered.
                        JSONObject currentRuleStep = ruleSteps.getJSONObject(step);
                        sendMsg(0, currentRuleStep.getString("feedback"), 1000);
                        prepareGuideMusic(currentRuleStep.getString("feedback_music"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Trace: after startBtn3 step is 1; the first answer shows feedback 1, step
                    // becomes 2 and choices holds one entry; the second makes step 3; the third
                    // makes step 4 with three answers, which takes the else-if branch.
                    step = step + 1;
                    choices.add(content);
                    if (step <= 3) {
                        try {
                            JSONObject currentRuleStep = ruleSteps.getJSONObject(step);
                            sendMsg(0, currentRuleStep.getString("guide"), 2000);
                            // The next guide clip waits 8000 ms so the feedback clip started above
                            // can play; when it fires, prepareGuideMusic stops whatever clip is
                            // current.
                            playGuideMusicLater(currentRuleStep.getString("guide_music"), 8000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (step == 4) {
                        // choices now holds exactly the three answers that ajaxTakeOhCard reads,
                        // and currentCard was set by the pick.
                        ajaxTakeOhCard();
                        sendFinishMsg(0, getString(R.string.ohcard_finish_msg), 2000);
                        // The closing clip starts at 7000 ms, well after the finish bubble at 2000
                        // ms.
                        playGuideMusicLater("https://cdn.sample-app.example/ohcard/mp3/guide_music2_10.mp3", 7000);

                        // Hiding the answer field ends input, so step cannot be raised past 4 from
                        // this screen.
                        step3Layout.setVisibility(View.GONE);

                        // Shows the action bar at 1500 + 2000 = 3500 ms, after the finish bubble;
                        // the welfare button is hidden whenever step4Layout is shown.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                step4Layout.setVisibility(View.VISIBLE);
                                welfareBtn.setVisibility(View.GONE);
                            }
                        }, 1500 + 2000);
                    }
                }
            }
        });
        //隐私开关
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the check-in is public, so isPrivacy becomes false; the drawable
                // swap shows the current state.
                if (isChecked) {
                    isPrivacy = false;
                    privacySwitch.setButtonDrawable(R.drawable.switch2);
                } else {
                    isPrivacy = true;
                    privacySwitch.setButtonDrawable(R.drawable.switch1);
                }
            }
        });
        //打卡
        goalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "打卡");
                // Guests see a warning and are sent to LoginByWxActivity instead of checking in.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    //检查是否已打卡
                    SharedPreferences sp = OhCardActivity.this.getSharedPreferences("ohcard", MODE_PRIVATE);
                    String goalDate = "";
                    if (sp != null) {
                        goalDate = sp.getString("goalDate", "");
                    }
                    if (DateUtils.currentDateTimeString().equals(goalDate)) {
                        Toast.makeText(context, getResources().getString(R.string.ohcard_has_goal), Toast.LENGTH_SHORT).show();
                        //跳转到打卡页面
                        toClockActivity();
                    } else {
                        goalLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //预约咨询，跳转到老师列表页
        consultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "预约咨询");
                // Opens the teacher list with the extra type set to "4".
                Intent intent = new Intent(context, TeacherListActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
            }
        });
        //福利
        welfareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "福利");
                // New users get the welfare handler with the drawn card's image path; everyone
                // else gets a long toast.
                if (isNewUser) {
                    onWelfareImage(currentCard.getPath());
                } else {
                    Toast.makeText(context, "您的一次免费天赋测评报告福利已经领取了哦！请到我的-我的订单-测评报告中查看~", Toast.LENGTH_LONG).show();
                }
            }
        });
        //分享
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "分享二维码");
                // WRITE_EXTERNAL_STORAGE is checked only on API level 32 (S_V2) and below; when it
                // is missing, the permission is requested and this tap returns without sharing.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(OhCardActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    return;
                }
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else if (currentRecord != null) {
                    shareOhCard(currentRecord);
                }
            }
        });
        //取消打卡
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "取消");
                goalLayout.setVisibility(View.GONE);
            }
        });
        //打卡
        gotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "打卡");
                // Check-in needs a record with a server id; the panel closes right away without
                // waiting for the response.
                if (null != currentRecord && null != currentRecord.getId()) {
                    ajaxPostOhcardSign(currentRecord);
                    Log.i("isPrivacy", String.valueOf(isPrivacy));
                    goalLayout.setVisibility(View.GONE);
                }
            }
        });
        // 抽卡动画监听
        shuffleView.setOnShuffleListener(new OnShuffleListener() {
            @Override
            public void onShuffleFinished() {
                shuffleView.setVisibility(View.GONE);
                // Ends the shuffle and shows the picker; picking a card fires onSelectionComplete.
                selectionView.show();
            }
        });
        // 选择卡片后事件监听
        selectionView.setOnSelectionListener(new OnSelectionListener() {
            @Override
            public void onSelectionComplete() {
                // The cover spins with a linear interpolator until the 1500 ms runnable below
                // clears the animation.
                cardCoverView.setVisibility(View.VISIBLE);
                //随机抽卡旋转动画
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.ohcard_rotaterepeat);
                //设置一个LinearInterpolator
                animation.setInterpolator(new LinearInterpolator());
                //开始动画
                cardCoverView.startAnimation(animation);
                Log.i(logTag, "选择卡片后事件监听");
                Random random = new Random();
                //随机从数组中取出一张卡片
                currentCard = (OhCard) cardList.get(random.nextInt(cardList.size()));
                Log.i(logTag, currentCard.toString());
                String ohCardPhotoUrl = currentCard.getPath();
                // The front image loads now while hidden, so it is ready when revealed at 1500 ms.
                ImageLoader.getInstance().displayImage(ohCardPhotoUrl, cardFrontView, imageOptions);
                try {
                    // step is still 0 here, so entry 0's feedback is the reaction to the drawn
                    // card.
                    JSONObject currentRuleStep = ruleSteps.getJSONObject(0);
                    sendMsg(0, currentRuleStep.getString("feedback"), 1000);
                    prepareGuideMusic(currentRuleStep.getString("feedback_music"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Timeline after the pick: feedback bubble at 1000 ms, front image shown and spin
                // stopped at 1500 ms, next button at 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        cardFrontView.setVisibility(View.VISIBLE);
                        cardCoverView.clearAnimation();
                    }
                }, 1500);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startBtn3.setVisibility(View.VISIBLE);
                    }
                }, 1500 * 2);
            }
        });
    }

    public final void onWelfareImage(String ohcardImageUrl) {

    }

    /**
     * Posts the user id and source, along with the name and birthday values shown, to
     * addReportOrder; a non-zero code shows the server message, and any parsable response then
     * opens ClockActivity. Network errors are only printed.
     */
    public final void ajaxAddOhCardRecord(OhCardRecord record) {
        String userCenterGoalURL = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/cm/oh/addReportOrder");
        final Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        param.put("name", "张三");
        param.put("birthday", "2018-06-13");
        param.put("source", "Android");
        new AuthRequest(context, Request.Method.POST, userCenterGoalURL, "addReportOrder", param, "", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result_post_fuli=", s);
                try {
                    JSONObject jo = new JSONObject(s);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (jo.getInt("code") != 0) {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    toClockActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取抽卡口令今日状态、老师信息、今日口令
     */
    public void ajaxGetJson() {
        // Loads deck, rule script and today's state for the current user's id; the progress bar is
        // hidden on both error and success.
        String url = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/cm/oh/v11/index/" + CrashApplication.getInstance().getCurrentUser().getId());
        new AuthRequest(context, Request.Method.GET, url, "ohcard_index", false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.base_mesh_issue), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                Log.i(logTag, "result==" + s);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jo = new JSONObject(s);
                    // Only code 0 fills the screen; any other code shows the server message and
                    // leaves the intro hidden.
                    if (jo.getInt("code") == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        //获取卡牌列表
                        JSONArray ohCardListArray = data.getJSONArray("ohCardList");
                        int len = ohCardListArray.length();
                        for (int i = 0; i < len; i++) {
                            String ohCardStr = ohCardListArray.getJSONObject(i).toString();
                            OhCard ohCard = objectMapper.readValue(ohCardStr, OhCard.class);
                            // contains relies on OhCard.equals, so a card equal to one already
                            // held is skipped and the deck keeps its first copy.
                            if (!cardList.contains(ohCard)) {
                                cardList.add(ohCard);
                            }
                        }
                        Log.i(logTag, "ohCardList.size==" + cardList.size());
                        // getString and getJSONObject throw JSONException on a missing key, which
                        // jumps to the catch below and skips the rest of this setup, including the
                        // step1 or replay branch.
                        rule = data.getJSONObject("ohCardRule");
                        teacherAvatar = rule.getString("teacher_avatar");
                        ImageLoader.getInstance().displayImage(teacherAvatar, teacherAvatarView, imageOptions);
                        teacherNameView.setText(rule.getString("teacher_name"));
                        teacherIntroView.setText(rule.getString("teacher_intro"));
                        descriptionView.setText(rule.getString("description"));
                        ruleSteps = rule.getJSONArray("ohCardRuleConfig");
                        String experienceMusic = rule.getString("experience_music");
                        // Background audio starts as soon as the rule names its track, before
                        // either branch below.
                        prepareAmbientMusic(experienceMusic);

                        isNewUser = data.getBoolean("isNewOHUser");

                        boolean isTake = data.getBoolean("isTake");
                        Log.i(logTag, "isTake : " + String.valueOf(isTake));
                        // isTake means the user already drew today, so the saved session is
                        // replayed instead of starting a new one.
                        if (isTake) {
                            //获取今日口令
                            JSONObject todayObject = data.getJSONObject("today");
                            currentRecord = objectMapper.readValue(todayObject.toString(), OhCardRecord.class);
                            String ohCardPhotoUrl = currentRecord.getCardPath();
                            ImageLoader.getInstance().displayImage(ohCardPhotoUrl, cardFrontView, imageOptions);
                            //老师问候语、启示语、对话
                            try {
                                sendMsg(0, rule.getString("guide"), 100);
                                JSONObject ruleStep = ruleSteps.getJSONObject(0);
                                sendMsg(0, ruleStep.getString("guide"), 300);
                                sendMsg(0, ruleStep.getString("feedback"), 400);
                                ruleStep = ruleSteps.getJSONObject(1);
                                sendMsg(0, ruleStep.getString("guide"), 500);
                                sendMsg(1, currentRecord.getStep1(), 600);
                                sendMsg(0, ruleStep.getString("feedback"), 700);
                                ruleStep = ruleSteps.getJSONObject(2);
                                sendMsg(0, ruleStep.getString("guide"), 1000);
                                sendMsg(1, currentRecord.getStep2(), 1100);
                                sendMsg(0, ruleStep.getString("feedback"), 1200);
                                ruleStep = ruleSteps.getJSONObject(3);
                                sendMsg(0, ruleStep.getString("guide"), 1500);
                                sendMsg(1, currentRecord.getStep3(), 1600);
                                sendMsg(0, ruleStep.getString("feedback"), 1700);
                                sendFinishMsg(0, getString(R.string.ohcard_finish_msg), 2000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //卡片
                            currentCard = new OhCard();
                            currentCard.setPath(currentRecord.getCardPath());
                            currentCard.setId(currentRecord.getCardId());
                            currentCard.setTitle(currentRecord.getCardTitle());
                            currentCard.setThumb(currentRecord.getCardPath());

                            // Jumps straight to the finished state: card area with the front
                            // image, no start buttons and no answer field.
                            startBtn.setVisibility(View.GONE);
                            startBtn2.setVisibility(View.GONE);
                            startBtn3.setVisibility(View.GONE);
                            step1Layout.setVisibility(View.GONE);
                            step2Layout.setVisibility(View.VISIBLE);
                            step3Layout.setVisibility(View.GONE);
                            cardCoverView.setVisibility(View.GONE);
                            cardFrontView.setVisibility(View.VISIBLE);
                            // 2.5秒后，隐藏福利按钮并显示step4
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    welfareBtn.setVisibility(View.GONE);
                                    step4Layout.setVisibility(View.VISIBLE);
                                }
                            }, 2500);
                        } else {
                            // New draw: the intro shows at once and its start button follows 500
                            // ms later.
                            step1Layout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    startBtn.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }
                    } else {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any JSON or Jackson failure lands here and leaves the screen in whatever
                    // state it had reached.
                    Log.i(logTag, "");
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Title, description and image come from currentCard while the ids come from the record; both
     * type and shareType carry the OHCARD module code for ShareCommonActivity.
     */
    public final void shareOhCard(OhCardRecord record) {
        String qrValue = "";
        Intent intent = new Intent(context, ShareCommonActivity.class);
        Log.i("share_body", currentCard.getTitle());
        intent.putExtra("share_url", qrValue);//分享链接
        intent.putExtra("share_title", currentCard.getTitle());//分享标题
        intent.putExtra("share_body", currentCard.getTitle());//分享描述
        intent.putExtra("share_img", currentCard.getPath());//分享图片
        intent.putExtra("record_id", String.valueOf(record.getId()));//分享ID
        intent.putExtra("record_id2", -1);//分享ID2
        intent.putExtra("type", ModuleType.OHCARD.getCode());
        intent.putExtra("shareType", ModuleType.OHCARD.getCode());
        startActivity(intent);
    }

    /**
     * Posts the check-in for the record with product_id "14", the same id toClockActivity passes,
     * and isPrivacy as text.
     */
    public final void ajaxPostOhcardSign(OhCardRecord record) {
        String userCenterGoalURL = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/goal/msg/ohcardSign");
        Log.i("url=", userCenterGoalURL.toString());
        final Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        param.put("product_id", "14");
        param.put("ohcard_record_id", String.valueOf(record.getId()));
        param.put("source", "Android");
        param.put("isPrivacy", String.valueOf(isPrivacy));
        Log.i("params=", param.toString());
        new AuthRequest(context, Request.Method.POST, userCenterGoalURL, "ohcardSign", param, "", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result_post_goal=", s);
                try {
                    JSONObject jo = new JSONObject(s);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only code 0 stores goalDate, which lets goalBtn skip the panel afterwards;
                    // commit writes it synchronously. Either code then opens ClockActivity.
                    if (jo.getInt("code") == 0) {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                        SharedPreferences sp = context.getSharedPreferences("ohcard", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("goalDate", DateUtils.currentDateTimeString());
                        editor.commit();
                    } else {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    toClockActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void toClockActivity() {
        Intent intent = new Intent(context, ClockActivity.class);
        // Same product id 14 that ajaxPostOhcardSign sends.
        intent.putExtra("id", 14);// 单品id
        startActivity(intent);
    }

    /**
     * Needs currentCard set and at least three entries in choices, otherwise get throws
     * IndexOutOfBoundsException; the send handler calls it only when step reaches 4, when both
     * hold.
     */
    public final void ajaxTakeOhCard() {
        String userCenterGoalURL = UrlBuilder.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/cm/oh/take/" + CrashApplication.getInstance().getUid());
        final Map<String, String> param = new HashMap<>();
        param.put("cardId", String.valueOf(currentCard.getId()));
        param.put("step1", String.valueOf(choices.get(0)));
        param.put("step2", String.valueOf(choices.get(1)));
        param.put("step3", String.valueOf(choices.get(2)));
        new AuthRequest(context, Request.Method.POST, userCenterGoalURL, "oh_take", param, "", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                Toast.makeText(context, getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result_post=", s);
                try {
                    JSONObject jo = new JSONObject(s);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (jo.getInt("code") == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        //获取今日口令
                        JSONObject itemObject = data.getJSONObject("item");
                        // Storing the record here is what enables the share and check-in buttons;
                        // a non-zero code leaves currentRecord unset with no message.
                        currentRecord = objectMapper.readValue(itemObject.toString(), OhCardRecord.class);
                        Log.i(logTag, "ohCardRecordId:" + currentRecord.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Each cast must match the view type declared in the ohcard_index layout, or findViewById's
     * result fails with ClassCastException here.
     */
    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.body_progressBar);
        step1Layout = (RelativeLayout) findViewById(R.id.step1_ll);
        step2Layout = (RelativeLayout) findViewById(R.id.step2_ll);
        step3Layout = (RelativeLayout) findViewById(R.id.step3_ll);
        step4Layout = (RelativeLayout) findViewById(R.id.step4_ll);
        goalLayout = (RelativeLayout) findViewById(R.id.goal_ll);
        startBtn = (TextView) findViewById(R.id.startBtn);
        startBtn2 = (TextView) findViewById(R.id.startBtn2);
        startBtn3 = (TextView) findViewById(R.id.startBtn3);
        cardCoverView = (ImageView) findViewById(R.id.card_photo_cover);
        cardFrontView = (ImageView) findViewById(R.id.card_photo_front);
        cardEmptyView = (ImageView) findViewById(R.id.card_photo_empty);
        teacherAvatarView = (CircleImageView) findViewById(R.id.teacher_avatar);
        teacherNameView = (TextView) findViewById(R.id.teacher_name);
        teacherIntroView = (TextView) findViewById(R.id.teacher_intro);
        descriptionView = (TextView) findViewById(R.id.description);
        inputText = (EditText) findViewById(R.id.input_text);
        sendBtn = (Button) findViewById(R.id.send);
        shareBtn = (ImageView) findViewById(R.id.share_btn);
        goalBtn = (ImageView) findViewById(R.id.goal_btn);
        consultBtn = (ImageView) findViewById(R.id.zixun_btn);
        welfareBtn = (ImageView) findViewById(R.id.fuli_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        gotoBtn = (Button) findViewById(R.id.goto_btn);
        privacySwitch = (ToggleButton) findViewById(R.id.privacy_switch_btn);
        shuffleView = (TarotShuffleView) findViewById(R.id.tarot_shuffle_view);
        selectionView = (TarotSelectionView) findViewById(R.id.tarot_selection_view);
    }

    /**
     * Uses the default 500 ms delay.
     */
    public void sendMsg(int poster, String str) {
        sendMsg(poster, str, 500);
    }

    /**
     * 消息发送者：0--老师，1--自己
     *
     * @param poster 消息发送者
     * @param str    消息内容
     * @param delay  延时毫秒数
     */
    public void sendMsg(int poster, String str, int delay) {
        // new Handler() binds to the calling thread's looper, the main thread for every caller
        // here; str and poster are captured at call time, while teacherAvatar is read when the
        // runnable runs. Any poster other than 0 or 1 leaves the avatar unset.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                OhCardMsg msg = new OhCardMsg(str, poster);
                if (poster == 0) {
                    msg.setAvatar(teacherAvatar);
                } else if (poster == 1) {
                    msg.setAvatar(userAvatar);
                }
                msgList.add(msg);
                // Notifies only the appended row and scrolls to it so the newest bubble stays in
                // view.
                msgAdapter.notifyItemInserted(msgList.size() - 1);
                msgRecyclerView.scrollToPosition(msgList.size() - 1);
            }
        }, delay);
    }

    /**
     * Same as sendMsg except that the message is marked with setIsClick(true).
     */
    public void sendFinishMsg(int poster, String str, int delay) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                OhCardMsg msg = new OhCardMsg(str, poster);
                if (poster == 0) {
                    msg.setAvatar(teacherAvatar);
                } else if (poster == 1) {
                    msg.setAvatar(userAvatar);
                }
                msg.setIsClick(true);
                msgList.add(msg);
                msgAdapter.notifyItemInserted(msgList.size() - 1);
                msgRecyclerView.scrollToPosition(msgList.size() - 1);
            }
        }, delay);
    }

    public void showPhotoDialog(String avatarPath) {
        //构造对话框
        photoDialogView = LayoutInflater.from(this).inflate(R.layout.ohcard_photo_dialog, null);
        ImageView photoView = (ImageView) photoDialogView.findViewById(R.id.qr_img);
        ImageView delete = (ImageView) photoDialogView.findViewById(R.id.delete);
        ImageLoader.getInstance().displayImage(avatarPath, photoView, imageOptions);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        // The content view is set after show() so it replaces the layout AlertDialog installs when
        // first shown; with outside touches disabled, only the image or the delete icon closes it.
        photoDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (!photoDialog.isShowing()) {
            photoDialog.show();
        }
        // 设置点击屏幕Dialog不消失
        photoDialog.setCanceledOnTouchOutside(false);
        photoDialog.setContentView(photoDialogView);
        Window window = photoDialog.getWindow();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width.
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        photoDialog.getWindow().setAttributes(lp);
    }

    /**
     * 高亮某个区间的文字颜色
     *
     * @param str   原文字
     * @param color 颜色值，如 #ff0000
     * @param start 起始index
     * @param end   结束index
     * @return 着色后的文字
     */
    public final SpannableString colorText(String str, String color, int start, int end) {
        // The span covers start inclusive to end exclusive, so "hello" with 0 and 2 colors "he";
        // Color.parseColor throws IllegalArgumentException on an unknown color string.
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public Resources getResources() {
        // Pins fontScale to 1.0 so text on this screen ignores the system font size setting; the
        // configuration is only updated when the scale differs, so repeated calls change nothing.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            //这里设置需要不跟随系统字体大小的page
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onRestart() {
        // Clears any fixed orientation request before the activity restarts.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 播放背景音乐
     *
     * @param path 音乐地址
     */
    public final void prepareAmbientMusic(String path) {
        // Plays the rule's background track in a loop at one tenth volume; prepareAsync returns at
        // once, and the listeners set after it still receive the prepared callback, which
        // MediaPlayer delivers through the creating thread's looper once this method returns. An
        // IOException from setDataSource leaves the player unprepared and silent.
        ambientPlayer = new MediaPlayer();
        ambientPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ambientPlayer.setLooping(true);
        ambientPlayer.setVolume(0.1f, 0.1f);
        try {
            ambientPlayer.setDataSource(this, Uri.parse(path));
            ambientPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ambientPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                ambientPlayer.start();
            }
        });
        ambientPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ambientPlayer.start();
            }
        });
    }

    /**
     * 播放指引音乐
     *
     * @param path 音乐地址
     */
    public final void prepareGuideMusic(String path) {
        // Stopping and releasing the previous clip keeps at most one guide clip alive, so a new
        // clip cuts the current one short.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
        }
        musicPlayer = new MediaPlayer();
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            musicPlayer.setDataSource(this, Uri.parse(path));
            musicPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                musicPlayer.start();
            }
        });
    }

    /**
     * 稍后播放指引音频
     *
     * @param path  音频地址
     * @param delay 延时毫秒数
     */
    public final void playGuideMusicLater(String path, int delay) {
        // Defers prepareGuideMusic; when it fires it replaces any clip started in the meantime.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                prepareGuideMusic(path);
            }
        }, delay);
    }
}

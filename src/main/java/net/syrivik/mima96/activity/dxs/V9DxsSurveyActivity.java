/*
 * Runs a chat-style questionnaire screen. It loads the user's question list from the server,
 * replays already answered questions as locked chat messages and stops at the first unanswered
 * one, which it renders as its text, image, options or input box plus a continue button. Messages
 * go into the shared messages list through Handler-posted Runnables at staggered delays, and the
 * adapter displays them. Taps update selectedOptionIds, typing updates inputContent through
 * textWatcher, and the continue button submits the answer for currentQuestion. After a success
 * code, afterSubmit locks that question's messages, clears the selection and calls
 * showNextQuestion, which advances questionIndex until the last question opens the closing dialog.
 */
package net.syrivik.mima96.activity.dxs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.adapter2.MessageAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import ly.count.android.sdk.Countly;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ohcard.TarotSelectionView;
import net.syrivik.mima96.activity.ohcard.TarotShuffleView;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.wj.WjAnswerOptionRelation;
import net.syrivik.mima96.domain.wj.WjMsg;
import net.syrivik.mima96.domain.wj.WjOptionInfo;
import net.syrivik.mima96.domain.wj.WjQuestionInfo;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose state lives in public fields. questionIndex and currentQuestion must stay in
 * step, because the submit, click and advance paths all read currentQuestion, and showNextQuestion
 * moves on from questionIndex.
 */
public class V9DxsSurveyActivity extends Activity {
    /**
     * Log tag taken from the runtime class's simple name; the request callbacks read it through
     * getTag.
     */
    public String tag = this.getClass().getSimpleName();

    /**
     * Set to this activity in onCreate and used as the Context for toasts, the dialog, requests
     * and the adapter.
     */
    public Context context;

    // 标题和简介
    public TextView titleText;
    public TextView introText;
    public TextView directionText;

    // 消息部分
    public RelativeLayout step1Layout;
    public RelativeLayout step2Layout;
    public RelativeLayout step3Layout;
    public RelativeLayout step4Layout;
    public RelativeLayout goalLayout;
    /**
     * Logged-in member read from the application in onCreate; in this class only its cover path is
     * used.
     */
    public Member currentUser;
    public String userAvatar;
    /**
     * Cover image path of the current user, set in onCreate; sendFinishMsg uses it as the avatar
     * of sender type 1 messages.
     */
    public String coverPath;

    public RecyclerView messageList;
    public EditText editView;
    public Button sendButton;
    /**
     * Backing list of every chat message, handed to the adapter; the posFlag positions passed to
     * replaceItem count through this list.
     */
    public List<WjMsg> messages = new ArrayList<>();
    public MessageAdapter messageAdapter;

    public TextView startButton;
    public TextView startButton2;
    public TextView startButton3;
    public Boolean privacyAccepted;

    public ProgressBar progressBar;

    // 分享图片
    public ImageView goalImage;
    public ImageView shareButton;

    public Button cancelButton;
    public Button gotoButton;
    public View dialogView;
    public AlertDialog dialog;

    public ToggleButton privacySwitchButton;

    public ImageView myImageLogo;
    public CircleImageView circleImageView;

    public DisplayImageOptions imageOptions;
    /**
     * Spacing in milliseconds between staggered chat messages; each rendered item pushes the next
     * one's delay further by this amount.
     */
    public static int messageDelay = 200;

    public ImageButton backButton;

    public TarotShuffleView tarotShuffleView;
    public TarotSelectionView tarotSelectionView;
    public ImageView myImageLogo2;

    public ImageView goalButton;
    public ImageView zixunButton;
    public ImageView fuliButton;

    /**
     * Questions in server order, deduplicated on load. questionIndex points at the question being
     * answered, and showNextQuestion treats the last index as the end of the survey.
     */
    public List<WjQuestionInfo> questionList = new ArrayList<>();
    public int questionIndex = 0;
    public WjQuestionInfo currentQuestion;

    public int[] selectedIndices = new int[]{};
    /**
     * Option ids chosen for the current choice question. Single choice keeps exactly one id and
     * multiple choice toggles entries; submitAnswer turns them into form fields before afterSubmit
     * clears them.
     */
    public List<Integer> selectedOptionIds = new ArrayList<>();

    public JSONArray extraJsonArray;
    public JSONObject extraJson;

    /**
     * Latest text in the answer input box, fed by textWatcher, checked for blank before a type 3
     * question is submitted, and reset to empty after each submit.
     */
    public String inputContent = "";
    public SharedPreferences preferences;

    public int cursorPosition = 0;
    public ArrayList dataList = new ArrayList<>();
    public Boolean finished = Boolean.FALSE;

    /**
     * Passed to MessageAdapter so the input box it renders reports typing here; only onTextChanged
     * acts, copying the whole current text into inputContent.
     */
    public TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.i("editview.value", String.valueOf(s));
            // s + "" turns the CharSequence into a String snapshot of the full text, not just the
            // changed span.
            inputContent = s + "";
        }


        public void afterTextChanged(Editable s) {


        }

        public void beforeTextChanged(CharSequence s, int start, int count,

                                      int after) {

        }

    };


    /**
     * Runs after the server accepts an answer. It scans messages once for each option of
     * currentQuestion. The scan matches on the question id alone, so every pass hits the same
     * option and input messages (types 1 and 2). Each pass locks them and, for a type 3 question,
     * writes the typed text into the input message so it stays visible once locked.
     */
    public void afterSubmit() {
        // 已提交题目的选项消息设为不可点击
        for (WjOptionInfo optionInfo : currentQuestion.getOptionInfoList()) {
            // posFlag counts through messages in step with the inner loop, giving replaceItem the
            // position of each matched message.
            int posFlag = 0;
            for (WjMsg currentMsg : messages) {
                if ((currentMsg.getType() == 1 || currentMsg.getType() == 2) && currentMsg.getQuestionId() != null && currentMsg.getQuestionId().intValue() == optionInfo.getQuestionId().intValue()) {
                    currentMsg.setIsClickable(false);
                    if ("3".equals(currentQuestion.getQuestionType())) {
                        currentMsg.setContent(inputContent);
                    }
                    messageAdapter.replaceItem(posFlag, currentMsg);
                }
                posFlag++;
            }
        }
        Log.i("wj.click.msgList.size", String.valueOf(messages.size()));
        // The continue button is the last message appended for the question, so removing the last
        // position drops it before the next question's messages are posted.
        messageAdapter.removeItem(messages.size() - 1);
        // Clearing the selection and input here keeps the next question from inheriting answers
        // once showNextQuestion sets the new currentQuestion.
        selectedOptionIds.clear();
        inputContent = "";
        showNextQuestion();
    }

    /**
     * Builds an authenticated GET for this user's question list, with the user id appended to the
     * path and app parameters added by UrlBuilder. On a zero code the success callback maps each
     * list entry to WjQuestionInfo and replays the list in order. Answered questions are shown as
     * locked messages and advance questionIndex. The first unanswered question gets live options
     * or an input box and a continue button, and the loop returns there, leaving currentQuestion
     * and questionIndex on it.
     */
    public void ajaxGetJson2() {
        String urlFull = UrlBuilder.appendAppParams("https://api.survey.example/apiv3/app/wj/dxsxm/v9/question/list/" + CrashApplication.getInstance().getCurrentUser().getId());

        AuthRequest ajaxGetJsonWj = new AuthRequest(context, Request.Method.GET, urlFull, "question_list", false) {
            @Override
            public void onSuccess(String result) {
                Log.i(V9DxsSurveyActivity.getTag(V9DxsSurveyActivity.this), "result==" + result);
                // The spinner is hidden before parsing, so it also goes away when the code is
                // nonzero or parsing fails.
                V9DxsSurveyActivity.getProgressBar(V9DxsSurveyActivity.this).setVisibility(View.GONE);
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(result);
                    if (jsonResult.getInt("code") == 0) {
                        JSONObject jsonData = jsonResult.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown fields in each question's JSON are ignored rather than failing
                        // the mapping.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray jsonArray = jsonData.getJSONArray("list");
                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            WjQuestionInfo wjQuestionInfo = mapper.readValue(jsonObject.toString(), WjQuestionInfo.class);
                            // Duplicates are judged by the list's contains, and so by
                            // WjQuestionInfo's equals.
                            if (!V9DxsSurveyActivity.getQuestionList(V9DxsSurveyActivity.this).contains(wjQuestionInfo)) {
                                V9DxsSurveyActivity.getQuestionList(V9DxsSurveyActivity.this).add(wjQuestionInfo);
                            }
                        }
                        Log.i(V9DxsSurveyActivity.getTag(V9DxsSurveyActivity.this), "wjQuestionInfoList.size==" + V9DxsSurveyActivity.getQuestionList(V9DxsSurveyActivity.this).size());
                        // Worked example with messageDelay 200: a question with a description, an
                        // image and three options posts the description at 0, the image at 200 and
                        // the name at 400 ms. The options follow at 600, 800 and 1000 ms and the
                        // continue button at 1200 ms. delay keeps growing across all replayed
                        // questions, so their messages stay in order.
                        int delay = 0;
                        for (final WjQuestionInfo question : (List<WjQuestionInfo>) V9DxsSurveyActivity.getQuestionList(V9DxsSurveyActivity.this)) {
                            // currentQuestion is set before rendering, so when the loop returns it
                            // holds the first unanswered question.
                            V9DxsSurveyActivity.setCurrentQuestion(V9DxsSurveyActivity.this, question);
                            if (StringUtils.isNotBlank(question.getQuestionDescription())) {
                                sendMsg(0, question.getQuestionDescription(), delay);
                                delay += V9DxsSurveyActivity.getMessageDelay();
                            }
                            if (StringUtils.isNotBlank(question.getQuestionImg())) {
                                sendMsg(8, question.getQuestionImg(), delay);
                                delay += V9DxsSurveyActivity.getMessageDelay();
                            }
                            sendMsg(0, question.getQuestionName(), delay);
                            delay += V9DxsSurveyActivity.getMessageDelay();
                            final String questionType = question.getQuestionType();
                            //答过题,回显
                            final List<WjAnswerOptionRelation> answerOptionRelationList = question.getAnswerInfoList();
                            // An empty answer list marks the question as unanswered; the code
                            // expects getAnswerInfoList to return a list in both cases.
                            if (answerOptionRelationList.size() == 0) {
                                //未作答的题,显示后不再继续往下显示
                                if ("3".equals(questionType)) {
                                    // The input box and continue button are posted from a Runnable
                                    // that itself fires at delay, so their 200 and 300 ms count
                                    // from then. With delay 400 they appear at about 600 and 700
                                    // ms, after the question name. The input box carries the
                                    // question's first option, whose id submitAnswer sends for a
                                    // type 3 answer.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //输入框
                                            sendMsg(2, "", 200, question.getOptionInfoList().get(0));
                                            //继续
                                            sendGoOnBtnMsg(3, "继续", 300);

                                        }
                                    }, delay);

                                }
                                if ("1".equals(questionType) || "2".equals(questionType)) {

                                    // Each option becomes a clickable, unchecked type 1 message
                                    // tied to its option info, one messageDelay apart.
                                    for (WjOptionInfo optionInfo : question.getOptionInfoList()) {
                                        sendMsg(1, optionInfo.getOptionName(), delay, optionInfo);
                                        delay += V9DxsSurveyActivity.getMessageDelay();
                                    }
                                    //继续
                                    sendGoOnBtnMsg(3, "继续", delay);
                                }
                                // Returning here stops the replay at the first unanswered
                                // question, so later questions are not rendered and questionIndex
                                // is not incremented past this one.
                                return;
                            } else {
                                //有选项
                                if ("1".equals(questionType) || "2".equals(questionType)) {
                                    // Answered choice questions replay every option as locked,
                                    // marked checked when an answer relation carries its id. These
                                    // messages share one delay value, since delay is not advanced
                                    // inside this loop.
                                    for (WjOptionInfo optionInfo : question.getOptionInfoList()) {
                                        boolean isChecked = false;
                                        for (WjAnswerOptionRelation wjAnswerOptionRelation : answerOptionRelationList) {
                                            if (optionInfo.getId() == wjAnswerOptionRelation.getOptionId()) {
                                                isChecked = true;
                                            }
                                        }
                                        sendMsg(1, optionInfo.getOptionName(), delay, optionInfo, isChecked, false);
                                    }
                                } else if ("3".equals(questionType)) {
                                    // Answered text questions replay each saved answer content as
                                    // a locked type 1 message with no option info. Such a message
                                    // carries no question id, so later scans by question id skip
                                    // it.
                                    for (int i1 = 0, length1 = answerOptionRelationList.size(); i1 < length1; i1++) {
                                        WjAnswerOptionRelation wjAnswerOptionRelation = answerOptionRelationList.get(i1);
                                        sendMsg(1, wjAnswerOptionRelation.getOptionContent(), delay, null, false, false);

                                    }
                                }
                            }
                            // Only answered questions reach this line, so questionIndex counts how
                            // many were replayed. With two answered questions before the first
                            // open one, it ends at 2, which is the open question's position.
                            V9DxsSurveyActivity.setQuestionIndex(V9DxsSurveyActivity.this, V9DxsSurveyActivity.getQuestionIndex(V9DxsSurveyActivity.this) + 1);
                        }
                    } else {
                        // A nonzero code shows the server's message and renders nothing.
                        Toast.makeText(V9DxsSurveyActivity.getContext(V9DxsSurveyActivity.this), jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any JSON or mapping failure lands here and stops the replay where it
                    // happened; messages already posted still appear.
                    Log.i(V9DxsSurveyActivity.getTag(V9DxsSurveyActivity.this), "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the spinner is hidden and a load-failure toast is shown;
                // nothing is rendered.
                error.printStackTrace();
                V9DxsSurveyActivity.getProgressBar(V9DxsSurveyActivity.this).setVisibility(View.GONE);
                Toast.makeText(V9DxsSurveyActivity.getContext(V9DxsSurveyActivity.this), R.string.load_fail, Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * Static accessors like this one take the activity explicitly; the anonymous listeners,
     * Runnables and request callbacks use them to reach its fields.
     */
    public static String getTag(V9DxsSurveyActivity that) {
        return that.tag;
    }

    public static AlertDialog getDialog(V9DxsSurveyActivity v9DxsSurveyActivity) {
        return v9DxsSurveyActivity.dialog;
    }



    public static MessageAdapter getMessageAdapter(V9DxsSurveyActivity that) {
        return that.messageAdapter;
    }

    public static String getInputContent(V9DxsSurveyActivity v9DxsSurveyActivity) {
        return v9DxsSurveyActivity.inputContent;
    }

    /**
     * Returns the live list itself, raw-typed, so changes made through it change the selection
     * used by submitAnswer.
     */
    public static List getSelectedOptionIds(V9DxsSurveyActivity that) {
        return that.selectedOptionIds;
    }


    public static ProgressBar getProgressBar(V9DxsSurveyActivity v9DxsSurveyActivity) {
        return v9DxsSurveyActivity.progressBar;
    }

    public static Context getContext(V9DxsSurveyActivity that) {
        return that.context;
    }

    public static String getAvatar(V9DxsSurveyActivity that) {
        return that.userAvatar;
    }

    public static List getMessages(V9DxsSurveyActivity that) {
        return that.messages;
    }


    public static RecyclerView getMessageList(V9DxsSurveyActivity that) {
        return that.messageList;
    }

    public static int getQuestionIndex(V9DxsSurveyActivity that) {
        return that.questionIndex;
    }

    public static String getCoverPath2(V9DxsSurveyActivity that) {
        return that.coverPath;
    }

    public static WjQuestionInfo getCurrentQuestion(V9DxsSurveyActivity that) {
        return that.currentQuestion;
    }

    public static List getQuestionList(V9DxsSurveyActivity that) {
        return that.questionList;
    }

    public static void setInputContent(V9DxsSurveyActivity that, String s) {
        that.inputContent = s;
    }


    public static void setQuestionIndex(V9DxsSurveyActivity that, int i) {
        that.questionIndex = i;
    }

    public static void setCurrentQuestion(V9DxsSurveyActivity that, WjQuestionInfo wjQuestionInfo) {
        that.currentQuestion = wjQuestionInfo;
    }

    /**
     * The adapter's click listener calls this to start submitAnswer once the continue button's
     * checks pass.
     */
    public static void submitAnswerFromClick(V9DxsSurveyActivity that) {
        that.submitAnswer();
    }

    public static int getMessageDelay() {
        return messageDelay;
    }

    /**
     * Resource lookups in this activity go through here. When the configuration's fontScale
     * differs from 1, it is reset to 1 and pushed back with updateConfiguration.
     */
    @Override
    public Resources getResources() {  //禁止App字体大小跟随系统字体大小调节
        Resources resource = super.getResources();
        if (null != resource) {
            Configuration configuration = resource.getConfiguration();
            if (null != configuration) {
                if (configuration.fontScale != 1) { //非默认值
                    configuration.fontScale = 1;
                    resource.updateConfiguration(configuration, resource.getDisplayMetrics());
                }
            }
        }
        return resource;
    }

    /**
     * Setup order matters. bindViews must run before bindBackButton, which dereferences
     * backButton, and before ajaxGetJson2, whose callbacks use progressBar. The chat list and
     * adapter are created after the request is built. The Runnables that add messages are posted
     * to a Handler on the main thread, so they run after onCreate returns and find the adapter in
     * place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_dxs_survey);
        StatusBarHelper.setStatusBar(this, true);

        // Image options: a loading drawable while fetching, a placeholder for empty or failed
        // URIs, and caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        context = this;
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens for the answer
        // input.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        currentUser = CrashApplication.getInstance().getCurrentUser();

        coverPath = currentUser.getCoverPath();
        bindViews();
        bindBackButton();
        ajaxGetJson2();
        messageList = (RecyclerView) findViewById(R.id.msg_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        messageList.setLayoutManager(manager);
        // The adapter receives the same messages list and the text watcher, so its rows reflect
        // this list and its input box reports into inputContent.
        messageAdapter = new MessageAdapter(context, messages, textWatcher);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setListener(new MessageAdapter.MessageListener() {
            @Override
            public void onItemChecked(int position) {
            }

            // Handles taps by position in messages. The continue button (type 3) validates and
            // submits: a type 3 question needs non-blank input, and other types need at least one
            // selected id. Any other clickable message updates the selection according to the
            // current question's type; taps on locked messages change nothing.
            @Override
            public void onItemClick(final int position) {
                Log.i("wj2.click.position", String.valueOf(position));
                WjMsg wjMsg = (WjMsg) getMessages(V9DxsSurveyActivity.this).get(position);
                Log.i("wj2.click.msgtype", String.valueOf(wjMsg.getType()));
                Log.i("wj2.click.optionContent", String.valueOf(wjMsg.getContent()));
                if (wjMsg.getOptionId() != null) {
                    Log.i("wj2.click.optionId", String.valueOf(wjMsg.getOptionId()));
                }
                if (wjMsg.getType() == 3) {
                    if ("3".equals(getCurrentQuestion(V9DxsSurveyActivity.this).getQuestionType())) {
                        if (StringUtils.isBlank(getInputContent(V9DxsSurveyActivity.this))) {
                            Toast.makeText(getContext(V9DxsSurveyActivity.this), "请填写", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (getSelectedOptionIds(V9DxsSurveyActivity.this).size() == 0) {
                            Toast.makeText(getContext(V9DxsSurveyActivity.this), "请选择至少一项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    submitAnswerFromClick(V9DxsSurveyActivity.this);
                    return;
                }
                if (wjMsg.getIsClickable()) {
                    Log.i("wj.click", String.valueOf(wjMsg.getContent()));
                    Log.i("wjQuestionInfo", getCurrentQuestion(V9DxsSurveyActivity.this).getQuestionName());
                    Log.i("wjQuestionInfo", getCurrentQuestion(V9DxsSurveyActivity.this).getQuestionType());
                    //选中当前点击元素
                    if ("1".equals(getCurrentQuestion(V9DxsSurveyActivity.this).getQuestionType())) {
                        //取消同一题中其他已选的选项
                        for (WjOptionInfo optionInfo : getCurrentQuestion(V9DxsSurveyActivity.this).getOptionInfoList()) {
                            // Across the outer loop, each option's message is skipped only on its
                            // own pass, so every checked message of this question ends up
                            // unchecked on some pass. The chosen id is then recorded by
                            // putSingleAnswerList.
                            int posFlag = 0;
                            for (WjMsg currentMsg : (List<WjMsg>) getMessages(V9DxsSurveyActivity.this)) {
                                if (currentMsg.getQuestionId() != null && currentMsg.getQuestionId().intValue() == optionInfo.getQuestionId().intValue()) {
                                    if (currentMsg.getOptionId() != null && currentMsg.getOptionId().intValue() == optionInfo.getId().intValue()) {

                                    } else if (currentMsg.getIsChecked()) {
                                        currentMsg.setIsChecked(false);
                                        getMessageAdapter(V9DxsSurveyActivity.this).replaceItem(posFlag, currentMsg);
                                    }
                                }
                                posFlag++;
                            }
                        }
                        // Single choice replaces the whole selection with the tapped option's id.
                        putSingleAnswerList(wjMsg.getOptionId());
                    } else if ("2".equals(getCurrentQuestion(V9DxsSurveyActivity.this).getQuestionType())) {
                        // Multiple choice adds or removes the tapped option's id.
                        putMultipleAnswerList(wjMsg.getOptionId());
                    }
                }

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Resets the requested orientation to unspecified before the activity comes back to the
        // foreground.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking starts here and stops in onStop, matching the activity's
        // visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * The back button just finishes the activity; backButton must already be bound by bindViews.
     */
    public final void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Called by showNextQuestion when the survey ends. It inflates the shared dialog layout, fills
     * the title and message from string resources and hides the direction line. The know button
     * opens V9DxsCourseActivity and dismisses the dialog. setContentView comes after show because
     * AlertDialog installs its own layout when first shown, which would replace content set
     * earlier.
     */
    public void dialogs() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));
        know.setVisibility(View.VISIBLE);
        intro.setText(getString(R.string.dxs_survey_dialog));
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V9DxsSurveyActivity.this), V9DxsCourseActivity.class);
                getContext(V9DxsSurveyActivity.this).startActivity(intent);
                getDialog(V9DxsSurveyActivity.this).dismiss();
            }
        });
        // The dialog field is assigned here, before the know button can be tapped, since its
        // handler reads it through getDialog.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Looks up views by id in the layout set by setContentView, so it must run after that call or
     * findViewById finds nothing.
     */
    public final void bindViews() {
        // 返回键
        backButton = (ImageButton) findViewById(R.id.back_btn);

        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.body_progressBar);

        // 界面
        step1Layout = (RelativeLayout) findViewById(R.id.step1_ll);
        step2Layout = (RelativeLayout) findViewById(R.id.step2_ll);
        step3Layout = (RelativeLayout) findViewById(R.id.step3_ll);
        step4Layout = (RelativeLayout) findViewById(R.id.step4_ll);
        goalLayout = (RelativeLayout) findViewById(R.id.goal_ll);
        startButton = (TextView) findViewById(R.id.startBtn);
        startButton2 = (TextView) findViewById(R.id.startBtn2);
        startButton3 = (TextView) findViewById(R.id.startBtn3);
        editView = (EditText) findViewById(R.id.input_text);
        sendButton = (Button) findViewById(R.id.send);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        goalButton = (ImageView) findViewById(R.id.goal_btn);
        zixunButton = (ImageView) findViewById(R.id.zixun_btn);
        fuliButton = (ImageView) findViewById(R.id.fuli_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        gotoButton = (Button) findViewById(R.id.goto_btn);
        privacySwitchButton = (ToggleButton) findViewById(R.id.privacy_switch_btn);

        // tarot动画
        tarotShuffleView = (TarotShuffleView) findViewById(R.id.tarot_shuffle_view);
        tarotSelectionView = (TarotSelectionView) findViewById(R.id.tarot_selection_view);

    }


    /**
     * Posts a plain message with no option link after delay ms. The Runnable appends it to
     * messages, notifies the adapter of the new last position and scrolls there. Messages reach
     * the list in the order their delays expire, so callers grow delay to keep them in sequence.
     */
    public void sendMsg(final int senderType, final String content, int delay) {
        //创建对象
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WjMsg msg = new WjMsg(content, senderType);
                getMessages(V9DxsSurveyActivity.this).add(msg);
                getMessageAdapter(V9DxsSurveyActivity.this).notifyItemInserted(getMessages(V9DxsSurveyActivity.this).size() - 1);
                getMessageList(V9DxsSurveyActivity.this).scrollToPosition(getMessages(V9DxsSurveyActivity.this).size() - 1);
            }
        }, delay);
    }

    /**
     * Like sendMsg, but attaches an avatar by sender type: the avatar field for type 0, the cover
     * path for type 1, and none for other types. It also sets the isClick flag.
     */
    public void sendFinishMsg(final int senderType, final String content, int delay) {
        //创建对象
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WjMsg msg = new WjMsg(content, senderType);
                if (senderType == 0) {
                    msg.setAvatar(getAvatar(V9DxsSurveyActivity.this));
                } else if (senderType == 1) {
                    msg.setAvatar(getCoverPath2(V9DxsSurveyActivity.this));
                }
                msg.setIsClick(true);
                getMessages(V9DxsSurveyActivity.this).add(msg);
                getMessageAdapter(V9DxsSurveyActivity.this).notifyItemInserted(getMessages(V9DxsSurveyActivity.this).size() - 1);
                getMessageList(V9DxsSurveyActivity.this).scrollToPosition(getMessages(V9DxsSurveyActivity.this).size() - 1);
            }
        }, delay);
    }


    /**
     * Shorthand for sendMsg with a fixed 500 ms delay.
     */
    public void sendMsg(final int senderType, final String content) {
        sendMsg(senderType, content, 500);
    }


    /**
     * Appends the continue button as an unchecked, clickable message. onItemClick treats its type
     * 3 as submit, and afterSubmit removes it as the last message.
     */
    public void sendGoOnBtnMsg(final int senderType, final String content, int delay) {
        //创建对象
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WjMsg msg = new WjMsg(content, senderType);
                msg.setIsChecked(false);
                msg.setIsClickable(true);
                getMessages(V9DxsSurveyActivity.this).add(msg);
                getMessageAdapter(V9DxsSurveyActivity.this).notifyItemInserted(getMessages(V9DxsSurveyActivity.this).size() - 1);
                getMessageList(V9DxsSurveyActivity.this).scrollToPosition(getMessages(V9DxsSurveyActivity.this).size() - 1);
            }
        }, delay);
    }


    /**
     * Option messages default to unchecked and clickable, so this overload serves a live,
     * unanswered question.
     */
    public void sendMsg(final int senderType, final String content, int delay, final WjOptionInfo wjOptionInfo) {
        sendMsg(senderType, content, delay, wjOptionInfo, false, true);
    }

    /**
     * When option info is present, the message takes its question id and option id; afterSubmit
     * and the single-choice click handler find a question's messages through these ids. With null
     * info, as for replayed text answers, both ids stay unset. isChecked and isClickable are
     * applied in every case.
     */
    public void sendMsg(final int senderType, final String content, int delay, final WjOptionInfo wjOptionInfo, final boolean isChecked, final boolean isClickable) {

        //创建对象
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WjMsg msg = new WjMsg(content, senderType);
                if (wjOptionInfo != null) {
                    msg.setOptionInfo(wjOptionInfo);
                    msg.setQuestionId(wjOptionInfo.getQuestionId());
                    msg.setOptionId(wjOptionInfo.getId());
                    msg.setContent(content);
                }
                msg.setIsChecked(isChecked);
                msg.setIsClickable(isClickable);
                getMessages(V9DxsSurveyActivity.this).add(msg);
                getMessageAdapter(V9DxsSurveyActivity.this).notifyItemInserted(getMessages(V9DxsSurveyActivity.this).size() - 1);
                getMessageList(V9DxsSurveyActivity.this).scrollToPosition(getMessages(V9DxsSurveyActivity.this).size() - 1);
            }
        }, delay);
    }

    /**
     * Ends the survey when questionIndex already sits on the last question; for example, with five
     * questions, index 4 shows the completion toast and the dialog. Otherwise it advances
     * questionIndex, makes that question current and renders it as ajaxGetJson2 renders the first
     * open question. Options or an input box are added only when the question has no saved
     * answers.
     */
    public void showNextQuestion() {

        if (questionIndex == questionList.size() - 1) {
            Log.i("nextquestion.index", String.valueOf(questionIndex));
            Log.i("nextquestion.size", String.valueOf(questionList.size()));
            Log.i("nextquestion", "已结束");
            Toast.makeText(context, "已完成问卷", Toast.LENGTH_SHORT).show();
            dialogs();
            return;
        }
        ++questionIndex;
        WjQuestionInfo wjQuestionInfo = questionList.get(questionIndex);
        // Timing when all parts are present: description at 0, image at 200 and name at 400 ms,
        // leaving delay at 600. A type 3 question then gets its input box at 800 ms and continue
        // at 900 ms.
        int delay = 0;
        currentQuestion = wjQuestionInfo;
        if (StringUtils.isNotBlank(wjQuestionInfo.getQuestionDescription())) {
            sendMsg(0, wjQuestionInfo.getQuestionDescription(), delay);
            delay += 200;
        }
        if (StringUtils.isNotBlank(wjQuestionInfo.getQuestionImg())) {
            sendMsg(8, wjQuestionInfo.getQuestionImg(), delay);
            delay += getMessageDelay();
        }
        sendMsg(0, wjQuestionInfo.getQuestionName(), delay);
        delay += 200;
        String questionType = wjQuestionInfo.getQuestionType();
        final List<WjAnswerOptionRelation> answerOptionRelationList = wjQuestionInfo.getAnswerInfoList();
        if (answerOptionRelationList.size() == 0) {
            if ("3".equals(questionType)) {
                //输入框
                sendMsg(2, "", delay + 200, wjQuestionInfo.getOptionInfoList().get(0));
                //继续
                sendGoOnBtnMsg(3, "继续", delay + 300);
            } else if ("1".equals(questionType) || "2".equals(questionType)) {
                // Choice options are spaced by messageDelay, and the continue button follows the
                // last one.
                for (WjOptionInfo optionInfo : wjQuestionInfo.getOptionInfoList()) {
                    sendMsg(1, optionInfo.getOptionName(), delay, optionInfo);
                    delay += getMessageDelay();
                }
                //继续
                sendGoOnBtnMsg(3, "继续", delay);
            }
        }
    }

    /**
     * Posts the answer for currentQuestion as form fields: userId, questionId and an indexed
     * answerOptionList. For choice questions, only selected ids found among the question's options
     * are written, and k counts matches so indices stay contiguous. For example, selected ids 12
     * and 7 give answerOptionList[0] for 12 and [1] for 7, each with the option's name as content.
     * A type 3 question sends the first option's id with inputContent.
     */
    public final void submitAnswer() {
        String submitUrl = UrlBuilder.appendAppParams("https://api.survey.example/apiv3/app/wj/dxsxm/v9/answerQuestion");
        Map<String, String> params = new HashMap<>();
        // The user id sent here comes from getUid, not from the member object used when loading
        // the list.
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("questionId", String.valueOf(currentQuestion.getId()));
        //答案列表
        if ("1".equals(currentQuestion.getQuestionType()) || "2".equals(currentQuestion.getQuestionType())) {
            int k = 0;
            for (int i = 0, length = selectedOptionIds.size(); i < length; i++) {
                Integer optionIdInteger = selectedOptionIds.get(i);
                for (WjOptionInfo optionInfo : currentQuestion.getOptionInfoList()) {
                    if (optionInfo.getId().intValue() == optionIdInteger.intValue()) {
                        Log.i("submit.optionInfo", String.valueOf(optionInfo.getOptionName()));
                        Log.i("submit.optionInfo.id", String.valueOf(optionInfo.getId()));
                        Log.i("submit.optionId", String.valueOf(optionIdInteger));
                        params.put("answerOptionList[" + k + "].optionId", String.valueOf(optionIdInteger));
                        params.put("answerOptionList[" + k + "].optionContent", optionInfo.getOptionName());
                        k += 1;
                        Log.i("submit.k", String.valueOf(k));
                    }
                }
            }
        } else if ("3".equals(currentQuestion.getQuestionType())) {
            //输入框
            params.put("answerOptionList[" + 0 + "].optionId", String.valueOf(currentQuestion.getOptionInfoList().get(0).getId()));
            params.put("answerOptionList[" + 0 + "].optionContent", inputContent);
        }

        Log.i("wj.answer.params", params.toString());

        AuthRequest submitRequest = new AuthRequest(context,
                Request.Method.POST, submitUrl, "answerQuestion", params, "", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result_post=", result);
                try {
                    JSONObject data = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only a zero code runs afterSubmit and moves to the next question; any other
                    // code toasts the server's message and leaves the question open.
                    if (data.getInt("code") == 0) {
                        afterSubmit();
                    } else {
                        Toast.makeText(V9DxsSurveyActivity.getContext(V9DxsSurveyActivity.this), data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request is only logged; the selection and input remain, so the user can
                // press continue again.
                error.printStackTrace();
            }
        };
    }

    /**
     * Toggles optionId in selectedOptionIds: [5, 9] with 9 tapped becomes [5], and with 3 tapped
     * becomes [5, 3]. The found position, not the id, is passed to remove, since List.remove(int)
     * removes by index. The comma-joined list, such as "5,3,", is only printed and logged.
     */
    public void putMultipleAnswerList(int optionId) {
        boolean isUnSelected = false;
        int unSelectedFlag = 0;
        //已选取消
        for (int i = 0; i < selectedOptionIds.size(); i++) {
            // The Integer element is unboxed to compare with the int parameter, so equal ids match
            // by value.
            if (selectedOptionIds.get(i) == optionId) {
                isUnSelected = true;
                unSelectedFlag = i;
            }
        }
        if (isUnSelected) {
            selectedOptionIds.remove(unSelectedFlag);
        } else {
            selectedOptionIds.add(optionId);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedOptionIds.size(); i++) {
            stringBuilder.append(selectedOptionIds.get(i)).append(",");

        }
        String sss = stringBuilder.toString();
        System.out.println(sss);
        Log.i("putAnswerList", sss);
    }

    /**
     * Replaces any previous choice with this single id, so a single-choice question submits
     * exactly one option.
     */
    public void putSingleAnswerList(int optionId) {
        selectedOptionIds.clear();
        selectedOptionIds.add(optionId);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedOptionIds.size(); i++) {
            stringBuilder.append(selectedOptionIds.get(i)).append(",");

        }
        String sss = stringBuilder.toString();
        System.out.println(sss);
        Log.i("putSingleAnswerList", sss);
    }


}

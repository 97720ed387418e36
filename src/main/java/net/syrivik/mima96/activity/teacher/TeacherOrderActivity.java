/*
 * Shows a booking form for a paid consultation with one guide and turns it into an order that is
 * passed to the payment screen. onCreate fills a fixed topic list, wires the views and listeners,
 * then fetches the guide's details and bookable days; the form stays hidden until that request
 * succeeds. Text watchers copy the name, phone and question into fields as the user types, and the
 * date popup records a day index and a slot index. The pay button checks all of these, builds the
 * order parameters and posts them. The order returned by the server is wrapped in a Product and
 * sent on to the payment activity.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import enums.OrderType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BirthdayDialogActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.Guides;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly all state is held in public fields that the view listeners, the topic adapter and the two
 * request callbacks read and write, so changing one field's meaning affects several handlers at
 * once.
 */
public class TeacherOrderActivity extends Activity{
    public Context context;
    private static final String TAG = "TAG";
    public PopupWindow datePopup;
    public View popupView;
    public TextView dateTitleView;

    /**
     * 0 means male and 1 female; submitOrder sends it as "M" or "F". initView seeds it from the
     * current user, and the two gender layouts overwrite it on tap.
     */
    public int gender = 0;

    /**
     * Toggled by both the check image and the agreement text, so either view flips it; the pay
     * handler refuses to submit while it is false.
     */
    public boolean agreed = false;

    /**
     * Assigned only in the code-0 branch of the detail response, in the same step that fills
     * hourList. A slot can only be picked once hourList has entries, so by the time submitOrder
     * reads guide it has been set.
     */
    public GuidesNew guide;

    public DisplayImageOptions imageOptions;

    public ImageButton backButton;/*返回按钮*/
    public RoundHomeImgView guideImage;/*导师头像*/
    public TextView guideName;/*导师名字*/
    public TextView askWayText;/*咨询方式*/
    public TextView askTimeText;/*咨询时间*/
    public TextView birthdayText;/*生日*/
    public RelativeLayout manLayout;/*男*/
    public RelativeLayout womanLayout;/*女*/
    public ImageView manImage;
    public ImageView womanImage;
    public TextView manText;
    public TextView womanText;
    public TextView askRuleText;
    public TextView callPhoneText;/*客服电话*/
    public TextView priceText;/*价格*/
    public TextView askTitleText;
    public TextView payButton;/*立即支付*/
    public EditText nameEdit;
    public EditText phoneEdit;
    public EditText askEdit;
    public GridView topicGrid;
    public TopicAdapter adapter;
    public ImageView checkImage;
    public TextView agreeText;
    public RelativeLayout contentLayout;
    public RelativeLayout payLayout;
    public ProgressBar progressBar;
    public TextView warningText;

    public String unusedText = "";
    /**
     * userName, userPhone and consultContent hold the trimmed text of the three edit fields, kept
     * current by the watchers; the pay handler tests them for empty rather than reading the views.
     */
    public String userName = "";
    public String userPhone = "";
    public String birthday = "";

    public String consultContent = "";

    /**
     * selectedTopics is the same list instance the adapter receives, so topic taps in the grid
     * change exactly what the pay handler joins into questionType.
     */
    public List<String> topicsAll = new ArrayList<>();
    public List<String> selectedTopics = new ArrayList<>();
    /**
     * One entry per bookable day, each holding that day's hour slots. It is filled from the detail
     * response only, and an entry already present (by equals) is not added again.
     */
    public List<Guides.HourListBean> hourList = new ArrayList<>();

    public int guideId;

    public String orderType = "";
    /**
     * -1 means no slot chosen yet, and the pay check rejects it. Otherwise it is an index into the
     * hour list of the day at pickedDayIndex.
     */
    public int selectedHourIndex = -1;
    /**
     * selectedDayIndex is the day the popup is currently showing and is clamped to 0..size-1 by
     * the arrows; pickedDayIndex is copied from it only when a slot is checked. They differ when
     * the user browses to another day without picking, and submitOrder uses pickedDayIndex.
     */
    public int selectedDayIndex = 0;
    public int pickedDayIndex = 0;

    /**
     * The time field opens the popup only while this is true and the hour list has at least one
     * day.
     */
    public boolean dataReady = true;
    public String questionType;
    /**
     * Set just before the order request and cleared in both of its callbacks, so a second tap on
     * pay during a request only shows a toast.
     */
    public boolean submitting = false;

    public ProgressDialog progressDialog;

    /**
     * Message 1 closes the progress dialog if it is open; any other message is ignored. Both order
     * callbacks send message 1 rather than dismissing the dialog themselves.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_order_activity);

        // The loading placeholder doubles as the failure image, and images are cached in memory
        // and on disk; these options are used only for the guide's avatar.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // A missing "userId" extra gives 0, and a missing "type" extra gives null; both are placed
        // in the detail URL path and in the order parameters.
        guideId = getIntent().getIntExtra("userId", 0);
        orderType = getIntent().getStringExtra("type");
        context = this;
        // These labels become the topic grid in this order, and the selected ones are sent joined
        // as question_type.
        topicsAll.add("婚姻家庭");
        topicsAll.add("情绪管理");
        topicsAll.add("恋爱心理");
        topicsAll.add("个人成长");
        topicsAll.add("人际关系");
        topicsAll.add("亲子教育");
        topicsAll.add("职场心理");
        topicsAll.add("心理健康");
        // initView must run first because it creates the views and the adapter that bindEvents and
        // the request callbacks use.
        initView();
        bindEvents();
        loadGuideDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking starts and stops with the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void initView(){
        backButton = findViewById(R.id.back_btn);
        guideImage = findViewById(R.id.guide_img);
        guideName = findViewById(R.id.guide_name);
        askWayText = findViewById(R.id.ask_way);
        askTimeText = findViewById(R.id.ask_time);
        birthdayText = findViewById(R.id.birthday);
        manLayout = findViewById(R.id.relativeLayout_man);
        womanLayout = findViewById(R.id.relativeLayout_woman);
        manImage = findViewById(R.id.man_img);
        womanImage = findViewById(R.id.woman_img);
        manText =findViewById(R.id.man);
        womanText =findViewById(R.id.woman);
        askRuleText =findViewById(R.id.ask_rule);
        callPhoneText =findViewById(R.id.call_phone);
        priceText =findViewById(R.id.price);
        askTitleText =findViewById(R.id.ask_title);
        payButton =findViewById(R.id.pay);
        nameEdit = findViewById(R.id.name_et);
        // The watchers are attached before the name and phone are prefilled below, so the prefill
        // passes through them and already sets userName and userPhone.
        nameEdit.addTextChangedListener(watcher);
        phoneEdit = findViewById(R.id.phone_et);
        phoneEdit.addTextChangedListener(watcher2);
        askEdit = findViewById(R.id.ask_et);
        askEdit.addTextChangedListener(watcher3);
        topicGrid = findViewById(R.id.gridView);
        adapter = new TopicAdapter(topicsAll, selectedTopics);
        topicGrid.setAdapter(adapter);
        checkImage = findViewById(R.id.image);
        agreeText = findViewById(R.id.agree);
        contentLayout = findViewById(R.id.relativeLayout);
        payLayout = findViewById(R.id.relativeLayout_pay);
        progressBar = findViewById(R.id.progressBar);
        warningText = findViewById(R.id.warning);

        // Prefills the form from the logged-in user; getCurrentUser() is called without a null
        // check, so it is expected to return a user here.
        nameEdit.setText(CrashApplication.getInstance().getCurrentUser().getName());
        phoneEdit.setText(CrashApplication.getInstance().getCurrentUser().getMobilephone());
        userPhone = CrashApplication.getInstance().getCurrentUser().getMobilephone();
        birthdayText.setText(CrashApplication.getInstance().getCurrentUser().getBirthday());

        // Any gender other than "M", including null, selects female (gender 1).
        if ("M".equals(CrashApplication.getInstance().getCurrentUser().getGender())){
            gender = 0;
            manImage.setBackgroundResource(R.drawable.zi_select);
            womanImage.setBackgroundResource(R.drawable.icon_radio);
            manText.setTextColor(Color.parseColor("#333333"));
            womanText.setTextColor(Color.parseColor("#888888"));
        } else {
            gender = 1;
            womanImage.setBackgroundResource(R.drawable.zi_select);
            manImage.setBackgroundResource(R.drawable.icon_radio);
            manText.setTextColor(Color.parseColor("#888888"));
            womanText.setTextColor(Color.parseColor("#333333"));
        }

    }

    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        askTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDatePopup reads hourList at selectedDayIndex straight away, so it is only
                // opened once at least one day has loaded; otherwise a toast says the data is
                // still refreshing.
                if(dataReady && hourList.size() != 0){
                    showDatePopup();
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.teacher_refreshing));
                }
            }
        });

        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 4 is what onActivityResult matches to take the chosen birthday.
                Intent intent = new Intent(context, BirthdayDialogActivity.class);
                intent.putExtra("form", 4);
                startActivityForResult(intent, 4);
            }
        });

        // Toggles agreement and swaps the image between the checked and unchecked drawables.
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(agreed){
                    checkImage.setBackgroundResource(R.drawable.enroll_select_out);
                    agreed = false;
                } else {
                    checkImage.setBackgroundResource(R.drawable.teacher_guide_select);
                    agreed = true;
                }
            }
        });

        // Tapping the agreement text does the same toggle as tapping the check image.
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(agreed){
                    checkImage.setBackgroundResource(R.drawable.enroll_select_out);
                    agreed = false;
                } else {
                    checkImage.setBackgroundResource(R.drawable.teacher_guide_select);
                    agreed = true;
                }
            }
        });

        askRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("url", "https://wx.consult.example/bulletin/detail/234");
                intent.putExtra("title", "咨询预约协议");
                startActivity(intent);
            }
        });

        // The checks run in a fixed order: submission in progress, time slot, name, birthday,
        // phone, question text, topics, then agreement. Only the first failing check shows a
        // toast, and submitOrder runs only when all of them pass.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(submitting){
                    Toast.makeText(context, "正在预约中，请勿重复提交申请", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedHourIndex == -1){
                    Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // userName is already trimmed by the watcher, so a name of only spaces counts as
                // empty.
                if("".equals(userName)){
                    Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The birthday has no watcher; it is read from the view, which was set by the
                // prefill or by onActivityResult.
                birthday = birthdayText.getText().toString().trim();
                if("".equals(birthday)){
                    Toast.makeText(context, "请选择生日", Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(userPhone)){
                    Toast.makeText(context, "请填写联系电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(consultContent)){
                    Toast.makeText(context, "请填写咨询内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedTopics.size() == 0){
                    Toast.makeText(context, "请选择问题类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Joins the selected topics with commas in the order they were tapped, so tapping
                // A and then B gives "A,B".
                questionType = "";
                for (int i = 0; i < selectedTopics.size(); i++){
                    if(i == 0){
                        questionType = selectedTopics.get(i);
                    } else {
                        questionType = questionType + "," + selectedTopics.get(i);
                    }
                }
                if(!agreed){
                    Toast.makeText(context, "请阅读咨询协议，同意后方可继续操作!", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitOrder();
            }
        });

        // Same gender switch as the prefill in initView, driven by a tap.
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 0;
                manImage.setBackgroundResource(R.drawable.zi_select);
                womanImage.setBackgroundResource(R.drawable.icon_radio);
                manText.setTextColor(Color.parseColor("#333333"));
                womanText.setTextColor(Color.parseColor("#888888"));
            }
        });

        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 1;
                manImage.setBackgroundResource(R.drawable.icon_radio);
                womanImage.setBackgroundResource(R.drawable.zi_select);
                manText.setTextColor(Color.parseColor("#888888"));
                womanText.setTextColor(Color.parseColor("#333333"));
            }
        });

        callPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the service line through dialNumber, which falls back to the system
                // dialer.
                dialNumber("4000000000");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lunar birthday has every dash replaced by a dot, so "x-y-z" becomes "x.y.z". A solar
        // birthday is split on dashes and its first three parts are joined with dots. Any
        // exception is swallowed and the text left unchanged, for example null data when the
        // picker is cancelled, or a solar value with fewer than three parts.
        if(requestCode == 4){
            try{
                if(data.getBooleanExtra("isLunar", false)){//判断是否选择农历
                    String birthday = data.getStringExtra("birthday");
                    if(birthday.contains("-")){
                        birthday = birthday.replaceAll("-", ".");
                    }
                    birthdayText.setText(birthday);
                } else {
                    if(data.getStringExtra("birthday") != null){
                        birthdayText.setText(data.getStringExtra("birthday").split("-")[0] + "." +
                                data.getStringExtra("birthday").split("-")[1] + "." + data.getStringExtra("birthday").split("-")[2]);
                    }
                }
            } catch (Exception e){

            }
        }
    }

    /**
     * Returns true as soon as any UTF-16 unit fails isAllowedChar. Surrogate units (0xD800 to
     * 0xDFFF) fall in no allowed range, so any character outside the Basic Multilingual Plane,
     * which includes most emoji, makes this return true.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isAllowedChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allows tab, LF, CR, 0x0 and the ranges 0x20 to 0xD7FF and 0xE000 to 0xFFFD.
     */
    public final boolean isAllowedChar(char cc) {
        return (cc == 0x0) ||
                (cc == 0x9) ||
                (cc == 0xA) ||
                (cc == 0xD) ||
                ((cc >= 0x20) && (cc <= 0xD7FF)) ||
                ((cc >= 0xE000) && (cc <= 0xFFFD)) ||
                ((cc >= 0x10000) && (cc <= 0x10FFFF));
    }

    /**
     * Keeps userName in step with the name field and rolls back a change that leaves a disallowed
     * character in it. beforeTextChanged saves the old text; onTextChanged restores it when the
     * change inserted at least two units and the whole new text fails containsEmoji. One emoji is
     * inserted as two UTF-16 units, so typing one triggers the check, while a single typed unit
     * skips it.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int editStart;
        public int editEnd;
        public int selectionEnd;
        public String temp1;
        public boolean flag;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // While flag is set, the text change comes from the restore below, so the snapshot is
            // not overwritten with it.
            if (!flag) {
                selectionEnd = nameEdit.getSelectionEnd();
                temp1 = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + charSequence.toString());
            // Updated before the flag test, so after a rollback userName holds the restored text.
            userName = charSequence.toString().trim();
            if (!flag) {
                if (count >= 2) {
                    if (containsEmoji(charSequence.toString())) {
                        flag = true;
                        Toast.makeText(context,
                                TeacherOrderActivity.this.getString(R.string.tag_edit_wraning),
                                Toast.LENGTH_SHORT).show();
                        // setText re-enters this watcher synchronously; flag makes that nested
                        // onTextChanged take the else branch, which clears flag and skips the
                        // check.
                        nameEdit.setText(temp1);
                        Editable text = nameEdit.getText();
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
                        }
                    }
                }
            } else {
                flag = false;
                return;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Same rollback scheme as the name watcher, applied to the phone field and stored into
     * userPhone.
     */
    public TextWatcher watcher2 = new TextWatcher() {
        public int editStart;
        public int editEnd;
        public int selectionEnd;
        public String temp1;
        public boolean flag;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if (!flag) {
                selectionEnd = phoneEdit.getSelectionEnd();
                temp1 = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + charSequence.toString());
            // Also runs for the nested call made by the rollback, so userPhone ends up holding the
            // restored text.
            userPhone = charSequence.toString().trim();
            if (!flag) {
                if (count >= 2) {
                    if (containsEmoji(charSequence.toString())) {
                        flag = true;
                        Toast.makeText(context,
                                TeacherOrderActivity.this.getString(R.string.tag_edit_wraning),
                                Toast.LENGTH_SHORT).show();
                        phoneEdit.setText(temp1);
                        Editable text = phoneEdit.getText();
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
                        }
                    }
                }
            } else {
                flag = false;
                return;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Same rollback scheme for the question field, stored into consultContent, which is what the
     * pay handler checks.
     */
    public TextWatcher watcher3 = new TextWatcher() {
        public int editStart;
        public int editEnd;
        public int selectionEnd;
        public String temp1;
        public boolean flag;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if (!flag) {
                selectionEnd = askEdit.getSelectionEnd();
                temp1 = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + charSequence.toString());
            // As with the other fields, this value is trimmed, but the remark parameter in
            // submitOrder is read again from the view.
            consultContent = charSequence.toString().trim();
            if (!flag) {
                if (count >= 2) {
                    if (containsEmoji(charSequence.toString())) {
                        flag = true;
                        Toast.makeText(context,
                                TeacherOrderActivity.this.getString(R.string.tag_edit_wraning),
                                Toast.LENGTH_SHORT).show();
                        askEdit.setText(temp1);
                        Editable text = askEdit.getText();
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
                        }
                    }
                }
            } else {
                flag = false;
                return;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Renders each topic as a checkable cell. Selection lives in the shared selectedTopics list
     * rather than in the views, so every bind redraws the state from that list.
     */
    public class TopicAdapter extends BaseAdapter {
        public List<String> topics;
        public List<String> selectedTopics;

        public class ViewHolder{
            public ImageView image;
            public TextView title;
            public RelativeLayout layout;
        }

        public TopicAdapter(List<String> topics, List<String> selectedTopics) {
            this.topics = topics;
            this.selectedTopics = selectedTopics;
        }

        // 数量
        @Override
        public int getCount() {
            return topics.size();
        }

        // 指定索引对应的数据项
        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        // 指定索引对应的View id
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TopicAdapter.ViewHolder viewHolder;

            // Inflates a cell and caches its child views in a ViewHolder only when no recycled
            // view is given; a recycled view reuses its holder from the tag.
            if (convertView == null){
                viewHolder = new TopicAdapter.ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_add_item, parent, false);
                viewHolder.image = convertView.findViewById(R.id.image);
                viewHolder.title = convertView.findViewById(R.id.title);
                viewHolder.layout = convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TopicAdapter.ViewHolder) convertView.getTag();
            }
            // The check image is set on every bind, so a recycled cell never keeps another topic's
            // state.
            if(selectedTopics.contains(topics.get(position))){
                viewHolder.image.setBackgroundResource(R.drawable.teacher_guide_select);
            } else {
                viewHolder.image.setBackgroundResource(R.drawable.enroll_select_out);
            }

            viewHolder.title.setText(topics.get(position));
            // The listener is set again on every bind so it captures this bind's position and not
            // the position the recycled view had before.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap removes the topic if it is selected and appends it otherwise; the
                    // labels are distinct, so indexOf finds the single entry.
                    if(selectedTopics.contains(topics.get(position))){
                        int index = selectedTopics.indexOf(topics.get(position));
                        selectedTopics.remove(index);
                    } else {
                        selectedTopics.add(topics.get(position));
                    }
                    // Calls the activity's adapter field, which is this same adapter, to redraw
                    // every cell after the change.
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches the guide's details and bookable hours with a GET whose path ends in guideId and
     * orderType. Either outcome hides the progress bar. Network errors and parse failures show the
     * warning and hide the form; a non-zero code shows the server message and hides both the form
     * and the warning.
     */
    public final void loadGuideDetail(){

        String url = UrlBuilder.appendAppParams("https://api.consult.example/apiv3/app/a2i/guide/order/detail/" + guideId + "/" + orderType);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "my_product", false){

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
                warningText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onMySuccess: " + result);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 fills guide and hourList and shows the pay bar; the bar is hidden
                    // again if the guide has no service.
                    if(code == 0){/*导师详情*/
                        payLayout.setVisibility(View.VISIBLE);
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra server fields do not fail
                        // the parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject guideObject = dataObject.getJSONObject("guide");
                        guide = mapper.readValue(guideObject.toString(), GuidesNew.class);
                        JSONArray jsonArray = dataObject.getJSONArray("hour_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Guides.HourListBean be = mapper.readValue(obj.toString(), Guides.HourListBean.class);
                            // Uses HourListBean equals, so a day equal to one already in the list
                            // is not added a second time.
                            if (!hourList.contains(be)) {
                                hourList.add(be);
                            }
                        }
                        ImageLoader.getInstance().displayImage(guide.getCoverPath(), guideImage, imageOptions);
                        guideName.setText(guide.getName());
                        if(guide.getService_list().size() > 0){
                            // Only the first service is shown, and it is the one that is ordered;
                            // for a service named "X" at price 200 the labels read "X200元/次",
                            // "¥200" and "Xx1".
                            askWayText.setText(guide.getService_list().get(0).getName()+ guide.getService_list().get(0).getPrice() + "元/次");
                            priceText.setText("¥" + guide.getService_list().get(0).getPrice());
                            askTitleText.setText(guide.getService_list().get(0).getName() + "x1");
                        } else {
                            payLayout.setVisibility(View.GONE);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        contentLayout.setVisibility(View.GONE);
                    }
                    // Reached for both zero and non-zero codes, so the warning shows only after an
                    // error or an exception.
                    warningText.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    contentLayout.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Rebuilds the popup each time it opens, after closing any one still showing, and starts on
     * selectedDayIndex, which keeps its value between openings.
     */
    public final void showDatePopup() {
        if (datePopup != null && datePopup.isShowing()) {
            datePopup.dismiss();
        }
        popupView = getLayoutInflater().inflate(R.layout.pupwindow_select_date, null);
        ImageView oldImage = popupView.findViewById(R.id.old);
        ImageView goBlack = popupView.findViewById(R.id.go_black);
        dateTitleView = popupView.findViewById(R.id.title_data);
        final RadioGroup group_list_left = popupView.findViewById(R.id.pup_radiog_1);
        final RadioGroup group_list_middle = popupView.findViewById(R.id.pup_radiog_2);
        final RadioGroup group_list_right = popupView.findViewById(R.id.pup_radiog_3);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup dismisses it.
        datePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        datePopup.setTouchable(true);
        datePopup.setFocusable(false);
        datePopup.setOutsideTouchable(true);
        datePopup.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));

        datePopup.showAsDropDown(askTimeText);

        dateTitleView.setText(hourList.get(selectedDayIndex).getDate_str() + " " + hourList.get(selectedDayIndex).getWeekday());

        oldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous day, clamped at the first day; only the title and buttons are rebuilt,
                // and the group listeners from bindHourListeners stay in place.
                selectedDayIndex -= 1;
                if(selectedDayIndex < 0){
                    selectedDayIndex = 0;
                }
                dateTitleView.setText(hourList.get(selectedDayIndex).getDate_str() + " " + hourList.get(selectedDayIndex).getWeekday());
                group_list_left.removeAllViews();
                group_list_middle.removeAllViews();
                group_list_right.removeAllViews();
                fillHourButtons(group_list_left, group_list_middle, group_list_right);
            }
        });

        goBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next day, clamped at the last index, so on the last day the arrow just redraws
                // the same day.
                selectedDayIndex += 1;
                if(selectedDayIndex > hourList.size() - 1){
                    selectedDayIndex = hourList.size() - 1;
                }
                dateTitleView.setText(hourList.get(selectedDayIndex).getDate_str() + " " + hourList.get(selectedDayIndex).getWeekday());
                group_list_left.removeAllViews();
                group_list_middle.removeAllViews();
                group_list_right.removeAllViews();
                fillHourButtons(group_list_left, group_list_middle, group_list_right);
            }
        });

        group_list_left.removeAllViews();
        group_list_middle.removeAllViews();
        group_list_right.removeAllViews();
        fillHourButtons(group_list_left, group_list_middle, group_list_right);
        // Listeners are bound once per popup; later rebuilds from the arrows only replace the
        // buttons inside the groups.
        bindHourListeners(group_list_left, group_list_middle, group_list_right);
    }

    /**
     * Builds one RadioButton per slot of the day at selectedDayIndex. A slot whose available value
     * is "1" is enabled; any other value gives a disabled, greyed button. Slots are dealt
     * round-robin: with seven slots the left column gets 0, 3 and 6, the middle column 1 and 4,
     * and the right column 2 and 5.
     */
    public final void fillHourButtons(RadioGroup left, RadioGroup middle, RadioGroup right){
        left.removeAllViews();
        middle.removeAllViews();
        right.removeAllViews();
        int group =-1;
        for(int j = 0; j < hourList.get(selectedDayIndex).getHour().size(); j ++){
            String name = hourList.get(selectedDayIndex).getHour().get(j).getTime();
            String flag = hourList.get(selectedDayIndex).getHour().get(j).getAvailable();
            group += 1;
            RadioButton rb = new RadioButton(context);
            if("1".equals(flag)){
                rb.setEnabled(true);
                rb.setBackgroundResource(R.drawable.pup_view_button);
                rb.setTextColor(context.getResources().getColor(R.color.viewfinder_frame));
            } else {
                rb.setEnabled(false);
                rb.setBackgroundResource(R.drawable.pup_view_button_false);
                rb.setTextColor(context.getResources().getColor(R.color.main_bg));
            }
            // Removing the radio circle leaves the background drawable as the whole button face.
            rb.setButtonDrawable(null);
            rb.setText(name);
            rb.setGravity(Gravity.CENTER);

            // buttons are spread over three columns in turn
            if(group == 0){
                // The id is the slot's index in the day's hour list, which is what the check
                // listeners store as selectedHourIndex and what submitOrder uses to look up the
                // slot.
                rb.setId(j);
                left.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
            } else if(group == 1){
                rb.setId(j);
                middle.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
            } else {
                rb.setId(j);
                right.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                group = -1;
            }
            rb.isEnabled();
        }
    }

    /**
     * Attaches one identical listener to each of the three columns. Each records the checked slot
     * index and the day shown, writes "<day title> <slot time>" into the time field and closes the
     * popup. The columns are separate RadioGroups, so a check in one does not clear another; the
     * popup is rebuilt on the next opening anyway.
     */
    public final void bindHourListeners(RadioGroup left, RadioGroup middle, RadioGroup right){
        left.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int i) {
                // The checked id is the slot index, so the button is found by it inside the group
                // that fired.
                RadioButton obj = (RadioButton) radiogroup.findViewById(i);
                selectedHourIndex = i;
                // Freezes the day along with the slot, so browsing days later does not change
                // which slot is submitted.
                pickedDayIndex = selectedDayIndex;
                askTimeText.setText(dateTitleView.getText() + " " + obj.getText());
                askTimeText.setTextColor(getResources().getColor(R.color.lightgray));
                datePopup.dismiss();
            }
        });

        middle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int i) {
                RadioButton obj = (RadioButton) radiogroup.findViewById(i);
                selectedHourIndex = i;
                pickedDayIndex = selectedDayIndex;
                askTimeText.setText(dateTitleView.getText() + " " + obj.getText());
                askTimeText.setTextColor(getResources().getColor(R.color.lightgray));
                datePopup.dismiss();
            }
        });

        right.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int i) {
                RadioButton obj = (RadioButton) radiogroup.findViewById(i);
                selectedHourIndex = i;
                pickedDayIndex = selectedDayIndex;
                askTimeText.setText(dateTitleView.getText() + " " + obj.getText());
                askTimeText.setTextColor(getResources().getColor(R.color.lightgray));
                datePopup.dismiss();
            }

        });
    }

    /**
     * Records an analytics event, shows a blocking dialog, marks the activity as submitting and
     * posts the order form. Both callbacks clear submitting and close the dialog through the
     * handler. On code 0 the returned order is wrapped in a Product and opened in PayActivity, and
     * this screen stays open; any other code shows the server message.
     */
    public final void submitOrder(){

        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        // One CONSULT_CONFIRM_PAY event, tagged with the app version and platform.
        Countly.sharedInstance().events().recordEvent("CONSULT_CONFIRM_PAY", segmentation, 1);

        // The dialog cannot be cancelled, so only the handler message sent from the callbacks
        // closes it.
        showDialg();
        submitting = true;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        // The name is sent as typed, while the phone and remark below are trimmed.
        params.put("name", nameEdit.getText().toString());
        params.put("mobilephone", phoneEdit.getText().toString().trim());
        params.put("guide_id", "" + guideId);
        params.put("type", orderType);
        // Maps gender 0 to "M" and 1 to "F".
        params.put("gender", gender == 0 ? "M" : "F");
        params.put("birthday", birthdayText.getText().toString());
        // Category, name and amount all come from the first service, the same one shown on the
        // price labels.
        params.put("service_category", guide.getService_list().get(0).getCategoryId());
        params.put("service_name", guide.getService_list().get(0).getName());
        // The slot is looked up in the day that was shown when it was picked, using
        // selectedHourIndex as the slot index.
        params.put("time_category", hourList.get(pickedDayIndex).getHour().get(selectedHourIndex).getCategory_id());
        // The date comes from the day entry, and the time and category from the slot within it.
        params.put("yuyue_date", hourList.get(pickedDayIndex).getDate());
        params.put("yuyue_time", hourList.get(pickedDayIndex).getHour().get(selectedHourIndex).getTime());
        params.put("amount", "" + guide.getService_list().get(0).getPrice());
        params.put("source", "Android");
        params.put("remark", askEdit.getText().toString().trim());
        // Built by the pay handler just before this method is called.
        params.put("question_type", questionType);

        final String configUrl = UrlBuilder.appendAppParams("https://api.consult.example/apiv3/app/a2i/oc/guide/order/add");
        new AuthRequest(context, Request.Method.POST, configUrl, "guide_order_add", params, "", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                submitting = false;
                // Message 1 makes the handler close the progress dialog.
                handler.sendMessage(handler.obtainMessage(1, true));
                Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("result=", s);
                submitting = false;
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    JSONObject obj = new JSONObject(s);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = obj.getInt("code");
                    // Only code 0 leads on to payment. The order id fills both id fields, the
                    // service name is both subject and body, and the amount is both price and
                    // original price.
                    if (code == 0) {
                        JSONObject jsonObject = obj.getJSONObject("data");
                        JSONObject orderObj = jsonObject.getJSONObject("order");
                        Product product = new Product();
                        product.setId(orderObj.getString("id"));
                        product.setOrderId(orderObj.getString("id"));
                        product.setSubject(orderObj.getString("serviceName"));
                        product.setBody(orderObj.getString("serviceName"));
                        product.setPrice(orderObj.getString("amount"));
                        product.setOrginPrice(orderObj.getString("amount"));
                        product.setOrderType(OrderType.GUIDE_PAY.getValue());
                        Intent intent = new Intent(context, PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Dials through the hidden telephony interface by reflection. Lookup and invoke failures are
     * printed, and the system dialer is opened instead.
     */
    public final void dialNumber(String number){
        Method method = null;
        try {
            // Either caught exception leaves method null, which sends the call to the system
            // dialer below.
            method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method == null) {
            SystemUtils.openDialer(TeacherOrderActivity.this, number);
            return;
        }
        try {
            //getITelephony() 返回ITelephony接口
            Object invoke = method.invoke((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            Class<?> telephonyService = invoke.getClass();//得到iTelephony的类
            Method m = telephonyService.getDeclaredMethod("dial", String.class);//得到iTelephony中的dial()方法
            m.invoke(invoke, number);
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught reflection exceptions.
        SystemUtils.openDialer(TeacherOrderActivity.this, number);
    }

    /**
     * Reuses one dialog instance across submissions; it is non-cancelable, so only handler message
     * 1 closes it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

}

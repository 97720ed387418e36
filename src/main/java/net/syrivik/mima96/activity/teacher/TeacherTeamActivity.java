/*
 * Shows a searchable team of teachers split into four sections, all loaded from one list endpoint.
 * onCreate builds the search-box watcher, binds the views and click handlers, then calls
 * getTeacherList. Each accepted edit of the search box updates keywordQuery and calls
 * getTeacherList again. A successful response refills the four GuidesNew lists in place, and
 * populateListFor rebuilds each section's rows from them: section 1 uses one row layout and
 * sections 2 to 4 share another. Tapping a row or a section header opens a detail or full-list
 * screen, passing the section number as the "type" extra.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTeamActivity extends Activity {

    public Context context;
    public ImageButton backButton;
    public EditText searchEdit;

    public TextView joinTeamButton;
    public TextWatcher watcher;
    public RelativeLayout typeLayout1;
    public RelativeLayout typeLayout2;
    public RelativeLayout typeLayout3;
    public RelativeLayout typeLayout4;
    public LinearLayout listContainer1;
    public LinearLayout listContainer2;
    public LinearLayout listContainer3;
    public LinearLayout listContainer4;

    public ProgressBar progressBar;
    public TextView warningText;

    public ScrollView scrollView;
    /**
     * Set in onCreate to show R.drawable.icon while loading, for an empty URI and on failure,
     * caching in both memory and disk. Every row image in populateListFor uses it, so it must be
     * built before the first rows are drawn.
     */
    public DisplayImageOptions imageOptions;
    /**
     * The four lists are cleared and refilled in place on each successful load, and row click
     * listeners read them again when tapped. teacherList feeds section 1, lmsList section 2,
     * mzyList section 3 and ohList section 4.
     */
    public List<GuidesNew> teacherList = new ArrayList<>();
    public List<GuidesNew> lmsList = new ArrayList<>();
    public List<GuidesNew> mzyList = new ArrayList<>();
    public List<GuidesNew> ohList = new ArrayList<>();
    public int pageNo=1;
    /**
     * Either empty or "?keyword=<encoded text>". It is appended straight to the list path, so typing "ab"
     * gives ".../guide/team/list?keyword=ab" before the app params are added.
     */
    public String keywordQuery = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_team_activity);
        //图片加载配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon)
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        context = this;
        // Assigned before initView because initView registers this field on the search box;
        // reversing the order would register a null listener.
        watcher = new TextWatcher() {
            private int savedSelection;
            private int changeStart;
            private int beforeCount;

            // Raised just before the watcher writes text back itself. The nested onTextChanged
            // caused by that setText clears it, so only that one re-entrant change skips the
            // snapshot and the validation.
            private boolean suppressChange;
            // Field text as it was before the current edit, captured in beforeTextChanged and
            // written back when a multi-character insert is rejected.
            private String previousText;
            // Tells the outer afterTextChanged of a rejected edit to return without searching.
            private boolean restoredText;


            // Scans the whole field text, not only the inserted part, and stops at the first char
            // that fails isValidXmlChar. An empty string returns false.
            public boolean containsInvalidChar(String text) {
                for (int i = 0, n = text.length(); i < n; i++) {
                    if (!isValidXmlChar(text.charAt(i))) {
                        return true;
                    }
                }
                return false;
            }


            // Accepts 0, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Because it tests single
            // UTF-16 chars, any surrogate half (0xD800 to 0xDFFF), such as either half of an
            // emoji, fails. So do 0xFFFE, 0xFFFF and other control chars below 0x20.
            public final boolean isValidXmlChar(char c) {
                return (c == 0) ||
                        (c == 0x9) ||
                        (c == 0xA) ||
                        (c == 0xD) ||
                        ((c >= 0x20) && (c <= 0xD7FF)) ||
                        ((c >= 0xE000) && (c <= 0xFFFD)) ||
                        ((c >= 0x10000) && (c <= 0x10FFFF));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The snapshot is skipped during the watcher's own restore, so previousText keeps
                // the text from before the rejected edit.
                if (!suppressChange) {
                    savedSelection = searchEdit.getSelectionEnd();
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("TAG", "onTextChanged: " + s.toString());
                if (!suppressChange) {
                    // Only edits that insert two or more chars at once, such as a paste or an
                    // input-method commit, are validated. A single typed char passes unchecked.
                    if (count >= 2) {
                        if (containsInvalidChar(s.toString())) {
                            // Android's setText calls this watcher synchronously. The nested
                            // beforeTextChanged skips the snapshot, the nested onTextChanged
                            // clears this flag, and the nested afterTextChanged still sees
                            // restoredText as false, so it searches with the restored text.
                            // restoredText is raised only after setText returns, so the outer
                            // afterTextChanged for the rejected text then returns early. The net
                            // result is one search, for previousText.
                            suppressChange = true;
                            Toast.makeText(TeacherTeamActivity.this.context, TeacherTeamActivity.this.getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                            searchEdit.setText(previousText);
                            restoredText = true;
                            Editable editable = searchEdit.getText();
                            if (Objects.nonNull(editable)) {
                                // Puts the caret at the end of the restored text.
                                Selection.setSelection(editable, editable.length());
                            }
                        }
                    }
                } else {
                    // Reached only from the nested callback fired by the restoring setText above.
                    suppressChange = false;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (restoredText) {
                    restoredText = false;
                    return;
                }
                // Every accepted edit, including clearing the box, starts a new request. For
                // example, typing "a b" gives "?keyword=a%20b", because Uri.encode escapes the
                // space. An empty box clears the query, so the full list is loaded.
                if (s.length() > 0) {
                    keywordQuery = "?keyword=" + Uri.encode(s.toString());
                    getTeacherList();
                }else {
                    keywordQuery = "";
                    getTeacherList();
                }

            }
        };


        initView();
        bindClickListeners();
        getTeacherList();
    }

    public void getTeacherList() {

        String url = UrlBuilder.appendAppParams("https://api.teacherapp.example/apiv3/app/a2i/guide/team/list" + keywordQuery);

        Log.i("url=",url);

        // No handle to the request is kept, so a search started by an earlier keystroke is not
        // cancelled by a later one. Both callbacks below update the shared views and lists
        // directly.
        new AuthRequest(context,Request.Method.GET, url, "guide_team_list", false) {



            // Hides the spinner and the list and shows the retry message. Rows from an earlier
            // load stay in the containers but are hidden.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                TeacherTeamActivity.this.progressBar.setVisibility(View.GONE);
                TeacherTeamActivity.this.warningText.setVisibility(View.VISIBLE);
                TeacherTeamActivity.this.warningText.setText("加载出错，请刷新重试");
                TeacherTeamActivity.this.scrollView.setVisibility(View.GONE);


            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // The spinner is hidden before parsing, so it stays hidden on every success path,
                // including a non-zero code.
                TeacherTeamActivity.this.progressBar.setVisibility(View.GONE);
                try {
                    TeacherTeamActivity.this.warningText.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // Only code 0 refreshes the lists. Any other code shows the server's "message"
                    // in a toast and leaves the previous lists, rows and scroll visibility as they
                    // were.
                    if (code == 0) {
                        teacherList.clear();
                        lmsList.clear();
                        mzyList.clear();
                        ohList.clear();
                        // Ignoring unknown properties lets extra server fields map into GuidesNew
                        // without throwing.
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);

                        // All four arrays are required. If one is missing, a JSONException jumps
                        // to the catch after the lists were already cleared, while the old rows
                        // remain in the now-hidden containers.
                        JSONObject dataObj = obj.getJSONObject("data");
                        JSONArray teacherArray = dataObj.getJSONArray("teacher_list");
                        JSONArray lmsArray = dataObj.getJSONArray("lms_list");
                        JSONArray  mzyArray = dataObj.getJSONArray("mzy_list");
                        JSONArray  ohArray = dataObj.getJSONArray("oh_list");

                        // Duplicates are dropped by contains, which relies on GuidesNew.equals,
                        // and the first occurrence is kept. Each list is checked on its own, so
                        // one teacher can appear in several sections.
                        if (teacherArray.length() > 0) {
                            for (int i = 0; i < teacherArray.length(); i++) {
                                GuidesNew teacher = mapper.readValue(teacherArray.getJSONObject(i).toString(), GuidesNew.class);
                                if (!teacherList.contains(teacher)) {
                                    teacherList.add(teacher);
                                }
                            }
                        }

                        if (lmsArray.length() > 0) {
                            for (int i = 0; i < lmsArray.length(); i++) {
                                GuidesNew teacher = mapper.readValue(lmsArray.getJSONObject(i).toString(), GuidesNew.class);
                                if (!lmsList.contains(teacher)) {
                                    lmsList.add(teacher);
                                }
                            }
                        }


                        if (mzyArray.length() > 0) {
                            for (int i = 0; i < mzyArray.length(); i++) {
                                GuidesNew teacher = mapper.readValue(mzyArray.getJSONObject(i).toString(), GuidesNew.class);
                                if (!mzyList.contains(teacher)) {
                                    mzyList.add(teacher);
                                }
                            }
                        }

                        if (ohArray.length() > 0) {
                            for (int i = 0; i < ohArray.length(); i++) {
                                GuidesNew teacher = mapper.readValue(ohArray.getJSONObject(i).toString(), GuidesNew.class);
                                if (!ohList.contains(teacher)) {
                                    ohList.add(teacher);
                                }
                            }
                        }

                        // Rows are rebuilt only after all four lists are filled. An exception
                        // thrown while building rows, for example from a null getGoodAt, also
                        // reaches the catch below and hides the scroll view.
                        populateListFor(listContainer1, 1);
                        populateListFor(listContainer2, 2);
                        populateListFor(listContainer3, 3);
                        populateListFor(listContainer4, 4);
                        TeacherTeamActivity.this.scrollView.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Covers JSON, Jackson and row-building failures alike, showing the same retry
                    // message as onError.
                    e.printStackTrace();
                    TeacherTeamActivity.this.warningText.setVisibility(View.VISIBLE);
                    TeacherTeamActivity.this.warningText.setText("加载出错，请刷新重试");
                    TeacherTeamActivity.this.scrollView.setVisibility(View.GONE);


                }
            }

        };



    }


    /**
     * Must run after setContentView so that findViewById finds the views, and after watcher is
     * assigned.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        joinTeamButton=(TextView) findViewById(R.id.join_team);
        searchEdit =(EditText) findViewById(R.id.name_edit);
        searchEdit.addTextChangedListener(this.watcher);
        typeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        typeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        typeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        typeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        listContainer1 = (LinearLayout) findViewById(R.id.linearLayout1);
        listContainer2 = (LinearLayout) findViewById(R.id.linearLayout2);
        listContainer3 = (LinearLayout) findViewById(R.id.linearLayout3);
        listContainer4 = (LinearLayout) findViewById(R.id.linearLayout4);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warningText=(TextView) findViewById(R.id.warning);
    }

    /**
     * Depends on the views set in initView; calling it first would dereference null buttons and
     * layouts.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherTeamActivity.this.finish();
            }

        });
        joinTeamButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 游客需先登录
                if (CrashApplication.isGuester()) {
                    Intent it = new Intent(context, LoginByWxActivity.class);
                    startActivity(it);
                } else {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion","Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    // Records an ADD_TEAM event with count 1, carrying the app version and
                    // platform, only for logged-in users and just before TeacherAddActivity opens.
                    Countly.sharedInstance().events().recordEvent("ADD_TEAM", segmentation, 1);

                    Intent it = new Intent(context, TeacherAddActivity.class);
                    startActivity(it);
                }

            }

        });
        // Each section header opens TeacherListActivity with the section number as a string. For
        // example, typeLayout3 passes "3", the section built from mzyList.
        typeLayout1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TeacherListActivity.class);
                it.putExtra("type","1");
                startActivity(it);
            }

        });

        typeLayout2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TeacherListActivity.class);
                it.putExtra("type","2");
                startActivity(it);
            }

        });

        typeLayout3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TeacherListActivity.class);
                it.putExtra("type","3");
                startActivity(it);
            }

        });

        typeLayout4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TeacherListActivity.class);
                it.putExtra("type","4");
                startActivity(it);
            }

        });

    }

    /**
     * Always removes the container's existing children first, so repeated loads replace rows
     * instead of adding to them. viewType 1 inflates teacher_team_item1 from teacherList. Values
     * 2, 3 and 4 inflate teacher_team_item2 from lmsList, mzyList or ohList. Any other value
     * leaves a fresh empty list, so the container is only cleared.
     */
    public final void populateListFor(LinearLayout listContainer, final int viewType) {

        if (viewType == 1) {
            listContainer.removeAllViews();
            if (teacherList.size() > 0) {
                // One params object is shared by every row of this container: full width, wrapped
                // height, weight 1 and zero margins.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(0, 0, 0, 0);
                for (int i = 0; i < teacherList.size(); i++) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.teacher_team_item1, listContainer, false);
                    TeacherViewHolder holder = new TeacherViewHolder();
                    holder.rootLayout=(RelativeLayout) itemView.findViewById(R.id.relativeLayout);
                    holder.guideNameText = (TextView) itemView.findViewById(R.id.guide_name);
                    holder.guideTypeText = (TextView) itemView.findViewById(R.id.guide_type);
                    holder.guideIntroText = (TextView) itemView.findViewById(R.id.guide_intro);
                    holder.detailLayout=(LinearLayout)itemView.findViewById(R.id.detail);
                    holder.coverImage = (RoundHomeImgView) itemView.findViewById(R.id.guide_img);
                    final GuidesNew teacher = teacherList.get(i);
                    ImageLoader.getInstance().displayImage(teacher.getCoverPath(), holder.coverImage, imageOptions);

                    holder.guideNameText.setText(teacher.getName());
                    holder.guideIntroText.setText(teacher.getBrief());
                    // Commas in the specialties become separators, e.g. "A,B,C" shows as "A | B |
                    // C".
                    holder.guideTypeText.setText(teacher.getGoodAt().replace(",", " | "));

                    // Only the index is captured; the listener reads teacherList at tap time,
                    // which matches the rows because the rows are rebuilt after every refill.
                    final int position = i;
                    holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> segmentation = new HashMap<>();
                            segmentation.put("appVersion","Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", segmentation, 1);

                            Intent it = new Intent(TeacherTeamActivity.this.context, TeacherInforActivity.class);
                            it.putExtra("id", teacherList.get(position).getUserId());
                            it.putExtra("type", "1");
                            startActivity(it);
                        }
                    });
                    itemView.setTag(holder);
                    listContainer.addView(itemView, params);

                }
            }
        }else {
            // This empty list is kept only when viewType matches none of 2, 3 or 4.
            List<GuidesNew> list = new ArrayList<GuidesNew>();
            if (viewType == 2) {
                list = lmsList;
            } else if (viewType == 3) {
                list = mzyList;
            } else if (viewType == 4) {
                list = ohList;
            }
            listContainer.removeAllViews();
            if (list.size() > 0) {
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(0, 0, 0, 0);
                for (int i = 0; i < list.size(); i++) {
                    TeacherViewHolder holder = new TeacherViewHolder();
                    View itemView = LayoutInflater.from(this).inflate(R.layout.teacher_team_item2, listContainer, false);
                    holder.rootLayout=(RelativeLayout) itemView.findViewById(R.id.relativeLayout);
                    holder.nameText=(TextView)itemView.findViewById(R.id.name);
                    holder.desText=(TextView)itemView.findViewById(R.id.des);
                    holder.goodAtText=(TextView)itemView.findViewById(R.id.goodAt);
                    holder.avatarImage=(RoundHomeImgView) itemView.findViewById(R.id.image);
                    holder.genderBackground=(ImageView) itemView.findViewById(R.id.imageView);
                    GuidesNew teacher = list.get(i);
                    ImageLoader.getInstance().displayImage(teacher.getCoverPath(), holder.avatarImage, imageOptions);

                    holder.nameText.setText(teacher.getName());
                    holder.desText.setText(teacher.getHonor());
                    // For example, "A,B" shows as "专长领域: A·B".
                    holder.goodAtText.setText("专长领域: " + teacher.getGoodAt().replace(",", "·"));

                    // "M" selects the male background. "F", any other value, null and blank all
                    // select the female one.
                    if (StringUtils.isNotBlank(teacher.getGender())) {
                        if ("M".equals(teacher.getGender())) {
                            holder.genderBackground.setBackgroundResource(R.drawable.teacher_team_bg_m);
                        } else if ("F".equals(teacher.getGender())) {
                            holder.genderBackground.setBackgroundResource(R.drawable.teacher_team_bg_f);
                        } else {
                            holder.genderBackground.setBackgroundResource(R.drawable.teacher_team_bg_f);
                        }
                    } else {
                        holder.genderBackground.setBackgroundResource(R.drawable.teacher_team_bg_f);
                    }
                    final int position = i;
                    // This is the field's own list object, not a copy, so the tap reads its
                    // contents at that moment.
                    final List<GuidesNew> finalList = list;
                    holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Map<String, Object> segmentation = new HashMap<>();
                            segmentation.put("appVersion","Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", segmentation, 1);


                            Intent it = new Intent(TeacherTeamActivity.this.context, TeacherInforActivity.class);
                            // The "type" extra mirrors viewType. With the calls in getTeacherList,
                            // only section 3 reaches the else branch.
                            if (viewType == 2) {

                                it.putExtra("id", finalList.get(position).getUserId());
                                it.putExtra("type", "2");
                            } else if (viewType == 4) {
                                it.putExtra("id", finalList.get(position).getUserId());
                                it.putExtra("type", "4");
                            } else {
                                it.putExtra("id", finalList.get(position).getUserId());
                                it.putExtra("type", "3");
                            }
                            startActivity(it);
                        }
                    });
                    itemView.setTag(holder);
                    listContainer.addView(itemView, params);

                }
            }
        }
    }

    /**
     * Holds one row's views and is stored as that row's tag. Section 1 rows fill coverImage and
     * the guide texts, while other sections fill nameText, desText, goodAtText, avatarImage and
     * genderBackground. Both row kinds use rootLayout as the tap target.
     */
    public class TeacherViewHolder {
        public RoundHomeImgView coverImage;
        public TextView  guideNameText;
        public TextView   guideTypeText;
        public TextView  guideIntroText;
        public LinearLayout detailLayout;
        public TextView subtitleText;
        public TextView captionText;
        public TextView nameText;
        public TextView desText;
        public TextView goodAtText;
        public RoundHomeImgView avatarImage;
        public ImageView genderBackground;
        public RelativeLayout rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts Countly's session tracking while the activity is visible; onStop ends it, pairing
        // the two calls.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}

/*
 * Shows one group of tags fetched from the server as a wrapping chip grid, lets the user pick
 * tags, and posts the picks back. onCreate builds the views and adapter, wires the listeners, then
 * loads the tag list into the shared tags list. Clicks toggle tag ids in positionSet, which the
 * adapter also holds. The submit button turns those ids into UserSeleTag entries, and submitTags
 * sends them as indexed form fields. The loading flag and progress dialog turn away a second
 * submit while one is in flight, and a code of 0 opens the success screen and closes this one.
 */
package net.syrivik.mima96.activity.uc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import app.ui.selector.TagSelectAdapter;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.uc.UserSeleTag;
import net.syrivik.mima96.domain.uc.UserTag;
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class V10UserTag2Activity extends BaseActivity {

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private TagSelectAdapter tagAdapter;
    private Context context;
    private List<UserTagType> tagTypes = new ArrayList<UserTagType>();
    private ProgressBar progressBar;
    /**
     * True from the moment submitTags starts a request until either callback returns; the submit
     * listener refuses to send again while it is set.
     */
    private boolean loading = false;
    /**
     * Tags of the first tag type in the server response, in response order; its index is the
     * position the click listener receives from the adapter.
     */
    private List<UserTag> tags = new ArrayList<UserTag>();
    /**
     * Rebuilt on each submit press from tags and positionSet; submitTags reads it and stops if it
     * is empty.
     */
    private List<UserSeleTag> selectedTags;
    /**
     * Holds tag ids, not adapter positions; this same set object is passed to TagSelectAdapter in
     * initView, and notifyDataSetChanged is called after each change to it.
     */
    public Set<Integer> positionSet = new HashSet<Integer>();
    /**
     * Stays true until a toggle leaves positionSet empty; after that, clicks use the
     * clear-then-toggle path in the click listener.
     */
    private boolean firstClick = true;
    private TextView submitButton;
    private ProgressDialog progressDialog;
    private ObservableScrollView scrollView;
    /**
     * Tag names added and removed alongside the ids in toggleTag.
     */
    public Set<String> checkTYpeNameSet = new HashSet<String>();

    /**
     * Runs only from the submit listener after it has built selectedTags and checked the loading
     * flag, so the empty check here is a second guard.
     */
    private void submitTags() {
        if(selectedTags.size() == 0) {
            return;  // 当一个都没有选
        }

        this.showDialg();  // 显示加载对话框
        // Set before the request is created so a quick second press of submit is turned away by
        // the listener's loading check.
        this.loading = true;

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/v10/formSave");
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));

        // Each selection becomes three fields sharing one index, so the server can bind them as a
        // list; for example two picks give six tag fields plus userId.
        for(int i = 0; i < selectedTags.size(); i++) {
            UserSeleTag userSeleTag = selectedTags.get(i);
            params.put("tagList[" + i + "].tagId", "" + userSeleTag.getTagId());
            params.put("tagList[" + i + "].tagId2", "" + userSeleTag.getTagId2());
            params.put("tagList[" + i + "].tagTypeId", "" + userSeleTag.getTagTypeId());
        }

        Log.i("url=", url);
        Log.i("params=", params.toString());

        // The request is sent by constructing it; both callbacks clear loading and dismiss the
        // dialog so the form can be submitted again after a failure.
        new AuthRequest(this.context, Request.Method.POST, url, "tag_formSave", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                loading = false;
                if(progressDialog.isShowing()) progressDialog.dismiss();
                error.printStackTrace();
                ToastUtil.showCenterToast(V10UserTag2Activity.this.context, V10UserTag2Activity.this.getString(R.string.tag_create_fail));
            }

            @Override
            public void onSuccess(String data) {
                Log.i("result=", data);
                loading = false;
                if(progressDialog.isShowing()) progressDialog.dismiss();
                // Only a code of 0 counts as success; it opens the success screen and finishes
                // this activity so back does not return to the form. A body that fails to parse is
                // only logged, with no toast.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if(code == 0) {
                        Intent intent = new Intent(V10UserTag2Activity.this.context, V10UserTagSuccessActivity.class);
                        startActivity(intent);
                        V10UserTag2Activity.this.finish();
                    } else {
                        ToastUtil.showCenterToast(V10UserTag2Activity.this.context, V10UserTag2Activity.this.getString(R.string.tag_create_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void bindEvents() {
        // 后退
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出事件
                V10UserTag2Activity.this.finish();
            }
        });

        // The position is an index into tags, the list the adapter was built with and getList
        // fills.
        this.tagAdapter.setOnTagClickListener(new TagSelectAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("tag.position", String.valueOf(position));
                if(V10UserTag2Activity.this.firstClick) {
                    toggleTag(position);        //点击一次
                } else {
                    // After that, a click on a tag whose id positionSet does not already contain clears
                    // the whole selection first. The click then starts a fresh selection of one.
                    if(!V10UserTag2Activity.this.positionSet.contains(V10UserTag2Activity.this.tags.get(position).getId())) {
                        V10UserTag2Activity.this.positionSet.clear();       //清空「所有选择的」
                    }
                    toggleTag(position);  // 正常点击
                }
            }
        });

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交
                Log.i("submit.positionSet", positionSet.toString());   //所有已勾选的tagId
                // Example: with positionSet holding 5 and 9 and tags whose ids are 9, 3 and 5 in
                // that order, the loops below add 9 then 5, so selectedTags follows the order of
                // tags, not of the set; ids in the set with no matching tag are dropped.
                selectedTags = new ArrayList<UserSeleTag>();

                // 将tag列表里面相关联的数据
                for(UserTag tag : (List<UserTag>)V10UserTag2Activity.this.tags) {
                    // Every tag is checked against every selected id, so the work grows with tags
                    // times selections.
                    for(Integer take_number : V10UserTag2Activity.this.positionSet) {       //take_number，是被勾选的tagId
                        if(take_number == tag.getId()) {                //如果已勾选的等于标签id的话
                            UserSeleTag userSeleTag = new UserSeleTag();
                            userSeleTag.setTagTypeId(tag.getTagTypeId()); // 获取上级的tagTypeId
                            userSeleTag.setTagId(take_number);  // 设置tagId
                            selectedTags.add(userSeleTag);
                        }
                        System.out.println(take_number);
                    }
                }

                //上面是写入，下面是提交

                // submit
                Log.i("submit", selectedTags.toString());
                for(UserSeleTag userSeleTag : selectedTags) {
                    Log.i("submit.userSeleTag", userSeleTag.getTagId() + "");
                }
                // Empty here means nothing was picked or the picked ids no longer match any loaded
                // tag.
                if(selectedTags.size() == 0) {
                    Toast.makeText(V10UserTag2Activity.this.context, "请选择", Toast.LENGTH_SHORT).show();  // 当一个都没有选
                    return;
                }

                if(V10UserTag2Activity.this.loading) {
                    // 正在加载
                    Toast.makeText(V10UserTag2Activity.this.context, V10UserTag2Activity.this.getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 提交数据
                V10UserTag2Activity.this.submitTags();                 //提交tags
            }
        });
    }

    /**
     * Flips membership of the tag's id and its name together, then redraws the whole grid since
     * the chip's selected state has changed.
     */
    private void toggleTag(int position) {
        UserTag tag = this.tags.get(position);
        if(positionSet.contains(tag.getId())) {
            positionSet.remove(tag.getId());  // 取消
            checkTYpeNameSet.remove(tag.getTagName());  //标签名存在就删除
        } else {
            positionSet.add(tag.getId());
            checkTYpeNameSet.add(tag.getTagName());     //添加标签名
        }
        // Both branches redraw; the empty branch also ends the first-click phase, so emptying the
        // selection once switches later clicks to the path in the click listener that clears other
        // picks.
        if(positionSet.size() == 0) {
            this.tagAdapter.notifyDataSetChanged();
            firstClick = false;
        } else {
            this.tagAdapter.notifyDataSetChanged();
        }
        //所有已点击列表
        Log.i("info", positionSet.toString());
    }
    /**
     * Must run after context is set and before bindEvents, which attaches listeners to the button
     * and adapter created here.
     */
    private void initView() {
        this.backButton = (ImageButton)findViewById(R.id.back_btn);
        this.backButton.setVisibility(View.VISIBLE);
        this.scrollView = (ObservableScrollView)findViewById(R.id.scrollView);
        this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
        this.submitButton = (TextView)findViewById(R.id.submit_btn);

        // 容器
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        // 主轴为水平方向，起点在左端。
        layoutManager.setFlexDirection(FlexDirection.ROW);
        // 按正常方向换行
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        // 主轴的起点对齐。
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        //Adapter
        this.tagAdapter = new TagSelectAdapter(this.context, this.tags, positionSet);
        this.recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // Rows of chips laid left to right that wrap onto a new line when a row is full.
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.tagAdapter);
    }

    /**
     * Loads the tag list once from onCreate. On a network error both the spinner and the scroll
     * area are hidden, leaving an empty screen.
     */
    public void getList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/v10/tagList2?userId=" + CrashApplication.getInstance().getUid());

        Log.i("url=", url);
        new AuthRequest(this.context, Request.Method.GET, url, "recharge", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V10UserTag2Activity.this.progressBar.setVisibility(View.GONE);
                V10UserTag2Activity.this.scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String data) {
                Log.i("aaa", data);
                V10UserTag2Activity.this.progressBar.setVisibility(View.GONE);
                try {
                    // Cleared before parsing so a repeat call does not stack tags; the adapter is
                    // notified only on the success path below.
                    V10UserTag2Activity.this.tags.clear();
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if(code == 0) {
                        V10UserTag2Activity.this.scrollView.setVisibility(View.VISIBLE);

                        ObjectMapper objectMapper = new ObjectMapper();
                        // Lets UserTag ignore server fields it has no property for instead of
                        // throwing.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray tagList = jsonObject.getJSONObject("data").getJSONArray("tagTypeList");
                        if(tagList.length() > 0) {
                            // 只取第一个标签类型下的标签
                            JSONArray subArray = tagList.getJSONObject(0).getJSONArray("tags");
                            for(int j = 0; j < subArray.length(); j++) {
                                UserTag subTagType = objectMapper.readValue(subArray.getJSONObject(j).toString(), UserTag.class);       //json转换成java对象
                                // Skips a tag the list already contains, as judged by UserTag's
                                // equals, so a repeated entry in the response shows only once.
                                if(V10UserTag2Activity.this.tags.contains(subTagType)) {continue;}
                                V10UserTag2Activity.this.tags.add(subTagType);
                            }

                            V10UserTag2Activity.this.tagAdapter.notifyDataSetChanged();
                            V10UserTag2Activity.this.submitButton.setVisibility(View.VISIBLE);
                        } else {
                            // With no tag types the submit button stays hidden, since nothing
                            // could be selected.
                            V10UserTag2Activity.this.submitButton.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code shows the server's message; the scroll area keeps
                        // whatever visibility it had.
                        Toast.makeText(V10UserTag2Activity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the full member record for the current uid and stores its user field as a string
     * under LOCAL_USER_INFOS on the application object; errors and parse failures are only logged.
     */
    public void getServerUser() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject user_row = jsonObject.getJSONObject("data");
                    String user = user_row.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
        Log.e("app", this.getClass().getSimpleName() + "------" + "" + "initSystemBar");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the anonymous listeners and request callbacks use it for toasts
        // and intents; it must be set before initView builds the adapter with it.
        this.context = this;
        this.initView();
        this.bindEvents();
        // Started last so the response finds the adapter and submit button already in place.
        this.getList();

        initSystemBar();
    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_user_tag2;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call below so the analytics session follows the
        // activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Reuses one dialog for the activity's life, creating it on first use; the isShowing check
     * avoids calling show on a dialog already visible.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.input_submiting));

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}

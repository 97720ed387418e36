/*
 * Loads one group of user tags from the server, shows them in a RecyclerView, lets the user pick
 * tags and posts the picked ones back. onCreate stores the context, builds the views, wires the
 * listeners and then starts getList, which fills tagList and refreshes the adapter. Taps change
 * the ids held in positionSet. The submit button turns those ids into UserSeleTag entries, and
 * uploadSelectedTags posts them as indexed form fields; on success it opens V10UserTagSexActivity
 * and closes this screen. The submitting flag and the progress dialog stop a second post while one
 * is in flight.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.ui.selector.TagSelectAdapterAlt;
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
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class V10UserTag4Activity extends BaseActivity {


    public TagSelectAdapterAlt adapter;
    public RecyclerView recyclerView;
    public ImageButton backButton;
    public TextView submitButton;
    /**
     * Holds only the tags of the first tag type returned by getList, and its indexes are the
     * positions passed to the click listener, so toggleTag reads it by position.
     */
    public List<UserTag> tagList = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * Set true at the start of uploadSelectedTags and set false again in both request callbacks;
     * the submit listener reads it through isSubmitting to refuse a second post.
     */
    public boolean submitting = false;
    /**
     * Holds tag ids from UserTag.getId(), not adapter positions; toggleTag adds and removes them
     * and the submit listener matches them against tagList.
     */
    public Set<Integer> positionSet = new HashSet<>();
    public ObservableScrollView scrollView;
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * Rebuilt from scratch on every submit click, so it stays null until the first click.
     */
    public List<UserSeleTag> selectedTags;


    /**
     * Starts false and toggleTag sets it false again whenever the selection becomes empty; while
     * it is false the click listener keeps at most one tag selected.
     */
    public boolean singleSelect = false;

    /**
     * Names of the selected tags, kept in step with positionSet by toggleTag.
     */
    public Set<String> checkTYpeNameSet = new HashSet<>();

    @Override
    public void initSystemBar() {
        super.initSystemBar();
        Log.e("app", getClass().getSimpleName() + "------initSystemBar");
    }



    /**
     * Needs context to be set first, because the adapter is built with it; onCreate assigns
     * context before calling this.
     */
    private void initView() {

        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);

        // 提交
        submitButton = findViewById(R.id.submit_btn);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is given tagList and positionSet, and every later change to either is
        // followed by notifyDataSetChanged so the list redraws.
        adapter = new TagSelectAdapterAlt(context, tagList, positionSet);
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);


    }

    /**
     * Relies on initView having created the adapter and both buttons, otherwise these setters
     * would hit null fields.
     */
    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10UserTag4Activity.this.finish();
            }
        });

        adapter.setOnTagClickListener(new TagSelectAdapterAlt.OnTagClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                Log.i("tag.position", String.valueOf(position));

                if (singleSelect) {
                    // 单选
                    toggleTag(position);
                } else {
                    // Tapping an unselected tag first empties the set, so only that tag ends up
                    // selected, while tapping the selected tag removes it. With {5}, tapping tag 7
                    // gives {7}, and tapping 7 again gives {}.
                    if (!positionSet.contains(tagList.get(position).getId())) {
                        // 这个还没有选中,则清空元素,只保留一个(这样切换为单选)
                        positionSet.clear();
                    }
                    toggleTag(position);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("submit.positionSet", positionSet.toString());
                // The outer loop walks tagList, so entries come out in list order, not tap order,
                // and an id that is not in tagList adds nothing.
                selectedTags = new ArrayList<>();
                for (Object object : tagList) {
                    net.syrivik.mima96.domain.uc.UserTag tag = (net.syrivik.mima96.domain.uc.UserTag) object;
                    for (Integer tagId : positionSet) {
                        // 选中的标签
                        if (tagId == tag.getId()) {
                            UserSeleTag userSeleTag = new UserSeleTag();
                            userSeleTag.setTagTypeId(tag.getTagTypeId());
                            userSeleTag.setTagId(tagId);
                            selectedTags.add(userSeleTag);
                        }
                        System.out.println(tagId);
                    }
                }
                Log.i("submit", selectedTags.toString());




                for (UserSeleTag seleTag:selectedTags){
                    Log.i("submit.userSeleTag", seleTag.getTagId()+"");
                }
                // An empty selection only shows a prompt, and no request is sent.
                if (selectedTags.size() == 0) {
                    Toast.makeText(getContext(V10UserTag4Activity.this), "请选择", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A post that is still running blocks a new one; the user gets the please-wait
                // message instead.
                if (isSubmitting(V10UserTag4Activity.this)) {
                    Toast.makeText(getContext(V10UserTag4Activity.this), getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadSelectedTags();
            }
        });
    }

    /**
     * Expects selectedTags to have been built by the submit listener; an empty list returns before
     * the dialog is shown or the flag is set.
     */
    private void uploadSelectedTags() {
        if (selectedTags.size() == 0) {
            return;
        }
        showDialg();
        // The flag is raised before the request is built, so a second tap during the call is
        // turned away by the submit listener.
        submitting = true;
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/v10/formSave");
        // Sends userId plus three fields per tag, indexed by list order. Two tags give
        // tagList[0].tagId, tagList[0].tagId2, tagList[0].tagTypeId, then the same three for
        // tagList[1], which makes seven entries in all.
        Map map = new HashMap();
        map.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        for (int i = 0; i < selectedTags.size(); i++) {
            UserSeleTag userSeleTag=selectedTags.get(i);
            map.put("tagList[" + i + "].tagId", "" + userSeleTag.getTagId());
            map.put("tagList[" + i + "].tagId2", "" + userSeleTag.getTagId2());
            map.put("tagList[" + i + "].tagTypeId", "" + userSeleTag.getTagTypeId());
        }
        Log.i("url=", url);
        Log.i("params=", map.toString());
        // The request object is created here and no reference is kept; the two overrides below
        // handle its result.
        new AuthRequest(context, Request.Method.POST, url, "tag_formSave", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Clearing the flag and hiding the dialog lets the user tap submit again after the
                // failure message.
                submitting = false;
                if (V10UserTag4Activity.getProgressDialog(V10UserTag4Activity.this).isShowing()) {
                    V10UserTag4Activity.getProgressDialog(V10UserTag4Activity.this).dismiss();
                }
                error.printStackTrace();
                ToastUtil.showCenterToast(V10UserTag4Activity.getContext(V10UserTag4Activity.this), V10UserTag4Activity.this.getString(R.string.tag_create_fail));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                submitting = false;

                // The dialog is not null here, because showDialg created it before the request was
                // built.
                if (V10UserTag4Activity.getProgressDialog(V10UserTag4Activity.this).isShowing()) {
                    V10UserTag4Activity.getProgressDialog(V10UserTag4Activity.this).dismiss();
                }

                try {
                    JSONObject ret = new JSONObject(result);
                    // Code 0 opens the next screen and finishes this one, so pressing back does
                    // not return here. Any other code only shows the failure toast, and since the
                    // flag is already false the user can resubmit; a parse error is only printed.
                    if (ret.getInt("code") == 0) {
                        // 保存成功
                        Intent intent = new Intent(V10UserTag4Activity.getContext(V10UserTag4Activity.this), V10UserTagSexActivity.class);
                        V10UserTag4Activity.this.startActivity(intent);
                        V10UserTag4Activity.this.finish();


                    } else {
                        ToastUtil.showCenterToast(V10UserTag4Activity.getContext(V10UserTag4Activity.this), V10UserTag4Activity.this.getString(R.string.tag_create_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }



    /**
     * Flips the tag at this position in both positionSet and the name set; the position must be a
     * valid index into tagList.
     */
    private void toggleTag(int position) {
        UserTag t = (UserTag) tagList.get(position);
        if (positionSet.contains(t.getId())) {
            positionSet.remove(t.getId());
            checkTYpeNameSet.remove(t.getName());
        } else {
            positionSet.add(t.getId());
            checkTYpeNameSet.add(t.getName());
        }
        // Both branches refresh the list; an empty selection also resets singleSelect to false.
        if (positionSet.size() == 0) {
            this.adapter.notifyDataSetChanged();
            singleSelect = false;
        } else {
            this.adapter.notifyDataSetChanged();
        }
        Log.i("info", positionSet.toString());
    }


    public void getList() {
        // The user id goes in the query string. Both callbacks hide the progress bar, and the
        // error callback also hides the scroll view.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/v10/tagList4?userId=" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "recharge", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V10UserTag4Activity.getProgressBar(V10UserTag4Activity.this).setVisibility(View.GONE);
                V10UserTag4Activity.getScrollView(V10UserTag4Activity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("aaa", result);
                V10UserTag4Activity.getProgressBar(V10UserTag4Activity.this).setVisibility(View.GONE);

                try {
                    // Clear the tag list.
                    V10UserTag4Activity.getTagList(V10UserTag4Activity.this).clear();

                    JSONObject ret = new JSONObject(result);
                    if (ret.getInt("code") == 0) {
                        V10UserTag4Activity.getScrollView(V10UserTag4Activity.this).setVisibility(View.VISIBLE);

                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server properties do not make
                        // readValue fail.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        // A response without data.tagTypeList throws here; the catch below only
                        // prints it, leaving the list empty.
                        JSONArray tagTypeList = ret.getJSONObject("data").getJSONArray("tagTypeList");

                        if(tagTypeList.length()>0){
                            // Only the tags of the first tag type are shown
                            JSONObject tagTypeJsonObj = tagTypeList.getJSONObject(0);
                            JSONArray tagList = tagTypeJsonObj.getJSONArray("tags");

                            for (int j = 0; j < tagList.length(); j++) {
                                UserTag tag = mapper.readValue(tagList.getJSONObject(j).toString(), UserTag.class);
                                // contains uses UserTag.equals, so duplicates are skipped only as
                                // far as that method treats two tags as equal.
                                if (!V10UserTag4Activity.getTagList(V10UserTag4Activity.this).contains(tag)) {
                                    V10UserTag4Activity.getTagList(V10UserTag4Activity.this).add(tag);
                                }
                            }
                            V10UserTag4Activity.getAdapter(V10UserTag4Activity.this).notifyDataSetChanged();
                            V10UserTag4Activity.getSubmitButton(V10UserTag4Activity.this).setVisibility(View.VISIBLE);
                        } else {
                            // Without any tag type there is nothing to pick, so the submit button
                            // stays hidden.
                            V10UserTag4Activity.getSubmitButton(V10UserTag4Activity.this).setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code shows the server's message, and the list stays empty
                        // because it was cleared above.
                        Toast.makeText(V10UserTag4Activity.getContext(V10UserTag4Activity.this), ret.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Fetches the full member record and stores the data.user string under LOCAL_USER_INFOS; any
     * failure is only printed.
     */
    public void getServerUser() {
        // 如果修改了,刷新一下 用户缓存
        String requestUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());

        new AuthRequest(getApplicationContext(), Request.Method.GET, requestUrl, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject responseJsonObj = new org.json.JSONObject(response);
                    org.json.JSONObject data = responseJsonObj.getJSONObject("data");
                    String user = data.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * These static accessors read or write fields of the given activity; the request callbacks in
     * this class reach the activity's state through them.
     */
    public static Context getContext(V10UserTag4Activity activity) {
        return activity.context;
    }

    public static boolean isSubmitting(V10UserTag4Activity activity) {
        return activity.submitting;
    }

    public static TagSelectAdapterAlt getAdapter(V10UserTag4Activity activity) {
        return activity.adapter;
    }

    public static List getTagList(V10UserTag4Activity activity) {
        return activity.tagList;
    }

    public static ProgressBar getProgressBar(V10UserTag4Activity activity) {
        return activity.progressBar;
    }

    public static ProgressDialog getProgressDialog(V10UserTag4Activity activity) {
        return activity.progressDialog;
    }

    public static ObservableScrollView getScrollView(V10UserTag4Activity activity) {
        return activity.scrollView;
    }

    public static boolean isSingleSelect(V10UserTag4Activity activity) {
        return activity.singleSelect;
    }

    public static TextView getSubmitButton(V10UserTag4Activity activity) {
        return activity.submitButton;
    }

    public static List getSelectedTags(V10UserTag4Activity activity) {
        return activity.selectedTags;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: context must be set before initView, views before bindEvents, and the
        // list load starts last, once the adapter exists to receive the results.
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        bindEvents();
        getList();
        initSystemBar();
    }

    /**
     * Static wrappers that let code holding an activity reference change the flag, replace the
     * selection, toggle a tag or start the upload.
     */
    public static void setSubmitting(V10UserTag4Activity activity, boolean isSubmitting) {
        activity.submitting = isSubmitting;
    }

    public static void setSelectedTags(V10UserTag4Activity activity, List selectedTags) {
        activity.selectedTags = selectedTags;
    }

    public static void toggleTagAt(V10UserTag4Activity activity, int index) {
        activity.toggleTag(index);
    }

    public static void submitSelectedTags(V10UserTag4Activity activity) {
        activity.uploadSelectedTags();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_user_tag4;
    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session start here and stop in onStop follow the activity's visible
        // lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Reuses a single dialog and resets its message on each call, and only calls show when it is
     * not already showing, so repeated calls do not stack dialogs.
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

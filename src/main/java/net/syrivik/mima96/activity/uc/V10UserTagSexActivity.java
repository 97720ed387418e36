/*
 * Lets the user choose tags from the first tag type the server returns, then posts the choice and
 * moves on to the report form screen. onCreate binds the views and listeners, then getList fills
 * the shared tags list that the adapter draws. Each tap goes through toggleSelection, which
 * updates positionSet; that set holds tag ids, not list positions. The submit button builds
 * selectedTags from every tag whose id is in positionSet, and submitTags posts them as indexed
 * form fields. The submitting flag and a progress dialog stay up for the whole request.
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

import app.ui.selector.UserTagAdapter;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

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

public class V10UserTagSexActivity extends BaseActivity {
    /**
     * Rebuilt from scratch on each submit tap and then read by submitTags; it stays null until the
     * first tap.
     */
    public List<UserSeleTag> selectedTags;
    public ImageButton backButton;//返回按钮
    public RecyclerView recyclerView;//标签列表
    public TextView submitButton;//提交
    public ProgressBar progressBar;//进度条
    /**
     * Set true at the start of submitTags and reset in both request callbacks; while it is true, a
     * submit tap only shows a wait toast.
     */
    public boolean submitting = false;
    public ProgressDialog progressDialog;
    public UserTagAdapter adapter;
    public Context context;
    public ObservableScrollView scrollView;
    public List<UserTag> tags = new ArrayList<>();
    /**
     * Holds UserTag ids, not adapter positions; it is passed to the adapter in initView so the
     * adapter can see which tags are selected.
     */
    public Set<Integer> positionSet = new HashSet<>();
    /**
     * Only toggleSelection assigns it, and only to false when the selection empties; while false,
     * taps follow the single-select branch.
     */
    public boolean selectMode = false;

    /**
     * Names of the selected tags, added and removed in step with their ids in toggleSelection.
     */
    public Set<String> checkTYpeNameSet = new HashSet<>();



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initView because the adapter constructor and the request callbacks use it.
        this.context = V10UserTagSexActivity.this;
        initView();  //初始化UI
        bindEvents();// 触发事件绑定
        getList();

        initSystemBar();

    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_user_tag3;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyActivity() {

    }

    /**
     * 初始化
     */
    private void initView() {
        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        submitButton = findViewById(R.id.submit_btn);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter gets the same tags list object that getList clears and refills in place, so
        // notifyDataSetChanged is enough to redraw it.
        adapter = new UserTagAdapter(context, tags, positionSet);


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }





    /**
     * 事件绑定
     */
    private void bindEvents() {
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnTagClickListener(new UserTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                Log.i("tag.position",String.valueOf(position));
                if (selectMode) {
                    toggleSelection(position);
                }else{
                    // 单选：点击未选中的标签时先清空已选
                    if(!positionSet.contains(tags.get(position).getId())){
                        positionSet.clear();
                    }
                    toggleSelection(position);
                }

            }
        });


        // 提交标签集合
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("submit.positionSet",positionSet.toString());
                // A fresh list on each tap keeps repeated taps from adding the same tags twice.
                selectedTags = new ArrayList<>();

                // The outer loop runs over tags, so the result follows list order: with tag ids
                // [3,5,8] and a set of {8,3}, selectedTags holds tagIds 3 then 8, each with its
                // own tag's type id.
                for (UserTag tag: tags) {
                    for (int pos : positionSet) {
                        if(pos == tag.getId()){
                            UserSeleTag s = new UserSeleTag();
                            s.setTagTypeId(tag.getTagTypeId());
                            s.setTagId(pos);

                            selectedTags.add(s);
                        }
                        System.out.println(pos);
                    }
                }
                Log.i("submit",selectedTags.toString());
                for (UserSeleTag ut1 : selectedTags) {
                    Log.i("submit.userSeleTag",ut1.getTagId()+"");
                }

                // The empty check comes before the submitting check, so with nothing chosen the
                // user sees "请选择" even during a request.
                if(selectedTags.size()==0){
                    Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (submitting) {
                    // 提交中...
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                submitTags();
            }
        });
    }

    /**
     * 提交标签集合
     *
     */
    private void submitTags() {
        if (selectedTags.size() == 0) {
            return;
        }
        // 开始提交
        showDialg();
        this.submitting = true;
        String url = UrlBuilder.appendAppParams("https://api.tagapp.example/apiv3/app/uc/user/tag/v10/formSave");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));

        UserSeleTag uu = null;
        // Fields are indexed by position in selectedTags; two tags give tagList[0].tagId,
        // tagList[0].tagId2, tagList[0].tagTypeId, then the same three for tagList[1].
        for (int i = 0; i < selectedTags.size(); i++) {
            uu = selectedTags.get(i);
            params.put("tagList[" + i + "].tagId", uu.getTagId()+"");
            params.put("tagList[" + i + "].tagId2", uu.getTagId2()+"");
            params.put("tagList[" + i + "].tagTypeId", uu.getTagTypeId()+"");
        }

        Log.i("url=", url);
        Log.i("params=", params.toString());

        new AuthRequest(
                context,
                Request.Method.POST,
                url,
                "tag_formSave",
                params,
                "",
                false) {

            @Override
            public void onError(VolleyError error) {
                submitting = false;
                // progressDialog is not null here, because showDialg created it before the request
                // was built.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);

                submitting = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject respJson = new JSONObject(result);
                    // On code 0 the report form opens and this screen finishes, so Back does not
                    // return to it. Any other code shows a failure toast. A parse exception is
                    // only printed; the dialog has already been dismissed and the flag cleared.
                    if (respJson.getInt("code") == 0) {// 成功
                        Intent k = new Intent(context, V10UserReportFormActivity.class);
                        startActivity(k);
                        finish();
                    } else { // 失败
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    // 切换标签的选中状态
    private void toggleSelection(int position) {

        // The tap gives a list position; the tag found there supplies the id that is stored.
        UserTag tag = tags.get(position);
        if (positionSet.contains(tag.getId())) {
            positionSet.remove(tag.getId());
            checkTYpeNameSet.remove(tag.getTagName());
        }else{

            positionSet.add(tag.getId());
            checkTYpeNameSet.add(tag.getTagName());
        }


        // Both branches redraw the whole list; an empty selection also resets selectMode to false.
        if (positionSet.size() == 0) {
            selectMode = false;
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        Log.i("info", positionSet.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session start here is paired with the stop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    public void showDialg(){
        // Created on first use and reused after that; the message is set again each time, and show
        // is skipped if the dialog is already up.
        if(progressDialog==null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.input_submiting));
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }


    public void getList() {
        // The user id goes in the query string, with the app parameters added by UrlBuilder.
        String url = UrlBuilder.appendAppParams("https://api.tagapp.example/apiv3/app/uc/user/tag/v10/tagList3?userId="+CrashApplication.getInstance().getUid());
        Log.i("url=", url);

        new AuthRequest(
                context,
                Request.Method.GET,
                url,
                "recharge",
                false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On failure both the spinner and the content are hidden, leaving the screen
                // empty.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("aaa", result);
                progressBar.setVisibility(View.GONE);
                try {
                    // Cleared before the code check, so each response replaces the earlier
                    // contents instead of adding to them.
                    tags.clear();
                    JSONObject respJson = new JSONObject(result);
                    if (respJson.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        ObjectMapper mapper = new ObjectMapper();
                        // Fields in the response that UserTag does not declare are ignored instead
                        // of failing the parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray data = respJson.getJSONObject("data").getJSONArray("tagTypeList");

                        // Only the first entry of tagTypeList supplies tags; an empty tagTypeList
                        // hides the submit button.
                        if(data.length()>0){

                            JSONArray list = data.getJSONObject(0).getJSONArray("tags");
                            UserTag t = null;
                            for (int i = 0;i < list.length();i++){
                                t = mapper.readValue(list.getJSONObject(i).toString(),UserTag.class);
                                // Skips any entry that UserTag's equals reports as already in the
                                // list.
                                if(!tags.contains(t)){
                                    tags.add(t);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            submitButton.setVisibility(View.VISIBLE);
                        }else{
                            submitButton.setVisibility(View.GONE);
                        }

                    } else { // 失败

                        // Non-zero codes show the server's message field as a toast.
                        Toast.makeText(context, respJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

    }

    /**
     * Fetches the current user's full member info and stores the data.user JSON string under
     * LOCAL_USER_INFOS. It uses the application context, and errors are only printed.
     */
    public void getServerUser() {

        String url = UrlBuilder.appendAppParams("https://api.tagapp.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(
                getApplicationContext(),
                Request.Method.GET,
                url,
                "",
                false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject respJson = new JSONObject(result);
                    JSONObject dataJson = respJson.getJSONObject("data");
                    String userJsonStr = dataJson.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJsonStr);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
        Log.e("app", getClass().getSimpleName()+ "------initSystemBar");
    }

}

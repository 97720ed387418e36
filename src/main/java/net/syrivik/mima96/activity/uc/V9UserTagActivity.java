/*
 * Fetches a list of tag types from the server, lets the user pick tags through an adapter that
 * shares this screen's positionSet, and posts the picked tags as form fields. onCreate binds the
 * views, wires the back and submit buttons, then starts the GET that fills tagTypes. The adapter
 * holds that same list, so the fetch only has to refresh it. On submit, the entries of positionSet
 * are matched against tag and child tag ids to build UserSeleTag records, and every tag type that
 * has tags must get at least one. saveTags then posts the records and opens V9UserTag2Activity on
 * success, while the submitting flag and a progress dialog stop a second post during the first.
 */
package net.syrivik.mima96.activity.uc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.selector.ParentTagAdapter;
import app.ui.selector.UserTagTypeAdapter;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.uc.UserSeleTag;
import net.syrivik.mima96.domain.uc.UserTag;
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9UserTagActivity extends Activity {

	private ImageButton backButton;
	private TextView submitButton;
	private ObservableScrollView scrollView;
	private ProgressBar progressBar;

	private Context context;
	private UserTagTypeAdapter userTagAdapter;

	/**
	 * The same list object is handed to UserTagTypeAdapter in initViews, so it is cleared and
	 * refilled in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<UserTagType> tagTypes = new ArrayList<UserTagType>();
	private ProgressDialog progressDialog;
	/**
	 * Set just before the POST and cleared in both callbacks; while true, the submit listener
	 * refuses to start another save.
	 */
	private boolean submitting = false;

	private RecyclerView mRecyclerView;
	private ParentTagAdapter mAdapter;

	// 数据源
	private List<UserTag> mListData = new ArrayList<>();
	// 保存已选中的 Position
	private Set<Integer> positionSet = new HashSet<>();
	private boolean isChecked = false;
	/**
	 * Rebuilt on every submit tap and read by saveTags, so saveTags relies on the listener having
	 * filled it first.
	 */
	private List<UserSeleTag> userSeleTagsList;
	private Set<String> checkTYpeNameSet = new HashSet<>();

	public void getList(){

		// The query carries the current uid and the app version name from resources, and
		// UrlBuilder appends the shared app parameters.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/tagList1?userId=" + CrashApplication.getInstance().getUid() + "&source=Android&appversion=" + getString(R.string.app_version_name));
		Log.i("url=", url);

		new AuthRequest(context, Request.Method.GET, url, "recharge", false) {

			@Override
			public void onSuccess(String result) {
				Log.i("aaa", result);
				progressBar.setVisibility(View.GONE);
				try {
					tagTypes.clear();
					final JSONObject json = new JSONObject(result);
					// Code 0 means success; any other code only shows the server's message, and
					// the list area keeps its current visibility.
					if (json.getInt("code") == 0) {
						scrollView.setVisibility(View.VISIBLE);
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONArray jsonArray = json.getJSONObject("data").getJSONArray("tagTypeList");
						if (jsonArray.length() > 0) {
							for (int i=0; i<jsonArray.length(); i++) {
								UserTagType tag = mapper.readValue(jsonArray.getJSONObject(i).toString(), UserTagType.class);
								// Skips a parsed entry that equals one already added, as judged by
								// UserTagType's equals.
								if (!tagTypes.contains(tag)) {
									tagTypes.add(tag);
								}
							}
							// The adapter is refreshed and submit shown only for a non-empty list;
							// an empty list hides submit, so nothing can be sent.
							userTagAdapter.notifyDataSetChanged();
							submitButton.setVisibility(View.VISIBLE);
						}else{
							submitButton.setVisibility(View.GONE);
						}
					}else {
						Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * 禁止Android中获取的字体大小跟随系统字体大小来变化
	 */
	@Override
	public Resources getResources() {//hack to prevent system font size change
		Resources res = super.getResources();
		if(res!=null){
			Configuration config = res.getConfiguration();
			if (config != null) {
				// Pins fontScale to 1.0 whenever it differs, so with a system scale of 1.3 the
				// text is still drawn at 1.0 and layouts keep their sizes.
				if(config.fontScale != 1.0f){
					config.fontScale = 1.0f;
					if (res != null) {
						res.updateConfiguration(config, res.getDisplayMetrics());
					}
				}
			}
		}
		return res;
	}

	public void getServerUser() {
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());

		new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "", false) {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String userjson = json.getJSONObject("data").getString("user");
					// Stores the raw user JSON under LOCAL_USER_INFOS; a response without
					// data.user is logged and nothing is stored.
					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userjson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly's start and stop calls are paired with the activity's own onStart and onStop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 初始化沉浸式状态栏
	 */
	public void initSystemBar(){
		StatusBarHelper.setStatusBar(this,true);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_user_tag);
		this.context = this;
		// initViews must run before bindListeners and getList, because they use the view fields
		// and getList's callbacks change progressBar and scrollView.
		initViews();
		initData();
		bindListeners();
		getList();
		initSystemBar();
	}

	private void initViews() {
		backButton = findViewById(R.id.back_btn);
		scrollView = findViewById(R.id.scrollView);
		progressBar = findViewById(R.id.progressBar);

		submitButton = findViewById(R.id.submit_btn);

		// 初始化控件
		mRecyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);

		// 创建适配器
		userTagAdapter = new UserTagTypeAdapter(context, tagTypes, positionSet);
		// 绑定适配器
		mRecyclerView.setAdapter(userTagAdapter);
		mRecyclerView.setHasFixedSize(false);
	}

	/**
	 * 取消、选中某一项
	 */
	private void toggleSelection(int pos) {
		// 如果已选中包含此 position 证明已选中，则取消并移除
		if (positionSet.contains(pos)) {
			positionSet.remove(pos);
			checkTYpeNameSet.remove(mListData.get(pos).getTagName()) ;
		}
		//否则添加到已选中的集合里
		else {
			positionSet.add(pos);
			checkTYpeNameSet.add(mListData.get(pos).getTagName()) ;
		}

		if (positionSet.size() == 0) {
			mAdapter.notifyDataSetChanged();
			isChecked=false;


		}else {
			mAdapter.notifyDataSetChanged();
		}

		Log.e("info", positionSet.toString());
		Toast.makeText(V9UserTagActivity.this, checkTYpeNameSet.toString(), Toast.LENGTH_SHORT).show();
	}

	private void initData() {
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("submit.positionSet", positionSet.toString());
				Log.i("submit.mListData", tagTypes.toString());
				if (!tagTypes.isEmpty() && !tagTypes.get(0).getTags().isEmpty()) {
					Log.i("submit.mListData.getP", String.valueOf(tagTypes.get(0).getTags().get(0).getIsSelected()));
				}
				UserSeleTag seleTag;
				userSeleTagsList =new ArrayList<>();
				for(UserTagType tagType:tagTypes){
					List<UserTag>  userTagList = tagType.getTags();
					for(UserTag userTag:userTagList){
						// Each entry of positionSet is compared with every tag id, and a match
						// creates one record with the type id and tag id. Example: positionSet {5,
						// 12} and type 2 holding tag 5 with child 12 gives the record (2, 5, 12).
						for(int i :positionSet){
							if(i==userTag.getId()){
								seleTag= new UserSeleTag();
								seleTag.setTagTypeId(tagType.getId());
								seleTag.setTagId(i);
								List<UserTag> userTagList2 = userTag.getChildren();
								if(userTagList2.size()>0){
									// When several child ids are in positionSet, the last match in
									// iteration order becomes tagId2; with no match tagId2 keeps
									// its default.
									for(int j:positionSet){
										for(UserTag childTag:userTagList2){
											if(j==childTag.getId()){
												seleTag.setTagId2(j);
											}
										}
									}
								}
								userSeleTagsList.add(seleTag);
							}
							System.out.println(i);
						}
					}
				}

				Log.i("submit", userSeleTagsList.toString());

				for(UserSeleTag selected:userSeleTagsList){
					Log.i("submit.userSeleTag", selected.getTagTypeId() + "_" + selected.getTagId() + "_" +selected.getTagId2() );
				}

				// Counts the types that have tags but no record; only the first such type is named
				// in the toast, and any count above zero blocks the save. Example: A selected and
				// B unselected with tags gives is = 1, a toast for B, then return.
				int is = 0;
				for (UserTagType _userTag : tagTypes) {
					boolean flag = false;
					for (UserSeleTag userSeleTag : userSeleTagsList) {
						if (_userTag.getId() == userSeleTag.getTagTypeId()) {
							flag = true;
						}
					}
					if (!flag && !_userTag.getTags().isEmpty()) {
						is++;
						if (is == 1) {
							Toast.makeText(V9UserTagActivity.this, "请选择" + _userTag.getName(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (is > 0) {
					return;
				}

				// Checked after validation, so a blocked tap during a save still shows the
				// missing-type toast first.
				if (submitting) {
					Toast.makeText(V9UserTagActivity.this, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
					return;
				}

				saveTags();
			}
		});
	}

	private void saveTags() {

		// An empty selection returns without a request, which happens when every type passed
		// validation only because it has no tags.
		if(userSeleTagsList.size()==0){
			return ;
		}

		showDialg();
		submitting = true;
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/formSave");

		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));

		// The first record becomes the keys tagList[0].tagId, tagList[0].tagId2 and
		// tagList[0].tagTypeId, sent next to userId.
		for (int i=0; i<userSeleTagsList.size(); i++) {
			UserSeleTag seletTag = userSeleTagsList.get(i);
			params.put("tagList[" + i + "].tagId", seletTag.getTagId() + "");
			params.put("tagList[" + i + "].tagId2", seletTag.getTagId2() + "");
			params.put("tagList[" + i + "].tagTypeId", seletTag.getTagTypeId() + "");
		}
		Log.i("url=", url);
		Log.i("params=", params.toString());
		new AuthRequest(context, Request.Method.POST, url, "tag_formSave", params, "", false) {

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				// Cleared before parsing, so a malformed response still lets the user try again.
				submitting = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						// On success the next tag screen opens and this one finishes, so back does
						// not return to it.
						Intent intent = new Intent(context, V9UserTag2Activity.class);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
				}
			}

			@Override
			public void onError(VolleyError error) {
				submitting = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
				ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
			}
		};
	}

	public void showDialg(){
		// The dialog is created once and reused; saveTags calls this before sending, so the
		// callbacks always find progressDialog non-null.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.input_submiting));
		if(!progressDialog.isShowing())
			progressDialog.show();
	}

}

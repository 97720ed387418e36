/*
 * Shows the user's tag types in a RecyclerView, checks that the user has picked a tag for each
 * type that has tags, and posts the picks to the server. onCreate assigns the context, builds the
 * views and adapter, binds the two buttons, and then starts the tag-type request, whose callback
 * fills tagTypes and refreshes the adapter. The tagTypes list and positionSet are handed to the
 * adapter by reference, so the submit handler reads the same set the list works with. The submit
 * handler turns the ids in positionSet into UserSeleTag entries, and saveTags sends them as form
 * fields. After a save with code 0, the screen opens V9UserCityActivity and finishes.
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

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.selector.UserTagTypeAdapterBase;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.domain.uc.UserSeleTag;
import net.syrivik.mima96.domain.uc.UserTag;
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9UserTag2Activity extends Activity {

	public ImageButton backButton;
	public Context context;
	public ObservableScrollView scrollView;
	public ProgressBar progressBar;
	public TextView submitButton;
	/**
	 * 用户标签类型
	 */
	public List<UserTagType> tagTypes = new ArrayList<UserTagType>();

	public ProgressDialog progressDialog;
	public String from = "";
	public boolean loading = false;
	/**
	 * Stays null until the first submit click, which rebuilds it each time before saveTags reads
	 * it.
	 */
	public List<UserSeleTag> selectedTags;
	
	
	public RecyclerView recyclerView;
	public UserTagTypeAdapterBase adapter;
	public List<UserTag> tags = new ArrayList<UserTag>();
	/**
	 * Holds ids, not positions: submit compares its entries with tag ids and child tag ids.
	 */
	public Set<Integer> positionSet = new HashSet<Integer>();

	public void getList() {
		String url = UrlBuilder
				.appendAppParams("https://api.app.example/apiv3/app/uc/user/tag/tagList2?userId="
						+ CrashApplication.getInstance().getUid() + "&source=Android&appversion=" + getString(R.string.app_version_name));
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "recharge", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				// On a network error both the spinner and the content are hidden, so nothing is
				// left on screen.
				scrollView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String result) {
				Log.i("aaa", result);
				progressBar.setVisibility(View.GONE);
				try {
					// Clearing first means a repeated load replaces the list rather than appending
					// to it.
					tagTypes.clear();
					
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						scrollView.setVisibility(View.VISIBLE);
						ObjectMapper mapper = new ObjectMapper();
						// Unknown fields in each element are ignored, so extra server fields do
						// not make readValue throw.
						mapper.configure(
								DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);

						JSONArray jsonArray = jsonObject.getJSONObject("data")
								.getJSONArray("tagTypeList");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {

								String str = jsonArray.getJSONObject(i)
										.toString();
								UserTagType tag = mapper.readValue(str,
										UserTagType.class);
								// Entries that are equal by UserTagType.equals are added only
								// once.
								if (!tagTypes.contains(tag)) {
									tagTypes.add(tag);
								}
							}

							// Notified once after the whole loop, so the list redraws a single
							// time.
							adapter.notifyDataSetChanged(); 
							submitButton.setVisibility(View.VISIBLE);

						} else {
							// With an empty tag-type list there is nothing to submit, so the
							// button is hidden.
							submitButton.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(context,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null && configuration.fontScale != 1.0f) {
				configuration.fontScale = 1.0f;
				resources.updateConfiguration(configuration,
						resources.getDisplayMetrics());
			}
		}

		return resources;
	}

	/**
	 * Fetches the full member record and caches the raw "user" JSON string under LOCAL_USER_INFOS;
	 * failures are only printed.
	 */
	public void getServerUser() {

		String url = UrlBuilder
				.appendAppParams("https://api.app.example/apiv3/app/uc/member/info/v9/getFull/"
						+ CrashApplication.getInstance().getUid());

		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "",
				false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String userInfoStr = jsonObject.getJSONObject("data")
							.getString("user");
					CrashApplication.getInstance().setProperty(
							"LOCAL_USER_INFOS", userInfoStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 初始化状态栏
	 */
	public void initSystemBar() {
		StatusBarHelper.setStatusBar(this, true);
	}

	public final void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from "splash", MainActivity is started before this screen closes.
				if ("splash".equals(from)) {
					Intent intent = new Intent().setClass(context,
							MainActivity.class);
					startActivity(intent);
				}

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
				// For each tag of each type, every id in positionSet equal to that tag's id adds
				// one entry. Example: type 3 has tag 7 with children 11 and 12, and positionSet is
				// {7, 12}; the result is one entry with type 3, tag 7, tagId2 12. If several child
				// ids are in the set, the last match in iteration order sets tagId2.
				selectedTags = new ArrayList<UserSeleTag>();
				for (UserTagType userTagType : tagTypes) {
					for (UserTag userTag : userTagType.getTags()) {
						for (Integer integer : positionSet) {
							if(integer==userTag.getId()){
								UserSeleTag userSeleTag = new UserSeleTag();
								userSeleTag.setTagTypeId(userTagType.getId());
								userSeleTag.setTagId(integer);
								if(userTag.getChildren().size()>0){
									for(Integer integer1:positionSet){
										for (UserTag children : userTag.getChildren()) {
											if(integer1==children.getId()){
												userSeleTag.setTagId2(integer1);
											}
										}
									}
								}
								
								selectedTags.add(userSeleTag);
							}
							System.out.println(integer);
						}
					}
				}
				Log.i("submit", selectedTags.toString());
				for (UserSeleTag userSeleTag : selectedTags) {
					Log.i("submit.userSeleTag", userSeleTag.getTagTypeId()+"_"+userSeleTag.getTagId()+"_"+userSeleTag.getTagId2());
				}
				//每个调用做非空检验
				Integer num = 0;
				// Counts the types that have tags but no selected entry; only the first such type
				// gets a "请选择" toast, and any count above zero stops the submit.
				for(UserTagType userTagType:tagTypes){
					boolean flag = false;
					for (UserSeleTag userSeleTag : selectedTags) {
						if(userTagType.getId()==userSeleTag.getTagTypeId()){
							flag = true;
						}
					}
					if(!flag && !userTagType.getTags().isEmpty()){
						num++;
						if(num==1){
							Toast.makeText(context, "请选择"+userTagType.getName(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (num > 0) {
					return;
				}
				// A save still in flight blocks a second POST.
				if (loading){
					Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
					return;
				}
				saveTags();
			}

		});

	}

	/**
	 * 保存标签
	 */
	public final void saveTags() {
		// With no selected tags, the method returns before showing the dialog or sending anything.
		if (selectedTags.size() == 0) {
			return;
		}
		showDialg();
		loading = true;

		String url = UrlBuilder
				.appendAppParams("https://api.app.example/apiv3/app/uc/user/tag/formSave");

		// Each entry i becomes the form fields tagList[i].tagId, tagList[i].tagId2 and
		// tagList[i].tagTypeId.
		Map<String, String> pm = new HashMap<String, String>();
		pm.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
		for (int i = 0; i < selectedTags.size(); i++) {
			UserSeleTag userSeleTag = selectedTags.get(i);
			pm.put("tagList[" + i + "].tagId", ""
					+ userSeleTag.getTagId());
			pm.put("tagList[" + i + "].tagId2", ""
					+ userSeleTag.getTagId2());
			pm.put("tagList[" + i + "].tagTypeId", ""
					+ userSeleTag.getTagTypeId());
		}

		Log.i("url=", url);
		Log.i("params=", pm.toString());
		new AuthRequest(context, Request.Method.POST, url, "tag_formSave", pm,
				"", false) {

			@Override
			public void onError(VolleyError error) {
				// loading is cleared and the dialog closed on both callbacks, so the user can
				// retry after a failure.
				loading = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
				ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
			}

			@Override
			public void onSuccess(String result) {

				Log.i("result=", result);
				loading = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);

					int code = jsonObject.getInt("code");
					// Code 0 moves on to the city step and closes this screen; any other code
					// shows the create-failed toast.
					if (code == 0) {
						Intent i = new Intent(context,
								V9UserCityActivity.class);
						startActivity(i);
						finish();
					} else {
						ToastUtil
								.showCenterToast(
										context,
										getString(R.string.tag_create_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	public final void doNothing() {
		
	}

	public final void initViews() {
		// Must run after context is set, because the adapter is built with it.
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		scrollView = (ObservableScrollView) this
				.findViewById(R.id.scrollView);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		submitButton = (TextView) this.findViewById(R.id.submit_btn);

		recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		// 设置 Adapter
		adapter = new UserTagTypeAdapterBase(context, tagTypes, positionSet);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_user_tag2);
		// Assigned before initViews and the requests, which all use it.
		context = this;

		initViews();

		bindListeners();

		// Runs after the views and adapter exist, because its callbacks change them.
		getList();
		initSystemBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly tracking starts and stops with the activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 给出提示信息对话框
	 */
	public void showDialg() {
		// The dialog is created once and reused; it is shown only if it is not already showing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage(getString(R.string.input_submiting));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

}

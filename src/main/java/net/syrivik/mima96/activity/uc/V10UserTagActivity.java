/*
 * Shows a wrapping grid of tags fetched from the server, lets the user pick one or several, and
 * posts the picks as indexed form fields. onCreate builds the views and adapter, then getList
 * fills the shared tags list. Taps go through toggleTag, which edits positionSet by tag id. The
 * submit button turns that set into selectedTags before saveTags sends them. A successful save
 * opens V10UserTag2Activity and closes this screen, while the submitting flag and a lazily built
 * progress dialog stop a second post while one is in flight.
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
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class V10UserTagActivity extends BaseActivity {
	public Context context;
	public ProgressBar progressBar;
	public ImageButton backButton;
	public TextView submitButton;
	public ProgressDialog progressDialog;
	public boolean submitting = false;
	public TagSelectAdapter adapter;
	public ObservableScrollView scrollView;
	public RecyclerView recyclerView;
	/**
	 * Filled by getList; the adapter is constructed with this same list object, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	public List<UserTag> tags = new ArrayList<>();
	/**
	 * Rebuilt from scratch on each submit click and null until the first one, so saveTags relies
	 * on the submit handler having set it.
	 */
	public List<UserSeleTag> selectedTags;
	/**
	 * Holds tag ids from UserTag.getId, not adapter positions; it is handed to the adapter and
	 * read by the submit handler.
	 */
	public Set<Integer> positionSet = new HashSet<>();
	/**
	 * Starts true; toggleTag sets it false once the selection becomes empty, and nothing here sets
	 * it back, so later taps take the single-select path.
	 */
	public boolean multiSelect = true;
	/**
	 * Names of the currently selected tags, kept in step with positionSet by toggleTag.
	 */
	public Set<String> checkTYpeNameSet = new HashSet<>();

	@Override
	public void onDestroyActivity() {

	}

	@Override
	public void initSystemBar() {
		super.initSystemBar();
		Log.e("app",getClass().getSimpleName()+"------initSystemBar");
	}
	@Override
	public int setContentLayout() {
		return R.layout.v10_user_tag;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView because the adapter is constructed with it.
		context = this;
		// Views and adapter must exist before bindEvents attaches listeners and before getList's
		// callbacks touch them.
		initView();
		bindEvents();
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
		// Paired with the onStop call so analytics sessions follow the activity's visible
		// lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public void getList(){
		// The current user's id goes in the query string, and UrlBuilder adds the shared app
		// parameters.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/v10/tagList1?userId=" + CrashApplication.getInstance().getUid());
		Log.i("url=", url);

		new AuthRequest(context, Request.Method.GET, url, "tagList1", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String result) {
				Log.i("aaa", result);
				progressBar.setVisibility(View.GONE);
				try {
					// Cleared before parsing so a repeat call doesn't append duplicates; if
					// parsing throws midway, the list keeps the tags read so far without an
					// adapter refresh.
					tags.clear();
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code") == 0){
						scrollView.setVisibility(View.VISIBLE);
						ObjectMapper objectMapper = new ObjectMapper();
						// Lets UserTag parsing ignore JSON fields the class doesn't declare.
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONObject  data = jsonObject.getJSONObject("data");
						JSONArray array = data.getJSONArray("tagTypeList");
						// Only the first entry of tagTypeList is read; an empty array hides the
						// submit button.
						if(array.length() > 0){
							JSONArray tgs = array.getJSONObject(0).getJSONArray("tags");

							for(int i = 0;i<tgs.length();i++){
								UserTag ut = objectMapper.readValue(tgs.getJSONObject(i).toString(), UserTag.class);
								// Skips an entry equal to one already loaded, as judged by
								// UserTag.equals.
								if(!tags.contains(ut)) {
									tags.add(ut);
								}
							}
							adapter.notifyDataSetChanged();
							submitButton.setVisibility(View.VISIBLE);
						}else{
							submitButton.setVisibility(View.GONE);
						}

					}else{
						// A non-zero code shows the server's message and leaves the scroll view in
						// its earlier state.
						Toast.makeText(getActivityContext(), jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * Fetches full member info and stores the data.user string as the LOCAL_USER_INFOS application
	 * property; failures are only printed.
	 */
	public void getServerUser() {
		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());

		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject data = jsonObject.getJSONObject("data");
					String user = data.getString("user");
					String userFull = user;
					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userFull);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	// Builds a fixed local tag list; not called anywhere.
	private void initData() {
		UserTag tag = new UserTag();
		tag.setId(11);
		tag.setTagName("提供自信");
		UserTag tag1 = new UserTag();
		tag1.setId(12);
		tag1.setTagName("财富自由");
		UserTag tag2 = new UserTag();
		tag2.setId(13);
		tag2.setTagName("升职加薪");
		UserTag tag3 = new UserTag();
		tag3.setId(14);
		tag3.setTagName("改善睡眠");
		UserTag tag4 = new UserTag();
		tag4.setId(15);
		tag4.setTagName("缓解焦虑");
		UserTag tag5 = new UserTag();
		tag5.setId(16);
		tag5.setTagName("养好孩子");
		UserTag tag6 = new UserTag();
		tag6.setId(17);
		tag6.setTagName("挽回婚姻");
		UserTag tag7 = new UserTag();
		tag7.setId(18);
		tag7.setTagName("其他");
		tags.add(tag);
		tags.add(tag1);
		tags.add(tag2);
		tags.add(tag3);
		tags.add(tag4);
		tags.add(tag5);
		tags.add(tag6);
		tags.add(tag7);
	}

	private void initView(){
		backButton = findViewById(R.id.back_btn);
		scrollView = findViewById(R.id.scrollView);
		progressBar = findViewById(R.id.progressBar);
		submitButton = findViewById(R.id.submit_btn);

		// Rows that wrap and align left, so tags flow across and down like chips.
		FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
		layoutManager.setFlexDirection(FlexDirection.ROW);
		layoutManager.setFlexWrap(FlexWrap.WRAP);
		layoutManager.setJustifyContent(JustifyContent.FLEX_START);

		adapter = new TagSelectAdapter(context, tags, positionSet);

		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}
	private void bindEvents(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter.setOnTagClickListener(new TagSelectAdapter.OnTagClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Log.i("tag.position", String.valueOf(position));
				if(isMultiSelect()){
					toggleTag(position);
				}else{
					// Single-select: tapping an unselected tag clears any other choice first, so
					// toggleTag leaves just this one; tapping the selected tag deselects it.
					if(!positionSet.contains(tags.get(position).getId())){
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
				setSelectedTags(new ArrayList<UserSeleTag>());
				// Matches each loaded tag against every chosen id, e.g. tags 11, 12, 13 with the
				// set {13, 11} gives entries for 11 then 13, in the order of tags.
				for(UserTag userTag : getTags()){
					for(Integer i:positionSet){
						if(i.equals(userTag.getId())){
							UserSeleTag userSeleTag = new UserSeleTag();
							userSeleTag.setTagTypeId(userTag.getTagTypeId());
							userSeleTag.setTagId(i);
							getSelectedTags().add(userSeleTag);
						}
						System.out.println(i);
					}

				}
				Log.i("submit", getSelectedTags().toString());

				for(UserSeleTag userSeleTag : getSelectedTags()){
					Log.i("submit.userSeleTag", userSeleTag.getTagId()+"");
				}

				// An empty selection only prompts, and a post already in flight only shows a wait
				// message.
				if (getSelectedTags().size() == 0) {
					Toast.makeText(getActivityContext(), "请选择", Toast.LENGTH_SHORT).show();
				} else {
					if (isSubmitting()) {
						Toast.makeText(getActivityContext(),
								getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
					} else {
						saveTags();
					}
				}
			}
		});
	}
	/**
	 * Flips the tag's id in positionSet and its name in checkTYpeNameSet, then redraws the whole
	 * list.
	 */
	private void toggleTag(int position){
		UserTag userTag = tags.get(position);
		if(positionSet.contains(userTag.getId())){
			positionSet.remove(userTag.getId());
			checkTYpeNameSet.remove(userTag.getTagName());
		}else {
			positionSet.add(userTag.getId());
			checkTYpeNameSet.add(userTag.getTagName());
		}
		// Both branches redraw; an empty selection also switches multiSelect off.
		if(positionSet.size() == 0){
			adapter.notifyDataSetChanged();
			multiSelect = false;
		}else{
			adapter.notifyDataSetChanged();
		}
		Log.i("info", positionSet.toString());
	}

	private void saveTags() {
		// Guards the direct call; the submit handler already refuses an empty selection.
		if (selectedTags.size() == 0) {
			return;
		}
		// The dialog and the flag are set before the request, and both callbacks clear them again.
		showDialg();
		setSubmitting(true);
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/user/tag/v10/formSave");
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));

		// Indexed keys let the server bind a list: two picks give tagList[0].tagId,
		// tagList[0].tagId2 and tagList[0].tagTypeId, then the same three keys for [1], alongside
		// userId.
		for(int i = 0; i < selectedTags.size(); i++) {
			UserSeleTag userSeleTag = selectedTags.get(i);
			params.put("tagList["+i+"].tagId", userSeleTag.getTagId() + "");
			params.put("tagList["+i+"].tagId2", userSeleTag.getTagId2() + "");
			params.put("tagList["+i+"].tagTypeId",userSeleTag.getTagTypeId() + "");
		}

		Log.i("url=",url);

		Log.i("params=",params.toString());
		new AuthRequest(context, Request.Method.POST, url, "tag_formSave", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				setSubmitting(false);
				// The dialog is shown before the request is sent, so it exists here; the check
				// avoids dismissing one that is already closed.
				if (getProgressDialog().isShowing())
					getProgressDialog().dismiss();
				error.printStackTrace();
				ToastUtil.showCenterToast(getActivityContext(), getString(R.string.tag_create_fail));
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				setSubmitting(false);
				if (getProgressDialog().isShowing())
					getProgressDialog().dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code 0 moves on to the next tag screen and finishes this one so Back doesn't
					// return here; any other code shows the failure toast.
					if (jsonObject.getInt("code") == 0) {
						Intent intent = new Intent(getActivityContext(), V10UserTag2Activity.class);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showCenterToast(getActivityContext(),
								getString(R.string.tag_create_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	public Context getActivityContext(){
		return context;
	}

	public boolean isSubmitting() {
		return submitting;
	}

	public TagSelectAdapter getAdapter() {
		return adapter;
	}

	public List<UserTag> getTags() {
		return tags;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public ObservableScrollView getScrollView() {
		return scrollView;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public TextView getSubmitButton() {
		return submitButton;
	}

	public List<UserSeleTag> getSelectedTags() {
		return selectedTags;
	}

	public void setSubmitting(boolean submitting) {
		this.submitting = submitting;
	}

	public void setSelectedTags(List<UserSeleTag> selectedTags) {
		this.selectedTags = selectedTags;
	}
	/**
	 * Creates the dialog once and reuses it afterward, and skips show when it is already visible.
	 */
	public void showDialg() {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.input_submiting));
		if (!progressDialog.isShowing())
			progressDialog.show();
	}


}

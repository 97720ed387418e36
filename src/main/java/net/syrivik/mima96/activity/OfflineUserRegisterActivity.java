/*
 * Lets a member enter a real name and phone, submit them to the server, and refresh the cached
 * user record. On create, the views are bound and a GET for the full member info is built; its
 * success callback stores the returned user entry under LOCAL_USER_INFOS. The submit button checks
 * the name and posts id, name and mobilephone. On a zero code, it replaces the current user and
 * the cached record, then opens MainActivity and closes this screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 信息修改界面
 */
public class OfflineUserRegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Application singleton captured when the activity is constructed; the submit callback uses it
	 * to replace the current member and the cached record.
	 */
	public CrashApplication app = CrashApplication.getInstance();

	public Context cxt = this;
	public String txt;
	public JSONObject json;

	public EditText nameEt;
	public EditText phoneEt;
	public Button offline_submit_btn;

	public Bitmap bitmap;

	public View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.offline_user_register_activity);

		// Binding the views installs the click listener, which reads nameEt and phoneEt, so this
		// must run before the user can press submit.
		initViews();
		this.fetchUserInfo();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the Countly onStop call in onStop, so the analytics session follows the
		// activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 初始化控件
	 */
	public final void initViews() {
		nameEt = (EditText) findViewById(R.id.reality_name);
		phoneEt = (EditText) findViewById(R.id.reality_phone);
		offline_submit_btn = (Button) findViewById(R.id.offline_submit_btn);

		offline_submit_btn.setOnClickListener(this);

	}

	/**
	 * Builds a GET for the full member record of the current uid; failures are only logged, so the
	 * form works the same whether or not this succeeds.
	 */
	public final void fetchUserInfo(){
		String url = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		AuthRequest authRequest = new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "", false){
			@Override
			public void onError(VolleyError error) {
                error.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject dataJson = json.getJSONObject("data");
					String jsonString = dataJson.getString("user");
					// isNull is true for a missing key as well as a JSON null, so the flag is
					// merged only when present: data {user:{...}, isSubcompanyDeputy:true} stores
					// the user object with isSubcompanyDeputy:true added.
					if(!dataJson.isNull("isSubcompanyDeputy")){
						JSONObject userJson = dataJson.getJSONObject("user");
						userJson.put("isSubcompanyDeputy", dataJson.getBoolean("isSubcompanyDeputy"));
						jsonString = userJson.toString();
					}
					// The submit callback writes this same key, so whichever of the two callbacks
					// runs last decides the cached text.
					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", jsonString);

				} catch (Exception e) {
                   e.printStackTrace();
				}
			}
		};

	}

	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.offline_submit_btn:

				String name = nameEt.getText().toString().trim();

				// isBlank also rejects whitespace-only input; the phone is not checked, so an
				// empty phone is sent as an empty string.
				if(StringUtils.isBlank(name)){
					Toast.makeText(OfflineUserRegisterActivity.this, getString(R.string.course_enroll_name_empty), Toast.LENGTH_SHORT).show();
					return;
				}

				String phone = phoneEt.getText().toString().trim();

				Map<String, String> paramsMap = new HashMap<String, String>();

				// The id comes from the member already held by the application, so a current user
				// must be set before this button is pressed.
				paramsMap.put("id", CrashApplication.getInstance().getCurrentUser().getId() + "");
				paramsMap.put("name", nameEt.getText().toString().trim());
				paramsMap.put("mobilephone", phone + "");

				String url = "https://api.service.example/apiv3/app/a2i/uc/member/op/startHxTour";

				url = UrlBuilder.appendAppParams(url);
				AuthRequest authRequest = new AuthRequest(cxt, Request.Method.POST, url, "startHxTour", paramsMap, "", false) {
					@Override
					public void onError(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(cxt, getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);

							// Any code other than zero keeps the screen open and shows the
							// server's message.
							if (json.getInt("code") == 0) {

								// 添加会员信息

								ObjectMapper mapper = new ObjectMapper();
								// Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the server add
								// fields that Member does not declare without the mapping
								// throwing.
								mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
								JSONObject data = json.getJSONObject("data");

								Member member = mapper.readValue(data.toString(), Member.class);

								app.setCurrentUser(member);
								// The raw data text is cached rather than the mapped Member, so
								// fields that Member ignores are still kept.
								app.setProperty("LOCAL_USER_INFOS", data.toString());

								Intent intent = new Intent(cxt, MainActivity.class);
								// MainActivity receives update_success=success; finishing right
								// after removes this form from the back stack.
								intent.putExtra("update_success", "success");

								OfflineUserRegisterActivity.this.startActivity(intent);
								OfflineUserRegisterActivity.this.finish();

							} else {

								Toast.makeText(cxt, json.getString("message"), Toast.LENGTH_SHORT).show();

							}

						} catch (Exception e) {
                            // A missing code, message or data, or a mapping failure, lands here
                            // and is only logged: no toast is shown and the screen stays open.
                            e.printStackTrace();

						}


					}
				};

				break;



			default:
				break;
		}
	}

}

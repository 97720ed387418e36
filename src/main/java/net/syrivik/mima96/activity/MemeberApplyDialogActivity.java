/*
 * Collects a real name and an ID card number in a dialog-styled screen, confirms them, posts them
 * for certification and returns them to the caller. A click on rootLayout validates the fields and
 * opens a confirmation dialog. Its OK button calls submitForm, whose reply opens a message dialog
 * through dialogs. Only when the server reports success does that dialog's button set the result,
 * with code from and the trimmed name and ID card, and close the screen. The close image quits
 * with no result.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class MemeberApplyDialogActivity extends Activity {
	public EditText nameEdit;
	public EditText idcardEdit;
	public ImageView finishButton;
	public RelativeLayout rootLayout;
	public AlertDialog sureDialog;
	public AlertDialog warningDialog;
	public View dialogView;
	public Context context;
	/**
	 * Result code sent back on success. It is taken from the "from" extra, with a default of 0.
	 */
	public int from;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_edit_dialog);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window takes the full width and the
		// height of its content.
		getWindow().setLayout(-1, -2);
		from = getIntent().getIntExtra("from",0);
		context = this;

		initViews();
		setListeners();



	}

	@Override
	public void onStart() {

		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		Countly.sharedInstance().onStop();
	}
	/**
	 * 确认对话框
	 */
	public void dialog(String name,String id) {

		dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
		final TextView okbuttong = (TextView) dialogView.findViewById(R.id.sure);
		final TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
		final TextView tip1 = (TextView) dialogView.findViewById(R.id.title1);
		final TextView tip2 = (TextView) dialogView.findViewById(R.id.title2);
		final TextView tip3 = (TextView) dialogView.findViewById(R.id.title3);
		tip1.setText("实名认证");
		tip2.setText("姓名:"+name);
		tip3.setText("身份证:"+id);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sureDialog.dismiss();

			}
		});
		okbuttong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only starts the request. The dialog closes at once, and the outcome arrives
				// later in a separate dialog.
				submitForm();
				sureDialog.dismiss();

			}
		});
		sureDialog = new AlertDialog.Builder(context, R.style.home_dialog)
				.create();
		// show() must come first because AlertDialog installs its own layout when it is first
		// shown. Calling setContentView afterwards replaces that layout with the custom view.
		sureDialog.show();
		sureDialog.setContentView(dialogView);
	}

	/**
	 * Shows s in a one-button dialog. f is the server's success flag and decides whether the
	 * button ends the activity with a result or only closes the dialog.
	 */
	public void dialogs(String s,boolean f) {
		dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_warning_dialog, null);
		final TextView okbuttong = (TextView) dialogView.findViewById(R.id.sure);
		final TextView tip1 = (TextView) dialogView.findViewById(R.id.title1);
		tip1.setText(s);
		okbuttong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(f){
					Intent intent = new Intent();
					intent.putExtra("name",nameEdit.getText().toString().trim());
					intent.putExtra("idcard",idcardEdit.getText().toString().trim());
					// The caller receives the trimmed values read again from the fields, the same
					// ones that were submitted.
					setResult(from, intent);
					finish();
					warningDialog.dismiss();
				}else{
					warningDialog.dismiss();
				}

			}
		});
		warningDialog= new AlertDialog.Builder(context, R.style.home_dialog)
				.create();
		warningDialog.show();
		warningDialog.setContentView(dialogView);
	}

	public final void setListeners() {
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation requires a name that is not blank after trimming and an ID card of 8
				// to 18 characters inclusive. For example, a 17-character number passes, while a
				// 7-character one shows the ID toast.
				if(nameEdit.getText().toString().trim().length()==0){
					Toast.makeText(context,"请输入正确的名字",Toast.LENGTH_SHORT).show();
				}else if(idcardEdit.getText().toString().trim().length()<8||idcardEdit.getText().toString().trim().length()>18){
					Toast.makeText(context,"请输入正确的身份证号",Toast.LENGTH_SHORT).show();
				}else {
					dialog(nameEdit.getText().toString().trim(),idcardEdit.getText().toString().trim());
				}

			}
		});

	}

	public final void initViews() {
		TextView nameLabel = (TextView) findViewById(R.id.name_tv);
		finishButton = (ImageView) findViewById(R.id.finish);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		idcardEdit = (EditText) findViewById(R.id.idcard_edit);
		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

	}




	// Every key, back included, is consumed so the form is only left through its own buttons.
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			event.getRepeatCount();
		}
		return true;
	}

	/**
	 * Posts uid, realName and idcard as form parameters. A JSON reply is shown through dialogs
	 * with its message and success flag. A network error or an unparsable reply only shows a toast
	 * and leaves the form open for another try.
	 */
	public void submitForm() {
		String url = "https://api.service.example/apiv3/app/a2i/member/certification/update";
		url = UrlBuilder.appendAppParams(url);


		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",CrashApplication.getInstance().getUid()+"");
		params.put("realName",nameEdit.getText().toString().trim());
		params.put("idcard",idcardEdit.getText().toString().trim());


		AuthRequest request = new AuthRequest(context, Request.Method.POST,
				url, "certification_update", params, "",false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(MemeberApplyDialogActivity.this.getApplicationContext(),
						MemeberApplyDialogActivity.this.getString(R.string.input_submit_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				String result = response;
				Log.i("result",result);
				try {
					JSONObject object = new JSONObject(result);
					if(object.getBoolean("success")){
						dialogs( object.getString("message"), object.getBoolean("success"));
						// Called only on success, before the user dismisses the message dialog.
						CrashApplication.getInstance().isFinish("info");
					}else {
						dialogs( object.getString("message"), object.getBoolean("success"));

					}


				} catch (Exception e) {
					Toast.makeText(MemeberApplyDialogActivity.this.context, "出错了", Toast.LENGTH_SHORT).show();
				}

			}
		};
	}
}

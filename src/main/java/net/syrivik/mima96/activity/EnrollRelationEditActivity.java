/*
 * Adds a new enrollment contact or edits an existing one, and can remove it. onCreate reads the
 * "type" extra and, for "edit", the contact under "relation", before initViews fills the form and
 * bindListeners wires the buttons. The two gender views swap their icons and set the male flag,
 * which save() sends with the trimmed form fields once validateAndSave() finds name, phone and ID
 * card filled. Deletion goes through a confirmation dialog and then deleteContact(). Replies from
 * both requests go to dialogs(), whose button either just closes the message or sets
 * RESULT_FIRST_USER and finishes.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EnrollContact;

import org.json.JSONObject;

public class EnrollRelationEditActivity extends Activity {
	public ImageButton backButton;
	public ImageView deleteButton;
	public EditText nameEdit, phoneEdit, idcardEdit, companyEdit;
	public TextView manView, womanView;
	public TextView saveView;
	public Context context;
	public String editType;
	public EnrollContact contact;
	public TextView titleView;
	/**
	 * Shared by dialog() and dialogs(): each call replaces both, so the button listeners dismiss
	 * whichever dialog was built last.
	 */
	public View dialogView;
    public AlertDialog dialog;
	/**
	 * Gender sent by save() as "M" or "F". It starts true, so a new contact is saved as "M" unless
	 * the woman option is tapped, and initViews overwrites it in edit mode.
	 */
	public boolean male = true;

	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			     // Backing out returns RESULT_FIRST_USER, the same code dialogs() sets after a
			     // server reply when back is true.
			     setResult(RESULT_FIRST_USER, intent);
				finish();
				
			}
		});
		manView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected side gets enroll_man and the other side gets enroll_wm; the woman
				// listener below swaps the pair. setBounds is needed because setCompoundDrawables
				// draws each drawable at its own bounds, which would otherwise be empty.
				Drawable man = getResources().getDrawable( R.drawable.enroll_man);
				man.setBounds(0, 0, man.getMinimumWidth(), man.getMinimumHeight());
				manView.setCompoundDrawables(man, null, null, null);
				Drawable wman = getResources().getDrawable( R.drawable.enroll_wm);
				wman.setBounds(0, 0, wman.getMinimumWidth(), wman.getMinimumHeight());
				womanView.setCompoundDrawables(wman, null, null, null);
				male = true;
			}
		});
		womanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable man = getResources().getDrawable( R.drawable.enroll_man);
				man.setBounds(0, 0, man.getMinimumWidth(), man.getMinimumHeight());
				womanView.setCompoundDrawables(man, null, null, null);
				Drawable wman = getResources().getDrawable( R.drawable.enroll_wm);
				wman.setBounds(0, 0, wman.getMinimumWidth(), wman.getMinimumHeight());
				manView.setCompoundDrawables(wman, null, null, null);
				male = false;
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();

			}
		});
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSave();
			}
		});
	}
	public void dialog() {
		// Confirmation step before deletion: only the sure button calls deleteContact(), and
		// cancel just dismisses.
		dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView dialogSure = (TextView) dialogView.findViewById(R.id.sure);
        TextView dialogCancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView dialogTitle1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView dialogTitle2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView dialogTitle3 = (TextView) dialogView.findViewById(R.id.title3);
        dialogTitle1.setText("温馨提示");
        dialogTitle2.setText("移除后无法恢复");
        dialogTitle3.setText("您确定移除该联系人吗");
        dialogSure.setText("确定");
        dialogCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
        dialogSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteContact();
				dialog.dismiss();
			}
		});
        // The custom layout is set after show(), replacing the content the AlertDialog sets up
        // when it is shown.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
	}
	
	/**
	 * Shows a server message with one button. When back is true, that button also sets
	 * RESULT_FIRST_USER and finishes this screen; otherwise it only closes the dialog so the user
	 * can keep editing.
	 */
	public void dialogs(String title, final boolean back) {
		dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_warning_dialog, null);
        TextView dialogSure = (TextView) dialogView.findViewById(R.id.sure);
        TextView dialogTitle1 = (TextView) dialogView.findViewById(R.id.title1);
        dialogTitle1.setText(title);
        dialogSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back) {
					Intent intent = new Intent();
				     setResult(RESULT_FIRST_USER, intent);
					finish();
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
				
			}
		});
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
	}

	// Ignore the system font scale so the layout keeps its designed text size.
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	public final void validateAndSave() {
		// Checks run in order: name, phone, ID card. Trimming makes whitespace-only input count as
		// empty, and the first empty field shows a toast and stops. Company is optional.
		if ("".equals(nameEdit.getText().toString().trim())) {
			Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(phoneEdit.getText().toString().trim())) {
			Toast.makeText(context, "请填写手机", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(idcardEdit.getText().toString().trim())) {
			Toast.makeText(context, "请填写身份证", Toast.LENGTH_SHORT).show();
			return;
		}
		save();
	}
	
	public final void deleteContact() {
		// contact is set only in edit mode, and the delete button is visible only there, so
		// contact.getId() has a value when this runs.
		String url = "https://api.app.example/apiv3/app/a2i/ec/contact/remove/"+CrashApplication.getInstance().getUid()+"/"+contact.getId();
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(context, Method.DELETE, url, "ec_contact_remove", false) {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject obj = new JSONObject(result);
					// The delete reply is judged by an integer code, with 0 meaning success,
					// whereas save() reads a boolean success field. Either way the server's
					// message is shown, and success closes the screen.
					if(obj.getInt("code") == 0){
						dialogs(obj.getString("message"), true);
					}else {
						dialogs(obj.getString("message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "删除出错", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, "删除出错", Toast.LENGTH_SHORT).show();
			}
		};
	}
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		deleteButton = (ImageView) findViewById(R.id.delete);
		titleView = (TextView) findViewById(R.id.title);
		nameEdit = (EditText) findViewById(R.id.name);
		phoneEdit = (EditText) findViewById(R.id.phone);
		idcardEdit = (EditText) findViewById(R.id.idcard);
		companyEdit = (EditText) findViewById(R.id.compony);
		manView = (TextView) findViewById(R.id.man);
		womanView = (TextView) findViewById(R.id.woman);
		saveView = (TextView) findViewById(R.id.save);
		if("edit".equals(editType)) {
			titleView.setText("编辑联系人");
			// For the user's own contact, removal and edits to name, phone and ID card are
			// blocked, but company and gender stay editable.
			if (contact.isIsmyself()) {
				deleteButton.setVisibility(View.GONE);
				nameEdit.setEnabled(false);
				phoneEdit.setEnabled(false);
				idcardEdit.setEnabled(false);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
			nameEdit.setText(contact.getName());
			phoneEdit.setText(contact.getMobilephone());
			idcardEdit.setText(contact.getIdcard());
			companyEdit.setText(contact.getCompany());
			// Any gender other than "M", including null, is shown and kept as female.
			if ("M".equals(contact.getGender())) {
				Drawable man = getResources().getDrawable( R.drawable.enroll_man);
				man.setBounds(0, 0, man.getMinimumWidth(), man.getMinimumHeight());
				manView.setCompoundDrawables(man, null, null, null);
				Drawable wman = getResources().getDrawable( R.drawable.enroll_wm);
				wman.setBounds(0, 0, wman.getMinimumWidth(), wman.getMinimumHeight());
				womanView.setCompoundDrawables(wman, null, null, null);
				male = true;
			} else {
				Drawable man = getResources().getDrawable( R.drawable.enroll_man);
				man.setBounds(0, 0, man.getMinimumWidth(), man.getMinimumHeight());
				womanView.setCompoundDrawables(man, null, null, null);
				Drawable wman = getResources().getDrawable( R.drawable.enroll_wm);
				wman.setBounds(0, 0, wman.getMinimumWidth(), wman.getMinimumHeight());
				manView.setCompoundDrawables(wman, null, null, null);
				male = false;
			}
		} else {
			titleView.setText("新增联系人");
			deleteButton.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enroll_edit);
		context = this;
		// Any type other than "edit", including a missing extra, means add mode with contact left
		// null.
		editType = getIntent().getStringExtra("type");
		if ("edit".equals(editType)) {
			contact = (EnrollContact)getIntent().getSerializableExtra("relation");
		}
		initViews();
		bindListeners();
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
	
	public void save() {
        String url = null;
        Map<String, String> params = new HashMap<String, String>();
        // uid comes from the current user. rid, the contact's id, is added only when editing, and
        // edit and add go to different endpoints.
        params.put("uid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        if ("edit".equals(editType)) {
        	params.put("rid", "" + contact.getId());
        	url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec/contact/update");
        } else {
        	 url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec/contact/add");
        }
        params.put("name", nameEdit.getText().toString().trim());
        params.put("gender", male ? "M" : "F");
        params.put("mobilephone", phoneEdit.getText().toString().trim());
        params.put("idcard", idcardEdit.getText().toString().trim());
        params.put("companyname", companyEdit.getText().toString().trim());
        new AuthRequest(context, Method.POST, url, "ec_contact", params, "", false) {
            @Override
            public void onSuccess(String result) {
            	Log.i("result", result);
            	try {
            		JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("success")) {
						dialogs(obj.getString("message"), true);
					} else {
						dialogs(obj.getString("message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
				}
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Network failures show the input_submit_failed string and keep the form filled,
                // so the user can retry.
                Toast.makeText(getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }
        };
    }
	
}

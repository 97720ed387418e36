/*
 * Intro screen whose submit button posts the current user's gender, name and username to a server
 * endpoint. A response with code 0 carries a URL, which opens in V9TravelWebViewActivity. The page
 * title from the "title" extra is passed on to that screen, falling back to the cp_disc_free
 * string when blank. Both callbacks first dismiss progressDialog if it is showing. Failures
 * surface as a loading_fail toast.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class V10CpDiscIntroFreeActivity  extends Activity {

    /**
     * Field initialisers run once the object exists, so this already refers to the activity; the
     * request and toasts use it as their context.
     */
    public Context context=this;
    public ImageButton backButton;
    public String pageTitle;
    public TextView titleView;
    public Button submitButton;
    public ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_cp_disc_free);
        StatusBarHelper.setStatusBar(this, true);
        pageTitle=getIntent().getStringExtra("title");

        initViews();
        bindListeners();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDiscUrl();
            }
        });
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        if(StringUtils.isNotBlank(pageTitle)) {
            titleView.setText(pageTitle);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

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

    public final void requestDiscUrl(){
        String url= UrlBuilder.appendAppParams("https://api.quiz-platform.example/apiv3/app/cp/disc/getUrl");
        Log.i("url=",url);
        Map<String,String> param=new HashMap<>();
        // Defaults to "true" when the user has no gender; "M" gives "false" and any other non-null
        // value gives "true".
        String isFemale="true";//true：女，false：男
        if(CrashApplication.getInstance().getCurrentUser().getGender()!=null){
            isFemale=CrashApplication.getInstance().getCurrentUser().getGender().equals("M")? "false":"true";
        }
        param.put("isFemale",isFemale);
        param.put("isFull","false");
        // getCurrentUser is dereferenced without a check, so a logged-in user is required here.
        param.put("nickname",CrashApplication.getInstance().getCurrentUser().getName());
        param.put("username",CrashApplication.getInstance().getCurrentUser().getUsername());

        // The anonymous subclass supplies the success and error callbacks for this POST.
        AuthRequest authRequest=new AuthRequest(context, Request.Method.POST, url, "wish_save", param, "", false) {


            @Override
            public void onError(VolleyError error) {
                // The dialog may never have been created, so null is checked before isShowing.
                ProgressDialog dialog = V10CpDiscIntroFreeActivity.this.progressDialog;
                if (dialog!=null){
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
                error.printStackTrace();
                Toast.makeText(V10CpDiscIntroFreeActivity.this.context, V10CpDiscIntroFreeActivity.this.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    // Dismissing before parsing keeps the dialog from staying up when the parsing
                    // below throws.
                    ProgressDialog dialog = V10CpDiscIntroFreeActivity.this.progressDialog;
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }

                    JSONObject object = new JSONObject(result);
                    int code=object.getInt("code");
                    // A non-zero code is ignored without a message, leaving the user on this page.
                    if(code==0){
                        JSONObject data=object.getJSONObject("data");
                        String url=new String(data.getString("url"));
                        Intent apply=new Intent(V10CpDiscIntroFreeActivity.this.getApplicationContext(),V9TravelWebViewActivity.class);
                        apply.putExtra("url",url);
                        if(StringUtils.isNotBlank(V10CpDiscIntroFreeActivity.this.pageTitle)){
                            apply.putExtra("title",V10CpDiscIntroFreeActivity.this.pageTitle);
                        }else {
                            apply.putExtra("title",V10CpDiscIntroFreeActivity.this.getString(R.string.cp_disc_free));
                        }
                        V10CpDiscIntroFreeActivity.this.startActivity(apply);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "data" or "url" key ends here, with the same
                    // toast as a network error.
                    e.printStackTrace();
                    Toast.makeText(V10CpDiscIntroFreeActivity.this.context, V10CpDiscIntroFreeActivity.this.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public void showDialg() {
        // Returns early so no dialog window is shown for an activity that is closing. Later calls
        // reuse the one dialog created on the first call.
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.input_submiting));
        progressDialog.show();
    }
}

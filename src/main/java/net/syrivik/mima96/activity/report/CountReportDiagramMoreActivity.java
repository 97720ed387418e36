/*
 * Shows a detail diagram for the current member and a given date. onCreate reads the member id
 * from the application object and year, month and day from the intent extras, then inflates the
 * layout and binds the views and the back button. It then posts fetchJson to a Handler on the main
 * thread, so the request starts only after onCreate has returned. fetchJson sends a signed URL
 * through the shared Volley queue. On success Jackson parses the JSON into the diagram field,
 * fillViews copies its fields into the buttons and text views, and the diagram layout is shown.
 * Countly session tracking follows onStart and onStop.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import util.StatusBarHelper;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Diagrammore;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class CountReportDiagramMoreActivity extends Activity {

    /**
     * The simple class name, used as the Volley request tag, so cancelAll in fetchJson drops only
     * requests carrying this name.
     */
    private String tag = getClass().getSimpleName();
    private Context context = this;
    private TextView introduceText ;
    private Button heartCodeButton;
    private TextView heartText;
    private Button subconsciousCodeButton ;
    private TextView subconsciousText;
    private Button otherCodeButton;
    private TextView otherText;
    private Button oldCode1Button;
    private Button oldCode2Button;
    private Button oldCode3Button;
    private TextView oldText;
    private Button familyCodeButton;
    private Button familyCode2Button;
    private TextView familyText;
    private TextView consortText;
    private LinearLayout diagramLayout;
    private ImageButton backButton;
    private Handler handler;
    /**
     * Path parameters of the request; year, month and day stay 0 when the intent has no extras,
     * and getInt also returns 0 for any single missing key.
     */
    private int memberId;
    private int year;
    private int month;
    private int day;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;


    /**
     * Starts as an empty instance and is replaced only by a successful parse, so fillViews always
     * runs on parsed data.
     */
    private Diagrammore diagram= new Diagrammore();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        memberId = CrashApplication.getInstance().getMemberId();
        Intent intent = getIntent();
        // Without extras the date fields keep their default 0 and the request is still sent.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            year = extras.getInt("year");
            month = extras.getInt("month");
            day = extras.getInt("day");
        }
        // The layout must be set before initView, because findViewById searches only the content
        // view.
        setContentView(R.layout.countreport_diagram_more);
        StatusBarHelper.setStatusBar(this,true);
        initView();
        bundleEvent();
        // Posting instead of calling directly queues the fetch behind the current main-thread
        // work; initView has already bound every view the callbacks touch.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchJson();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly needs the matching onStart/onStop pair to bound a session for this screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * The back button only finishes the activity; no result is returned.
     */
    public void bundleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requires initView to have run. The intro line is built from two string resources with the
     * diagram code between them.
     */
    private void fillViews() {
        introduceText.setText(getString(R.string.countreport_diagram1)+diagram.getCode()+getString(R.string.countreport_diagram2));
        heartCodeButton.setText(diagram.getHeart_code());
        heartText.setText(diagram.getHeart());
        oldCode1Button.setText(diagram.getOld_code1());
        oldCode2Button.setText(diagram.getOld_code2());
        oldCode3Button.setText(diagram.getOld_code3());
        oldText.setText(diagram.getOld());
        subconsciousCodeButton.setText(diagram.getSubconscious_code());
        subconsciousText.setText(diagram.getSubconscious());
        otherCodeButton.setText(diagram.getOther_code());
        otherText.setText(diagram.getOtherHeart());
        familyCodeButton.setText(diagram.getFamily_code());
        familyText.setText(diagram.getFamily());
        consortText.setText(diagram.getConsort());
    }

    public void fetchJson() {
        // The path is built by plain int concatenation, so month 5 and day 3 become /5/3 with no
        // zero padding; the whole URL is then handed to UrlBuilder for signing.
        String url = UrlBuilder.buildSignedUrl("https://api.countreport.example/api/v5/count/get_diagram_json/" + memberId
                + "/" + year + "/" + month + "/" + day, false);
        Request<String> request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The full response body is written to the log before parsing.
                        Log.i("result:", response);
                        try {
                            ObjectMapper json = new ObjectMapper();
                            // Unknown JSON fields are ignored, so the server can add fields
                            // without breaking this parse.
                            json.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                            // If parsing throws, the old diagram is kept, the layout stays hidden
                            // and the progress bar is hidden.
                            diagram= json.readValue(response.toString(), Diagrammore.class);
                            // The progress bar is hidden before the views are filled, and the
                            // diagram layout is made visible only after fillViews has set every
                            // field.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            fillViews();
                            diagramLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and the progress bar is hidden.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });
        // drop any pending request of this screen before queuing the new one
        CrashApplication.getHttpQueue().cancelAll(tag);
        // Tagging lets a later call's cancelAll drop this request if it is still pending.
        request.setTag(tag);
        CrashApplication.getHttpQueue().add(request);
    }

    public void initView() {
        // The progress bar is shown from the start and stays until the response or error callback
        // hides it.
        progressBar = (ProgressBar) findViewById(R.id.countreport_diagram_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        diagramLayout=(LinearLayout)findViewById(R.id.countreport_diagram_ll);
        backButton = (ImageButton) findViewById(R.id.countreport_diagram_more_back_btn);
        introduceText=(TextView)findViewById(R.id.countreport_diagram_more_introduce_tv);
        heartCodeButton=(Button)findViewById(R.id.countreport_diagram_more_heart_code_btn);
        heartText=(TextView)findViewById(R.id.countreport_diagram_more_heart_tv);
        subconsciousCodeButton=(Button)findViewById(R.id.countreport_diagram_more_subconscious_code_btn);
        subconsciousText=(TextView)findViewById(R.id.countreport_diagram_more_subconscious_tv);
        otherCodeButton=(Button)findViewById(R.id.countreport_diagram_more_other_code_btn);
        otherText=(TextView)findViewById(R.id.countreport_diagram_more_other_tv);
        oldCode1Button=(Button)findViewById(R.id.countreport_diagram_more_old_code1_btn);
        oldCode2Button=(Button)findViewById(R.id.countreport_diagram_more_old_code2_btn);
        oldCode3Button=(Button)findViewById(R.id.countreport_diagram_more_old_code3_btn);
        oldText=(TextView)findViewById(R.id.countreport_diagram_more_old_tv);
        familyCodeButton=(Button)findViewById(R.id.countreport_diagram_more_family_code1_btn);
        familyCode2Button=(Button)findViewById(R.id.countreport_diagram_more_family_code2_btn);
        familyText=(TextView)findViewById(R.id.countreport_diagram_more_family_tv);
        consortText=(TextView)findViewById(R.id.countreport_diagram_more_consort_tv);

    }

}

/*
 * Shows the detail of one diagram report for the current member and a date. onCreate reads the
 * member id and year, month and day, inflates the layout, finds every view, wires the back button
 * and posts fetchJson to a main-thread handler. The response body is mapped as a whole into a
 * Diagrammore, and bindDiagram copies its fields into the text views and code buttons before the
 * content layout is shown. On request or mapping failure the error is printed, the progress bar is
 * hidden and the content layout is not made visible.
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

import app.util.UrlBuilder;
import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Diagrammore;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * 轨迹纹路 图的详情
 */
public class V9CountReportDiagramMoreActivity extends Activity {

    /**
     * Starts as an empty object so it is never null before a response replaces it.
     */
    public Diagrammore diagram = new Diagrammore();//轨迹纹路-详情
    public Handler handler;
    /**
     * Request tag shared by every instance of this class; cancelAll in fetchJson uses it to drop
     * earlier pending requests.
     */
    public String tag = this.getClass().getSimpleName();
    public ProgressBar progressBar;
    public Context context = V9CountReportDiagramMoreActivity.this;
    public int memberId;
    public LinearLayout contentLayout;

    public ImageButton backButton;

    public TextView introduceText;
    public Button heartCodeButton;
    public TextView heartText;
    public TextView subconsciousText;
    public Button subconsciousCodeButton;
    public Button otherCodeButton;
    public TextView otherText;
    public Button oldCode1Button;
    public Button oldCode2Button;
    public Button oldCode3Button;
    public TextView oldText;
    public Button familyCode1Button;
    public Button familyCode2Button;
    public TextView familyText;
    public TextView consortText;
    public ProgressDialog progressDialog;

    public int year;
    public int month;
    public int day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        memberId = CrashApplication.getInstance().getMemberId();
        Intent intent = this.getIntent();
        // Each date part stays 0 when there are no extras, and Bundle.getInt also returns 0 for an
        // absent key.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            year = bundle.getInt("year");
            month = bundle.getInt("month");
            day = bundle.getInt("day");
        }
        setContentView(R.layout.v9_countreport_diagram_more);

        initView();
        bundleEvent();

        // Posting places fetchJson on the main looper's queue, so the request starts after
        // onCreate has returned and the views and status bar are already set up.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchJson();
            }
        });

        this.initSystemBar();
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    public void bundleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        progressBar = (ProgressBar) findViewById(R.id.countreport_diagram_progressBar);
        // Progress is visible from the start; every success, failure and error path in fetchJson
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        contentLayout = (LinearLayout) findViewById(R.id.countreport_diagram_ll);

        backButton = (ImageButton) findViewById(R.id.back_btn);

        introduceText = (TextView) this.findViewById(R.id.countreport_diagram_more_introduce_tv);
        heartCodeButton = (Button) this.findViewById(R.id.countreport_diagram_more_heart_code_btn);
        heartText = (TextView) this.findViewById(R.id.countreport_diagram_more_heart_tv);
        subconsciousCodeButton = (Button) this.findViewById(R.id.countreport_diagram_more_subconscious_code_btn);
        subconsciousText = (TextView) this.findViewById(R.id.countreport_diagram_more_subconscious_tv);
        otherCodeButton = (Button) this.findViewById(R.id.countreport_diagram_more_other_code_btn);
        otherText = (TextView) this.findViewById(R.id.countreport_diagram_more_other_tv);
        oldCode1Button = (Button) this.findViewById(R.id.countreport_diagram_more_old_code1_btn);
        oldCode2Button = (Button) this.findViewById(R.id.countreport_diagram_more_old_code2_btn);
        oldCode3Button = (Button) this.findViewById(R.id.countreport_diagram_more_old_code3_btn);
        oldText = (TextView) this.findViewById(R.id.countreport_diagram_more_old_tv);
        familyCode1Button = (Button) this.findViewById(R.id.countreport_diagram_more_family_code1_btn);
        familyCode2Button = (Button) this.findViewById(R.id.countreport_diagram_more_family_code2_btn);
        familyText = (TextView) this.findViewById(R.id.countreport_diagram_more_family_tv);
        consortText = (TextView) this.findViewById(R.id.countreport_diagram_more_consort_tv);

    }

    /**
     * WebAPI 方式设置
     */
    public void fetchJson() {
        // The path ends in member id, year, month and day; for example, member 7 with no date
        // extras gives /7/0/0/0. Only the signed form from buildSignedUrl is sent.
        String url = "https://api.mimaku.cn/api/v5/count/get_diagram_json/" + memberId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.buildSignedUrl(url, false);
        Request<String> r = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {

                        Log.i("result:", data);
                        try {
                            // The body is read as one JSON object. Unknown fields are ignored, so
                            // only the fields Diagrammore declares are filled.
                            ObjectMapper docMapper = new ObjectMapper();
                            docMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            diagram = docMapper.readValue(data.toString(), Diagrammore.class);
                            // Progress is hidden before binding. If bindDiagram throws, the catch
                            // hides it again and the content layout is left unchanged.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            //数据填充
                            bindDiagram();
                            contentLayout.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are logged and the progress bar is hidden.
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Earlier requests with this tag are cancelled, so only the request added next stays live.
        CrashApplication.getHttpQueue().cancelAll(tag);
        r.setTag(tag);
        CrashApplication.getHttpQueue().add(r);
    }

    public final void bindDiagram() {


        // The intro line puts the code between two string resources; for example, with code 5 it
        // reads as the first resource, then 5, then the second.
        introduceText.setText(getString(R.string.countreport_diagram1) + diagram.getCode() + getString(R.string.countreport_diagram2));
        // Each code goes to a button and its description to the text view beside it, with the old
        // entry spread over three buttons.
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
        familyCode1Button.setText(diagram.getFamily_code());
        familyText.setText(diagram.getFamily());
        consortText.setText(diagram.getConsort());

    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session follows the activity's visible lifetime and is closed again in
        // onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}

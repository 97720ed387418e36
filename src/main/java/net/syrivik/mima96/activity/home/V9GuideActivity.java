/*
 * Guide screen with a course entry, a PDF manual entry and nine step images that each open a guide
 * video. onCreate binds the views and clicks, then fetches a JSON list of videos into videoList;
 * step N plays list entry N-1 once that list has arrived. The course and PDF entries check in
 * order for a network, then for a non-guest user. Guests get a warning toast and the login screen;
 * logged-in users get the course page or the PDF viewer.
 */
package net.syrivik.mima96.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.XiaoeLoginHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.report.PdfViewerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V9GuideActivity extends Activity {
    /**
     * guideStep1 to guideStep9 map to videoList indexes 0 to 8 through playMovice.
     */
    public ImageView  guidePlay,guideUse,guideStep1,guideStep2,guideStep3,guideStep4,
            guideStep5,guideStep6,guideStep7,guideStep8,guideStep9;
    public ImageButton backButton;
    public Context context = this;
    public TextView titleText;
    /**
     * Null until loadGuideList succeeds, and stays null after an error, since nothing retries the
     * request.
     */
    public JSONArray videoList;
    public ImageView backHomeButton;
    /**
     * Without a network it only shows a toast. A guest is sent to the login screen while this
     * screen stays open. Otherwise it records a COURSE_DETAIL event with count 1 and opens the
     * course page through XiaoeLoginHelper.
     */
    public void guidePlay() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context,context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();;
        } else {
            if (CrashApplication.isGuester()) {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context,V9LoginByWxActivity.class);
                context.startActivity(intent);
            } else {
                // Segmentation attached to the event: the platform and "Android" followed by the
                // app version.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation,
                        1);
                String title = "码上创富 AI加速";
                String url = "https://shop.codeapp.example/s/12ng5v";
                try {
                    // Any exception thrown here is swallowed, so a failed open shows nothing to
                    // the user.
                    XiaoeLoginHelper.loginXiaoe(context,url, title);

                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Same network and guest checks as guidePlay; a logged-in user gets PdfViewerActivity with the
     * manual's name and file URL as the "name" and "url" extras.
     */
    public void guidePdf() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context,context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();;
        } else {
            if (CrashApplication.isGuester()) {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.activity_login_warning),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context,V9LoginByWxActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
                intent.putExtra("name", "应用使用指南手册");
                intent.putExtra("url", "https://files.codeapp.example/upload220/app/appguide.pdf");
                startActivity(intent);
            }
        }
    }

    /**
     * Fired once from onCreate; on success videoList is replaced with the "list" array, and on
     * error or a parse failure it keeps its old value.
     */
    public final void loadGuideList() {
        String url = "https://oss.codeapp.example/upload220/app/guide/newGuide.json";
        new AuthRequest(context, Request.Method.GET,
                url, "ajaxLoadList", false) {
            @Override
            public void onSuccess(String response) {
                try{
                    // Each character is percent-encoded as its ISO-8859-1 byte and then decoded as
                    // UTF-8, so UTF-8 text whose bytes were read as Latin-1 characters becomes
                    // readable again.
                    String urlDataEncode = URLEncoder.encode(response,"iso8859-1");
                    String urlDataDecode = URLDecoder.decode(urlDataEncode,"UTF-8");
                    JSONObject row = new JSONObject(urlDataDecode);
                    videoList = row.getJSONArray("list");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }
    /**
     * position is 1-based: playMovice(3) reads videoList index 2. Taps before the list arrives, or
     * with an empty list, do nothing. A position past the end makes get throw JSONException, which
     * is logged, and no video opens.
     */
    public void playMovice(final int position){
        // the list is still null until the guide list has loaded
        if(videoList!=null && videoList.length()!=0){
            try {
                JSONObject data = (JSONObject)videoList.get(position-1);
                Log.i("gudie.video",data.getString("video"));
                Intent intent = new Intent(context,V9GuideVideoDetailActivity.class);
                // The entry's "video" field is passed on as the "path" extra.
                intent.putExtra("path",data.getString("video"));
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Back and back-home both just finish this screen; the nine step images differ only in the
     * position they pass to playMovice.
     */
    public final void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guideUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guidePdf();
            }
        });
        guidePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guidePlay();
            }
        });
        guideStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(1);
            }
        });
        guideStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(2);
            }
        });
        guideStep3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(3);
            }
        });
        guideStep4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(4);
            }
        });
        guideStep5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(5);
            }
        });
        guideStep6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(6);
            }
        });
        guideStep7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(7);
            }
        });
        guideStep8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(8);
            }
        });
        guideStep9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMovice(9);
            }
        });
    }
    /**
     * The progress and message views in this layout are hidden right away, since this screen shows
     * no loading or reload state.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView)findViewById(R.id.txtAppTitle);
        backHomeButton = (ImageView)findViewById(R.id.back_home_btn);
        guidePlay = (ImageView)findViewById(R.id.guide_play);
        guideUse = (ImageView)findViewById(R.id.guide_use);
        guideStep1 = (ImageView)findViewById(R.id.guide_step_1);
        guideStep2 = (ImageView)findViewById(R.id.guide_step_2);
        guideStep3 = (ImageView)findViewById(R.id.guide_step_3);
        guideStep4 = (ImageView)findViewById(R.id.guide_step_4);
        guideStep5 = (ImageView)findViewById(R.id.guide_step_5);
        guideStep6 = (ImageView)findViewById(R.id.guide_step_6);
        guideStep7 = (ImageView)findViewById(R.id.guide_step_7);
        guideStep8 = (ImageView)findViewById(R.id.guide_step_8);
        guideStep9 = (ImageView)findViewById(R.id.guide_step_9);
        View progressBar = findViewById(R.id.message_progressBar);
        progressBar.setVisibility(View.GONE);
        View reloadTv = findViewById(R.id.message_tv);
        reloadTv.setVisibility(View.GONE);
    }
    public void initData(){

    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_guide);
        StatusBarHelper.setStatusBar(this,true);
        Intent intent = getIntent();
        intent.getExtras();
        initView();
        bindEvents();
        // Clicks are bound before the list is requested, so taps can arrive while videoList is
        // still null; playMovice checks for that.
        loadGuideList();
        initData();
    }
}

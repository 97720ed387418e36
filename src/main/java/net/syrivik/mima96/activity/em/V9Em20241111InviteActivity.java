/*
 * Shows an invite-campaign screen that displays photos of users the current user has invited, and
 * lets the user share a referral link. onCreate sets the layout, stores the activity as context
 * and reads the user id, then calls initViews, bindEvents and loadData in that order. The three
 * steps depend on the views and uid already being set. loadInviteList GETs the user's invite list
 * and hands its "list" array to bindPhotos, which fills at most three image views. The share
 * button sends guests to the login activity and passes everyone else to shareInvite.
 */
package net.syrivik.mima96.activity.em;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import app.enums.ModuleType;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9Em20241111InviteActivity extends Activity {


    /**
     * Assigned to the activity itself in onCreate. The toast and Glide calls read it, so it must
     * be set before any listener fires or the request returns.
     */
    public Context context;
    /**
     * Read from the application in onCreate. It forms the last path segment of the invite-list URL
     * and the refid value in the shared link.
     */
    public int uid;
    public int page = 1;


    public ImageButton backButton;

    public ImageView shareButton;

    public ImageView photoView1;
    public ImageView photoView2;
    public ImageView photoView3;

    public ProgressBar progressBar;
    public ScrollView scrollView;


    /**
     * Must run after initViews, because it attaches listeners to the button fields that initViews
     * fills; before that they are null.
     */
    public final void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests get a login warning and are sent to the login screen instead of sharing,
                // so a referral link is only built for a logged-in uid.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, V9Em20241111InviteActivity.this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    V9Em20241111InviteActivity.this.startActivity(intent);
                } else {

                    shareInvite();
                }
            }
        });

    }

    public final void loadData() {


        loadInviteList();


    }


    /**
     * Needs setContentView to have run first, since findViewById searches the current layout.
     */
    public final void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);

        shareButton = (ImageView) findViewById(R.id.share_btn);

        photoView1 = (ImageView) findViewById(R.id.photo_iv);
        photoView2 = (ImageView) findViewById(R.id.photo2_iv);
        photoView3 = (ImageView) findViewById(R.id.photo3_iv);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (ScrollView) findViewById(R.id.scrollView);



    }


    public final void loadInviteList() {

        // The content stays hidden behind the spinner until the request ends. Both callbacks below
        // swap the two views back.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        String url = "https://api.service.example/apiv3/app/em/20241111/user/invite/list/" + uid;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // No reference to the request is kept, so its result arrives only through the two
        // overrides below.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();


                // A failed request still reveals the content, leaving the photo views unfilled.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String s) {

                // Expects a body shaped like {"data":{"list":[...]}}. A missing key or malformed
                // JSON falls into the catch, and no photos are bound.
                try {
                    JSONObject jsonObject1 = new JSONObject(s);

                    JSONObject data = jsonObject1.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("list");


                    bindPhotos(jsonArray);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Placed after the try/catch, so the spinner is cleared whether parsing succeeded
                // or threw.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Maps list entries to image views by position: entry 0 to photoView1, entry 1 to photoView2,
     * entry 2 to photoView3.
     */
    public final void bindPhotos(JSONArray jsonArray) {

        try {

            ObjectMapper oMapper = new ObjectMapper();
            oMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


            int count = jsonArray.length();

            if (count != 0) {

                // Every entry is read, but only indices 0 to 2 have a view. A list of 5 loads the
                // first three photos; a list of 1 fills only photoView1 and leaves the other two
                // as they were.
                for (int i = 0; i < count; i++) {
                    // getString throws if an entry has no "photo_m". The catch then ends the loop,
                    // so later entries are skipped.
                    String src = jsonArray.getJSONObject(i).getString("photo_m");
                    if (i == 0) {
                        Glide.with(context).load(src).into(photoView1);
                    }

                    if (i == 1) {
                        Glide.with(context).load(src).into(photoView2);
                    }

                    if (i == 2) {
                        Glide.with(context).load(src).into(photoView3);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the share dialog with a fixed title, body and image, plus a referral link ending in
     * the user id; for example, uid 42 gives "...?refid=42". The record ids are an empty string
     * and -1, and the type is the NEWS module code.
     */
    public final void shareInvite() {

        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_url", "https://wx.service.example/vip/?refid=" + uid);
        intent.putExtra("share_title", "好友助力 积分翻倍");

        intent.putExtra("share_body", "邀请 3 个新用户注册，各得VIP会员使用资格和1111积分完成助力任务，还有机会参与抽奖活动");
        intent.putExtra("share_img", "https://cdn.service.example/img/ic_launcher136.png");

        intent.putExtra("record_id", "");
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", ModuleType.NEWS.getCode());

        startActivity(intent);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v9_em_20241111_invite);


        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);

        // Set before initViews and loadData, because loadInviteList builds its URL from uid and
        // bindPhotos passes context to Glide.
        context = this;
        uid = CrashApplication.getInstance().getUid();

        initViews();

        bindEvents();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

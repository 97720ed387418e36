/*
 * Shows all tags in two five-column grids, filled by one banner request keyed by the current user
 * id. onCreate builds both RecyclerViews and their adapters first; each adapter holds banner1Tags
 * or banner2Tags. loadBanners then parses the "banner1" and "banner2" arrays and hands each to
 * fillBanners, which refills the matching list in place and notifies the adapters. The progress
 * bar is hidden after every outcome. getResources pins the font scale to 1.0 so system font size
 * does not change this layout.
 */
package net.syrivik.mima96.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.home2.BannerTagAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.home.BannerTag;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签全部页面
 */
public class V10HomeTagAllActivity extends Activity {
    public ImageButton backButton = null;
    public Context context = this;
    public int page = 1;
    public String tagId1 = "0";
    public String tagId2 = "0";
    public String tagId3 = "0";
    public String tagKeyword = null;
    public RecyclerView tagRecycler = null;
    public RecyclerView tag2Recycler = null;
    public BannerTagAdapter tagAdapter1 = null;
    public BannerTagAdapter tagAdapter2 = null;
    public EditText searchEdit = null;
    public ProgressBar progressBar = null;
    public ImageView filterButton = null;
    public SwipeRefreshLayout refreshLayout = null;
    public LinearLayout contentLayout = null;
    public String cachedNameA = null;
    public String cachedNameB = null;
    public List<BannerTag> banner1Tags = new ArrayList<>();
    public List<BannerTag> banner2Tags = new ArrayList<>();
    public Member member = null;

    /**
     * The URL carries the user id and hasAll=false; the response is expected as
     * {"data":{"banner1":[...],"banner2":[...]}}. If either array key is missing, getJSONArray
     * throws before fillBanners runs, so neither grid changes.
     */
    public final void loadBanners(){
        String url = UrlBuilder.appendAppParams("https://api.codeapp.example/apiv3/app/index/v10/banner/" +
                CrashApplication.getInstance().getUid() +
                "?hasAll=false");
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET,
                url, "ajaxLoadTagList", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try{
                    JSONObject row = new JSONObject(response);
                    JSONObject data = row.getJSONObject("data");
                    JSONArray tagList1 = data.getJSONArray("banner1");
                    JSONArray tagList2 = data.getJSONArray("banner2");
                    // banner1 is filled first; fillBanners catches its own errors, so a bad
                    // banner1 item does not stop banner2 from loading.
                    fillBanners(tagList1,1);
                    fillBanners(tagList2,2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Outside the try so the spinner hides even when the body is not valid JSON.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        };
    }
    public final void bindBackButton(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run before loadBanners, because fillBanners notifies both adapters created here.
     */
    public final void initViews(){
        backButton = (ImageButton)findViewById(R.id.back_btn);
        filterButton = (ImageView)findViewById(R.id.filter_btn);
        searchEdit = (EditText)findViewById(R.id.search);
        progressBar = (ProgressBar)findViewById(R.id.body_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tagRecycler = (RecyclerView)findViewById(R.id.tag_recycler_view);
        // Five spans in a vertical grid, so the tags wrap into rows of five: 12 tags give rows of
        // 5, 5 and 2. It is declared as LinearLayoutManager because GridLayoutManager extends it.
        LinearLayoutManager layoutManager = new GridLayoutManager(context,5);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        tagRecycler.setLayoutManager(layoutManager);
        // The adapter keeps this same list instance, so fillBanners has to clear and refill it in
        // place rather than assign a new list.
        tagAdapter1 = new BannerTagAdapter(context,banner1Tags,1);
        tagRecycler.setAdapter(tagAdapter1);
        tag2Recycler = (RecyclerView)findViewById(R.id.tag2_recycler_view);
        LinearLayoutManager layoutManager2 = new GridLayoutManager(context,5);
        layoutManager2.setOrientation(OrientationHelper.VERTICAL);
        tag2Recycler.setLayoutManager(layoutManager2);
        tagAdapter2 = new BannerTagAdapter(context,banner2Tags,2);
        tag2Recycler.setAdapter(tagAdapter2);
    }
    /**
     * pos 1 targets banner1Tags and pos 2 banner2Tags; any other value clears and fills nothing.
     * Clearing first makes a reload replace the old tags instead of adding to them.
     */
    public final void fillBanners(JSONArray tagList,int pos){
        try{
            if(pos==1){
                banner1Tags.clear();
            }else if(pos==2){
                banner2Tags.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int tagSize = tagList.length();
            Log.i("tag.len",String.valueOf(tagSize));
            if(tagSize!=0){
                for(int i=0;i<tagSize;i++){
                    // Unknown JSON fields are ignored by the mapper, so only fields BannerTag
                    // declares are read.
                    BannerTag tag = mapper.readValue(tagList.getJSONObject(i).toString(),BannerTag.class);
                    if(pos==1)
                        banner1Tags.add(tag);
                    else if(pos==2)
                        banner2Tags.add(tag);
                }
                Log.i("tagList1.size", String.valueOf(banner1Tags.size()));
                Log.i("tagList2.size", String.valueOf(banner2Tags.size()));
                // Both adapters are notified although only one list changed in this call.
                tagAdapter1.notifyDataSetChanged();
                tagAdapter2.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
            tagAdapter1.notifyDataSetChanged();
            tagAdapter2.notifyDataSetChanged();
        }
    }
    public final void initExtras(){

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_home_tag_all);
        LocaleUtils.applySavedLanguage(this);
        initViews();
        bindBackButton();
        loadBanners();
        initExtras();
        initSystemBar();
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this,true);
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

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Only the first back event (repeat count 0) removes this screen from ActivityStack; held-key
     * repeats skip that step. super then handles back as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(V10HomeTagAllActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets fontScale to 1.0 on every call where it differs, so text sizes ignore the system font
     * setting. When the scale is already 1.0, no configuration update is made.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            final Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }
}

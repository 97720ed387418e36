/*
 * Shows a live home screen made of two lists, a vertical pre list and a two-column playback grid,
 * both filled from one home request. A lazy load, through the handler, or a swipe-to-refresh calls
 * fetchHomeData, and its success callback passes the response's preList and playbackList arrays to
 * parsePreList and parseLiveList. Those methods refill the preList and liveList fields in place
 * and notify the adapters built on them. The inflated root view is cached in a field and reused
 * when the view is created again. The two more links open a list screen, and showBuyDialog leads
 * to an analytics event and the purchase screen.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.adapter3.LiveAdapter2;
import app.adapter3.LivePlaybackAdapter2;
import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.xx.V9XxLiveListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.ActivityLive;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every view and data reference in fields, so a second onCreateView call returns the same
 * views and lists instead of rebuilding them.
 */
public class LiveHomeFragment extends LazyLoadFragment {

    public String tag = getClass().getSimpleName();


    /**
     * Application singleton, read for the current user when the view is first built.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public ProgressBar progressBar;
    public View rootView;
    public Member currentUser;

    public Context activity;
    public Context context;
    public SwipeRefreshLayout swipeRefresh;
    public DisplayImageOptions imageOptions;
    public LinearLayout noDataLayout;
    public JSONObject jsonData;

    public LayoutInflater inflater;

    public TextView preMoreText;
    public RecyclerView preRecyclerView;
    /**
     * Handed to preAdapter at construction; parsePreList clears and refills this same list object
     * and then notifies preAdapter.
     */
    public List<ActivityLive> preList = new ArrayList<>();
    public LiveAdapter2 preAdapter;

    public TextView liveMoreText;
    public RecyclerView liveRecyclerView;
    /**
     * Handed to liveAdapter at construction and refilled in place by parseLiveList, in the same
     * way as preList.
     */
    public List<ActivityLive> liveList = new ArrayList<>();
    public LivePlaybackAdapter2 liveAdapter;

    public View dialogView;
    public Button commitButton;
    public Button cancelButton;
    public AlertDialog buyDialog;

    /**
     * Message code 1 runs fetchHomeData; any other code is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    fetchHomeData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counts failed home loads; it returns to 0 only after a response with code 0 and limits
     * automatic retries to three.
     */
    public int retryCount = 0;
    public int refreshCount = 0;
    public List<Ad> adList = new ArrayList<>();

    @Override
    public void lazyLoad() {
        Log.i("xxLive.loadData", "loadData");
        // Posts message 1 rather than fetching directly, so the load runs later from the handler's
        // message loop and not inside this call.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("xxIndex.live", "onCreateView");

        context = getActivity();
        activity = getActivity();
        // Views, options and listeners are set up only on the first call, so later calls reuse the
        // cached tree and do not register click listeners twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_xx_live_index, null);
            this.inflater = LayoutInflater.from(getActivity());
            this.currentUser = app.getCurrentUser();

            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            initViews();

            // listeners
            bindClickListeners();
        }
        // Detach the cached view from its previous parent before returning it
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.live_pre_nodata_ll);


        preMoreText = (TextView) rootView.findViewById(R.id.pre_more);
        preRecyclerView = (RecyclerView) rootView.findViewById(R.id.pre_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        preRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, this list does not scroll on its own and moves with the
        // enclosing layout.
        preRecyclerView.setNestedScrollingEnabled(false);

        preAdapter = new LiveAdapter2(context, preList);
        preRecyclerView.setAdapter(preAdapter);



        liveMoreText = (TextView) rootView.findViewById(R.id.live_more);
        liveRecyclerView = (RecyclerView) rootView.findViewById(R.id.live_recycler_view);
        // Two columns: for example, five playback items fill three rows, and the last row holds
        // one item.
        GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
        layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
        liveRecyclerView.setLayoutManager(layoutManager2);
        liveRecyclerView.setNestedScrollingEnabled(false);

        liveAdapter = new LivePlaybackAdapter2(context, liveList);
        liveRecyclerView.setAdapter(liveAdapter);

        // SwipeRefreshLayout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull-down starts a new home request; the spinner stops in either callback of
        // fetchHomeData.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchHomeData();
            }
        });

    }

    /**
     * Replaces preList with the objects decoded from the array, using Jackson with unknown JSON
     * fields ignored. The adapter is notified on every path, including the empty and failing ones,
     * so the list on screen always matches the list in memory.
     */
    public final void parsePreList(JSONArray array) {
        try {
            preList.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            // The list is already cleared here, so an empty array leaves it empty; the adapter
            // is told before returning.
            if (length == 0) {
                preAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject item = array.getJSONObject(i);
                ActivityLive activityLive = mapper.readValue(item.toString(), ActivityLive.class);
                // Duplicate filtering goes through List.contains and therefore depends on how
                // ActivityLive defines equality.
                if (!preList.contains(activityLive)) {
                    preList.add(activityLive);
                }
            }
            preAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            preAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same steps as parsePreList, applied to liveList and liveAdapter for the playback grid.
     */
    private void parseLiveList(JSONArray array) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            liveList.clear();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            if (length == 0) {
                liveAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject item = array.getJSONObject(i);
                Log.i("video item {}", "");
                ActivityLive activityLive = mapper.readValue(item.toString(), ActivityLive.class);
                if (!liveList.contains(activityLive)) {
                    liveList.add(activityLive);
                }
            }
            liveAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            liveAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point used by lazyLoad; it defers the fetch through the handler.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.live", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex.live", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged "home" in the application's shared queue when the fragment
        // leaves the foreground.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.live", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.live", "onStop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.live", "onDestroy");
    }


    /**
     * Loads the same GIF from the app's assets into both more icons; it expects rootView to exist
     * already.
     */
    public void loadIcons() {
        ImageView moreIcon = (ImageView) rootView.findViewById(R.id.pre_more_iv);
        Glide.with(activity)
                .load("file:///android_asset/img/icon_more.gif").into(moreIcon);


        ImageView liveMoreIconV = (ImageView) rootView.findViewById(R.id.live_more_iv);
        Glide.with(activity)
                .load("file:///android_asset/img/icon_more.gif").into(liveMoreIconV);


    }


    /**
     * Builds the home URL from the user's uid and handles the reply in the two callbacks below; a
     * failure can call this method again, and retryCount limits how often.
     */
    public void fetchHomeData() {

        String url = UrlBuilder.appendAppParams("https://api.liveapp.example/apiv3/app/lc/live/index/v11/home/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);

        // The object is not stored, so the fragment keeps no handle it could use to cancel this
        // request directly.
        new AuthRequest(context, 0, url, "index_home", false) {

            @Override
            public void onSuccess(String response) {

                Log.i("TAG", "onMySuccess: " + response);

                try {

                    // Runs first inside the try, so the refresh spinner stops even when the code
                    // is non-zero or parsing throws.
                    swipeRefresh.setRefreshing(false);
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // Only code 0 hides the progress bar and fills the lists; a missing data,
                    // preList or playbackList key throws here and goes to the retry branch.
                    if (code == 0) {
                        progressBar.setVisibility(View.GONE);
                        adList.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = result.getJSONObject("data");
                        JSONArray preListJson = data.getJSONArray("preList");
                        JSONArray playbackListJson = data.getJSONArray("playbackList");

                        Log.i("preListJson",preListJson.toString());
                        // parsePreList catches its own decoding errors, so a malformed item does
                        // not trigger a retry of the whole request.
                        parsePreList(preListJson);
                        // The no-data view follows the raw array length, not the number of items
                        // that decoded successfully.
                        if(preListJson.length() == 0){
                            noDataLayout.setVisibility(View.VISIBLE);
                        }else{
                            noDataLayout.setVisibility(View.GONE);
                        }
                        Log.i("playbackListJson",playbackListJson.toString());
                        parseLiveList(playbackListJson);
                        // Reached only when both arrays were read, so the next failure again gets
                        // three retries.
                        retryCount = 0;

                    } else {
                        // A server error code shows the server's message, leaves retryCount
                        // unchanged and does not retry.
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // Trace: failures at counts 0, 1 and 2 each start a new fetch, giving three
                    // retries; at 3 and above the toast is shown instead, and the count keeps
                    // growing.
                    if (retryCount < 3) {
                        fetchHomeData();
                    } else {
                        Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                    }
                    retryCount++;
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
                // Network errors retry under the same limit as parse failures, but once the limit
                // is reached they fail silently, with no toast.
                if (retryCount < 3) {
                    fetchHomeData();
                }
                retryCount++;
                return;
            }

        };
    }

    /**
     * Records one TO_APP_RECHARGE analytics event tagged with platform, version and source "home",
     * then opens the purchase screen with productType "home".
     */
    private void openRechargePage() {
        Map<String, Object> segmentation = new HashMap<>();
        String app_version = "Android" + CrashApplication.version;
        segmentation.put("appVersion", app_version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle extras = new Bundle();
        Intent intent = new Intent(getActivity(), V9BuyVipActivity.class);
        extras.putString("productType", "home");
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Both links check connectivity first and open the same list screen; they differ only in the
     * isLive extra.
     */
    private void bindClickListeners() {
        preMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent liveIntent = new Intent(activity, V9XxLiveListActivity.class);
                // true for the pre list link, false for the playback link below.
                liveIntent.putExtra("isLive",true);
                startActivity(liveIntent);

            }
        });
        liveMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent liveIntent = new Intent(context, V9XxLiveListActivity.class);
                liveIntent.putExtra("isLive",false);
                startActivity(liveIntent);

            }
        });

    }

    /**
     * Builds a fresh dialog each time and replaces the previous dialog references in the fields.
     * Both buttons close it through buyDialog, which is assigned before either button can be
     * clicked.
     */
    public void showBuyDialog() {

        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the dialog stays open, so the user can try again.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    openRechargePage();
                    buyDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        buyDialog = dialog.create();
        // Back and outside taps do not close it; only the two buttons do.
        buyDialog.setCancelable(false);
        // Shows the dialog only while the host activity is in the foreground and not finishing, so
        // it is never attached to a closing window.
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !buyDialog.isShowing()) {
            buyDialog.show();
        }
    }

}

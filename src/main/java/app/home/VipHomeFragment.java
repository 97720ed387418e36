/*
 * Builds a home screen of five lists, filled from one home request whose arrays are read from the
 * keys vipFreeList, vipDiscountList, cpList, mmjxList and mrkList, and adds entry points for
 * search, mzy, customer service and buying a membership. onCreateView inflates the layout once and
 * keeps it in rootView. initViews then binds each RecyclerView to an adapter over a list field,
 * and bindClickListeners attaches the navigation handlers. Loading goes through the handler:
 * initData posts message 1, which runs loadHomeData, and its response is split across the fill
 * methods, which clear and refill those same list fields. The people grid can also be reloaded on
 * its own through loadPeopleData, and swipe-to-refresh reruns loadHomeData.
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.KnowledgeAdapter;

import adapter2.XxProductAdapter;

import app.adapter3.FamousPersonAdapter;

import app.home3.LazyLoadFragment;

import app.util.AnalyticsEventUtil;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import enums.PageSource;
import enums.TrackEvent;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cm.V9FamousPersonListActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.activity.xx.V9XxMmjxListActivity;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.domain.xx.XxProduct;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipHomeFragment extends LazyLoadFragment {
	public String tag = getClass().getSimpleName();
	public Context context;
	/**
	 * Application singleton, read once when the fragment object is constructed; onCreateView reads
	 * the current user from it and loadMemberInfo stores member data through it.
	 */
	public final CrashApplication app = CrashApplication.getInstance();
	public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	public Member currentUser;
	public View rootView;
	public JSONObject json;
	public ProgressBar homeProgress;
	public ImageView kefuButton;
	public SwipeRefreshLayout swipeRefresh;

    public RelativeLayout searchLayout;
	//mzy
	public LinearLayout mzyLayout;

	//限免Vip
	public TextView vipFreeMoreView;
	public RecyclerView vipFreeRecycler;
	public XxProductAdapter vipFreeAdapter;
    /**
     * This object is handed to vipFreeAdapter in initViews, and fillVipFree only clears and
     * refills it in place before notifying the adapter; the other four list fields below are used
     * the same way with their own adapters and fill methods.
     */
    public List<XxProduct> vipFreeList = new ArrayList<XxProduct>();

	//VIP折扣
	public TextView vipDiscountMoreView;
	public RecyclerView vipDiscountRecycler;
	public XxProductAdapter vipDiscountAdapter;
    public List<XxProduct> vipDiscountList = new ArrayList<XxProduct>();

    //精选产品
	public TextView jxcpMoreView;
	public RecyclerView jxcpRecycler;
	public KnowledgeAdapter jxcpAdapter;
    public List<CntKnowledge> jxcpList = new ArrayList<CntKnowledge>();

	//密码文章
	public TextView cpMoreView;
	public RecyclerView cpRecycler;
	public app.adapter3.KnowledgeAdapter cpAdapter;
    public List<CntKnowledge> cpList = new ArrayList<CntKnowledge>();

	//名人密码
	public TextView personMoreView;
	public TextView peopleRandClickView;
	public RecyclerView personRecycler;
	public FamousPersonAdapter personAdapter;
    public List<FamousPerson> personList = new ArrayList<FamousPerson>();

    /**
     * Replaced on every showBuyDialog call; the dialog's button handlers read this field when
     * clicked, so they act on the most recently built dialog.
     */
    public AlertDialog buyDialog;
    public View dialogView;
    public Button commitButton;
    public Button cancelButton;

    public LayoutInflater inflater;
    /**
     * Non-null while a people shuffle started by peopleRandClickView is in flight; both
     * loadPeopleData callbacks cancel it and reset it to null.
     */
    public Animation rotateAnimation;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Message what 1 is the only case handled and runs loadHomeData
     * on that thread; any other value is ignored.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    loadHomeData();
                    break;
            }
        }
    };

	/**
	 * Shows the login warning and opens V9LoginByWxActivity; the customer-service button calls
	 * this for guests, while the mzy handler repeats the same two steps inline.
	 */
	public void promptLogin() {
		Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, V9LoginByWxActivity.class);
		startActivity(intent);
	}

	/**
	 * Posts message 1 instead of calling loadHomeData directly, so the request starts on a later
	 * pass of the handler's looper. Both onCreateView (on first inflation) and lazyLoad call this,
	 * so each path can queue its own load.
	 */
	public void initData() {
        Message msg = new Message();
        msg.what =1;
        handler.sendMessage(msg);
	}

	/**
	 * Shared by the network-error and parse-error paths of loadHomeData, and reset to 0 only after
	 * a home response with code 0 is parsed. Starting from 0, consecutive failures retry at counts
	 * 0, 1 and 2, and the failure that sees 3 stops, so one failing load makes at most three extra
	 * requests. A response with a non-zero code neither retries nor changes the count.
	 */
	public int retryCount = 0;
	@Override
	public void lazyLoad() {
		Log.i("xxKnowledge.loadData","loadData");
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("xxIndex.vip","onCreateView");
		context = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.v9_vip, null);

			View topBar = rootView.findViewById(R.id.top_ll);
			applyTopPadding(topBar);

            this.inflater = LayoutInflater.from(getActivity());
			currentUser = app.getCurrentUser();
			imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.placeholder)
					.showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true)
					.build();

			// Must run before bindClickListeners and before the queued load, because both
			// dereference the views, adapters and swipeRefresh that initViews assigns.
			initViews();

			bindClickListeners();
			initData();
			LocaleUtils.applySavedLanguage(context);
			// Non-paying users are sent to the purchase screen only when the view is first
			// created; the fragment still loads its content behind that screen.
			boolean isVip = CrashApplication.isPaidMember();
			if(!isVip){
				Intent intent = new Intent(context, V9BuyVipActivity.class);
				startActivity(intent);
			}
		}
		// A View can have only one parent. When the cached rootView is returned again after the
		// earlier fragment view was torn down, it is first detached from its old container, so the
		// framework can add it to the new one without an IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Looks up the views and gives each RecyclerView a layout manager and an adapter over its list
	 * field: two horizontal rows, two vertical lists and a three-column grid. Nested scrolling is
	 * switched off on all five, so they do not take part in nested scrolling with the surrounding
	 * layout.
	 */
	private void initViews(){
		
		kefuButton = rootView.findViewById(R.id.kefu_btn);
		homeProgress = rootView.findViewById(R.id.home_progressBar);

        searchLayout= rootView.findViewById(R.id.search_rl);

		vipFreeMoreView = rootView.findViewById(R.id.vip_free_more);
        vipFreeRecycler = rootView.findViewById(R.id.vip_free_recycler_view);
        LinearLayoutManager horizontallyLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        vipFreeRecycler.setLayoutManager(horizontallyLayoutManager);
        vipFreeRecycler.setNestedScrollingEnabled(false);
        vipFreeAdapter = new XxProductAdapter(context,vipFreeList,"");
        vipFreeRecycler.setAdapter(vipFreeAdapter);

		vipDiscountMoreView = rootView.findViewById(R.id.vip_discount_more);
        vipDiscountRecycler = rootView.findViewById(R.id.vip_discount_recycler_view);
        LinearLayoutManager horizontallyLayoutManager2 = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        vipDiscountRecycler.setLayoutManager(horizontallyLayoutManager2);
        vipDiscountRecycler.setNestedScrollingEnabled(false);
        vipDiscountAdapter = new XxProductAdapter(context,vipDiscountList,"discount");
        vipDiscountRecycler.setAdapter(vipDiscountAdapter);

		//精选产品
		jxcpMoreView = rootView.findViewById(R.id.jxcp_more);
        jxcpRecycler = rootView.findViewById(R.id.jxcp_recycler_view);
        LinearLayoutManager verticalLayoutManager3 = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        jxcpRecycler.setLayoutManager(verticalLayoutManager3);
        jxcpRecycler.setNestedScrollingEnabled(false);
        jxcpAdapter = new KnowledgeAdapter(context,jxcpList);
        jxcpRecycler.setAdapter(jxcpAdapter);

		mzyLayout = rootView.findViewById(R.id.mzy_ll);		
		
		cpMoreView = rootView.findViewById(R.id.cp_more);
        cpRecycler = rootView.findViewById(R.id.cp_recycler_view);
        LinearLayoutManager verticalLayoutManager5 = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        cpRecycler.setLayoutManager(verticalLayoutManager5);
        cpRecycler.setNestedScrollingEnabled(false);
        cpAdapter = new app.adapter3.KnowledgeAdapter(context,cpList);
        cpRecycler.setAdapter(cpAdapter);

		personMoreView = rootView.findViewById(R.id.person_more);
		peopleRandClickView = rootView.findViewById(R.id.people_rand_click);
        personRecycler = rootView.findViewById(R.id.person_recycler_view);
        // Three columns in a vertical grid, so items wrap into rows of three: seven people give
        // rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        personRecycler.setLayoutManager(gridLayoutManager);
        personRecycler.setNestedScrollingEnabled(false);
        personAdapter = new FamousPersonAdapter(context,personList);
        personRecycler.setAdapter(personAdapter);

		swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_home);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pulling down reruns the full home load; both loadHomeData callbacks stop the refresh
		// spinner again.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHomeData();
			}
		});
	}

	/**
	 * Attaches one handler per entry point, each with different gates. Search and the more links
	 * of the two product sections and of the jxcp and cp sections open their screens directly. Mzy
	 * needs a signed-in user and a network. The people more link needs a network and a paid
	 * membership. Customer service needs a network and a signed-in user.
	 */
	private void bindClickListeners() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);
            }
        });

		mzyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guests are sent to login before anything is recorded. The analytics event fires
				// for every signed-in tap, even when the network check that follows fails.
				if(CrashApplication.isGuester()){
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, V9LoginByWxActivity.class);
					startActivity(intent);
				}else {
					AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_MIMASAYING, PageSource.HOME);
					if (NetworkUtils.isNetworkAvailable(context)) {
						Intent intent = new Intent(getActivity(), V9MZYActivity.class);
						intent.putExtra("from", "home");
						startActivity(intent);
					} else {
						Toast.makeText(context, getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		vipFreeMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, V9FMHomeActivity.class);
				// Passes a fixed category id to V9FMHomeActivity; the discount more link below
				// opens the same screen without one.
				intent.putExtra("categoryId", "103109");
				startActivity(intent);
			}
		});
		vipDiscountMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, V9FMHomeActivity.class);
				startActivity(intent);
			}
		});
        jxcpMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9CpIndexActivity.class);
                startActivity(intent);
            }
        });
		cpMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, V9XxMmjxListActivity.class);
				startActivity(intent);
			}
		});
		personMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The network check comes before the membership check, so offline non-members see
				// the no-network toast rather than the buy dialog.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(CrashApplication.isPaidMember()) {
					Intent intent = new Intent(getActivity(), V9FamousPersonListActivity.class);
					startActivity(intent);
				}else{
				    showBuyDialog();
				}
			}
		});
		peopleRandClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Spins the shuffle view around its centre. At 500 ms per turn with 5 repeats it
				// turns 6 times, 3 seconds in all, unless a loadPeopleData callback cancels it
				// sooner; fillAfter keeps the final rotation. Each click replaces the field, so
				// whichever response arrives first cancels the animation held at that moment.
				rotateAnimation = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(500);
				rotateAnimation.setRepeatCount(5);
				rotateAnimation.setFillAfter(true);
				peopleRandClickView.startAnimation(rotateAnimation);
				loadPeopleData();
			}
		});
		kefuButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The gates run in order: network, then signed-in, then whether the WeChat app is
				// installed. The open-customer-service-chat request is sent through the WeChat
				// Open SDK only when all three pass.
				if (NetworkUtils.isNetworkAvailable(getContext())){
					if(CrashApplication.isGuester()){
						promptLogin();
					}else{
						IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
						if(api.isWXAppInstalled()){
							WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
							req.corpId = "YOUR_CORP_ID"; //企业ID
							req.url =  "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
							api.sendReq(req);
						}else{
							Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install),
									Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(getContext(), getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// Adds the top window inset to the view's original top padding
	private void applyTopPadding(final View view) {
		// A layout without the top bar leaves padding untouched and installs no listener.
		if (view == null) {
			return;
		}
		// Captured once, before any insets arrive, so every dispatch works from the original
		// value. With 8 px of layout padding and a 24 px status bar, each pass sets 32 px rather
		// than growing to 56, 80 and so on.
		final int paddingTop = view.getPaddingTop();
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
			v.setPadding(v.getPaddingLeft(), paddingTop
					+ windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.getPaddingRight(),
					v.getPaddingBottom());
			return windowInsets;
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("xxIndex.knowledge","onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels requests tagged "home" in the application-wide Volley queue whenever the
		// fragment pauses.
		CrashApplication.getHttpQueue().cancelAll("home");
		Log.i("xxIndex.knowledge","onPause");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("xxIndex.knowledge","onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("xxIndex.knowledge","onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("xxIndex.knowledge","onStop");
	}

	/**
	 * Requests the home payload for the current uid, with the app parameters from UrlBuilder
	 * appended. Results arrive only through the two callbacks of the anonymous AuthRequest.
	 */
	public void loadHomeData() {
		String url = "https://api.service.example/apiv3/app/vip/v11/home/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);
		new AuthRequest(this.context, 0, url, "index_home", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// A network error stops the spinner but leaves every list as it was, so earlier
				// content stays on screen while retries run.
				swipeRefresh.setRefreshing(false);
				if(retryCount <3){
					loadHomeData();
				}
				retryCount++;
			}
			@Override
			public void onSuccess(String json) {
				Log.i("TAG", "onMySuccess: " + json);
				try{
					swipeRefresh.setRefreshing(false);
					JSONObject rawData = new JSONObject(json);
					int code = rawData.getInt("code");
					// A non-zero code shows the server's message and leaves the progress bar
					// visible, since the bar is hidden only on code 0.
					if (code == 0) {
						homeProgress.setVisibility(View.GONE);
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONObject data = rawData.getJSONObject("data");

						// All five arrays are read before any list is touched. A response missing
						// any key therefore throws here, leaves every list unchanged and takes the
						// retry path in the catch. Each fill method catches its own element
						// errors, so a bad item in one array does not stop the others from
						// filling.
						JSONArray vipFreeListJson = data.getJSONArray("vipFreeList");
						JSONArray vipDiscountListJson = data.getJSONArray("vipDiscountList");
						JSONArray jxcpListJson = data.getJSONArray("cpList");
						JSONArray mmjxListJson = data.getJSONArray("mmjxList");
						JSONArray mrkListJson = data.getJSONArray("mrkList");

						Log.i("vipFreeList", vipFreeListJson.toString());
						fillVipFree(vipFreeListJson);
						Log.i("vipDiscountList", vipDiscountListJson.toString());
						fillVipDiscount(vipDiscountListJson);
						Log.i("jxcpListJson", jxcpListJson.toString());
						fillJxcpList(jxcpListJson);
						Log.i("mmjxList", mmjxListJson.toString());
						// The key mmjxList fills cpList and the key cpList fills jxcpList,
						// matching the adapters set up in initViews; keep this pairing when
						// changing either side.
						fillCpList(mmjxListJson);
						Log.i("mrkList", mrkListJson.toString());
						fillPersonList(mrkListJson);
						retryCount = 0;
					} else {
						Toast.makeText(context, rawData.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Reached when the body is not JSON or lacks code, when code 0 comes without
					// data or one of the five arrays, or when the message is missing on a non-zero
					// code. Retries share the counter with network errors, and the failure toast
					// appears once the counter has reached 3.
					if (retryCount <3 ) {
						loadHomeData();
					} else {
						Toast.makeText(context, getString(R.string.connect_failed_toast),
								Toast.LENGTH_SHORT).show();
					}
					retryCount++;
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Records a TO_APP_RECHARGE event in Countly with a count of 1 and segmentation for version,
	 * platform and source, then opens V9BuyVipActivity with productType home. Only the buy
	 * dialog's confirm button calls this, after its own network check.
	 */
	private void openVipRecharge(){
		String countlyEventName = "TO_APP_RECHARGE";
		Map<String,Object> segmentations = new HashMap<String, Object>();
		segmentations.put("appVersion", "Android" + CrashApplication.version);
		segmentations.put("appPlat", "Android");
		segmentations.put("countlySource", "home");

		ly.count.android.sdk.Countly.sharedInstance().events().recordEvent(countlyEventName, segmentations, 1);

		Bundle bundle = new Bundle();
		bundle.putString("productType","home");
		Intent intent = new Intent(getActivity(), V9BuyVipActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Inflates a fresh dialog on every call and stores it in buyDialog. It is not cancelable, so
	 * only its two buttons close it.
	 */
	public void showBuyDialog(){
	    dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
	    commitButton = dialogView.findViewById(R.id.btn_commit);
	    cancelButton = dialogView.findViewById(R.id.btn_cancel);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An offline tap keeps the dialog open and shows a toast, so the user can tap
                // again after reconnecting.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    openVipRecharge();
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                buyDialog.dismiss();
            }
        });

        builder.setView(dialogView);
        buyDialog = builder.create();
        buyDialog.setCancelable(false);
        // The dialog is shown only when the app is in the foreground and the host activity is not
        // finishing; otherwise the call builds the dialog and stops there.
        boolean isMembre = CrashApplication.isForeground(getActivity());

        if (isMembre && !getActivity().isFinishing() && !buyDialog.isShowing()) {
            buyDialog.show();
        }

    }

	/**
	 * The list is replaced, not appended to. Duplicates, as judged by XxProduct.equals, are
	 * dropped and the first occurrence keeps its place. The adapter is notified even when the
	 * array is empty. If one element fails to parse, the items read so far stay in
	 * the list, the rest are skipped, and the adapter is not notified.
	 */
	public final void fillVipFree(JSONArray productsJson){
		try {
            vipFreeList.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = productsJson.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					XxProduct product = mapper.readValue(productsJson
							.getJSONObject(i).toString(), XxProduct.class);
					if (!vipFreeList.contains(product))
                        vipFreeList.add(product);
				}
			}
            vipFreeAdapter.notifyDataSetChanged();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same steps and failure behaviour as fillVipFree, applied to vipDiscountList and
	 * vipDiscountAdapter.
	 */
	public final void fillVipDiscount(JSONArray productsJson){
		try {
            vipDiscountList.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = productsJson.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					XxProduct product = mapper.readValue(productsJson
							.getJSONObject(i).toString(), XxProduct.class);
					if (!vipDiscountList.contains(product))
                        vipDiscountList.add(product);
				}
			}
            vipDiscountAdapter.notifyDataSetChanged();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as fillVipFree, reading CntKnowledge items into jxcpList and notifying
	 * jxcpAdapter.
	 */
	public final void fillJxcpList(JSONArray productsJson){
		try{
            jxcpList.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = productsJson.length();
			if(len!=0){
				for(int i=0;i<len;i++){
					CntKnowledge product = mapper.readValue(productsJson.getJSONObject(i).toString(), CntKnowledge.class);
					if(!jxcpList.contains(product))
                        jxcpList.add(product);
				}
			}
            jxcpAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as fillVipFree, reading CntKnowledge items into cpList and notifying the adapter3
	 * KnowledgeAdapter.
	 */
	private void fillCpList(JSONArray productsJson){
		try{
            cpList.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = productsJson.length();
			if(len!=0){
				for(int i=0;i<len;i++){
					CntKnowledge product = mapper.readValue(productsJson.getJSONObject(i).toString(), CntKnowledge.class);
					if(!cpList.contains(product))
                        cpList.add(product);
				}
			}
            cpAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as fillVipFree for FamousPerson items. Both loadHomeData and loadPeopleData call
	 * it, so a shuffle replaces the whole grid that the home load filled.
	 */
	public final void fillPersonList(JSONArray productsJson){
		try{
			ObjectMapper mapper = new ObjectMapper();
            personList.clear();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = productsJson.length();
			if(len!=0){
				for(int i=0;i<len;i++){
					FamousPerson product = mapper.readValue(productsJson.getJSONObject(i).toString(), FamousPerson.class);
					if(!personList.contains(product))
                        personList.add(product);
				}
			}
            personAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a new set of people for the current uid and passes it to fillPersonList. Here data
	 * is the array itself, not an object holding mrkList as in the home response. Neither callback
	 * retries, and both stop the shuffle animation first; a malformed body leaves the grid as it
	 * was.
	 */
	public void loadPeopleData() {
		String url = "https://api.service.example/apiv3/app/a2i/lc/knowledge/index/v8/mrk/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("getPeopleDataurl=",url);
		new AuthRequest(this.context, 0, url, "index_randGuide", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
                if(rotateAnimation != null) {
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
			}
			@Override
			public void onSuccess(String json) {
				Log.i("getPeopleData", "onMySuccess: " + json);
				try{
                    if(rotateAnimation != null) {
                        rotateAnimation.cancel();
                        rotateAnimation = null;
                    }
					JSONObject rawData = new JSONObject(json);
					int code = rawData.getInt("code");
					if (code == 0) {
						JSONArray mrkListJson = rawData.getJSONArray("data");
						fillPersonList(mrkListJson);
					} else {
						Toast.makeText(context, rawData.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Returns without a request when offline. On success it stores data.user as a JSON string
	 * under LOCAL_USER_INFOS, first copying data.isSubcompanyDeputy into it when that key exists:
	 * {user:{...}, isSubcompanyDeputy:true} is stored as {..., isSubcompanyDeputy:true}. The code
	 * field is not checked, and any missing key or parse failure stores nothing.
	 */
	public void loadMemberInfo() {
		if (!NetworkUtils.isNetworkAvailable(context))
			return;
		String url = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(this.context,
				0, url, "member_info", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject rawData = new JSONObject(json);
					JSONObject data = rawData.getJSONObject("data");
					String userJson = data.getString("user");
					if(data.has("isSubcompanyDeputy")) {
						JSONObject user = data.getJSONObject("user");
						user.put("isSubcompanyDeputy",data.getBoolean("isSubcompanyDeputy"));
						userJson = user.toString();
					}
					app.setProperty("LOCAL_USER_INFOS",userJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Loads the same GIF from the app's assets into the five more icons through Glide. It looks
	 * the views up in rootView and uses context, so it needs onCreateView to have run first.
	 */
	public void loadMoreIcons() {
		ImageView vipFreeMoreIcon = rootView.findViewById(R.id.vip_free_more_iv);
		com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(vipFreeMoreIcon);
		ImageView vipDiscountMoreIcon = rootView.findViewById(R.id.vip_discount_more_iv);
		com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(vipDiscountMoreIcon);
		ImageView jxcpMoreIcon = rootView.findViewById(R.id.jxcp_more_iv);
		com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(jxcpMoreIcon);
		ImageView cpMoreIcon = rootView.findViewById(R.id.cp_more_iv);
		com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(cpMoreIcon);
		ImageView personMoreIcon = rootView.findViewById(R.id.person_more_iv);
		com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(personMoreIcon);
	}
}

/*
 * Shows the cards listed for the current uid in a grid, with pull-to-refresh paging. Without a
 * network, onCreate shows a toast and stops; otherwise it finds the views, wires the back button
 * and loads page 1. loadCards builds the list URL from the uid and page. On code 0 it passes
 * data.list to addCardsFromJson, which clears the shared cards list only for page 1, appends cards
 * not already present and notifies the adapter. A header pull resets page to 1 and a footer pull
 * increments it, and every failed load steps page back down.
 */
package net.syrivik.mima96.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import app.adapter4.CardListAdapter;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Card;
import net.syrivik.mima96.ui.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贺卡列表
 */
@SuppressLint("ResourceAsColor")
@SuppressWarnings("deprecation")
public class CardListActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	public PullToRefreshView refreshView;
	
	public GridView gridView;
	
	public CardListAdapter adapter;
	
	public ProgressBar progressBar;
	
	public FrameLayout cardFrame;

	public ImageButton backButton;
	
	/**
	 * This same list instance is handed to the adapter, so clearing it or adding to it and then
	 * calling notifyDataSetChanged updates the grid.
	 */
	public List<Card> cards = new ArrayList<Card>();
	
	/**
	 * Checked only once, in onCreate.
	 */
	public Boolean networkAvailable;
	/**
	 * 1-based number of the page last requested; the page > 1 guards keep it at 1 or above.
	 */
	public int page = 1;

	public Resources res ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.card_list);
		StatusBarHelper.setStatusBar(this, true);

		networkAvailable        = NetworkUtils.isNetworkAvailable(getApplicationContext());
		// Returning before initViews means the layout shows with no views wired and no cards
		// loaded.
		if(!networkAvailable) {
			ToastUtil.showCenterToast(getApplicationContext(), this.getString(R.string.unsupport_network));
			return;
		}

		initViews();
		setBackListener();
		loadCards();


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
	@SuppressWarnings("deprecation")
	@Override
	public Resources getResources() {
		// Resets any system font scale to 1 so the grid text keeps its designed size.
		Resources res = super.getResources();
		if(res!=null){
			Configuration config = res.getConfiguration();
			if(config!=null&&config.fontScale!=(float)1){
				config.fontScale=(float)1;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}


	public final void setBackListener() {
		backButton.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public final void loadCards() {
		
		// The path ends in the uid and then the page; for uid 7 and page 2 it ends in "/7/2"
		// before appendAppParams adds the app parameters.
		String url 	= "https://api.greetcards.example/apiv3/app/a2i/cm/wish/list/"+CrashApplication.getInstance().getUid()+"/"+page;
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "wish_list", false){
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// The progress bar is hidden on every outcome, so it only covers the first load.
				progressBar.setVisibility(View.GONE);
				// Steps back the page that failed so the next footer pull asks for it again. For
				// example, page 3 fails and becomes 2, and the next pull requests 3 again.
				if(page>1){
					page--;
				}

			}

			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					// Code 0 marks success, and the cards are under data.list.
					JSONObject responseJson = new JSONObject(response);
					int code = responseJson.getInt("code");
					if(code == 0) {
						JSONObject data  = responseJson.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						addCardsFromJson(list);
					}else {
						 // A non-zero code shows the server's message, and page is lowered again.
						 ToastUtil.showCenterToast(getApplicationContext(), responseJson.getString("message"));
						 if(page>1){
							 page--;
						 }
					}
				} catch (Exception e) {
					// Parse failures, such as a body that is not JSON or missing keys, roll back
					// page in the same way as a network error.
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
					if(page>1){
						page--;
					}
				}
			}
		};
	}

	public final void initViews() {
		backButton              = (ImageButton) this.findViewById(R.id.back_btn);
		cardFrame               = (FrameLayout) this.findViewById(R.id.card_frame);
		refreshView 			= (PullToRefreshView) this.findViewById(R.id.card_refresh_view);
		gridView 				= (GridView) this.findViewById(R.id.card_gridview);
		refreshView.setOnHeaderRefreshListener(this);
		// The adapter receives the cards list itself, not a copy made here.
		adapter 		= new CardListAdapter(getApplicationContext(), cards);
		
		gridView.setAdapter(adapter);
		
		refreshView.setOnFooterRefreshListener(this);
		
		progressBar = (ProgressBar) this.findViewById(R.id.card_progressBar);
		// Stays visible until the first reply or error hides it.
		progressBar.setVisibility(View.VISIBLE);
	}

	public List<Integer> pictures 	= new ArrayList<Integer>();

	/**
	 * On page 1 the list is cleared first, so a header refresh replaces the grid while later pages
	 * append to it. Jackson is told to ignore unknown fields, so extra keys from the server do not
	 * fail the mapping. The contains check relies on Card's equals, so duplicates are dropped only
	 * as far as that method matches them.
	 */
	public final void addCardsFromJson(JSONArray list) {
		try {
			if(page == 1) {
				cards.clear();
			}
			
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			Card item = null;

			if(list.length() > 0) {
				for(int i = 0; i < list.length(); i++) {
					JSONObject json = list.getJSONObject(i);
					item = mapper.readValue(json.toString(), Card.class);
					if(!cards.contains(item)) {
						cards.add(item);
					}

				}
			}
			// Called even when the list is empty, so a page-1 reply with no items shows an empty
			// grid.
			adapter.notifyDataSetChanged();
		}catch (Exception e) {
			// A failing item stops the loop; items added before it stay in cards.
			e.printStackTrace();
		}

	}
	
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Runs one second after the pull. page is reset to 1 before loading, so the list
		// replaces itself. The header is marked complete as soon as the request
		// is queued, before any reply arrives.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				pictures.add(R.drawable.pic1);

				page = 1;

				CardListActivity.this.loadCards();

				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	/**
	 * Works like the header pull after a one-second delay, but moves page forward so the reply is
	 * appended. The footer is marked complete as soon as the request is made.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pictures.add(R.drawable.pic1);

				page++;

				CardListActivity.this.loadCards();

				refreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}


}
